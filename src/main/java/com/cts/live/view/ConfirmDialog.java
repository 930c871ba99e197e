/*
 * Builds the network-down dialog from its layout and routes each button's click to a listener the
 * caller supplies. The dialog itself is passed along so the listener can dismiss it. The click
 * handlers read the listener fields at click time, so both listeners have to be set before the
 * user can press a button.
 */
package com.cts.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cts.live.R;

/**
 * Dialog shown while the network is down: a line saying so, and two buttons, one to exit and
 * one to open the system settings. What each button does is up to its listener.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Receives the dialog as well as the clicked view, so one listener can serve several dialogs.
     */
    public interface ConfirmListener {
        void onClick(Dialog dialog, View view);
    }

    private ConfirmListener exitListener;
    private ConfirmListener settingsListener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirm_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads exitListener at click time, so a listener set after construction is still
                // the one called.
                exitListener.onClick(ConfirmDialog.this, v);
            }
        });
        findViewById(R.id.confirm_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsListener.onClick(ConfirmDialog.this, v);
            }
        });
    }

    public void setExitListener(ConfirmListener listener) {
        exitListener = listener;
    }

    public void setSettingsListener(ConfirmListener listener) {
        settingsListener = listener;
    }
}
