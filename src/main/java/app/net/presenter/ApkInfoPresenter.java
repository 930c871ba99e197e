/*
 * Issues one GET to ApiUrls.updateUrl through BasePresenter.get and parses the body as ApkInfoItem
 * with the shared Gson. The item or the error text then reaches the listener on the main thread,
 * always with 0 as the second argument.
 */
package app.net.presenter;

import app.listener.ApkInfoListener;
import app.net.ApiUrls;

import com.cts.live.mvp.bean.ApkInfoItem;

/**
 * Asks the EPG server for the update information (newest versioncode and the apk's URL) and hands
 * it to the ApkInfoListener.
 */
public class ApkInfoPresenter extends BasePresenter {
    private ApkInfoListener listener;

    public ApkInfoPresenter(ApkInfoListener listener) {
        this.listener = listener;
    }

    /**
     * @param reload not used
     */
    public void requestData(boolean reload) {
        get(ApiUrls.updateUrl, new Reply<ApkInfoItem>() {
            @Override
            ApkInfoItem parse(String body) {
                // When Gson returns null, as it does for an empty body, BasePresenter reports "no
                // data" through onFailure instead of calling onApkInfo.
                return gson.fromJson(body, ApkInfoItem.class);
            }

            @Override
            void onResult(ApkInfoItem result) {
                listener.onApkInfo(result, 0);
            }

            @Override
            void onError(String message) {
                listener.onFailure(message, 0);
            }
        });
    }
}
