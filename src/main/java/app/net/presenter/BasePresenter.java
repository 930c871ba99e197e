/*
 * Runs each request on a fresh thread. That thread reads the body, passes it to the Reply's parse,
 * and posts the outcome to a Handler on the main looper. Subclasses only supply the URL, the
 * parsing and the two callbacks. HTTP errors, I/O errors, parse exceptions and null results all
 * reduce to one error string, and each request calls exactly one of onResult or onError.
 */
package app.net.presenter;

import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared base of the presenters that ask the EPG server: each GET runs on a thread of its own,
 * the JSON is parsed there with Gson, and the outcome is handed back on the main thread.
 */
abstract class BasePresenter {
    private static final String TAG = "BasePresenter";
    /**
     * One Gson instance is shared by every presenter and every request thread.
     */
    protected static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so the posted replies run on the UI thread whichever thread called
     * get.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The outcome of one request. parse runs on the request thread; a null result or any
     * exception counts as failure. onResult and onError run on the main thread.
     */
    abstract static class Reply<T> {
        abstract T parse(String body);

        abstract void onResult(T result);

        abstract void onError(String message);
    }

    protected <T> void get(final String url, final Reply<T> reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error = null;
                try {
                    // read throws for a non-200 status or an I/O failure, and any exception thrown
                    // by parse, such as a JSON syntax error, lands in the same catch.
                    result = reply.parse(read(url));
                    if (result == null) {
                        error = "no data";
                    }
                } catch (Exception e) {
                    // The exception's toString, which is its class name plus its message, becomes
                    // the text passed to onError.
                    error = e.toString();
                }
                if (error != null) {
                    Logger.warn(TAG, url + " failed: " + error);
                }
                // These are copied to finals because the anonymous Runnable can capture only
                // effectively final locals.
                final T value = result;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null message means parse returned a non-null value, so onResult never
                        // receives null.
                        if (message == null) {
                            reply.onResult(value);
                        } else {
                            reply.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // Any status but 200, including other 2xx codes, becomes a failure such as "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs whether the status check threw or the body was read.
            conn.disconnect();
        }
    }
}
