// Stand-in for the unserved library com.feiyu.uvideoplayer (a fork of UniversalVideoView, not on
// Maven Central): only the members the app calls. A play/pause button and a seek bar for the
// player set by UniversalVideoView.setMediaController.
package com.feiyu.uvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

public class UniversalMediaController extends LinearLayout {
    public interface ProgressChangedCallback {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    private MediaController.MediaPlayerControl player;
    private ProgressChangedCallback progressCallback;
    private final ImageButton pauseButton;
    private final SeekBar seekBar;
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (player != null && getVisibility() == VISIBLE) {
                int duration = player.getDuration();
                seekBar.setMax(Math.max(duration, 0));
                seekBar.setProgress(player.getCurrentPosition());
                updatePausePlay();
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        pauseButton = new ImageButton(context);
        pauseButton.setImageResource(android.R.drawable.ic_media_play);
        pauseButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            updatePausePlay();
        });
        addView(pauseButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
                if (progressCallback != null) {
                    progressCallback.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void setProgressChangedCallback(ProgressChangedCallback callback) {
        this.progressCallback = callback;
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(updater);
        post(updater);
    }

    public void hide() {
        removeCallbacks(updater);
        setVisibility(GONE);
    }

    void updatePausePlay() {
        pauseButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
