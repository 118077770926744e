/*
 * Edits the properties of a movie object selected in a program: its list of video files or
 * streams, per-item rotation, size mode, frame number and crop, and the object's volume and mute.
 * A LocalMedia list feeds the grid adapter, and addMedia rebuilds the movie's content list from it
 * in the same order, so an adapter position is also an index into that content list. refreshObject
 * works the other way, turning stored content models back into LocalMedia entries. Each change is
 * written to the movie's third model and followed by setFrameIndex. The shared updating flag stops
 * listeners from writing back while code fills in widgets, and onStart calls refreshObject after
 * onCreateView has built the views.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.Movie;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.GridImageAdapter;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.dialog.VideoStreamDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.cropVideo.VideoCropActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.ActivityUtils;
import app.util.GlideImageEngine;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyVideoFragment extends PropertyObjectFragmentBase {
    /**
     * Set only by refreshObject from the selected program object, and the listeners dereference
     * it, so they rely on refreshObject having run first.
     */
    private Movie movie;

    private LinearLayout radioGroup;
    private CheckBox videoTypeCheck, streamTypeCheck;
    private TextView videoTypeLabel, streamTypeLabel;
    private RecyclerView pictureList;
    private GridImageAdapter mediaAdapter;

    private LinearLayout rotateLayout;
    private TextView rotateText, speedText;
    private LinearLayout sizeModeLayout;
    private TextView sizeModeText;
    private LinearLayout cropLayout;
    private LinearLayout volumeLayout;
    private LinearLayout volumeView;
    private SwitchView volumeSwitch;
    private TextView volumeText;
    private LinearLayout speedLayout;

    /**
     * Holds LocalMedia entries and is the same list handed to the adapter, so changes the adapter
     * makes to it are seen by addMedia.
     */
    private List mediaList = new ArrayList<>();
    private TitlePopup rotatePopup = null;
    private TitlePopup sizeModePopup = null;
    private SelectorDialog speedDialog = null;
    private SelectorDialog volumeDialog = null;

    FkPlayerApp app = null;
    private VideoStreamDialog streamDialog = null;

    /**
     * Opens the picker that matches the current source type, and both branches pass their result
     * to addMedia, which appends it and rebuilds the whole content list.
     */
    private GridImageAdapter.OnAddClickListener addMediaListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            if (videoTypeCheck.isChecked()) {
                // Video mode opens a gallery limited to video MIME types, with the camera entry
                // turned off and the picker held in portrait.
                PictureSelector.create(PropertyVideoFragment.this).openGallery(SelectMimeType.ofVideo())
                        .setImageEngine(GlideImageEngine.getInstance())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)      // 设置屏幕方向
                        .isDisplayCamera(false)//false关闭拍照，true开启拍照
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                addMedia(result);
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                // Stream mode dismisses any earlier stream dialog and builds a new one each time,
                // so only one is open at once.
                if (streamDialog != null) {
                    streamDialog.dismiss();
                }
                streamDialog = new VideoStreamDialog();
                streamDialog.setStreamListener(new VideoStreamDialog.StreamListener() {
                    @Override
                    public void onStreamsChosen(List stream) {
                        addMedia(stream);
                    }
                });
                if (streamDialog.isVisible()) {
                    return;
                }
                streamDialog.showOrAdd(getFragmentManager());
            }
        }
    };

    private TitlePopup.TitlePopupListener rotateSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            // Ignores selections made while refreshObject fills in widgets, and skips the write
            // when the position equals the stored rotate, so picking the current value causes no
            // re-serialization.
            if (updating) {
                return;
            }
            ContentModel model = getSelectedModel();
            if (model == null) {
                return;
            }
            if (model.getRotate() == position) {
                return;
            }
            rotateText.setText(item.title);
            // The popup position is stored as the rotate value, 0 to 3, matching the string lookup
            // in updateViewsFromModel, and then the whole content list is serialized into the
            // movie's third model.
            model.setRotate(position);
            movie.getModel3().setFileContent(movie.serializeContent(movie.getContentList()));
            movie.setFrameIndex(3);
        }
    };

    private SelectorDialog.ItemSelectListener frameSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) {
                return;
            }
            // The label updates before the selection check, so it changes even when no item is
            // selected.
            speedText.setText(item.getName());

            ContentModel model = getSelectedModel();
            if (model == null) {
                return;
            }
            // Dialog positions start at 0 while frame numbers start at 1, so position 14 stores
            // frame 15.
            if (model.getFrameNumber() == position + 1) {
                return;
            }
            model.setFrameNumber(position + 1);
            movie.getModel3().setFileContent(movie.serializeContent(movie.getContentList()));
            // This change passes 1 to setFrameIndex, whereas the rotate, size mode and media list
            // changes pass 3.
            movie.setFrameIndex(1);
        }
    };

    private SelectorDialog.ItemSelectListener volumeSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) {
                return;
            }
            volumeText.setText(item.getName());

            // Item values run from 0 to 100, as built by buildVolumeItems, and only a changed
            // value is written.
            if (movie.getModel3().getVolume() != item.getValue()) {
                movie.getModel3().setVolume(item.getValue());
                movie.setFrameIndex(1);
            }
        }
    };

    private SwitchView.CheckedChangeListener volumeSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) {
                return;
            }
            // The switch means sound on: checking it clears mute and shows the volume row, and
            // unchecking it sets mute and hides the row.
            if (isChecked) {
                volumeView.setVisibility(View.VISIBLE);
                movie.getModel3().setMute(false);
            } else {
                volumeView.setVisibility(View.GONE);
                movie.getModel3().setMute(true);
            }
            movie.setFrameIndex(1);
        }
    };

    private View.OnClickListener videoTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updating) {
                return;
            }
            // These two listeners make the pair of checkboxes act as radio buttons, and the
            // checked one decides what addMediaListener opens and what stream flag addMedia
            // writes.
            videoTypeCheck.setChecked(true);
            streamTypeCheck.setChecked(false);
        }
    };

    private View.OnClickListener streamTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updating) {
                return;
            }
            videoTypeCheck.setChecked(false);
            streamTypeCheck.setChecked(true);
        }
    };

    private TitlePopup.TitlePopupListener sizeModeSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            if (updating) {
                return;
            }
            ContentModel model = getSelectedModel();
            if (model == null) {
                return;
            }
            // Position 0 or 1 is stored as scale, and updateViewsFromModel shows item1 for 0 and
            // item2 for any other value.
            if (model.getScale() == position) {
                return;
            }
            sizeModeText.setText(item.title);
            model.setScale(position);
            movie.getModel3().setFileContent(movie.serializeContent(movie.getContentList()));
            movie.setFrameIndex(3);
        }
    };

    /**
     * Relies on adapter positions matching the order of the content list, which addMedia and
     * refreshObject both keep, and returns null when nothing is selected (-1).
     */
    private MovieContentModel getSelectedModel() {
        int index = mediaAdapter.getSelectedPosition();
        if (index == -1) {
            return null;
        }
        MovieContentModel model = (MovieContentModel)movie.getContentList().get(index);
        return(model);
    }

    private ArrayList buildVolumeItems() {
        ArrayList models = new ArrayList<SelectorItemModel>();
        int selectedValue = movie.getModel3().getVolume();
        // Builds 101 entries, 0 through 100, each with equal name and value. Only the entry equal
        // to the stored volume is marked, so a volume outside that range leaves none marked.
        for (int i = 0; i < 101; i ++) {
            SelectorItemModel model = new SelectorItemModel();
            model.setName("" + i);
            model.setValue(i);
            if (i == selectedValue) {
                model.setSelected(true);
            } else {
                model.setSelected(false);
            }
            models.add(model);
        }
        return(models);
    }

    private void initRotatePopup() {
        rotatePopup = new TitlePopup(activity);
        rotatePopup.setListener(rotateSelectListener);

        // Item order defines the stored rotate value: the first item is 0 and the fourth is 3.
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item1)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item2)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item3)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item4)));
    }

    private void initSizeModePopup() {
        sizeModePopup = new TitlePopup(activity);
        sizeModePopup.setListener(sizeModeSelectListener);

        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item1)));
        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item2)));
    }

    /**
     * Appends the given entries, or nothing when stream is null as after a delete, then replaces
     * the movie's content list with fresh models built from every entry.
     */
    private void addMedia(List stream) {
        int selected;
        if (stream != null) {
            mediaList.addAll(stream);
        }
        mediaAdapter.setMediaList(mediaList);
        mediaAdapter.notifyDataSetChanged();

        ArrayList models = new ArrayList();
        // Read before the selection is reset below, so the selected flag marks whichever item was
        // selected before this call.
        selected = mediaAdapter.getSelectedPosition();
        for (int i = 0; i < mediaList.size(); i ++) {
            MovieContentModel model = new MovieContentModel();
            // Falls back to getPath() when the real path is null or empty, which is the only path
            // a stream entry restored in refreshObject has.
            model.setPath(StringUtils.isNullOrEmpty(((LocalMedia) mediaList.get(i)).getRealPath())?((LocalMedia) mediaList.get(i)).getPath():((LocalMedia) mediaList.get(i)).getRealPath());
            // The cover field carries the MIME type; refreshObject restores it with
            // setMimeType, so both sides must keep this pairing.
            model.setCover(((LocalMedia) mediaList.get(i)).getMimeType());
            // Type 2 marks a file entry, and stream mode changes it to 4 below.
            model.setType(2);
            model.setWidth(((LocalMedia) mediaList.get(i)).getWidth());
            model.setHeight(((LocalMedia) mediaList.get(i)).getHeight());
            if (i == selected) {
                model.setSelected(true);
            }
            // When the picker reported no size, the size is probed from the path through the
            // movie.
            if (((LocalMedia) mediaList.get(i)).getWidth() == 0 ||
                    ((LocalMedia) mediaList.get(i)).getHeight() == 0) {
                Rect r = movie.getVideoSize(model.getPath());
                model.setWidth(r.width());
                model.setHeight(r.height());
            }
            model.setDurationTime(((LocalMedia) mediaList.get(i)).getDuration());
            model.setOrderBy(i);
            // The current checkbox state sets the stream flag and type for every rebuilt entry,
            // not only the newly added ones.
            if (videoTypeCheck.isChecked()) {
                model.setStream(false);
            } else {
                model.setType(4);
                model.setStream(true);
            }
            models.add(model);
        }
        // Selection moves to the first item, or to -1 for an empty list, so getSelectedModel then
        // returns null.
        if (models.size() > 0) {
            mediaAdapter.setSelectedPosition(0);
        } else {
            mediaAdapter.setSelectedPosition(-1);
        }
        // Content is serialized before the list is stored on the movie. Per-item fields not set
        // above, such as rotate and scale, keep whatever a new MovieContentModel holds.
        movie.getModel3().setFileContent(movie.serializeContent(models));
        movie.setContentList(models);
        movie.setFrameIndex(3);
    }

    /**
     * Called on every onCreateView, so a new adapter is built each time over the same mediaList.
     */
    private void initMediaGrid() {
        mediaAdapter = new GridImageAdapter(activity, addMediaListener);
        mediaAdapter.setMediaList(mediaList);
        mediaAdapter.setMaxSelectable(256);
        pictureList.setAdapter(mediaAdapter);
        mediaAdapter.setItemListener(new GridImageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Records the clicked item on the movie so refreshObject reselects it later, then
                // refreshes the rotate, size mode and frame labels.
                movie.setSelectedIndex(position);
                updateViewsFromModel();
            }
            @Override
            public void onItemDelete(int position) {
                // Passing null rebuilds the content list from mediaList as it stands after the
                // delete, without adding entries.
                addMedia(null);
            }
        });
    }

    private void updateViewsFromModel() {
        ContentModel model = getSelectedModel();
        if (model == null) {
            return;
        }
        // The rotate string is found by name: rotate 2 maps to
        // program_property_picture_rotate_item3, so rotate must stay within 0 to 3 for a string to
        // exist.
        int id = getResources().getIdentifier("program_property_picture_rotate_item" + (model.getRotate() + 1), "string", activity.getPackageName());
        rotateText.setText(getString(id));
        if (model.getScale() == 0) {
            sizeModeText.setText(getString(R.string.program_property_size_mode_item1));
        } else {
            sizeModeText.setText(getString(R.string.program_property_size_mode_item2));
        }
        // The caller showFrameNumber overwrites this text right after in refreshObject.
        speedText.setText("" + model.getFrameNumber());
    }

    /**
     * Writes into the movie's content list at the adapter's selected position and leaves the
     * mediaList entry as it was; with no selection it does nothing.
     */
    private void replaceSelectedModel(MovieContentModel model) {
        int index = mediaAdapter.getSelectedPosition();
        if (index == -1) {
            return;
        }
        movie.getContentList().set(index, model);
    }

    private void showFrameNumber() {
        // 15 is shown when no item is selected.
        int frame = 15;
        ContentModel model = getSelectedModel();
        if (model != null) {
            frame = model.getFrameNumber();
        }
        speedText.setText("" + frame);
    }

    @Override
    protected void initViews() {
        super.initViews();
        radioGroup = rootView.findViewById(R.id.radio_group);
        videoTypeCheck = rootView.findViewById(R.id.media_type_video);
        videoTypeLabel = rootView.findViewById(R.id.media_type_video_tv);
        streamTypeCheck = rootView.findViewById(R.id.media_type_stream);
        streamTypeLabel = rootView.findViewById(R.id.media_type_stream_tv);
        pictureList = rootView.findViewById(R.id.picture_list);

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

    @Override
    protected void setupContent() {
        super.setupContent();
        // Video pages hide the animation tab and the speed row but show the source selector and
        // the volume and crop rows.
        hideAnimationTab();
        radioGroup.setVisibility(View.VISIBLE);

        // Raising updating around the default selection keeps listeners from reacting to it, and
        // video is the default source.
        updating = true;
        videoTypeCheck.setChecked(true);
        streamTypeCheck.setChecked(false);
        updating = false;
        volumeLayout.setVisibility(View.VISIBLE);
        cropLayout.setVisibility(View.VISIBLE);
        speedLayout.setVisibility(View.GONE);

        // Lays the media grid out in four vertical columns.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);
        pictureList.setLayoutManager(manager);

        // The popups are built here, before setupListeners makes the rows clickable, because
        // onClick uses them without a null check.
        initRotatePopup();
        initSizeModePopup();
    }

    /**
     * On top of the base class's clearing, this removes only the rotate and size mode row
     * listeners.
     */
    @Override
    protected void clearListeners() {
        super.clearListeners();
        rotateLayout.setOnClickListener(null);
        sizeModeLayout.setOnClickListener(null);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The checkboxes get their own listeners, while their labels and the other rows go through
        // this fragment's onClick.
        videoTypeCheck.setOnClickListener(videoTypeClickListener);
        streamTypeCheck.setOnClickListener(streamTypeClickListener);

        videoTypeLabel.setOnClickListener(this);
        streamTypeLabel.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        speedText.setOnClickListener(this);
        volumeSwitch.setOnCheckedChangeListener(volumeSwitchListener);
        volumeText.setOnClickListener(this);

        sizeModeLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
    }

    @Override
    public void refreshObject() {
        // Does nothing until onCreateView has set viewReady, and acts only on a selected object
        // whose type is 1.
        if (!viewReady) {
            return;
        }

        if (programControl == null ||
                programControl.getSelectedPartition() == null ||
                programControl.getSelectedPartition().getSelectedObject() == null) {
            return;
        }

        // object type 1 is a movie
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 1) {
            return;
        }
        // updating stays raised until the end, so every widget change below, including the volume
        // switch, skips the listeners.
        updating = true;
        super.refreshObject();

        movie = (Movie)programControl.getSelectedPartition().getSelectedObject();
        mediaList.clear();
        mediaAdapter.setSelectedPosition(-1);
        // A movie with no recorded selection shows its first item, and a recorded index beyond the
        // list leaves the adapter with no selection.
        int selected = movie.getSelectedIndex();
        if (selected == -1) {
            selected = 0;
        }
        // A null content list leaves mediaList empty and skips the adapter refresh.
        if (movie.getContentList() != null) {
            for (int i = 0; i < movie.getContentList().size(); i ++) {
                LocalMedia media = new LocalMedia();
                media.setPath(((MovieContentModel) movie.getContentList().get(i)).getPath());
                media.setOriginalPath(((MovieContentModel) movie.getContentList().get(i)).getPath());
                // Stream entries are flagged through setOriginal. No real path is set, so addMedia
                // later falls back to getPath.
                if (((MovieContentModel) movie.getContentList().get(i)).isStream()) {
                    media.setOriginal(true);
                }
                media.setMimeType(((MovieContentModel) movie.getContentList().get(i)).getCover());
                media.setWidth(((MovieContentModel) movie.getContentList().get(i)).getWidth());
                media.setHeight(((MovieContentModel) movie.getContentList().get(i)).getHeight());
                media.setDuration(((MovieContentModel) movie.getContentList().get(i)).getDurationTime());
                if (i == selected) {
                    media.setChecked(true);
                    mediaAdapter.setSelectedPosition(i);
                }
                mediaList.add(media);
            }
            mediaAdapter.setMediaList(mediaList);
            mediaAdapter.notifyDataSetChanged();
        }

        // The switch is on when the movie is not muted, matching volumeSwitchListener.
        volumeSwitch.setChecked(!movie.getModel3().getMute());
        if (movie.getModel3().getMute()) {
            volumeView.setVisibility(View.GONE);
        } else {
            volumeView.setVisibility(View.VISIBLE);
        }
        volumeText.setText("" + movie.getModel3().getVolume());
        updateViewsFromModel();
        showFrameNumber();

        updating = false;
    }

    /**
     * Acts only when result is 0. The returned model comes under the same MovieModel key the crop
     * click used, replaces the selected content entry, and the list is then reserialized.
     */
    public void onCropResult(int result, Intent data) {
        if (result == 0) {
            replaceSelectedModel((MovieContentModel)data.getSerializableExtra("MovieModel"));
            movie.getModel3().setFileContent(movie.serializeContent(movie.getContentList()));
            movie.setFrameIndex(3);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.media_type_video_tv:
                // updating is raised around these changes, as elsewhere when code rather than the
                // user sets widgets.
                updating = true;
                videoTypeCheck.setChecked(true);
                streamTypeCheck.setChecked(false);
                updating = false;
                break;
            case R.id.media_type_stream_tv:
                updating = true;
                videoTypeCheck.setChecked(false);
                streamTypeCheck.setChecked(true);
                updating = false;
                break;
            case R.id.program_property_animation_rotate:
                // The rotate popup anchors to its row, while the size mode popup anchors to its
                // text.
                rotatePopup.showBelowAnchor(rotateLayout);
                break;
            case R.id.program_property_size_mode:
                sizeModePopup.showBelowAnchor(sizeModeText);
                break;
            case R.id.property_animation_volume:
                // Items are built on every click but handed to the dialog only when it is first
                // created. Later opens keep the old items and only move the selection to the
                // stored volume.
                ArrayList items = buildVolumeItems();
                if (volumeDialog == null) {
                    volumeDialog = new SelectorDialog();
                    volumeDialog.setTitle(getString(R.string.program_property_video_volume_title), "");
                    volumeDialog.setItems(items);
                    volumeDialog.setItemSelectListener(volumeSelectListener);
                }

                volumeDialog.setSelection(movie.getModel3().getVolume());
                // return leaves onClick entirely, so a dialog that is already visible is not shown
                // again.
                if (volumeDialog.isVisible()) {
                    return;
                }
                volumeDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            case R.id.program_property_crop:
                MovieContentModel model = getSelectedModel();
                // Cropping needs a selected item, and the model and the object's size are passed
                // to the crop activity with request code 0.
                if (model == null) {
                    return;
                }
                Map map = new HashMap();
                map.put("MovieModel", model);
                map.put("ObjectWidth", movie.getModel3().getWidth());
                map.put("ObjectHeight", movie.getModel3().getHeight());
                ActivityUtils.startActivityForResultWithSlide(getActivity(), VideoCropActivity.class, map, 0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Views are inflated and wired only the first time, and later calls reuse rootView.
        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();

            rootView = inflater.inflate(R.layout.property_video, container, false);

            initViews();
            setupContent();
            setupListeners();
        } else {
            // A reused rootView is detached from its old parent first, since Android rejects
            // adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        initMediaGrid();

        // Set after the grid adapter exists, since refreshObject uses the adapter once this flag
        // is true.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the widgets from the currently selected object each time the fragment starts.
        refreshObject();
    }
}
