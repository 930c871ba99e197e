package app.listener;

import com.cts.live.mvp.bean.ApkInfoItem;

/**
 * Callback for APK info results. Success and failure both carry the index.
 */
public interface ApkInfoListener {
    void onApkInfo(ApkInfoItem apkInfoItem, int index);

    void onFailure(String message, int index);
}
