/*
 * Edits the picture list of the selected program object whose type is 2. The user adds images from
 * the gallery, picks one in a four-column grid, and sets its rotate, flip, size mode or crop. The
 * adapter's images and the Picture's content list are kept parallel by position, and the adapter's
 * selected position indexes both. Each edit changes the selected ContentModel, rewrites the JSON
 * of the whole content list into getModel4()'s file content and sets frame index 3. refreshObject
 * rebuilds the grid from the Picture while the updating flag keeps the popup listeners from
 * writing back.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.adapter.GridImageAdapter;
import com.fk189.fkplayer.view.user.cropImage.CropImage;
import com.fk189.fkplayer.view.user.cropImage.CropImageView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.GlideImageEngine;
import app.util.StringUtils;

/**
 * onCreateView builds the view once and reuses it, and onStart then calls refreshObject to bind
 * whichever Picture is currently selected.
 */
public class PropertyPictureFragment extends PropertyEffectFragmentBase {
    private LinearLayout rotateLayout;
    private LinearLayout reverseLayout;
    private LinearLayout sizeModeLayout;
    private LinearLayout cropLayout;
    private TextView rotateText;
    private TextView reverseText;
    private TextView sizeModeText;
    private RecyclerView pictureList;

    /**
     * Holds LocalMedia entries in the same order as the Picture's content list; the adapter is
     * given this same list through setMediaList.
     */
    private List images = new ArrayList();
    private GridImageAdapter adapter;
    private Picture picture;
    private TitlePopup rotateSelector = null;
    private TitlePopup reverseSelector = null;
    private TitlePopup sizeModeSelector = null;
    FkPlayerApp app = null;

    private GridImageAdapter.OnAddClickListener addPictureListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            // Opens the gallery for images only, with at most 50 picks. The chosen LocalMedia are
            // appended through addImages, and a cancel changes nothing.
            PictureSelector.create(PropertyPictureFragment.this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideImageEngine.getInstance())
                    .setMaxSelectNum(50)
                    .forResult(new OnResultCallbackListener() {
                        @Override
                        public void onResult(ArrayList result) {
                            addImages(result);
                        }

                        @Override
                        public void onCancel() { }
                    });
        }
    };

    private TitlePopup.TitlePopupListener rotateListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int value) {
            // While refreshObject runs, updating is true, so nothing is written back. The
            // equal-value check below avoids rewriting the JSON when the same option is picked
            // again.
            if (updating) return;

            ContentModel model = getCurrentModel();
            if (model == null) return;

            if (model.getRotate() == value) return;

            rotateText.setText(item.title);
            model.setRotate(value);
            // The whole content list is reserialized, not just this entry, so the stored file
            // content reflects every model's current settings.
            picture.getModel4().setFileContent(picture.toJson(picture.getContentList()));
            picture.setFrameIndex(3);
        }
    };

    /**
     * Follows the same guard and write-back steps as the rotate listener, applied to the flip
     * value.
     */
    private TitlePopup.TitlePopupListener flipListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int value) {
            if (updating) return;

            ContentModel model = getCurrentModel();
            if (model == null) return;

            if (model.getFlip() == value) return;

            reverseText.setText(item.title);
            model.setFlip(value);
            picture.getModel4().setFileContent(picture.toJson(picture.getContentList()));
            picture.setFrameIndex(3);
        }
    };

    /**
     * Follows the same guard and write-back steps, applied to the scale value; updateLabels shows
     * scale 0 as the first size mode item.
     */
    private TitlePopup.TitlePopupListener scaleListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int value) {
            if (updating) return;

            ContentModel model = getCurrentModel();
            if (model == null) return;

            if (model.getScale() == value) return;

            sizeModeText.setText(item.title);
            model.setScale(value);
            picture.getModel4().setFileContent(picture.toJson(picture.getContentList()));
            picture.setFrameIndex(3);
        }
    };

    /**
     * Offers two size modes; updateLabels maps scale 0 to the first item's text and any other
     * value to the second.
     */
    private void initSizeModeSelector() {
        sizeModeSelector = new TitlePopup(activity);
        sizeModeSelector.setListener(scaleListener);
        sizeModeSelector.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item1)));
        sizeModeSelector.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item2)));
    }

    /**
     * Rebuilds the whole content list from images, appending list first when it is not null.
     * Entries already in the content list are reused by position, keeping their rotate, flip, scale
     * and crop paths; newly added images get a fresh ContentModel.
     */
    private void addImages(List list) {
        // A null argument appends nothing, and onItemDelete relies on this to rebuild after a
        // removal.
        if (list != null) images.addAll(list);

        adapter.setMediaList(images);
        adapter.notifyDataSetChanged();

        ArrayList<ContentModel> contentList = new ArrayList<>();
        // The selected flag on each model follows the adapter's selection as it was before this
        // call.
        int activePage = adapter.getSelectedPosition();
        List oldList = picture.getContentList();
        for (int i = 0; i < images.size(); i ++) {
            // Entries are reused by position. For example, with 3 old entries and 5 images,
            // indexes 0–2 keep their old models and indexes 3–4 get new ones.
            if (oldList != null && i < oldList.size()) {
                ContentModel old = (ContentModel) oldList.get(i);
                old.setSelected(i == activePage);
                old.setOrderBy(i);
                contentList.add(old);
                continue;
            }
            ContentModel model = new ContentModel();
            // Uses the real file path, or falls back to getPath() when the real path is null or
            // empty.
            model.setPath(StringUtils.isNullOrEmpty(((LocalMedia) images.get(i)).getRealPath()) ?
                    ((LocalMedia) images.get(i)).getPath() : ((LocalMedia) images.get(i)).getRealPath());
            model.setFileType(2);
            model.setType(2);
            model.setFrameNumber(1);
            if (i == activePage) model.setSelected(true);
            model.setOrderBy(i);
            contentList.add(model);
        }

        // After any add or delete, the grid selection moves to the first picture, or to -1 when
        // none remain, so that getCurrentModel returns null.
        if (contentList.size() > 0)
            adapter.setSelectedPosition(0);
        else
            adapter.setSelectedPosition(-1);

        // The JSON is written from the new list before that list replaces the Picture's content
        // list.
        picture.getModel4().setFileContent(picture.toJson(contentList));
        picture.setContentList(contentList);
        picture.setFrameIndex(3);

    }

    private void initAdapter() {
        adapter = new GridImageAdapter(activity, addPictureListener);
        adapter.setMediaList(images);
        // Sets a grid cap of 256 items, which is separate from the 50-per-pick gallery limit.
        adapter.setMaxSelectable(256);
        pictureList.setAdapter(adapter);

        adapter.setItemListener(new GridImageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Records the clicked index on the Picture so refreshObject can restore it later,
                // then shows that entry's settings.
                picture.setSelectedIndex(position);
                updateLabels();
            }

            @Override
            public void onItemDelete(int position) {
                // The bounds check ignores positions outside the content list. addImages then
                // rebuilds order, selection and JSON from images.
                if (picture.getContentList() != null && position >= 0 && position < picture.getContentList().size())
                    picture.getContentList().remove(position);
                addImages(null);
            }
        });
    }

    private void updateLabels() {
        ContentModel model = getCurrentModel();
        if (model != null) {
            // Label resource names are 1-based: rotate 0 reads
            // program_property_picture_rotate_item1 and rotate 3 reads item4. Flip is mapped the
            // same way onto reverse_item1 to reverse_item3.
            int stringId = getResources().getIdentifier("program_property_picture_rotate_item" + (model.getRotate() + 1),
                    "string", activity.getPackageName());
            rotateText.setText(getString(stringId));

            stringId = getResources().getIdentifier("program_property_picture_reverse_item" +  (model.getFlip() + 1),
                    "string", activity.getPackageName());
            reverseText.setText(getString(stringId));

            if (model.getScale() == 0)
                sizeModeText.setText(getString(R.string.program_property_size_mode_item1));
            else
                sizeModeText.setText(getString(R.string.program_property_size_mode_item2));
        }
    }

    /**
     * Returns null when nothing is selected. Otherwise the content list must be non-null and long
     * enough for the adapter's selected position.
     */
    private ContentModel getCurrentModel() {
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition == -1) return null;
        ContentModel model = (ContentModel) picture.getContentList().get(selectedPosition);
        return model;
    }

    private void initReverseSelector() {
        reverseSelector = new TitlePopup(activity);
        reverseSelector.setListener(flipListener);
        reverseSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_reverse_item1)));
        reverseSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_reverse_item2)));
        reverseSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_reverse_item3)));
    }

    private void initRotateSelector() {
        rotateSelector = new TitlePopup(activity);
        rotateSelector.setListener(rotateListener);
        rotateSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item1)));
        rotateSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item2)));
        rotateSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item3)));
        rotateSelector.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item4)));
    }

    @Override
    protected void initViews() {
        super.initViews();
        pictureList = (RecyclerView) rootView.findViewById(R.id.picture_list);
        rotateLayout = (LinearLayout) rootView.findViewById(R.id.program_property_picture_rotate);
        rotateText = (TextView) rootView.findViewById(R.id.program_property_picture_rotate_tv);
        reverseLayout = (LinearLayout) rootView.findViewById(R.id.program_property_picture_reverse);
        reverseText = (TextView) rootView.findViewById(R.id.program_property_picture_reverse_tv);
        sizeModeLayout = (LinearLayout) rootView.findViewById(R.id.program_property_size_mode);
        sizeModeText = (TextView) rootView.findViewById(R.id.program_property_size_mode_tv);
        cropLayout = (LinearLayout) rootView.findViewById(R.id.program_property_crop_image);
    }

    public void onCropResult(int requestCode, Intent data) {
        // Only request code 203 is handled; any other result is ignored.
        if (requestCode == 203) {
            Uri cropUri = CropImage.getActivityResult(data).getUri();
            // If decoding fails, the entry keeps its old path, but the JSON is still rewritten
            // below.
            Bitmap cropBitmap = BitmapUtils2.decodeFromUri(getContext(), cropUri);
            if (cropBitmap != null) {
                ContentModel currentModel = getCurrentModel();
                // The cropped bitmap is written into an orgbitmap folder under the Picture's data
                // directory, and the entry is pointed at that copy.
                String orgPath = picture.getDataDir() + File.separator + "orgbitmap";
                String fileNameWithoutExt = FileHelper.getFileNameWithoutExtension(currentModel.getPath());
                BitmapUtils.saveBitmap(orgPath, cropBitmap, fileNameWithoutExt, 0);
                // The new path is built from the original base name plus the 0 passed to
                // saveBitmap. For example, .../photo.jpg becomes <dataDir>/orgbitmap/photo0.png.
                currentModel.setPath(orgPath + File.separator + fileNameWithoutExt + "0.png");
            }

            picture.getModel4().setFileContent(picture.toJson(picture.getContentList()));
            picture.setFrameIndex(3);
        }
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // Lays the grid out in four columns, scrolling vertically.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(activity,
                4, GridLayoutManager.VERTICAL, false);
        pictureList.setLayoutManager(manager);
        initRotateSelector();
        initReverseSelector();
        initSizeModeSelector();
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();
        rotateLayout.setOnClickListener(null);
        reverseLayout.setOnClickListener(null);
        sizeModeLayout.setOnClickListener(null);
        cropLayout.setOnClickListener(null);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The fragment itself handles these clicks in onClick by view id, and clearListeners
        // detaches the same four views.
        rotateLayout.setOnClickListener(this);
        reverseLayout.setOnClickListener(this);
        sizeModeLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
    }

    @Override
    public void refreshObject() {
        // Does nothing before onCreateView has finished, or when the selected object is not a
        // picture (type 2), so the cast below holds.
        if (!viewReady) return;
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 2)
            return;
        // updating stays true until the end so that the popup listeners do not write model changes
        // while the labels are being set.
        updating = true;
        super.refreshObject();
        picture = (Picture) programControl.getSelectedPartition().getSelectedObject();

        int lastSelectedIndex;
        images.clear();
        // Selection starts at -1 and is set only if the saved index exists in the list. A saved -1
        // falls back to the first picture; for example, 3 entries with index -1 select entry 0.
        adapter.setSelectedPosition(-1);
        lastSelectedIndex = picture.getSelectedIndex();
        if (lastSelectedIndex == -1) lastSelectedIndex = 0;
        if (picture.getContentList() != null) {
            for (int i = 0; i < picture.getContentList().size(); i ++) {
                // Each new LocalMedia carries only the stored path of its content entry.
                LocalMedia media = new LocalMedia();
                media.setPath(((ContentModel) picture.getContentList().get(i)).getPath());
                if (i == lastSelectedIndex){
                    media.setChecked(true);
                    adapter.setSelectedPosition(i);
                }
                images.add(media);
            }

            adapter.setMediaList(images);
            adapter.notifyDataSetChanged();
        }

        updateLabels();

        updating = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.program_property_picture_rotate:
                rotateSelector.showBelowAnchor(rotateLayout);
                break;
            case R.id.program_property_picture_reverse:
                reverseSelector.showBelowAnchor(reverseLayout);
                break;
            case R.id.program_property_size_mode:
                sizeModeSelector.showBelowAnchor(sizeModeText);
                break;
            case R.id.program_property_crop_image:
                // Cropping needs a selected entry. The cropper opens on that entry's file with
                // guidelines shown, and onCropResult handles its result.
                ContentModel currentModel = getCurrentModel();
                if (currentModel == null) return;

                CropImage.createRequest(Uri.fromFile(new File(currentModel.getPath())))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across re-creations. On reuse it is first detached from its
        // old parent, since Android lets a view have only one parent.
        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_picture, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        // A new adapter is attached on every call, bound to the same images list.
        initAdapter();
        // Setting viewReady opens the gate that refreshObject checks.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds to the currently selected object each time the fragment starts.
        refreshObject();
    }



}
