/*
 * Runs a portal registration query on a background thread and turns the ampersand-separated
 * KEY=value reply into a LoginResult. Callers set the server with setDomain and a RegisterCallback
 * with setCallback before execute; params[0] is an optional code and params[1] a second query
 * argument. While parsing, some values are also pushed into StartApplication and persisted,
 * triple-DES encrypted, in its config preferences, so those side effects happen even if the
 * callback never runs. The result, or null, reaches the callback on the main thread unless the
 * task was cancelled.
 */
package app.auth;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.util2.PortalProxy;
import app.util2.TripleDesCipher;
import app.util.AddrPrefs;
import app.util.Logger;

import com.cts.live.app.StartApplication;

public class RegisterTask extends AsyncTask<String, Void, LoginResult> {
    /**
     * Server address passed as the first argument of PortalProxy.query; the task returns null
     * until setDomain sets it.
     */
    private String domain = null;
    private RegisterCallback callback;

    public interface RegisterCallback {
        public void onRegisterResult(LoginResult result);
    }

    @Override
    protected LoginResult doInBackground(String... params) {
        // Without a server no request is made and the callback later receives null.
        if (domain == null) {
            return null;
        }
        Logger.debug("AAARegisterTask", "aaa domain1=" + domain);
        Logger.debug("AAARegisterTask", "packageName=" + AddrPrefs.getPackageName(StartApplication.getInstance()));
        //默认值
        String code = null;
        // The code comes from params[0] when given, otherwise from the stored uid preference after
        // decryption, and a fixed default replaces any empty result.
        if (params != null && params.length > 0) {
            code = params[0];
        } else {
            String old = StartApplication.configPreferences.getString("uid", "");
            code = TripleDesCipher.decrypt(old, "c%t/s6=-");
        }
        if (TextUtils.isEmpty(code)) {
            code = "1111111111111111";
        }
        // This local shadows the field: this.domain goes first in the query and params[1] second.
        String domain=params[1];
        Logger.debug("AAARegisterTask", "code=" + code);
        PortalProxy aaa = new PortalProxy(StartApplication.getInstance().configPreferences);
        String result = aaa.query(this.domain, domain, code, AddrPrefs.getPackageName(StartApplication.getInstance()), StartApplication.getInstance().getAuthToken(), 0, 0);
        // the raw response carries the token, so only its length is logged
        Logger.debug("AAARegisterTask", "result length=" + (result == null ? 0 : result.length()));
        // An empty reply yields null rather than an empty LoginResult.
        if (result == null || result.length() <= 0) {
            return null;
        }
        LoginResult loginResult = new LoginResult();
        // Each substring offset skips the key and its equals sign, e.g. the entry CODE=200 gives
        // 200 via substring(5).
        String[] kv = result.split("&");
        for (int i = 0; i < kv.length; i++) {
            // Cancelling stops parsing and returns the fields read so far.
            if (isCancelled()) {
                break;
            }
            if (kv[i].regionMatches(false, 0, "CODE", 0, 4)) {
                loginResult.code = kv[i].substring(5);
                Logger.debug("AAARegisterTask", "CODE=" + loginResult.code);
            } else if (kv[i].regionMatches(false, 0, "INFO", 0, 4)) {
                loginResult.info = kv[i].substring(5);
                Logger.debug("AAARegisterTask", "INFO=" + loginResult.info);
            } else if (kv[i].regionMatches(false, 0, "USERID", 0, 5)) {
                loginResult.userId = kv[i].substring(7);
                Logger.debug("AAARegisterTask", "USERID=" + loginResult.userId);
            } else if (kv[i].regionMatches(false, 0, "AUTHTM", 0, 6)) {
                loginResult.authTime = kv[i].substring(7);
                Logger.debug("AAARegisterTask", "AUTHTM=" + loginResult.authTime);
                // The auth time is kept encrypted under auth_time.
                String encodeTime = TripleDesCipher.encrypt(loginResult.authTime, "c%t/s6=-");
                StartApplication.getInstance().configPreferences.edit().putString("auth_time", encodeTime).commit();

            } else if (kv[i].regionMatches(false, 0, "TOKEN", 0, 5)) {
                loginResult.token = kv[i].substring(6);
                Logger.debug("AAARegisterTask", "TOKEN=***");
                // The token becomes the app-wide auth token, which the next query reads back
                // through getAuthToken, and is also stored encrypted under authString.
                StartApplication.getInstance().setAuthToken(loginResult.token);

                String authString = TripleDesCipher.encrypt(loginResult.token, "c%t/s6=-");
                StartApplication.getInstance().configPreferences.edit().putString("authString", authString).commit();

            } else if (kv[i].regionMatches(false, 0, "EPGSVR", 0, 6)) {
                loginResult.epgServer = kv[i].substring(7);
                Logger.debug("AAARegisterTask", "EPGSVR=" + loginResult.epgServer);

                //从EPG的IP列表里面解析EPG服务器地址;
                StartApplication.getInstance().parseEpgServers(loginResult.epgServer);
                // The server list is parsed, then saved encrypted under epgip, and only after both
                // steps is the current EPG server selected.
                String encodeEpgs = TripleDesCipher.encrypt(loginResult.epgServer, "c%t/s6=-");
                StartApplication.getInstance().configEditor.putString("epgip", encodeEpgs).commit();
                StartApplication.getInstance().selectCurrentEpgServer();
            } else if (kv[i].regionMatches(false, 0, "VODGSLBSVR", 0, 10)) {
                loginResult.vodGslbServer = kv[i].substring(11);
                Logger.debug("AAARegisterTask", "VODGSLBSVR=" + loginResult.vodGslbServer);
            } else if (kv[i].regionMatches(false, 0, "LIVEGSLBSVR", 0, 11)) {
                loginResult.liveGslbServer = kv[i].substring(12);
                Logger.debug("AAARegisterTask", "LIVEGSLBSVR=" + loginResult.liveGslbServer);
            } else if (kv[i].regionMatches(false, 0, "AREAID", 0, 6)) {
                loginResult.areaId = kv[i].substring(7);
                Logger.debug("AAARegisterTask", "AREAID=" + loginResult.areaId);
            }
        }
        return loginResult;
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        super.onPostExecute(result);
        // A cancelled task never hands its result to the callback.
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.onRegisterResult(result);
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns this so creation, callback and execute can be chained.
     */
    public RegisterTask setCallback(RegisterCallback callback) {
        this.callback = callback;
        return this;
    }

}
