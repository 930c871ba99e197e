/*
 * Base for video output targets: VideoPlayer hands its player to attachPlayer after each reset and
 * the prepared video size to setVideoSize, while the sink keeps the context and an aspect ratio.
 */
package com.branenor.moudle;

import android.content.Context;
import android.widget.VideoView;

import app.util.Logger;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频画面输出
 */
abstract class VideoSink {

    protected static final String LOG_TAG = VideoView.class.getSimpleName();
    protected AspectRatio aspectRatio;
    protected Context context;


    VideoSink(Context context) {
        this.context = context;
        Logger.debug(LOG_TAG, "VideoSink is constructed......");
    }

    abstract void setVideoSize(int videoWidth, int videoHeight,boolean isLive);

    abstract void attachPlayer(IjkMediaPlayer mediaPlayer);
}
