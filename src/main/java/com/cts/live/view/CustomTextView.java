/*
 * Marquee text view that always reports focus, so its scrolling continues while focus sits
 * elsewhere.
 */
package com.cts.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the info bar's marquee. A marquee only runs on a focused view, so this one always
 * reports itself focused.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Answers true whichever view actually holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
