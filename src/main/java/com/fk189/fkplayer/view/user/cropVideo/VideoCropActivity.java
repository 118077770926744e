/*
 * Lets the user pick a time range and a crop rectangle for a video and set resize, quality and
 * audio options, then returns the edited MovieContentModel to the caller. onCreate reads the model
 * from the intent, checks the file, binds the views, fills them from the model, attaches listeners
 * and checks read permission; only after that does openVideo create the player and read the
 * video's metadata. The player's progress callbacks drive the slice seek bar and the time labels.
 * The Done button copies widget state back into the model, works out the crop flags and returns
 * the model with RESULT_OK, after a confirmation dialog when something changed.
 */
package com.fk189.fkplayer.view.user.cropVideo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SwitchView;
import com.google.android.exoplayer2.util.Util;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.wx.wheelview.widget.WheelViewDialog;

import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * Video cropping activity.
 */
public class VideoCropActivity extends AppCompatActivity implements CropVideoPlayer.ProgressListener, VideoSliceSeekBarH.SeekBarListener, View.OnClickListener {

    private TextView titleText, leftText;
    private ImageView leftIcon;

    private CropVideoView cropView;
    private CropVideoPlayer videoPlayer;
    private AppCompatImageView playButton, aspectRatioButton;
    private TextView doneText, progressText, durationText;
    private VideoSliceSeekBarH sliceSeekBar;

    // Play state to resume in onStart
    private boolean wasPlaying = false;

    // Aspect ratio menu
    private View aspectMenu;
    private TextView aspectCustomText, aspectSquareText, aspectPortraitText, aspectLandscapeText;
    private TextView aspect4by3Text, aspect16by9Text;
    /**
     * Tracks the menu's target state; toggleAspectMenu flips it before animating, so it is already
     * the new state while the animation runs.
     */
    private boolean aspectMenuVisible = false;

    // Layout
    private SwitchView changeSizeSwitch;
    private SwitchView convertAudioSwitch;
    private LinearLayout pixelView;
    private RelativeLayout scaleLayout, qualityLayout;
    private TextView scaleText, qualityText, scaleSizeText;
    private CheckBox autoCheck, scaleCheck, fixSizeCheck;
    private EditText widthEdit, heightEdit;

    private MovieContentModel movieModel = null;

    /**
     * Length reported by the player in onSeekPositionChanged. applyChanges compares it with the
     * right thumb to tell a full-length selection from a time crop.
     */
    private long videoDuration = 0;

    // Whether to restore the saved crop window when the window regains focus.
    private boolean restoreCrop = true;

    // Object size passed by the caller
    private int objectWidth = 0;
    /**
     * Used only to prefill the fixed-size width and height fields.
     */
    private int objectHeight = 0;

    /**
     * Optional flag from the caller. When set, refreshUi hides the time and aspect controls and
     * applyChanges clears both crop flags instead of reading the crop view and seek bar.
     */
    private boolean convertOnly = false;

    /**
     * Reads width, height and rotation from the file's metadata, which comes back as strings
     * parsed as integers. Passes them to the crop view so it knows the source frame's size and
     * orientation.
     */
    private void readMetadata(String file) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        File videoFile = new File(file);
        metadataRetriever.setDataSource(videoFile.getAbsolutePath());
        int width = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        cropView.setVideoInfo(width, height, rotation);
    }

    private void bindViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);

        cropView = findViewById(R.id.cropVideoView);
        playButton = findViewById(R.id.ivPlay);
        aspectRatioButton = findViewById(R.id.ivAspectRatio);
        doneText = findViewById(R.id.ivDone);
        progressText = findViewById(R.id.tvProgress);
        durationText = findViewById(R.id.tvDuration);
        sliceSeekBar = findViewById(R.id.tmbProgress);

        // menu
        aspectMenu = findViewById(R.id.aspectMenu);
        aspectCustomText = findViewById(R.id.tvAspectCustom);
        aspectSquareText = findViewById(R.id.tvAspectSquare);
        aspectPortraitText = findViewById(R.id.tvAspectPortrait);
        aspectLandscapeText = findViewById(R.id.tvAspectLandscape);
        aspect4by3Text = findViewById(R.id.tvAspect4by3);
        aspect16by9Text = findViewById(R.id.tvAspect16by9);

        // layout
        changeSizeSwitch = findViewById(R.id.change_size_cb);
        pixelView = findViewById(R.id.pixel_view);
        autoCheck = findViewById(R.id.auto_cb);
        scaleCheck = findViewById(R.id.scale_cb);
        scaleLayout = findViewById(R.id.scale_layout);
        scaleText = findViewById(R.id.scale_view);
        scaleSizeText = findViewById(R.id.scale_size_tv);
        fixSizeCheck = findViewById(R.id.fix_size_cb);
        widthEdit = findViewById(R.id.width);
        heightEdit = findViewById(R.id.height);
        qualityLayout = findViewById(R.id.quality_layout);
        qualityText = findViewById(R.id.quality_view);
        convertAudioSwitch = findViewById(R.id.convert_audio_cb);
    }

    /**
     * The three size checkboxes act as one radio group. updatingChecks is raised while they are
     * set, so the listeners fired by setChecked return early instead of calling back in here and
     * rewriting the model's size type.
     */
    private void selectFixSize() {
        updatingChecks = true;
        autoCheck.setChecked(false);
        scaleCheck.setChecked(false);
        scaleLayout.setEnabled(false);
        fixSizeCheck.setChecked(true);
        widthEdit.setEnabled(true);
        heightEdit.setEnabled(true);
        updatingChecks = false;
    }

    /**
     * Collects the strings named ...quality_item1, item2 and so on, up to item9, and stops at the
     * first name with no resource. List index i-1 therefore holds option type i, which
     * showQualityPicker relies on in both directions.
     */
    private ArrayList buildQualityOptions(){
        int i = 1;
        ArrayList<String> qualityList = new ArrayList<>();
        while(i < 10){
            String resName = "settings_program_video_pixel_quality_item" + i;
            int id = getResources().getIdentifier(resName, "string", getPackageName());
            if (id != 0)
                qualityList.add(getString(id));
            else
                break;
            i ++;
        }
        return qualityList;
    }

    /**
     * Builds 500 entries, "1.00" through "500.00". The entry at index p stands for a scale of p+1
     * percent, the mapping used by showScalePicker.
     */
    private ArrayList buildRatioOptions(){
        ArrayList<String> list = new ArrayList<>();
        for (int num = 1; num < 501; num++){
            list.add(num + ".00");
        }
        return list;
    }

    private void toggleAspectMenu(){
        aspectMenuVisible = !aspectMenuVisible;
        // The hidden position is 400dp below the shown one. For example, a density of 2.0 gives an
        // offset of 800px. Showing decelerates into place at full opacity; hiding accelerates away
        // while fading to 0.
        float offset = 400 * Resources.getSystem().getDisplayMetrics().density;
        BaseInterpolator interpolator = aspectMenuVisible ? new DecelerateInterpolator() : new AccelerateInterpolator();
        aspectMenu.animate().translationY(aspectMenuVisible ? 0 : offset).alpha(aspectMenuVisible ? 1 : 0).setInterpolator(interpolator).start();
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        aspectRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAspectMenu();
            }
        });
        // Each menu entry passes the same number to applyAspectRatio and to the model's meta type,
        // so onWindowFocusChanged can reapply that ratio later. The codes run 1 = free, 2 =
        // square, 3 = portrait, 4 = landscape, 5 = 4:3 and 6 = 16:9.
        aspectCustomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(1);
                movieModel.setMetaType(1);
                toggleAspectMenu();
            }
        });
        aspectSquareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(2);
                movieModel.setMetaType(2);
                toggleAspectMenu();
            }
        });
        aspectPortraitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(3);
                movieModel.setMetaType(3);
                toggleAspectMenu();
            }
        });
        aspectLandscapeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(4);
                movieModel.setMetaType(4);
                toggleAspectMenu();
            }
        });
        aspect4by3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(5);
                movieModel.setMetaType(5);
                toggleAspectMenu();
            }
        });
        aspect16by9Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(6);
                movieModel.setMetaType(6);
                toggleAspectMenu();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyChanges();
            }
        });

        // layout
        changeSizeSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                movieModel.setChangeSize(isChecked);
                if (isChecked) {
                    pixelView.setVisibility(View.VISIBLE);
                } else {
                    pixelView.setVisibility(View.GONE);
                }
            }
        });
        // isChecked is ignored: any change to a box selects its mode. Tapping the already checked
        // auto box unchecks it, which fires this listener, and selectAutoSize checks it again.
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks)
                    return;
                movieModel.setChangeSizeType(0);
                selectAutoSize();
            }
        });
        scaleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks)
                    return;
                movieModel.setChangeSizeType(1);
                selectScaleSize();
            }
        });
        fixSizeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks)
                    return;
                movieModel.setChangeSizeType(2);
                selectFixSize();
            }
        });
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScalePicker();
            }
        });
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityPicker();
            }
        });
    }

    /**
     * Closes with RESULT_CANCELED if the file is gone. The player is handed to the crop view
     * before the video loads, and the progress listener is set before the metadata is read.
     */
    private void openVideo(String file){
        if (!new File(file).exists()){
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        videoPlayer = new CropVideoPlayer(VideoCropActivity.this);
        cropView.setPlayer(videoPlayer.getPlayer());
        videoPlayer.loadVideo(VideoCropActivity.this, file);
        videoPlayer.setProgressListener(VideoCropActivity.this);
        readMetadata(file);
    }

    /**
     * Fills the widgets from the model. A size type outside 0 to 2 falls back to auto. The scale
     * label shows the model's source size, for example "1920x1080", until a scale is picked.
     */
    private void refreshUi(){
        titleText.setText(getString(R.string.program_property_video_crop_title));
        leftIcon.setVisibility(View.VISIBLE);
        leftText.setText("     ");

        changeSizeSwitch.setChecked(movieModel.getChangeSize());
        convertAudioSwitch.setChecked(movieModel.getChangeAudio());
        if (movieModel.getChangeSize()){
            pixelView.setVisibility(View.VISIBLE);
        } else {
            pixelView.setVisibility(View.GONE);
        }
        int type = movieModel.getChangeSizeType();
        switch (type){
            case 0:
                selectAutoSize();
                break;
            case 1: // scale
                selectScaleSize();
                break;
            case 2: // fixed
                selectFixSize();
                break;
            default:
                selectAutoSize();
                break;
        }
        String size = movieModel.getWidth() + "x" + movieModel.getHeight();
        scaleSizeText.setText(size);
        widthEdit.setText(objectWidth + "");
        heightEdit.setText(objectHeight + "");
        // Finds the label resource from the stored quality type. For example, type 3 shows
        // ...quality_item3.
        int id = getResources().getIdentifier("settings_program_video_pixel_quality_item" + movieModel.getChangeSizeOptionType(), "string", getPackageName());
        qualityText.setText(getString(id));

        // convert only
        if (convertOnly) {
            progressText.setVisibility(View.GONE);
            sliceSeekBar.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);

            aspectRatioButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.ivAspectRatio_label).setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        if (movieModel != null) {
            return;
        }
        Map<String, Object> paramsMap = (Map<String, Object>) getIntent().getSerializableExtra("map");
        movieModel = (MovieContentModel) paramsMap.get("MovieModel");
        objectWidth = (int) paramsMap.get("ObjectWidth");
        objectHeight = (int) paramsMap.get("ObjectHeight");
        if (paramsMap.get("IsConvOnly") != null)
            convertOnly = (boolean) paramsMap.get("IsConvOnly");
    }

    private void applyChanges() {
        movieModel.setChangeSize(changeSizeSwitch.isChecked());
        movieModel.setChangeAudio(convertAudioSwitch.isChecked());
        // A blank field leaves the model's fixed size unchanged, and values above 10000 are capped
        // to 10000. For example, "12000" is stored as 10000.
        if (!StringUtils.isNullOrEmpty(widthEdit.getText().toString().trim())){
            int width = Integer.parseInt(widthEdit.getText().toString());
            if (width > 10000) {
                width = 10000;
            }
            movieModel.setChangeSizeFixedWidth(width);
        }
        if (!StringUtils.isNullOrEmpty(heightEdit.getText().toString().trim())) {
            int height = Integer.parseInt(heightEdit.getText().toString());
            if (height > 10000) {
                height = 10000;
            }
            movieModel.setChangeSizeFixedHeight(height);
        }
        if (convertOnly) {
            movieModel.setCropTimeFlag(false);
            movieModel.setCropAreaFlag(false);
        } else {
            Rect area = cropView.getCropRect();
            long start = sliceSeekBar.getLeftProgress();
            long end = sliceSeekBar.getRightProgress();
            // A rectangle covering the whole source frame counts as no crop. For example, (0,0)
            // with size 1920x1080 on a 1920x1080 model clears the area flag.
            if (area.left == 0 && area.top == 0 && area.width() == movieModel.getWidth() && area.height() == movieModel.getHeight()) {
                movieModel.setCropAreaFlag(false);
            } else {
                movieModel.setCropX(area.left);
                movieModel.setCropY(area.top);
                movieModel.setCropWidth(area.width());
                movieModel.setCropHeight(area.height());
                movieModel.setCropAreaFlag(true);
            }
            // A selection from 0 to the full duration counts as no time crop. Otherwise the range
            // is stored before it is checked, so when start is at or past end the model keeps the
            // bad range and the error dialog shows without the activity closing.
            if (start == 0 && end == videoDuration) {
                movieModel.setCropTimeFlag(false);
            } else {
                movieModel.setCropTimeFlag(true);
                movieModel.setCropTimeStart(start);
                movieModel.setCropTimeEnd(end);
                if (start >= end) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_program_video_seek_error));
                    return;
                }
            }
        }
        // With no resize and no crop, the model is returned at once. Otherwise the user must
        // confirm first.
        if (!movieModel.getChangeSize() && !movieModel.getCropTimeFlag() && !movieModel.getCropAreaFlag()) {
            Intent intent = new Intent();
            intent.putExtra("MovieModel", movieModel);
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(this);
            ActivityUtils.finishWithSlideRight(this);
        } else {
            ConfirmDialog.newInstance(1, getString(R.string.message_crop_video), "")
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder viewFinder, final BaseDialog confirmDialog) {
                            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("MovieModel", movieModel);
                                    VideoCropActivity.this.setResult(RESULT_OK, intent);
                                    ActivityUtils.finishWithSlideRight(VideoCropActivity.this);
                                    confirmDialog.dismiss();
                                }
                            });
                            viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel keeps the activity open. It clears restoreCrop so the
                                    // crop window the user is editing survives the focus change
                                    // when the dialog closes.
                                    restoreCrop = false;
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                    })
                    .setShowPosition(0)
                    .showDialog(getSupportFragmentManager());
        }
    }

    /**
     * wasPlaying receives the state after the toggle. To pause, setPlayWhenReady gets false
     * because isPlaying is true. To play, it first seeks to the left thumb so playback always
     * starts at the selection's start.
     */
    private void togglePlayback() {
        wasPlaying = !videoPlayer.isPlaying();
        if (videoPlayer.isPlaying()) {
            videoPlayer.setPlayWhenReady(!videoPlayer.isPlaying());
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.refresh();
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            videoPlayer.seekTo(sliceSeekBar.getLeftProgress());
            videoPlayer.setPlayWhenReady(!videoPlayer.isPlaying());
            sliceSeekBar.setPlayingProgress(sliceSeekBar.getLeftProgress());
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    private void requestStoragePermission() {
        // Request code 100 must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(VideoCropActivity.this, PermissionConfig.getReadPermissionArray(VideoCropActivity.this, SelectMimeType.ofVideo()), 100);
    }

    /**
     * The video is opened only once read permission is held. Without it, an explanation dialog is
     * shown and its OK button triggers the system request, whose result arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofVideo(), VideoCropActivity.this)){
            ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage), "")
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder viewFinder, final BaseDialog confirmDialog) {
                            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestStoragePermission();
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                    })
                    .setShowPosition(0)
                    .showDialog(getSupportFragmentManager());
        } else {
            openVideo(movieModel.getPath());
        }
    }

    /**
     * Raised by the select*Size methods while they set the checkboxes, so the checkbox listeners
     * skip the changes those methods cause.
     */
    private boolean updatingChecks = false;

    private void selectAutoSize() {
        updatingChecks = true;
        autoCheck.setChecked(true);
        scaleCheck.setChecked(false);
        scaleLayout.setEnabled(false);
        fixSizeCheck.setChecked(false);
        widthEdit.setEnabled(false);
        heightEdit.setEnabled(false);
        updatingChecks = false;
    }

    private void selectScaleSize() {
        updatingChecks = true;
        autoCheck.setChecked(false);
        scaleCheck.setChecked(true);
        scaleLayout.setEnabled(true);
        fixSizeCheck.setChecked(false);
        widthEdit.setEnabled(false);
        heightEdit.setEnabled(false);
        updatingChecks = false;
    }

    /**
     * Codes match the aspect menu entries and the stored meta type. Any unknown code, like 1,
     * frees the ratio.
     */
    private void applyAspectRatio(int ratio) {
        switch (ratio) {
            case 1:
                cropView.setFixedAspectRatio(false);
                break;
            case 2:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(10, 10);
                break;
            case 3:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(8, 16);
                break;
            case 4:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 8);
                break;
            case 5:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
                break;
            case 6:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
                break;
            default:
                cropView.setFixedAspectRatio(false);
                break;
        }
    }

    /**
     * The wheel starts at option type minus one, matching buildQualityOptions' index order. The
     * listener is attached after show, which is fine because it is only called on a later tap.
     */
    private void showQualityPicker(){
        WheelViewDialog<String> wheelOptions = new WheelViewDialog<>(this);
        ArrayList qualityList = buildQualityOptions();
        wheelOptions.setSelection(movieModel.getChangeSizeOptionType() - 1);
        wheelOptions.setTitle(getString(R.string.settings_program_video_pixel_quality))
                .setItems(qualityList)
                .setButtonText(getString(R.string.ok))
                .setDialogStyle(Color.parseColor("#6699ff"))
                .setCount(5)
                .show();
        wheelOptions.setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String text) {
                qualityText.setText(text);
                // Picking position 2 stores type 3, shows ...quality_item3 as the label, and
                // stores the ...quality_option3 string as the option value.
                movieModel.setChangeSizeOptionType(position + 1);
                int id = getResources().getIdentifier("settings_program_video_pixel_quality_item" + movieModel.getChangeSizeOptionType(), "string", getPackageName());
                qualityText.setText(getString(id));
                id = getResources().getIdentifier("settings_program_video_pixel_quality_option" + movieModel.getChangeSizeOptionType(), "string", getPackageName());
                movieModel.setChangeSizeOption(getString(id));
            }
        });
    }

    private void showScalePicker(){
        WheelViewDialog<String> wheelOptions = new WheelViewDialog<>(this);
        ArrayList ratios = buildRatioOptions();
        // Starts the wheel on the entry whose text matches the current scale label; indexOf gives
        // -1 if none matches.
        wheelOptions.setSelection(ratios.indexOf(scaleText.getText().toString()));
        wheelOptions.setTitle(getString(R.string.settings_program_video_pixel_ratio))
                .setItems(ratios)
                .setButtonText(getString(R.string.ok))
                .setDialogStyle(Color.parseColor("#6699ff"))
                .setCount(5)
                .show();
        wheelOptions.setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String text) {
                scaleText.setText(text);
                // The stored scale is a percentage, not a fraction. Position 49 gives 50, and a
                // 1920x1080 source shows 960x540; sizes are truncated, so 33% of 1080 gives 356.
                float ratio = position + 1;
                int width = (int)(movieModel.getWidth() * (ratio / 100));
                int height = (int)(movieModel.getHeight() * (ratio / 100));

                movieModel.setChangeSizeScale(ratio);
                scaleSizeText.setText(width + "x" + height);
            }
        });
    }

    @Override
    public void onPlayProgress(long currentPosition, long max) {
        // When the seek bar reports thumb 1 as selected, the player seeks to the reported
        // position. Both labels are formatted through the shared time builder and formatter.
        if (sliceSeekBar.getSelectedThumb() == 1) {
            videoPlayer.seekTo(currentPosition);
        }
        durationText.setText(Util.getStringForTime(timeBuilder, timeFormatter, max));
        progressText.setText(Util.getStringForTime(timeBuilder, timeFormatter, currentPosition));
    }

    @Override
    public void onSeekPositionChanged(long length, long position) {
        // The seek bar's listener is registered here, once the length is known. The thumbs are
        // first reset to the full range, then moved to the saved range if the model already has a
        // time crop.
        videoDuration = length;
        sliceSeekBar.setSeekBarChangeListener(VideoCropActivity.this);
        sliceSeekBar.setMaxValue(length);
        sliceSeekBar.setRightProgress(length);
        sliceSeekBar.setProgressMinDiff(0);
        if (movieModel.getCropTimeFlag()) {
            sliceSeekBar.setLeftProgress(movieModel.getCropTimeStart());
            sliceSeekBar.setRightProgress(movieModel.getCropTimeEnd());
        }
    }

    @Override
    public void onProgress(long position, long length, long max) {
        // Stops playback through togglePlayback once the position reaches the right thumb, which
        // also restores the play icon. For example, with the right thumb at 8000 ms, a report of
        // 8010 ms pauses the player.
        sliceSeekBar.setPlayingProgress(position);
        if (!videoPlayer.isPlaying() || position >= sliceSeekBar.getRightProgress()) {
            if (videoPlayer.isPlaying())
                togglePlayback();
        }
        sliceSeekBar.setSliceBlocked(false);
        sliceSeekBar.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no model.
        if (id == R.id.title_iv_left || id == R.id.title_tv_left){
            finish();
        }
    }

    /**
     * Reused by every time-label update. They are created in onCreate before the video opens, so
     * they exist before any player callback.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_video_activity);

        // Must run before the path check, because the path comes from the model read here.
        readIntentExtras();

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        if (!FileHelper.pathExists(movieModel.getPath())) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_file_not_exist));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Views are bound before refreshUi fills them. Listeners are attached only afterwards, so
        // filling the widgets from the model does not trigger the model-writing listeners.
        bindViews();
        refreshUi();

        bindListeners();

        // Opens the video directly, or after the user grants permission.
        checkStoragePermission();
     }

    @Override
    public void onDestroy() {
        // The player is null if the video never opened, for example after a denied permission or a
        // missing file.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by requestStoragePermission is handled; a denial or an empty
        // result closes the activity with RESULT_CANCELED.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVideo(movieModel.getPath());
            } else {
                Toast.makeText(this, "You must grant a write storage permission to use this functionality", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // wasPlaying is only true after togglePlayback has run, and by then the player exists.
        if (wasPlaying) {
            videoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the saved aspect ratio and crop window whenever the window gains focus and the
        // model has a crop area. The stored size becomes right and bottom edges: x 100, y 50,
        // width 640, height 360 gives Rect(100, 50, 740, 410).
        if (hasFocus && restoreCrop && movieModel.getCropAreaFlag()){
            applyAspectRatio(movieModel.getMetaType());
            cropView.setCropWindow(new Rect(movieModel.getCropX(), movieModel.getCropY(), movieModel.getCropX() + movieModel.getCropWidth(), movieModel.getCropY() + movieModel.getCropHeight()));
        }
        restoreCrop = true;
    }

}
