/*
 * Fragment that only inflates fragment_match_tips and wires its one button; it holds no state and
 * reads no arguments.
 */
package com.zenbetra.meetin.suggest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.meetin.R;

/**
 * First-time tips on matching: how to like or pass a card and what a match is. The button closes
 * the hosting activity.
 */
public class MatchTipsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_tips, container, false);
        view.findViewById(R.id.btnMatchTipsKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping this fragment, so
                // whatever else that activity shows closes with it.
                getActivity().finish();
            }
        });
        return view;
    }
}
