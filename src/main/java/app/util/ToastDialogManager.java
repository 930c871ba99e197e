/*
 * Keeps a single static dialog so each new message replaces the one on screen, and queries whether
 * the music stream is muted. The dialog is cancelable by back press and by touching outside it.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;

import com.cts.live.R;
import com.cts.live.view.ToastDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastDialogManager {
    private static Dialog dialog = null;

    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * Calls AudioManager.isStreamMute for STREAM_MUSIC through reflection. It returns false when
     * that method is not found or the call fails.
     */
    public static boolean isStreamMuted(AudioManager audioManager) {
        Method isStreamMute = null;
        boolean muted = false;
        try {
            isStreamMute = AudioManager.class.getMethod("isStreamMute", int.class);
            try {
                muted = (Boolean) isStreamMute.invoke(audioManager, AudioManager.STREAM_MUSIC);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            System.out.println(e);
        }
        return muted;
    }

    public static void showToastDialog(Context context, String msg) {
        // A dialog that exists but is no longer showing is not dismissed; the field is simply
        // overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // A new dialog is built for every message, using the given context and the toast_dialog
        // style.
        dialog = new ToastDialog(context, R.style.toast_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ((ToastDialog) dialog).setMessage(msg);
        dialog.show();
    }
}
