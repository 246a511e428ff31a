/*
 * FrameLayout with only the XML-inflation constructor; it adds no behaviour of its own.
 */
package com.zenbetra.meetin.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FacePanel extends FrameLayout {
    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {

    }
}
