/*
 * Turns byte counts from an update download into one toast update per tenth of the file, from 0%
 * to 100%, plus a finish message. shownStep carries the last tenth between calls, and init or
 * onFinished resets it so the next download starts again at 0%. All toast work is posted to a
 * main-thread Handler and reuses one Toast. release drops pending posts and cancels that Toast.
 */
package com.cts.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cts.live.R;
import com.cts.live.app.StartApplication;

/**
 * Shows the progress and the end of an update download to the user as a toast: at every tenth of
 * the file and once more when it is complete. onProgress and onFinished are called from the
 * download thread; the toast is shown on the main thread.
 */
public class DownloadDialog {
    private Context context;
    private Handler handler;
    private Toast toast = null;
    /**
     * Tenth of the file shown last, -1 before the first.
     */
    private int shownStep = -1;

    public DownloadDialog() {
        context = StartApplication.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    public void init() {
        shownStep = -1;
    }

    /**
     * @param done  bytes received so far
     * @param total size of the file, or -1 when the server did not say it
     */
    public void onProgress(int done, int total) {
        // An unknown or zero size shows nothing, which also avoids dividing by zero.
        if (total <= 0) {
            return;
        }
        // Multiplying as long keeps done*10 from overflowing int for files larger than about 214
        // MB. For example, 2,500,000 of 10,000,000 bytes gives step 2, shown as 20%.
        int step = (int) (done * 10L / total);
        // Repeated calls within the same tenth show nothing new.
        if (step != shownStep) {
            shownStep = step;
            show(context.getString(R.string.update_download_progress, step * 10));
        }
    }

    /**
     * Shows the end of the download; the next download starts counting afresh.
     */
    public void onFinished(int size) {
        shownStep = -1;
        show(context.getString(R.string.update_download_done));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first message creates the toast and later ones change its text, so rapid
                // progress replaces one toast instead of queueing many.
                if (toast == null) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        });
    }
}
