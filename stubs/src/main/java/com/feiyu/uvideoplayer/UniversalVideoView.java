// Stand-in for the unserved library com.feiyu.uvideoplayer (a fork of UniversalVideoView, not on
// Maven Central): only the members the app calls, with UniversalVideoView's names, over the
// platform VideoView.
package com.feiyu.uvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private UniversalMediaController controller;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    /** Playback starts as soon as the stream is prepared. */
    public void setVideoViewCallback(VideoViewCallback cb) {
        this.callback = cb;
        setOnPreparedListener(mp -> {
            start();
            if (callback != null) {
                callback.onStart(mp);
            }
        });
        setOnInfoListener((mp, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(mp);
            } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(mp);
            }
            return false;
        });
    }

    @Override
    public void pause() {
        super.pause();
        if (controller != null) {
            controller.updatePausePlay();
        }
    }

    /** Stops and releases the player. */
    public void closePlayer() {
        stopPlayback();
    }
}
