/*
 * Lets the user type a stream address, preview it in a video view with a media controller, and
 * return it. The play button gives the trimmed address to the video view when it is not blank,
 * after hiding the mask over the player. OK, the title, the back icon and cancelling all go
 * through submitStream, which wraps a non-blank address in one LocalMedia, passes it to the
 * StreamListener and dismisses the dialog. The player is paused on stop and closed when the
 * activity is finishing.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.feiyu.uvideoplayer.UniversalMediaController;
import com.feiyu.uvideoplayer.UniversalVideoView;
import com.fk189.fkplayer.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class VideoStreamDialog extends FKPropertyDialog implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    protected View rootView;
    private TextView titleText;
    private Button okButton;
    private Button clearButton;
    private ImageView backButton;
    private View videoLayout;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;

    private View maskView;
    private EditText streamAddressInput;

    /**
     * Latest position, taken from the seek bar or from the player when the fragment pauses.
     */
    private int playbackPosition;
    private TextView playButton;

    private StreamListener streamListener;

    protected boolean saving = false;

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_des);
        titleText.setText(getString(R.string.settings_program_video_stream));
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear);
        backButton = (ImageView) rootView.findViewById(R.id.btn_back);
        videoLayout = rootView.findViewById(R.id.video_layout);
        mediaController = (UniversalMediaController) rootView.findViewById(R.id.media_controller);
        playButton = (TextView) rootView.findViewById(R.id.play);
        streamAddressInput = rootView.findViewById(R.id.stream_address);
        maskView = rootView.findViewById(R.id.mask_view);
    }

    private void setupVideoView() {
        okButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        okButton.setText(getString(R.string.ok));
        videoView = (UniversalVideoView) rootView.findViewById(R.id.videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        ViewGroup.LayoutParams params = mediaController.getLayoutParams();
        // The controller is half the screen width plus 120 pixels wide; on a 1080-pixel-wide
        // screen that is 660.
        params.width = ActivityUtils.getScreenWidth(this.getContext()) / 2 + 120;
        mediaController.setLayoutParams(params);

        // Focus goes to the address field so typing can start at once.
        streamAddressInput.setFocusable(true);
        streamAddressInput.setFocusableInTouchMode(true);
        streamAddressInput.requestFocus();
        streamAddressInput.requestFocusFromTouch();
    }

    /**
     * A blank address dismisses the dialog without calling the listener.
     */
    private void submitStream() {
        if (!StringUtils.isNullOrEmpty(streamAddressInput.getText().toString().trim())) {
            if (this.streamListener != null) {
                // The media is always typed video/mp4, whatever the stream's format, and its path
                // also serves as its original path.
                LocalMedia media = LocalMedia.generateLocalMedia(streamAddressInput.getText().toString().trim(), "video/mp4");
                media.setOriginalPath(media.getPath());
                media.setOriginal(true);
                List medias = new ArrayList();
                medias.add(media);
                this.streamListener.onStreamsChosen(medias);
            }
        }
        this.dismiss();
    }

    private void setupListeners() {
        titleText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        mediaController.setProgressChangedCallback(new UniversalMediaController.ProgressChangedCallback() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                playbackPosition = progress;
            }
        });
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.submitStream();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back || id == R.id.tv_des || id == R.id.btn_ok) {
            submitStream();
        } else if (id == R.id.play) {
            String streamAddress = streamAddressInput.getText().toString().trim();
            if (StringUtils.isNullOrEmpty(streamAddress)) {
                ActivityUtils.showConfirmDialog(getParentFragmentManager(), getString(R.string.settings_program_video_stream_message));
                return;
            }
            // Hiding the mask reveals the player before the address is handed to it.
            maskView.setVisibility(View.GONE);
            videoView.setVideoPath(streamAddress);
            videoView.requestFocus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and, when the view is recreated, detached from its previous
        // parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.video_stream_dialog, container, false);
            initViews();
            setupVideoView();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        setDimAmount(0.3f);   // 设置灰度
        setShowPosition(2);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view rebuilt after this has no listener until setStreamListener is called again, so a
        // submit then delivers nothing.
        this.streamListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            playbackPosition = videoView.getCurrentPosition();
        }

        // The player is closed only when the activity is finishing. Otherwise only the position is
        // recorded.
        if (getActivity().isFinishing()) {
            if (mediaController != null)
                mediaController.hide();
            if (videoView != null) {
                videoView.closePlayer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // videoView is assigned in onCreateView, so this relies on the view having been created.
        videoView.pause();
    }

    /**
     * Player callbacks: starting shows the controller, while pausing or buffering hides it.
     */
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onPause(MediaPlayer mp) {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    public interface StreamListener {
        void onStreamsChosen(List streams);
    }


    public void setStreamListener(StreamListener listener) {
        this.streamListener = listener;
    }
}
