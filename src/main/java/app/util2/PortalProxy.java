/*
 * Sends each portal call as a query string of URL-encoded KEY=VALUE pairs over plain HTTP GET. The
 * request goes to the given address and the stored port, with the domain as the Host header, and
 * the trimmed body is returned. query sends the login parameters to /login, and queryWithExtras
 * sends the activation parameters to /activate. Both log and turn any IOException into null, so a
 * caller sees null alike for a network failure, a non-200 status or an empty body. The port is
 * read from prefs on every request, so a new value takes effect on the next call.
 */
package app.util2;

import android.content.SharedPreferences;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the portal (the licence server). Each request is one HTTP GET to the address handed
 * in, on the port stored under "portal_port" (default 80), with the domain as the Host header.
 * It returns the reply body, "KEY=VALUE&KEY=VALUE", or null when there is none.
 */
public class PortalProxy {
    private static final String TAG = "PortalProxy";
    private static final int TIMEOUT_MS = 5000;

    private SharedPreferences prefs;

    public PortalProxy(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Login with the user code and the token of the last activation or login.
     */
    public String query(String address, String domain, String code, String packageName, String token, int type, int flag) {
        try {
            StringBuilder params = new StringBuilder();
            // Every value must be non-null: URLEncoder.encode throws NullPointerException on null,
            // and only IOException is caught here.
            addParam(params, "code", code);
            addParam(params, "package", packageName);
            addParam(params, "token", token);
            addParam(params, "type", String.valueOf(type));
            addParam(params, "flag", String.valueOf(flag));
            // The parameters go into the query string in exactly the order they were added.
            return get(address, domain, "/login", params.toString());
        } catch (IOException e) {
            Logger.w(TAG, "login request failed: " + e);
            return null;
        }
    }

    /**
     * Activation of this device with the activation code, the device id and model.
     */
    public String queryWithExtras(String address, String domain, String packageName, String code, String deviceId, String model, String extra, int type, int flag) {
        try {
            StringBuilder params = new StringBuilder();
            // Same pattern as query, with seven parameters sent to /activate instead of five to
            // /login.
            addParam(params, "package", packageName);
            addParam(params, "code", code);
            addParam(params, "device_id", deviceId);
            addParam(params, "model", model);
            addParam(params, "extra", extra);
            addParam(params, "type", String.valueOf(type));
            addParam(params, "flag", String.valueOf(flag));
            return get(address, domain, "/activate", params.toString());
        } catch (IOException e) {
            Logger.w(TAG, "activation request failed: " + e);
            return null;
        }
    }

    private static void addParam(StringBuilder params, String key, String value) throws IOException {
        if (params.length() > 0) {
            params.append('&');
        }
        // Only values are encoded, since keys are fixed ASCII. For example, ("code", "a b&c")
        // appends "code=a+b%26c", preceded by '&' when params is not empty.
        params.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private String get(String address, String domain, String path, String params) throws IOException {
        // Read from the preferences on every call; 80 when the key is absent.
        int port = prefs.getInt("portal_port", 80);
        URL url = new URL("http://" + address + ":" + port + path + "?" + params);
        // The query string is left out of this log line, so its codes and tokens do not appear in
        // it.
        Logger.d(TAG, "GET http://" + address + ":" + port + path + " host=" + domain);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // The connection goes to the address while Host names the domain, which lets a server
            // that answers for several names pick the right one.
            conn.setRequestProperty("Host", domain);
            // On failure the status is read a second time for the log; the connection returns the
            // same cached code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "portal answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads to end of stream (-1) and holds the whole body in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Trimming drops surrounding spaces and newlines, so a body of only whitespace counts
            // as empty and returns null.
            String body = new String(out.toByteArray(), "UTF-8").trim();
            return body.length() == 0 ? null : body;
        } finally {
            // Runs on every path: the early null return, a normal return and any exception.
            conn.disconnect();
        }
    }
}
