/*
 * Builds a white-on-translucent-black TextView and adds it at once to the activity's
 * android.R.id.content view, spanning the width and anchored to the bottom. setText changes the
 * text in place, and dismiss removes the view. The constructor needs an Activity as its context
 * and touches the view tree, so it belongs on the main thread.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.DimenUtil;

/**
 * Text band over the video for pushed notices. It is a TextView added on top of the activity's
 * content, at the bottom of the screen, until dismiss removes it.
 */
public class FloatingWindow {
    private ViewGroup content;
    private TextView textView;

    public FloatingWindow(Context context, String text) {
        // The cast throws ClassCastException for a context that is not an Activity, such as the
        // application context.
        content = ((Activity) context).findViewById(android.R.id.content);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // Alpha 170 of 255 keeps the band dark while the video still shows through it.
        textView.setBackgroundColor(Color.argb(170, 0, 0, 0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setGravity(Gravity.CENTER);
        // Converted with DimenUtil so the 12 dp padding looks the same on screens of any density.
        int padding = DimenUtil.dpToPx(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        // The gravity in these params keeps the band on the bottom edge of the content area, over
        // the video.
        content.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void dismiss() {
        content.removeView(textView);
    }
}
