/*
 * Shows the loading layout in a themed dialog; showing and dismissing are left to the caller.
 */
package com.cts.live.view;

import android.app.Dialog;
import android.content.Context;

import com.cts.live.R;

/**
 * Dialog with a spinning progress indicator, shown while the app waits.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
    }
}
