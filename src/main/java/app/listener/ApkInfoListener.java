package app.listener;

import com.cts.live.mvp.bean.ApkInfoItem;

/**
 * Callback for APK info results. Success and failure both carry the int m.
 */
public interface ApkInfoListener {
    void onApkInfo(ApkInfoItem apkInfoItem, int m);

    void onFailure(String str, int m);
}
