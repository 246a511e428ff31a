/*
 * Shows a web page from the url extra in a WebView with JavaScript enabled and keeps link
 * navigation inside that view. A back button closes the screen. init runs from both the
 * after-extras and after-views hooks and acts only once the views and the url are all present.
 */
package com.zenbetra.meetin.eventslayout.detail;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zenbetra.meetin.R;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_event_map)
public class EventMapActivity extends Activity {

    /**
     * Extra key matching the url field.
     */
    public static final String URL = "url";

    @Extra
    String url;

    @ViewById
    WebView map;

    @ViewById
    ImageButton back;

    @AfterExtras
    void afterExtras() {

        init();
    }

    @AfterViews
    void afterViews() {

        init();
    }

    private void init() {
        if (map != null && back != null && url != null) {
            map.getSettings().setJavaScriptEnabled(true);
            // Loading the new address in the same view and returning true keeps followed links in
            // this WebView.
            map.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            map.loadUrl(url);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
