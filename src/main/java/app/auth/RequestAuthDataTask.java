/*
 * Requests activation data for this device on a background thread and parses the KEY=value pairs
 * joined by ampersands into an AuthInfo. setServerIp must be called first; params[0] carries the
 * activation code and params[1] the domain, and the device id and model are sent along. A received
 * token is set as the app auth token and saved under active_code, then the AuthInfo or null goes
 * to the AuthCallback unless the task was cancelled.
 */
package app.auth;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.common.DeviceInfo;
import app.util2.PortalProxy;
import app.util.AddrPrefs;
import app.util.Logger;

import com.cts.live.app.StartApplication;

public class RequestAuthDataTask extends AsyncTask<String, Void, AuthInfo> {

    /**
     * Target of queryWithExtras; while it is null doInBackground returns null without a request.
     */
    private String serverIp = null;
    private AuthCallback callback;

    public interface AuthCallback {
        public void onAuthDataReceived(AuthInfo authInfo);
    }

    @Override
    protected AuthInfo doInBackground(String... params) {
        if (serverIp == null) {
            return null;
        }
        Logger.debug("RequestAuthDataTask", "aaa ip=" + serverIp + "  domain:" + params[1]);
        Logger.debug("RequestAuthDataTask", "packageName=" + AddrPrefs.getPackageName(StartApplication.getInstance()));
        // A fixed default code is used only when params is empty.
        String code = params.length > 0 ? params[0] : "981049612263669760";
        String domain = params[1];
        Logger.debug("RequestAuthDataTask", "aaa code=" + code);
        // This proxy reads the address preferences, not configPreferences as RegisterTask does.
        SharedPreferences addrPrefs = AddrPrefs.getAddrPrefs(StartApplication.getInstance());
        PortalProxy portalProxy = new PortalProxy(addrPrefs);
        String result = portalProxy.queryWithExtras(serverIp, domain, AddrPrefs.getPackageName(StartApplication.getInstance()), code, DeviceInfo.getDeviceId(), DeviceInfo.getDeviceModel(), "", 0, 0);
        // the raw response carries the token, so only its length is logged
        Logger.debug("RequestAuthDataTask", "result length=" + (result == null ? 0 : result.length()));
        // A null or empty reply gives null, not an empty AuthInfo.
        if (result == null || result.length() <= 0) {
            return null;
        }
        AuthInfo loginResult = new AuthInfo();
        String[] kv = result.split("&");
        for (int i = 0; i < kv.length; i++) {
            // Cancelling breaks out and returns what was parsed so far.
            if (isCancelled()) {
                break;
            }
            if (kv[i].regionMatches(false, 0, "CODE", 0, 4)) {
                loginResult.code = kv[i].substring(5);
                Logger.debug("RequestAuthDataTask", "CODE="+loginResult.code);
            } else if (kv[i].regionMatches(false, 0, "INFO", 0, 4)) {
                loginResult.info = kv[i].substring(5);
                Logger.debug("RequestAuthDataTask", "INFO="+loginResult.info);
            } else if (kv[i].regionMatches(false, 0, "USERID", 0, 5)) {
                loginResult.userId = kv[i].substring(7);
                Logger.debug("RequestAuthDataTask", "USERID="+loginResult.userId);
            } else if (kv[i].regionMatches(false, 0, "ACTIVATETM", 0, 4)) {
                // Offset 11 drops ACTIVATETM= from the entry.
                loginResult.activateTime = kv[i].substring(11);
                Logger.debug("RequestAuthDataTask", "ACTIVATETM="+loginResult.activateTime);
            } else if (kv[i].regionMatches(false, 0, "TOKEN", 0, 5)) {
                loginResult.token = kv[i].substring(6);
                Logger.debug("RequestAuthDataTask", "TOKEN=***");
                // The token becomes the app-wide auth token and is also written, as received,
                // under active_code.
                StartApplication.getInstance().setAuthToken(loginResult.token);

                //激活成功的被记录下;
                StartApplication.getInstance().configPreferences.edit().putString("active_code", loginResult.token).commit();
            }
        }
        return loginResult;
    }


    @Override
    protected void onPostExecute(AuthInfo result) {
        super.onPostExecute(result);
        // The callback is skipped for a cancelled task.
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.onAuthDataReceived(result);
        }

    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Returns this to allow chaining before execute.
     */
    public RequestAuthDataTask setCallback(AuthCallback callback) {
        this.callback = callback;
        return this;
    }

}
