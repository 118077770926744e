/*
 * Shows and edits the properties of the selected HDMI-in program object: which media it shows (the
 * built-in default, or an image or video the user picks), rotation, size mode, frame rate, mute
 * and volume, plus a crop step for user video. onCreateView inflates the layout once and runs
 * initViews, setupContent and setupListeners in that order, and onStart then calls refreshObject
 * to load the selected HdmiIn into the widgets. Clicks, popups, the volume dialog and the switch
 * write into the HdmiIn model and then call setFrameIndex. refreshObject and the listeners share
 * the inherited updating flag so that widget changes made by code are not written back.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.HdmiIn;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.HdmiInContentModel;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.dialog.VideoStreamDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.cropVideo.VideoCropActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.ActivityUtils;
import app.util.BitmapUtils2;
import app.util.GlideImageEngine;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the shared property fragment, which supplies rootView, activity, programControl,
 * updating and viewReady and the lifecycle hooks this class overrides and chains to with super.
 */
public class PropertyHdmiInFragment extends PropertyObjectFragmentBase {

    private CheckBox defaultMediaCheck;
    private TextView defaultMediaText;
    private CheckBox userMediaCheck;
    private TextView userMediaText;

    private ImageView hdmiImage;
    private TextView durationText;
    private ImageView addVideoView;
    private ImageView addImageView;

    private LinearLayout rotateLayout;
    private TextView rotateText;
    private LinearLayout sizeModeLayout;
    private TextView sizeModeText;
    private LinearLayout cropLayout;

    private TextView speedText;

    private LinearLayout volumeLayout;
    private SwitchView volumeSwitch;
    private LinearLayout volumeView;
    private TextView volumeText;
    /**
     * Assigned only in refreshObject, from the partition's selected object, so handlers that read
     * it depend on refreshObject having run first.
     */
    private HdmiIn hdmiIn;
    private LinearLayout speedLayout;

    /**
     * Both popups are built once in setupContent, and the index of the chosen item is what the
     * listeners store as rotate or scale.
     */
    private TitlePopup rotatePopup = null;
    private TitlePopup sizeModePopup = null;

    /**
     * Created lazily on the first volume click and then reused, so its item list is the one built
     * on that first click.
     */
    private SelectorDialog volumeDialog = null;

    /**
     * Assigned only when the layout is first inflated in onCreateView.
     */
    FkPlayerApp app = null;

    private VideoStreamDialog streamDialog = null;

    /**
     * Stores the index of the chosen item (0 to 3, for the four items added in setupRotatePopup)
     * as the model's rotate value; picking the third item stores 2, which updateMediaInfo maps
     * back to the string ending in item3.
     */
    private TitlePopup.TitlePopupListener rotateListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            // While updating is set, refreshObject is writing the model's own values into the
            // widgets, and this guard keeps them from being written back.
            if (updating) {
                return;
            }
            // Picking the rotation already set returns before the label, the model or the frame
            // index change.
            if (hdmiIn.getHdmiInModel().getRotate() == index) {
                return;
            }
            rotateText.setText(item.title);
            hdmiIn.getHdmiInModel().setRotate(index);
            hdmiIn.setFrameIndex(3);
        }
    };

    /**
     * Item values run from 0 to 100, as built by buildVolumeList.
     */
    private SelectorDialog.ItemSelectListener volumeListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating) {
                return;
            }
            // Unlike the rotate and size-mode listeners, the label is updated before the equality
            // check, so it refreshes even when the chosen volume equals the stored one.
            volumeText.setText(item.getName());
            if (hdmiIn.getHdmiInModel().getVolume() == item.getValue()) {
                return;
            }
            hdmiIn.getHdmiInModel().setVolume(item.getValue());
            hdmiIn.setFrameIndex(1);
        }
    };

    /**
     * A checked switch means sound on, so the model's mute is stored as the inverse, and the
     * volume row is hidden while muted.
     */
    private SwitchView.CheckedChangeListener muteListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) {
                return;
            }
            if (isChecked) {
                volumeView.setVisibility(View.VISIBLE);
                hdmiIn.getHdmiInModel().setMute(false);
            } else {
                volumeView.setVisibility(View.GONE);
                hdmiIn.getHdmiInModel().setMute(true);
            }
            hdmiIn.setFrameIndex(1);
        }
    };

    /**
     * Stores index 0 or 1 as the model's scale; updateMediaInfo shows the first size-mode string
     * for 0 and the second for anything else.
     */
    private TitlePopup.TitlePopupListener sizeModeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if (updating) {
                return;
            }
            if (hdmiIn.getHdmiInModel().getScale() == index) {
                return;
            }
            sizeModeText.setText(item.title);
            hdmiIn.getHdmiInModel().setScale(index);
            hdmiIn.setFrameIndex(3);
        }
    };

    /**
     * Called from both media-choice clicks and from refreshObject; the check boxes are flipped
     * with updating set so their change isn't handled as user input, and updating is then cleared
     * whatever it held before.
     */
    private void applyDefaultMedia() {
        updating = true;
        defaultMediaCheck.setChecked(true);
        userMediaCheck.setChecked(false);
        updating = false;
        // Greying and disabling the add buttons keeps the user from picking media while the
        // default is chosen.
        addVideoView.setColorFilter(Color.GRAY);
        addImageView.setColorFilter(Color.GRAY);
        addVideoView.setEnabled(false);
        addImageView.setEnabled(false);
        hdmiIn.getHdmiInModel().setDefaultMedia(true);
        hdmiIn.setDefaultContent();
        ContentModel modelWrapper = hdmiIn.getContent();
        // The default content's path is opened as an app asset, not as a file the way
        // refreshObject opens user media.
        Bitmap bm = BitmapUtils2.loadAssetBitmap(activity.getAssets(), modelWrapper.getPath());
        hdmiImage.setImageBitmap(bm);
        hdmiIn.setFrameIndex(3);
    }

    /**
     * Builds 101 items with names and values 0 to 100 and marks only the one equal to the current
     * volume as selected; with volume 35, item 35 is selected, and a volume outside 0 to 100
     * leaves none selected.
     */
    private ArrayList buildVolumeList() {
        ArrayList items = new ArrayList();
        int volume = hdmiIn.getHdmiInModel().getVolume();
        for (int i = 0; i <= 100; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);
            if (i == volume) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }
        return items;
    }

    private void setupRotatePopup() {
        rotatePopup = new TitlePopup(activity);
        rotatePopup.setListener(rotateListener);
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item1)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item2)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item3)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item4)));
    }

    private void setupSizeModePopup() {
        sizeModePopup = new TitlePopup(activity);
        sizeModePopup.setListener(sizeModeListener);
        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item1)));
        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item2)));
    }

    /**
     * Uses only the first picked item and returns on a null or empty list. The real path is
     * preferred and the picker's path is used when the real path is null or empty. The mime type
     * goes into the cover field.
     */
    private void applyPickedImage(List<LocalMedia> medias) {
        if (null == medias || medias.size() == 0) {
            return;
        }
        HdmiInContentModel model = new HdmiInContentModel();
        model.setPath(StringUtils.isNullOrEmpty(medias.get(0).getRealPath()) ? medias.get(0).getPath() : medias.get(0).getRealPath());
        model.setCover(medias.get(0).getMimeType());
        // fileType 1 marks an image; refreshObject and the crop action treat fileType 0 as video.
        model.setFileType(1);
        model.setType(2);
        model.setWidth(medias.get(0).getWidth());
        model.setHeight(medias.get(0).getHeight());
        model.setOrderBy(0);
        hdmiIn.setContent(model);
        // The model leaves default mode only here, once a file has really been applied; the check
        // boxes were already switched by applyUserMedia.
        hdmiIn.getHdmiInModel().setDefaultMedia(false);
        hdmiIn.setFrameIndex(3);
    }

    /**
     * Does nothing when there is no content. The rotate label's string resource name is built from
     * rotate plus 1, so rotate 0 gives item1 and rotate 3 gives item4; this needs rotate to stay
     * within 0 to 3 so that a matching string exists.
     */
    private void updateMediaInfo() {
        ContentModel media = hdmiIn.getContent();
        if (media != null) {
            int rotateId = getResources().getIdentifier("program_property_picture_rotate_item" + (hdmiIn.getHdmiInModel().getRotate() + 1), "string", activity.getPackageName());
            rotateText.setText(getString(rotateId));
            if (hdmiIn.getHdmiInModel().getScale() == 0) {
                sizeModeText.setText(getString(R.string.program_property_size_mode_item1));
            } else {
                sizeModeText.setText(getString(R.string.program_property_size_mode_item2));
            }
            speedText.setText("" + media.getFrameNumber());
        }
    }

    /**
     * Shows 15 when there is no content and the content's frame number otherwise, writing the same
     * speed label that updateMediaInfo also sets.
     */
    private void updateFrameRate() {
        ContentModel mediaModel = hdmiIn.getContent();
        int frameRate = 15;
        if (null != mediaModel) {
            frameRate = mediaModel.getFrameNumber();
        }
        speedText.setText("" + frameRate);
    }

    /**
     * Only switches the check boxes and enables the add buttons in white; the model's
     * default-media flag is left as it was and changes only when a picked file is applied, so
     * choosing user media without picking anything keeps the default content.
     */
    private void applyUserMedia() {
        updating = true;
        defaultMediaCheck.setChecked(false);
        userMediaCheck.setChecked(true);
        updating = false;
        addVideoView.setColorFilter(Color.WHITE);
        addImageView.setColorFilter(Color.WHITE);
        addVideoView.setEnabled(true);
        addImageView.setEnabled(true);
    }

    /**
     * Uses only the first picked item and returns on a null or empty list, keeping the real-path
     * preference of applyPickedImage, and also copies the duration that refreshObject shows for
     * video.
     */
    private void applyPickedVideo(List<LocalMedia> medias) {
        if (null == medias || medias.size() == 0) {
            return;
        }

        HdmiInContentModel model = new HdmiInContentModel();
        model.setPath(StringUtils.isNullOrEmpty(medias.get(0).getRealPath()) ? medias.get(0).getPath() : medias.get(0).getRealPath());
        model.setCover(medias.get(0).getMimeType());
        model.setType(2);
        model.setWidth(medias.get(0).getWidth());
        model.setHeight(medias.get(0).getHeight());
        model.setDuration(medias.get(0).getDuration());
        if (medias.get(0).getWidth() == 0 || medias.get(0).getHeight() == 0) { // read size again
            // When the picker reports a zero width or height, both dimensions are replaced by the
            // size HdmiIn reads from the file.
            Rect rect = hdmiIn.readVideoSize(model.getPath());
            model.setWidth(rect.width());
            model.setHeight(rect.height());
        }
        model.setOrderBy(0);
        hdmiIn.setContent(model);
        hdmiIn.getHdmiInModel().setDefaultMedia(false);
        hdmiIn.setFrameIndex(3);
    }

    /**
     * Binds every widget field; setupContent and setupListeners use these fields, so this must run
     * first.
     */
    @Override
    protected void initViews() {
        super.initViews();
        defaultMediaCheck = rootView.findViewById(R.id.media_default);
        defaultMediaText = rootView.findViewById(R.id.media_default_tv);
        userMediaCheck = rootView.findViewById(R.id.media_user);
        userMediaText = rootView
                .findViewById(R.id.media_user_tv);
        hdmiImage = rootView.findViewById(R.id.hdmi_image);
        durationText = rootView.findViewById(R.id.tv_duration);
        addVideoView = rootView.findViewById(R.id.add_video);
        addImageView = rootView.findViewById(R.id.add_image);
        rotateLayout = rootView.findViewById(R.id.program_property_animation_rotate);
        rotateText = rootView.findViewById(R.id.program_property_animation_rotate_tv);
        speedText = rootView.findViewById(R.id.property_animation_speed);
        sizeModeLayout = rootView.findViewById(R.id.program_property_size_mode);
        sizeModeText = rootView.findViewById(R.id.program_property_size_mode_tv);
        cropLayout = rootView.findViewById(R.id.program_property_crop);
        volumeLayout = rootView.findViewById(R.id.volume_layout);
        volumeView = rootView.findViewById(R.id.volume_view);
        volumeSwitch = rootView.findViewById(R.id.property_animation_volume_cb);
        volumeText = rootView.findViewById(R.id.property_animation_volume);
        speedLayout = rootView.findViewById(R.id.property_video_speed);
    }

    /**
     * Hides the animation tab, shows the volume and crop rows, hides the speed row and builds both
     * popups used by onClick.
     */
    @Override
    protected void setupContent() {
        super.setupContent();
        hideAnimationTab();
        setCommonTabTitle(getString(R.string.hdmi_common_text));
        volumeLayout.setVisibility(View.VISIBLE);
        cropLayout.setVisibility(View.VISIBLE);
        speedLayout.setVisibility(View.GONE);
        durationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_video, 0, 0, 0);
        setupRotatePopup();
        setupSizeModePopup();
    }

    /**
     * Beyond the base class, only the rotate and size-mode rows lose their click listeners here.
     */
    @Override
    protected void clearListeners() {
        super.clearListeners();
        rotateLayout.setOnClickListener(null);
        sizeModeLayout.setOnClickListener(null);
    }

    /**
     * Most views send clicks to this fragment's onClick, while the two check boxes call the apply
     * methods directly, so clicking a box or its label has the same effect.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();
        defaultMediaText.setOnClickListener(this);
        userMediaText.setOnClickListener(this);
        addVideoView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        speedText.setOnClickListener(this);
        volumeSwitch.setOnCheckedChangeListener(muteListener);
        volumeText.setOnClickListener(this);
        sizeModeLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        defaultMediaCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDefaultMedia();
            }
        });
        userMediaCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyUserMedia();
            }
        });
    }

    @Override
    public void refreshObject() {
        // Returns early until onCreateView has set viewReady, and when no object is selected.
        if (false == viewReady) {
            return;
        }
        if (programControl == null || null == programControl.getSelectedPartition() || null == programControl.getSelectedPartition().getSelectedObject()) {
            return;
        }
        // 16 is the HDMI-in object type
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 16) {
            return;
        }
        // Set before super.refreshObject so that the base class and every listener here skip
        // writing while widgets are filled from the model.
        updating = true;
        super.refreshObject();
        hdmiIn = (HdmiIn) programControl.getSelectedPartition().getSelectedObject();
        // Re-applies the stored media choice; in default mode applyDefaultMedia also reloads the
        // default content and preview.
        if (hdmiIn.getHdmiInModel().getDefaultMedia()) {
            applyDefaultMedia();
        } else {
            applyUserMedia();
        }
        if (hdmiIn.getContent() != null) {
            // The preview source depends on mode and file type: an asset for default media, a
            // frame taken from the file for user video (fileType 0), and a decoded file otherwise,
            // when it exists.
            Bitmap bm = null;
            HdmiInContentModel data = hdmiIn.getContent();
            if (hdmiIn.getHdmiInModel().getDefaultMedia()) {
                bm = BitmapUtils2.loadAssetBitmap(activity.getAssets(), data.getPath());
            } else {
                if (data.getFileType() == 0) {
                    bm = BitmapUtils2.getVideoFrame(data.getPath(), activity);
                } else {
                    bm = BitmapUtils2.decodeIfExists(data.getPath());
                }
            }
            hdmiImage.setImageBitmap(bm);
            // Only video content shows a duration, formatted by the picture library's DateUtils;
            // image content hides the label.
            if (data.getFileType() == 0) {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(DateUtils.formatDurationTime(data.getDuration()));
            } else {
                durationText.setVisibility(View.GONE);
            }
        }
        // Both the switch and the volume row follow the stored mute value; the switch shows sound
        // on, so it gets the inverse.
        volumeSwitch.setChecked(!hdmiIn.getHdmiInModel().getMute());
        if (hdmiIn.getHdmiInModel().getMute()) {
            volumeView.setVisibility(View.GONE);
        } else {
            volumeView.setVisibility(View.VISIBLE);
        }
        volumeText.setText("" + hdmiIn.getHdmiInModel().getVolume());
        // Both updates run while updating is still set, and updateFrameRate runs last, so it
        // decides the speed label.
        updateMediaInfo();
        updateFrameRate();
        updating = false;
    }

    /**
     * Opens the gallery for exactly one image; cancelling does nothing, so the current content
     * stays.
     */
    public void pickImage() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxSelectNum(1)
                .setMinSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 结果回调
                        applyPickedImage(result);
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Opens the gallery for exactly one video in portrait, without the camera entry; cancelling
     * leaves the content unchanged.
     */
    public void pickVideo() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideImageEngine.getInstance())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setMaxSelectNum(1)
                .setMinSelectNum(1)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 结果回调
                        applyPickedVideo(result);
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Acts only on result 1: it reads the crop screen's MovieModel extra and copies the size and
     * the change-size and audio settings back into the current content, the same fields onClick
     * sent out, then marks the frame index; with no current content it returns without change.
     */
    public void applyCropResult(int result, Intent intent) {
        if (result == 1) {
            final MovieContentModel cropModel = (MovieContentModel) intent.getSerializableExtra("MovieModel");
            HdmiInContentModel model = hdmiIn.getContent();
            if (null == model) {
                return;
            }
            model.setWidth(cropModel.getWidth());
            model.setHeight(cropModel.getHeight());
            model.setChangeSize(cropModel.getChangeSize());
            model.setChangeSizeType(cropModel.getChangeSizeType());
            model.setChangeSizeScale(cropModel.getChangeSizeScale());
            model.setChangeSizeFixedWidth(cropModel.getChangeSizeFixedWidth());
            model.setChangeSizeFixedHeight(cropModel.getChangeSizeFixedHeight());
            model.setChangeSizeOptionType(cropModel.getChangeSizeOptionType());
            model.setChangeSizeOptionStr(cropModel.getChangeSizeOption());
            model.setChangeAudio(cropModel.getChangeAudio());
            hdmiIn.setContent(model);
            hdmiIn.setFrameIndex(3);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; ids not listed below fall through unchanged.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_image:
                pickImage();
                break;
            case R.id.add_video:
                pickVideo();
                break;
            case R.id.media_default_tv:
                applyDefaultMedia();
                break;
            case R.id.media_user_tv:
                applyUserMedia();
                break;
            case R.id.program_property_animation_rotate:
                rotatePopup.showBelowAnchor(rotateLayout);
                break;
            case R.id.program_property_size_mode:
                sizeModePopup.showBelowAnchor(sizeModeText);
                break;
            case R.id.program_property_crop:
                // Cropping applies only to user video: null content and images (fileType 1) return
                // at once, and default media shows a message instead of opening the crop screen.
                HdmiInContentModel cropContentModel = hdmiIn.getContent();
                if (null == cropContentModel || cropContentModel.getFileType() == 1) {
                    return;
                }
                if (hdmiIn.getHdmiInModel().getDefaultMedia()) {
                    ActivityUtils.showConfirmDialog(this.activity.getSupportFragmentManager(), getString(R.string.hdmi_message));
                } else {
                    // The crop screen takes a MovieContentModel under the key MovieModel, so the
                    // content fields are copied into one, together with the object's size and
                    // IsConvOnly set to true; request code 1 is sent with it.
                    MovieContentModel movieContentModel = new MovieContentModel();
                    movieContentModel.setPath(cropContentModel.getPath());
                    movieContentModel.setCover(cropContentModel.getCover());
                    movieContentModel.setWidth(cropContentModel.getWidth());
                    movieContentModel.setHeight(cropContentModel.getHeight());
                    movieContentModel.setChangeSize(cropContentModel.getChangeSize());
                    movieContentModel.setChangeSizeType(cropContentModel.getChangeSizeType());
                    movieContentModel.setChangeSizeScale(cropContentModel.getChangeSizeScale());
                    movieContentModel.setChangeSizeFixedWidth(cropContentModel.getChangeSizeFixedWidth());
                    movieContentModel.setChangeSizeFixedHeight(cropContentModel.getChangeSizeFixedHeight());
                    movieContentModel.setChangeSizeOptionType(cropContentModel.getChangeSizeOptionType());
                    movieContentModel.setChangeSizeOption(cropContentModel.getChangeSizeOptionStr());
                    movieContentModel.setChangeAudio(cropContentModel.getChangeAudio());
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("MovieModel", movieContentModel);
                    dataMap.put("ObjectWidth", hdmiIn.getHdmiInModel().getWidth());
                    dataMap.put("ObjectHeight", hdmiIn.getHdmiInModel().getHeight());
                    dataMap.put("IsConvOnly", true);
                    ActivityUtils.startActivityForResultWithSlide(getActivity(), VideoCropActivity.class, dataMap, 1);
                }
                break;
            case R.id.property_animation_volume:
                // The list is rebuilt on each click, but it is handed to the dialog only when the
                // dialog is created; later clicks only move the selection to the current volume.
                ArrayList items = buildVolumeList();
                if (volumeDialog == null) {
                    volumeDialog = new SelectorDialog();
                    volumeDialog.setTitle(getString(R.string.program_property_video_volume_title), "");
                    volumeDialog.setItems(items);
                    volumeDialog.setItemSelectListener(volumeListener);
                }
                volumeDialog.setSelection(hdmiIn.getHdmiInModel().getVolume());
                // Returning while the dialog is visible keeps it from being shown twice.
                if (volumeDialog.isVisible()) {
                    return;
                }
                volumeDialog.showOrAdd(this.activity.getSupportFragmentManager());
                break;
        }
    }

    /**
     * The inflated view is kept in rootView and reused; on a later call it is detached from its
     * old parent first, because a view can have only one parent when it is attached again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == rootView) {
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_hdmi_in, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // refreshObject does nothing until this is set.
        viewReady = true;
        return rootView;
    }

    /**
     * Reloads the selected object each time the fragment starts, so the widgets follow a selection
     * made while it was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshObject();
    }
}
