/*
 * Fills the error layout with the message and, when code is null, hides the code line so it takes
 * no space.
 */
package com.cts.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cts.live.R;

/**
 * Dialog with an error message and, when there is one, the error code on a second line.
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context, int theme, String message, String code) {
        super(context, theme);
        setContentView(R.layout.dialog_error);
        ((TextView) findViewById(R.id.error_dialog_message)).setText(message);
        TextView codeView = findViewById(R.id.error_dialog_code);
        // Only null hides the line; an empty code still shows the formatted line.
        if (code != null) {
            codeView.setText(context.getString(R.string.error_dialog_code, code));
        } else {
            codeView.setVisibility(View.GONE);
        }
    }
}
