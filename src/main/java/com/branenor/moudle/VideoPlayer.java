/*
 * Wraps one IjkMediaPlayer that plays streams served over local HTTP by a download middleware
 * reached through DownloadController, and turns player events into numbered messages on
 * notifyHandler. The constructor builds the surface sink and the controller and registers
 * udpReceiver, which forwards integer broadcasts to commandHandler; onInit then creates the player
 * and opens playUrl. playUrl starts the middleware download, unless triggered from control, and
 * reopens the player; the middleware may also answer through branenorListener with a new URL,
 * which reopens it again. onPrepared starts playback and the one-second progress loop, and close
 * stops that loop and releases the player and download. openVideo and releaseMediaPlayer share the
 * object's monitor.
 */
package com.branenor.moudle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branenor.udppush.BraneNorPlayerMessageService;
import com.branenor.ukingmodule.ukingjnic;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import app.util.Logger;
import app.styleables.DebugFlags;
import app.styleables.stats.StatsListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedBmp;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Media Player
 */
public class VideoPlayer extends BasePlayer {

    private static final String TAG = "e";

    private Context context;
    private Handler notifyHandler;
    private Handler commandHandler;
    private IjkMediaPlayer mediaPlayer;
    /**
     * Holds the what code of the last error that onError forwarded; onCompletion suppresses 61703
     * when it equals -38 or MEDIA_ERROR_UNKNOWN and then clears it to 0.
     */
    private int playFlag = 0;
    private VideoSink videoSink = null;
    private DownloadController controller;
    /**
     * Result of the last startDownload or startService call; values below 0 mean failure. It
     * starts at 1, so onError forwards errors even before any download was started, and 0 stops
     * forwarding.
     */
    private int downloadStatus = 1;
    /**
     * Set only on the retry path of startJniDownload and cleared in close.
     */
    private String downloadedUrl = null;
    /**
     * URL given to setDataSource: the local-server form built in playUrl, or the URL sent by the
     * middleware in branenorListener.
     */
    private String playUrl = null;
    /**
     * Raw media code from the last playUrl call, without the local-server prefix; replay reuses it
     * and releaseMediaPlayer stops its download.
     */
    private String lastPlayUrl = null;
    /**
     * Sum of buffering durations from onInfo; playUrl sets it back to 0 when a different URL is
     * played.
     */
    private long stallMillis = 0;
    private long startTimeMillis = 0;
    private int resetCount = 0;
    /**
     * Taken just before prepareAsync; onPrepared reports preparedTimeMillis minus this as prepare
     * time, e.g. opened at 1000 and prepared at 1750 gives 750.
     */
    private long openTimeMillis = 0;
    private long preparedTimeMillis = 0;
    /**
     * onSeekComplete reports seekEndMillis minus seekStartMillis with code 9.
     */
    private long seekStartMillis = 0;
    private long seekEndMillis = 0;
    //拖动条
    private SeekBar seekBar;
    /**
     * When non-null, receives report codes 1 on open, 2 on prepare, 5 on stop and 9 on seek
     * completion.
     */
    private StatsListener statsListener;
    //直播和点播标志
    private boolean isLive = false;
    //播放器视频宽/高
    private int videoWidth;
    private int videoHeight;
    //视频状态
    /** 1:play已经 start
     * 2:stop已经成功执行
     */
    private int playerStatus = -1;
    //是否自动开始
    private boolean autoStart = true;
    /**
     *
     * 多音轨相关变量
     */
    private ITrackInfo[] trackInfos = null;
    /**
     *
     * 字幕相关变量
     */
    private ImageView imageView = null;
    /**
     * Shows each subtitle bitmap in imageView and clears the view when the player passes null; the
     * subtitle option is turned on only when imageView is non-null.
     */
    private IMediaPlayer.OnTimedBmpListener timedBmpListener = new IMediaPlayer.OnTimedBmpListener() {
        @Override
        public void onTimedBmp(IMediaPlayer mp, IjkTimedBmp bmp) {
            if (bmp != null) {
                if (imageView != null) {
                    imageView.setImageBitmap(bmp.getImg());
                }
            } else {
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        }
    };

    /**
     * The receiver registered here stays registered until close.
     */
    public VideoPlayer(Context context, SurfaceView surfaceView, ImageView imageView, Handler notifyHandler, SeekBar seekBar, Handler commandHandler, boolean isLive) {
        this.context = context;
        this.notifyHandler = notifyHandler;
        this.commandHandler = commandHandler;
        this.seekBar = seekBar;
        this.videoSink = new SurfaceVideoSink(context, surfaceView, this);
        this.isLive = isLive;
        Logger.info(TAG, "设置好了播放类型 ======================== mIsLive = " + this.isLive);
        // Instance field initializers run before the constructor body, so branenorListener and
        // udpReceiver are already set when they are used here.
        controller = new JniDownloader(branenorListener);
        this.imageView = imageView;

        // The filter matches only the UDP message action, and onReceive checks the action again.
        IntentFilter filter = new IntentFilter(BraneNorPlayerMessageService.ACTION_UDP_MESSAGE);
        // The flag overload exists from API 33. Not exported keeps other apps' broadcasts out; below
        // 33 a signature permission that only this app holds does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(udpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(udpReceiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Mode 2 with port 9997 matches the live URL prefix built in playUrl; on-demand uses port
        // 9998 through startService in startJniDownload.
        controller.init(2, 9997);//1：点播  2：直播
    }

    @Override
    void onInit() {
        // Creation must come first because openVideo returns early while mediaPlayer is null; if
        // playUrl is still null, only the player is created.
        createMediaPlayer();
        openVideo();
    }

    /**
     * 创建播放器并注册监听器
     */
    private void createMediaPlayer() {
        Logger.debug(TAG, "createMediaPlayer()......");
        // The native libraries must be loaded before the first IjkMediaPlayer is constructed.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        try {
            // Any earlier player is released first so only one native player is held; unlike
            // releaseMediaPlayer, this does not stop the download.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new IjkMediaPlayer();
            // Options are set at creation and again in openVideo after each reset.
            setPlayerOptions(mediaPlayer, true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnTimedBmpListener(timedBmpListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载视频播放地址
     */
    private void openVideo() {
        Logger.debug(TAG, "openVideo()......mPlayUrl=" + this.playUrl);

        // All three are needed: a URL, a sink to attach and a player; playUrl stays null until
        // playUrl() or the middleware sets it.
        if (this.playUrl == null || this.videoSink == null || this.mediaPlayer == null) {
            Logger.debug(TAG, "mPlayUrl or mSurfaceHolder is null");
            return;
        }

        // This lock is shared with releaseMediaPlayer, so reset or prepare never interleaves with
        // stop or release. The null check is repeated inside the lock for that reason.
        synchronized (this) {
            try {
                if (this.mediaPlayer != null) {
                    // Reset returns the player to idle so setDataSource accepts a new URL, which
                    // lets openVideo run again for every playUrl call or middleware URL.
                    this.mediaPlayer.reset();
                    this.videoSink.attachPlayer(this.mediaPlayer);
                    this.mediaPlayer.setDataSource(this.playUrl);
                    this.setPlayerOptions(this.mediaPlayer, true);
                    this.openTimeMillis = System.currentTimeMillis();
                    // prepareAsync returns at once; with start-on-prepared set to 0, playback
                    // begins only when preparedListener calls start.
                    this.mediaPlayer.prepareAsync();
                    if (statsListener != null) {
                        statsListener.report(1, 0.0f, null, 0.0f, "");
                    }
                    // Status 1 lets a later stop() or releaseMediaPlayer call mediaPlayer.stop
                    // again.
                    this.playerStatus = 1;
                } else {
                    Logger.debug(TAG, "mMediaPlayer is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放播放器
     */
    private void releaseMediaPlayer() {
        Logger.debug(TAG, "mediaplayer has releaseMediaPlayer()......mPlayerStatus=" + playerStatus);

        synchronized (this) {
            // Stop is skipped when stop already set status 2. Release always follows, and the
            // download for lastPlayUrl, or "" when there is none, is stopped in the current mode.
            if (mediaPlayer != null && playerStatus != 2) {
                Logger.debug(TAG, "mediaplayer has stop()......");
                mediaPlayer.stop();
                playerStatus = 2;
            }
            if (mediaPlayer != null) {
                Logger.debug(TAG, "mediaplayer has release()......mPlayerStatus="+playerStatus);
                mediaPlayer.release();
                if (lastPlayUrl != null) {
                    if (isLive)
                        controller.stopDownload(2, lastPlayUrl);
                    else
                        controller.stopDownload(1, lastPlayUrl);
                } else {
                    if (isLive)
                        controller.stopDownload(2, "");
                    else
                        controller.stopDownload(1, "");
                }
            }
            // Nulled in every case, so later calls see no player until createMediaPlayer runs
            // again.
            mediaPlayer = null;
        }
    }

    /**
     * 更新画面尺寸
     * @param width
     * @param height
     * @param isLive
     */
    private void updateVideoSize(int width, int height, boolean isLive) {
        // The live flag is passed through so the sink can size live and on-demand video
        // differently.
        this.videoSink.setVideoSize(width, height, isLive);
    }

    /**
     * 通过中间件启动下载
     * @param mediaCode
     * @return 下载启动结果，小于0为失败
     */
    private int startJniDownload(String mediaCode, boolean liveFlag) {
        // The start time is used only in the entry and exit log lines.
        long t = System.currentTimeMillis();
        Logger.debug(TAG, "startJniDownload(String url)" + mediaCode + " in.time:" + t);
        Logger.debug(TAG, "mediaCode = " + mediaCode + ",mIsLive:" + isLive);
        // The mode comes from isLive, which playUrl sets from its live argument just before this
        // call.
        if (isLive) {
            // A negative result means the middleware service is not ready: it is started and the
            // download tried once more.
            downloadStatus = controller.startDownload(2, mediaCode);
            Logger.debug(TAG, "StartdownLoadResult  -----> " + downloadStatus);
            if (downloadStatus < 0) {
                // The startService result is overwritten by the next startDownload, so only the
                // retried download decides the outcome.
                downloadStatus = controller.startService(2, 9997, DebugFlags.enabled?1:0);
                downloadStatus = controller.startDownload(2, mediaCode);
                downloadedUrl = mediaCode;
            }
        } else {
            downloadStatus = controller.startDownload(1, mediaCode);
            Logger.debug(TAG, "StartdownLoadResult  -----> " + downloadStatus);
            if (downloadStatus < 0) {
                // On-demand retries startService once more on port 9998 if it fails; e.g. -1 then
                // 0 goes on to the second startDownload.
                if ((downloadStatus = controller.startService(1, 9998, DebugFlags.enabled?1:0)) < 0) {
                    downloadStatus = controller.startService(1, 9998, DebugFlags.enabled?1:0);
                }
                downloadStatus = controller.startDownload(1, mediaCode);
                downloadedUrl = mediaCode;
            }
        }
        // Still negative after the retry, so command 21010 is posted to commandHandler.
        if (downloadStatus < 0) {
            Message msg = commandHandler.obtainMessage(21010);
            commandHandler.sendMessage(msg);
        }
        Logger.debug(TAG, "startJniDownload(String url)" + mediaCode + " out.start time:" + t + " end time:" + System.currentTimeMillis() + " status:" + playerStatus);
        // The same value stays in downloadStatus, which onError checks before forwarding errors.
        return downloadStatus;
    }

    /**
     * 设置播放器参数
     */
    private void setPlayerOptions(IjkMediaPlayer player, boolean isFirstTime) {
        // A null player is ignored, so calling this before creation does nothing.
        if (player == null) return;
        //硬解必须的配置
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg2", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", 1);
        // The log level is a static, process-wide native setting, set again on each call.
        if (DebugFlags.enabled) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_INFO);
        }else{
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        }
        // Probe size and the player buffer are both capped at 100 * 1024 = 102400 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 100 * 1024);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 100 * 1024);
        //减少播放前的缓冲
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
        //重连
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        //开启硬解 1为开启  0为关闭
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        //视频旋转优化（提高性能）
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        //屏幕旋转时处理分辨率变化
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        //opensles为0的时候使用SDL_Android_AudioTrack，为1的时候使用opensles提供的方法
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        //视频显示的格式
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //如果帧处理不过来就丢弃一些帧
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);
        //需要准备好后自动播放/关闭
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        // Subtitle output is requested only when there is an imageView to draw the timed bitmaps.
        if (imageView != null) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);
        }
    }

    /**
     *播放器关闭，所有资源需要释放
     */
    public void close() {
        // Apart from clearing downloadedUrl, every step here depends on notifyHandler being
        // non-null.
        Logger.debug(TAG, "mediaplayer has close()......");
        if (this.notifyHandler != null) {
            this.notifyHandler.removeCallbacks(this.progressRunnable);
            Logger.debug(TAG, "mNotifyHandler.removeCallbacks(mRunable);");

            this.releaseMediaPlayer();

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the flag makes a second close skip it.
            if (!this.receiverUnregistered) {
                context.unregisterReceiver(udpReceiver);
                receiverUnregistered = true;
            }
        }
        this.downloadedUrl = null;
    }

    /**
     * 获取解码器
     */
    public IjkMediaPlayer getMediaPlayer() {
        // Returns null before createMediaPlayer or after releaseMediaPlayer.
        return this.mediaPlayer;
    }

    /**
     * 播放url资源
     */
    public void playUrl(String url, boolean live, boolean triggerFromControl) {
        // isLive is updated first because startJniDownload, openVideo and onPrepared read it.
        isLive = live;
        Logger.debug(TAG, "playUrl..." + url + " in.");
        if (!triggerFromControl) {
            if (isLive) {
                playUrl = "http://127.0.0.1:9997/" + url;
            } else {
                playUrl = "http://127.0.0.1:9998/" + url;
            }
        }

        // Counters are reset only when the code differs from the trimmed last one; on the first
        // call lastPlayUrl is null, and a replay of the same code keeps errorCount.
        if (lastPlayUrl != null && !lastPlayUrl.trim().equals(url)) {
            errorCount = 0;
            resetCount = 0;
            stallMillis = 0;
        }

        if (triggerFromControl == false) {
            // The download is started before openVideo reopens the player on the same URL.
            startJniDownload(url, live);
        }

        // Stored raw, so replay passes the code again and playUrl rebuilds the prefix.
        lastPlayUrl = url;
        openVideo();
        // Progress posting is cancelled here. onPrepared starts it again via startNotify.
        this.stopNotify();
        Logger.debug(TAG, "playUrl..." + url + " out.");
    }

    /**
     * 重新播放
     */
    public void replay(boolean triggerFromControl) {
        Logger.debug(TAG, "replay()...... ,mLastPlayUrl is:" + lastPlayUrl);
        // Before any playUrl call there is nothing to replay, so this does nothing.
        if (lastPlayUrl != null) {
            playUrl(lastPlayUrl, isLive, triggerFromControl);
        }
    }

    /**
     *通知handler启动progressRunnable
     */
    public void startNotify() {
        Logger.debug(TAG, "startNotify()......");
        if (notifyHandler != null) {
            notifyHandler.post(progressRunnable);
        }
    }

    /**
     *停止播放，包括下载
     */
    public void stop(String mediacode,boolean isFromPlay) {
        // A null code ends the call before both the download stop and the player stop.
        if (mediacode == null) return;
        // isFromPlay controls only the download stop; the player part runs either way.
        if(isFromPlay) {
            if (isLive)
                controller.stopDownload(2, mediacode);
            else
                controller.stopDownload(1, mediacode);
        }

        // Status 2 is set even if the player was not playing, so releaseMediaPlayer later skips
        // stop and only releases.
        if (playerStatus != 2){
            Logger.debug(TAG, "stop()......"+"code:"+mediacode);
            // The player is stopped, and code 5 reported, only if it is playing.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                if (statsListener != null){
                    statsListener.report(5, 0.0f, null, 0.0f, "");
                }
                mediaPlayer.stop();
            }
            playerStatus = 2;
        }
    }

    /**
     *取消启动progressRunnable
     */
    public void stopNotify() {
        Logger.debug(TAG, "stopNotify()......");
        if (notifyHandler != null) {
            notifyHandler.removeCallbacks(progressRunnable);
        }
    }

    /** ======================================= listeners ================================= */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "onCompletion()......");
            if (notifyHandler != null) {
                Logger.debug(TAG, "点播播放结束");
                // Completion sends 61703 unless the last forwarded error was -38 or
                // MEDIA_ERROR_UNKNOWN; in that case the flag is cleared and nothing is sent.
                if (playFlag != -38 && playFlag != IMediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    notifyHandler.sendEmptyMessage(61703);
                    Logger.info(TAG, "Flag=" + playFlag);
                } else {
                    playFlag = 0;
                }
            }
        }
    };


    /**
     * 画面尺寸监听器
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int i2, int i3) {
            // Only logs; the sink is resized from the prepared size in onPrepared instead.
            Log.v(TAG, "onVideoSizeChanged width=" + width + ", height=" + height);
        }
    };

    /**
     * 初始化
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The progress loop is started even when mediaPlayer is null.
            startNotify();
            Logger.debug(TAG, "onPrepared()......");
            // Checks the field, which releaseMediaPlayer sets to null, rather than the callback
            // argument.
            if (mediaPlayer != null) {
                preparedTimeMillis = System.currentTimeMillis();
                if (statsListener != null) {
                    // Reports prepare time as preparedTimeMillis minus openTimeMillis.
                    statsListener.report(2, 0.0f, null, preparedTimeMillis - openTimeMillis, "");
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                updateVideoSize(videoWidth, videoHeight, isLive);
                Logger.debug(TAG, "videoWidth=" + videoWidth + " mPlayUrl:" + playUrl);
                Logger.debug(TAG, "videoHeight=" + videoHeight + " mPlayUrl:" + playUrl);

                // Live and on-demand take the same steps: send 61697, then start playback.
                if (isLive) {
                    if (null != notifyHandler) {
                        notifyHandler.sendEmptyMessage(61697);
                    }
                    iMediaPlayer.start();
                } else {
                    if (null != notifyHandler) {
                        notifyHandler.sendEmptyMessage(61697);
                    }
                    iMediaPlayer.start();
                    return;
                }
            } else {
                Logger.debug(TAG, "mMediaPlayer = null");
            }
        }
    };

    /**
     * 异常监听器
     */
    int errorCount = 0;
    /**
     * Counts every error, forwards it as 61700 with what and extra as arguments, and closes the
     * player after too many on-demand errors.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            errorCount++;
            Logger.debug(TAG, "onError()......what= " + what + " extra=" + extra + " mPlayUrl:" + playUrl);

            // Errors are forwarded, and playFlag updated, only while downloadStatus is above 0.
            if (notifyHandler != null && downloadStatus > 0) {
                Message msg = notifyHandler.obtainMessage(61700, what, extra);
                playFlag = what;
                notifyHandler.sendMessage(msg);
            }

            // errorCount is cleared only when playUrl switches to a different code, so with
            // on-demand the sixth error since then calls close.
            if (isLive == false && errorCount > 5) {
                close();
            }
            // Returning false lets the player go on to call the completion listener, where
            // playFlag decides whether 61703 is sent.
            return false;
        }
    };

    /**
     * 记录缓冲耗时
     */
    long bufferStartMillis = 0;
    /**
     * Buffering start and end times; their difference is added to stallMillis.
     */
    long bufferEndMillis = 0;

    /**
     * 视频解码渲染，音频渲染
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.debug(TAG, "onInfo()......what = " + what + " extra = " + extra + " mPlayUrl:" + playUrl);
            // Each handled event is logged and most become notifyHandler messages; other what
            // codes are only logged.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Logger.debug(TAG, "NOT_SEEKABLE...");
                    if (notifyHandler != null)
                        notifyHandler.sendEmptyMessage(61704);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Logger.debug(TAG, "BAD_INTERLEAVING...");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Logger.debug(TAG, ">>>>>>>>>UNKNOWN...MEDIA_INFO_VIDEO_RENDERING_START mPlayUrl:" + playUrl);
                    if (mediaPlayer != null && notifyHandler != null) {
                        notifyHandler.sendEmptyMessage(61705);
                    }
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    bufferStartMillis = System.currentTimeMillis();
                    if (mediaPlayer != null && notifyHandler != null) {
                        notifyHandler.sendEmptyMessage(61698);
                    }
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    bufferEndMillis = System.currentTimeMillis();
                    // E.g. buffering starts at 5000 and ends at 5800, adding 800 ms to
                    // stallMillis.
                    stallMillis +=  (bufferEndMillis - bufferStartMillis);
                    if (mediaPlayer != null && notifyHandler != null) {
                        notifyHandler.sendEmptyMessage(61699);
                    }
                    break;
            }
            // Returning false leaves the event to any other handling the player does.
            return false;
        }
    };

    /**
     * Registered in createMediaPlayer, but buffering percentages are ignored.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };


    /**
     * 拖动进度条
     */
    private IMediaPlayer.OnSeekCompleteListener seekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "onSeekComplete()......");
            if (notifyHandler != null) {
                // 61701 tells the UI the seek finished before the seek time is reported.
                notifyHandler.sendEmptyMessage(61701);
            }

            seekEndMillis = System.currentTimeMillis();
            if (statsListener != null) {
                statsListener.report(9, seekEndMillis - seekStartMillis, null, 0, "");
            }
        }
    };

    /**
     * 进度条种子
     */
    long lastNotifyMillis = System.currentTimeMillis();
    /**
     * lastNotifyMillis starts at object creation, so the first run after startNotify may send
     * 61702 at once if a second has passed.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != notifyHandler) {
                long nowMillis = System.currentTimeMillis();
                // Polls every 1000 ms but sends 61702 at most once per elapsed second. The loop
                // stops only through removeCallbacks in stopNotify or close.
                if (nowMillis - lastNotifyMillis >= 1000) {
                    lastNotifyMillis = System.currentTimeMillis();
                    Message msg = new Message();
                    msg.what = 61702;
                    notifyHandler.sendMessage(msg);
                }
                // Rescheduling keeps the loop going while notifyHandler exists; stopNotify, close
                // and playUrl remove it.
                notifyHandler.postDelayed(progressRunnable, 1000);
            }
        }
    };

    /**
     * Starts playback only if the player exists and is not already playing, then sends 61697 as
     * onPrepared does.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            if (null != notifyHandler) {
                notifyHandler.sendEmptyMessage(61697);
            }
        }
    };

    /** ==================================== For UDP Package =============================================== */

    boolean receiverUnregistered = false;
    //接受
    BroadcastReceiver udpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BraneNorPlayerMessageService.ACTION_UDP_MESSAGE)) {
                String receiver_msg = intent.getStringExtra(BraneNorPlayerMessageService.EXTRA_UDP_MESSAGE);
                Logger.debug(TAG, "播放器中间件发送过来的消息 ：receiver_msg = " + receiver_msg);
                // A message that is not an integer, or is 0, is dropped; any other integer becomes
                // the what of a commandHandler message, e.g. "7" gives what 7.
                int receiver_command = 0;
                try {
                    receiver_command = Integer.parseInt(receiver_msg);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (receiver_command != 0) {
                    Message msg = commandHandler.obtainMessage(receiver_command);
                    commandHandler.sendMessage(msg);
                }
            }
        }
    };

    // *********************************************************************************************//
    //
    //      中间件消息回调接口的实现
    //
    private ukingjnic.MessageListener branenorListener = new ukingjnic.MessageListener() {
        @Override
        public void onMessage(int msgType, String msgContent) {
            Logger.warn(TAG, "############################得到中间件消息$$$$$$$$$$$$$$$$$$$$$$$$$$" + msgType + "msgContent:" + msgContent);
            // Type 1 carries a new URL; e.g. "CODE=m1INFO=u1" gives media code "m1" and URL "u1".
            if (msgType == 1) {
                //msgContent：CODE=点播码...INFO=url
                int codeStart = msgContent.indexOf("CODE=");
                int infoStart = msgContent.indexOf("INFO=");
                if (codeStart != -1 && infoStart != -1) {
                    String mediacode = msgContent.substring(codeStart + 5, infoStart);
                    String url = msgContent.substring(infoStart + 5);
                    Logger.warn(TAG, "############################media_code:" + mediacode + "play_url:" + url + "$$$$$$$$$$$$$$$$$$$$$$$$$$" + msgType + "msgContent:" + msgContent);
                    // The middleware URL is used as is and the player reopened; the download is
                    // not restarted and lastPlayUrl keeps its value.
                    playUrl = url;
                    openVideo();
                } else {
                    Logger.warn(TAG, "############################得到中间件消息,但是协议错误$$$$$$$$$$$$$$$$$$$$$$$$$$" + msgType + "msgContent:" + msgContent);
                }
            } else if (msgType == 4) {
                // Types 4 and 5 are echoed as a one-byte datagram "4" or "5" to local port 9997,
                // with a new socket for each message.
                try {
                    InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                    DatagramSocket socket = new DatagramSocket();
                    byte[] data = "4".getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length, serverAddress, 9997);
                    socket.send(packet);
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgType == 5) {
                try{
                    InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                    DatagramSocket socket = new DatagramSocket();
                    byte[] data = "5".getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length, serverAddress, 9997);
                    socket.send(packet);
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
