package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

/**
 * Stand-in for the native player library's player interface: the playback calls, the listener
 * interfaces and the info/error codes the app uses. The codes have the values Android's
 * MediaPlayer uses.
 */
public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_BAD_INTERLEAVING = 800;
    int MEDIA_INFO_NOT_SEEKABLE = 801;

    int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * This interface holds only part of the library's player interface: pause, seekTo and
     * getDuration, among others, are not declared in this stub.
     */
    void setDisplay(SurfaceHolder sh);

    /**
     * The library's version declares a checked IOException; this one declares none, so callers
     * here need no try block for it.
     */
    void setDataSource(String path);

    void prepareAsync();

    void start();

    void stop();

    void release();

    void reset();

    boolean isPlaying();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnTimedBmpListener(OnTimedBmpListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnTimedBmpListener {
        void onTimedBmp(IMediaPlayer mp, IjkTimedBmp bmp);
    }
}
