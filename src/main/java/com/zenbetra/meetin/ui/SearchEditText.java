/*
 * Puts or removes the system delete icon as the right compound drawable and treats a finger lifted
 * over it as a request to empty the field.
 */
package com.zenbetra.meetin.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a delete icon at its right end. A tap on the icon clears the text.
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The left drawable, such as a search icon from the layout, stays.
     */
    public void showDeleteIcon(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 0 is the left drawable; the top and bottom ones are set to none here.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], null,
                show ? getResources().getDrawable(android.R.drawable.ic_delete) : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable delete = getCompoundDrawables()[2];
        if (delete != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - delete.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
