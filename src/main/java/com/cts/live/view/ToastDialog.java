/*
 * Dialog built from the toast layout. Its single text view is looked up once and filled by
 * setMessage.
 */
package com.cts.live.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cts.live.R;

/**
 * Small dialog showing one message, used by ToastDialogManager for error texts.
 */
public class ToastDialog extends Dialog {
    private TextView messageText;

    public ToastDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_toast);
        messageText = findViewById(R.id.tv_toast_dialog_message);
    }

    /**
     * Can be called again on a shown dialog to replace the text.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }
}
