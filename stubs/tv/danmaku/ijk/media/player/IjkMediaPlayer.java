/*
 * This player never opens or decodes the url. It only asks the download middleware whether the
 * url's download is running: once at prepare, then every second while playing. The real player
 * reads and decodes the stream itself.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.branenor.ukingmodule.ukingjnic;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native ijk media player (a JNI player over ffmpeg). This replacement decodes
 * nothing: it holds its data source, options and state, and plays a url while the download
 * middleware (ukingjnic) serves it, that is while a download for the url's port and code
 * (http://127.0.0.1:port/code) is running. Otherwise it reports MEDIA_ERROR_UNKNOWN, as the real
 * player does when the local stream is not served. Events come through the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_SILENT = 8;

    /** The fourcc "RV32" (32-bit RGBX overlay). */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final String LOCAL_URL = "http://127.0.0.1:";
    /** Every served stream has this frame size here. */
    private static final int STREAM_WIDTH = 1920;
    private static final int STREAM_HEIGHT = 1080;
    /** While playing, the stream is checked this often. */
    private static final long CHECK_INTERVAL_MS = 1000;

    private static int logLevel = IJK_LOG_INFO;

    /**
     * Events always come on the main looper here. The real player posts them to the looper of the
     * thread that created it, and uses the main looper only when that thread has none.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** "category:name" -> value; cleared by reset. */
    private final Map<String, Long> options = new HashMap<String, Long>();
    private String dataSource;
    private SurfaceHolder display;
    private boolean screenOnWhilePlaying;
    private boolean prepared;
    private boolean playing;
    /** Position when playback last started or stopped. */
    private long positionMs;
    private long startedAtMs;
    private int videoWidth;
    private int videoHeight;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnTimedBmpListener timedBmpListener;

    /**
     * The real player loads its native libraries here; there is nothing to load.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * The real player starts its native profiler here; there is no profiler.
     */
    public static void native_profileBegin(String libName) {
    }

    /**
     * Levels below IJK_LOG_INFO (or equal) make this player log its events.
     */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Options are only stored and never read, so none of them changes playback here; the real
     * player hands each one to its native core.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
        updateScreenOn();
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        log("prepareAsync " + dataSource);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!streamServed()) {
                    reportError();
                    return;
                }
                prepared = true;
                // The size is always 1920x1080 with a 1:1 sample aspect ratio, whatever the stream
                // holds; the real player reports the decoded frame size.
                videoWidth = STREAM_WIDTH;
                videoHeight = STREAM_HEIGHT;
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        log("start " + dataSource);
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        updateScreenOn();
        // The first frames are buffered, then rendered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportInfo(MEDIA_INFO_BUFFERING_START);
                reportInfo(MEDIA_INFO_BUFFERING_END);
                reportInfo(MEDIA_INFO_VIDEO_RENDERING_START);
            }
        });
        handler.postDelayed(streamCheck, CHECK_INTERVAL_MS);
    }

    /**
     * Stops playback; a new prepareAsync is needed to play again.
     */
    @Override
    public void stop() {
        log("stop " + dataSource);
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        playing = false;
        prepared = false;
        updateScreenOn();
    }

    /**
     * Ends the player: pending events are dropped and no listener is called any more.
     */
    @Override
    public void release() {
        stop();
        display = null;
        preparedListener = null;
        completionListener = null;
        bufferingUpdateListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
        timedBmpListener = null;
    }

    /**
     * Back to idle: data source, options, position and size are cleared.
     */
    @Override
    public void reset() {
        stop();
        dataSource = null;
        options.clear();
        positionMs = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (playing) {
            // The position is clock time since start, so it grows even when no data arrives; the
            // real player reports its playback clock.
            return positionMs + SystemClock.uptimeMillis() - startedAtMs;
        }
        return positionMs;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnTimedBmpListener(OnTimedBmpListener listener) {
        timedBmpListener = listener;
    }

    /**
     * While playing, a stream whose download has ended stops playback with an error.
     */
    private final Runnable streamCheck = new Runnable() {
        @Override
        public void run() {
            if (streamServed()) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            } else {
                positionMs = getCurrentPosition();
                playing = false;
                prepared = false;
                updateScreenOn();
                reportError();
            }
        }
    };

    /**
     * Whether the middleware serves the data source: it must be http://127.0.0.1:port/code with a
     * download of that code running on that port.
     */
    private boolean streamServed() {
        if (dataSource == null || !dataSource.startsWith(LOCAL_URL)) {
            return false;
        }
        int slash = dataSource.indexOf('/', LOCAL_URL.length());
        if (slash < 0) {
            return false;
        }
        int port;
        try {
            port = Integer.parseInt(dataSource.substring(LOCAL_URL.length(), slash));
        } catch (NumberFormatException e) {
            return false;
        }
        return ukingjnic.c().isDownloading(port, dataSource.substring(slash + 1));
    }

    /**
     * An error not handled by the error listener ends in completion, as with the real player.
     */
    private void reportError() {
        log("error: not served " + dataSource);
        if (errorListener == null || !errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0)) {
            // The error listener may have released the player, which clears the listener.
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    private void reportInfo(int what) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, 0);
        }
    }

    private void updateScreenOn() {
        if (display != null) {
            display.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    private static void log(String msg) {
        if (logLevel <= IJK_LOG_INFO) {
            Log.i(TAG, msg);
        }
    }
}
