/*
 * Wraps an ExoPlayer that loops one local file or content URI and reports playback progress to a
 * ProgressListener. notifyProgress sends position, duration and buffered position, then calls
 * schedulePositionUpdate, which posts a Runnable on the Handler that calls notifyProgress again.
 * This self-rescheduling loop is entered when a TimeBar scrub event calls notifyProgress. Pausing
 * or releasing the player removes the pending update. The first rendered frame reports duration
 * and position separately. release must be the last call, since it sets the player to null.
 */
package com.fk189.fkplayer.view.user.cropVideo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.luck.picture.lib.config.PictureMimeType;

import request.FpgaRequest;

import java.io.File;

import media.extractor.ObjectCallback;

public class CropVideoPlayer implements Player.Listener, TimeBar.OnScrubListener {
    private ExoPlayer player;
    private Handler handler;
    private Runnable progressTask;
    private ProgressListener progressListener;

    public CropVideoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
        // Repeat mode 1 is ExoPlayer's repeat-one mode, so the loaded item loops.
        player.setRepeatMode(1);
        player.addListener(this);

        // The Handler binds to the constructing thread's looper, so progress callbacks run on that
        // thread.
        handler = new Handler();
    }

    private void schedulePositionUpdate() {
        long position = player.getCurrentPosition();
        int playbackState = player.getPlaybackState();

        // Playback states 1 and 4 are idle and ended; no updates are scheduled then.
        if (playbackState != 1 && playbackState != 4) {
            long delayMs;
            // While playing and ready, align the next update with the next full second.
            if (player.isPlaying() && playbackState == 3) {
                // Example: at position 2950 this gives 50 ms, which is under 200, so the delay
                // becomes 1050 ms and lands at 4000. At 2300 the delay is 700 ms.
                long timeUntilNextFullSecondMs = 1000 - position % 1000;
                delayMs = timeUntilNextFullSecondMs;
                if (timeUntilNextFullSecondMs < 200) {
                    delayMs = timeUntilNextFullSecondMs + 1000;
                }
            } else {
                delayMs = 1000;
            }
            // Removing the previous task first keeps at most one update pending on the Handler.
            cancelPositionUpdate();
            progressTask = new Runnable() {
                @Override
                public void run() {
                    notifyProgress();
                }
            };
            handler.postDelayed(progressTask, delayMs);
        }
    }

    private void cancelPositionUpdate() {
        if (progressTask != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    private void notifyProgress(){
        if (progressListener != null){
            // -9223372036854775807L marks an unknown duration, reported as 0.
            progressListener.onProgress(player.getCurrentPosition(),
                    player.getDuration() == -9223372036854775807L ? 0L : player.getDuration(), player.getBufferedPosition());
        }
        schedulePositionUpdate();
    }

    public Player getPlayer() {
        return player;
    }

    public void loadVideo(Context context, String path) {
        new FpgaRequest(context, Util.getUserAgent(context, "ExoPlayer"));
        new ObjectCallback();
        // Content URIs are parsed as given; any other string is treated as a file path.
        MediaItem videoSource = MediaItem.fromUri(PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path)));
        player.setMediaItem(videoSource);
        player.prepare();
        player.addListener(this);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setPlayWhenReady(boolean whenReady) {
        player.setPlayWhenReady(whenReady);
        // Pausing drops the pending update. Resuming does not post a new one, so updates restart
        // only when notifyProgress runs again.
        if (!whenReady){
            cancelPositionUpdate();
        }
    }

    public void seekTo(long timeMs) {
        player.seekTo(timeMs);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void release() {
        player.release();
        cancelPositionUpdate();
        player = null;
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
    }

    /**
     * Each move seeks and reports right away, so the listener tracks the thumb without waiting for
     * the timed update.
     */
    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        seekTo(position);
        notifyProgress();
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        seekTo(position);
        notifyProgress();
    }

    @Override
    public void onRenderedFirstFrame() {
        if (progressListener != null){
            // Duration comes first here, unlike in onProgress, and an unknown duration is passed
            // through unconverted.
            progressListener.onSeekPositionChanged(player.getDuration(), player.getCurrentPosition());
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Receives progress from the timed loop and scrubbing, and a one-time report when the first
     * frame renders.
     */
    public interface ProgressListener {

        void onSeekPositionChanged(long duration, long position);

        // Invoked when progress position of the video item is updated.
        void onProgress(long position, long duration, long buffered);
    }
}
