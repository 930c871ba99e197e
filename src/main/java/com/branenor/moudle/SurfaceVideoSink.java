/*
 * Connects a SurfaceView to VideoPlayer. The holder callback tells the player to initialise each
 * time a surface is created, and attachPlayer points the IjkMediaPlayer at the view's holder.
 * setVideoSize resizes and centres the view through its layout params once the video's dimensions
 * are known. aspectRatio and LOG_TAG come from VideoSink, and setVideoSize changes nothing until
 * the parent has been laid out with a non-zero size.
 */
package com.branenor.moudle;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.util.Logger;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video output on a SurfaceView: the player is initialised once the surface exists, draws on
 * that surface, and the view is sized to the video inside its container by aspectRatio.
 */
class SurfaceVideoSink extends VideoSink {

    private SurfaceView surfaceView;
    private VideoPlayer player;

    SurfaceVideoSink(Context context, SurfaceView surfaceView, VideoPlayer player) {
        super(context);
        this.surfaceView = surfaceView;
        this.player = player;
        // surfaceCallback is already set here although it is declared below, because field
        // initialisers run right after super and before this body. Registering in the constructor
        // means any surface created later reaches onInit.
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * A new surface (also after the old one was destroyed) gets a new player, which opens the
     * current url.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(LOG_TAG, "surfaceCreated......");
            // Runs on every surface creation, so a surface that was destroyed and then recreated
            // makes the player initialise again.
            player.onInit();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.debug(LOG_TAG, "surfaceChanged...... " + width + "x" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only logged; no player call is made when the surface goes away.
            Logger.debug(LOG_TAG, "surfaceDestroyed......");
        }
    };

    @Override
    void attachPlayer(IjkMediaPlayer mediaPlayer) {
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    /**
     * Default (also when aspectRatio is null) fits the video's own ratio into the container,
     * 4_3 and 16_9 fit that ratio, ORIGINAL keeps the video's size when it fits the container.
     * The view is centred by its margins.
     */
    @Override
    void setVideoSize(int videoWidth, int videoHeight, boolean isLive) {
        Logger.debug(LOG_TAG, "setVideoSize " + videoWidth + "x" + videoHeight + " isLive=" + isLive + " aspectRatio=" + aspectRatio);
        ViewParent parent = surfaceView.getParent();
        // An unknown video size (0) or a view outside a laid-out container leaves nothing to fit.
        if (videoWidth <= 0 || videoHeight <= 0 || !(parent instanceof View)) {
            return;
        }
        int boxWidth = ((View) parent).getWidth();
        int boxHeight = ((View) parent).getHeight();
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }

        // A null aspectRatio is treated as DEFAULT, which uses the video's own ratio.
        AspectRatio mode = aspectRatio != null ? aspectRatio : AspectRatio.VKPlayer_DEFAULT;
        float ratio;
        switch (mode) {
            case VKPlayer_4_3:
                ratio = 4f / 3f;
                break;
            case VKPlayer_16_9:
                ratio = 16f / 9f;
                break;
            default:
                ratio = (float) videoWidth / videoHeight;
                break;
        }
        int width = boxWidth;
        // The view fills the box width first. For example, a 1920x1080 box with 4:3 gives height
        // round(1920/1.333) = 1440, which is too tall, so the height becomes 1080 and the width
        // round(1080*4/3) = 1440.
        int height = Math.round(boxWidth / ratio);
        if (height > boxHeight) {
            height = boxHeight;
            width = Math.round(boxHeight * ratio);
        }
        // ORIGINAL switches to the video's own size only when that is narrower than the fitted
        // width. For example, a 720x576 video in a 1920x1080 box fits to 1350x1080 and is then
        // shown at 720x576, which also fits in height. A wider video keeps the fitted size.
        if (mode == AspectRatio.VKPlayer_ORIGINAL && videoWidth < width) {
            width = videoWidth;
            height = videoHeight;
        }

        // The cast needs the parent to hand out MarginLayoutParams; other params would throw
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        // Margins centre the view: a 1440x1080 view in a 1920x1080 box gets a left margin of 240
        // and a top margin of 0.
        params.leftMargin = (boxWidth - width) / 2;
        params.topMargin = (boxHeight - height) / 2;
        surfaceView.setLayoutParams(params);
    }
}
