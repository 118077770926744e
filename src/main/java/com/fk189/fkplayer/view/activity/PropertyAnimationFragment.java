/*
 * Edits the properties of an animation object (object type 3): its GIF frames are shown in a
 * four-column grid, more can be added from a gallery picker, and there are controls for each
 * item's rotation and size mode and a frame speed from 1 to 100. The mediaList field holds the
 * grid's picker entries, and onMediaSelected rebuilds the animation's ContentModel list from it,
 * then stores that list as JSON in the model's file content. refreshObject works the other way,
 * rebuilding mediaList from the content list; the inherited updating flag stops the listeners from
 * writing back while it runs. onCreateView inflates the layout only once but builds a new adapter
 * on every call, and onStart refills that adapter through refreshObject.
 */
package com.fk189.fkplayer.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.ActivityUtils;
import app.util.GlideImageEngine;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.Animation;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.GridImageAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class PropertyAnimationFragment extends PropertyObjectFragmentBase {
    private RecyclerView pictureList;
    private GridImageAdapter imageAdapter;
    private LinearLayout rotateLayout;
    private TextView rotateText;
    private LinearLayout sizeModeLayout;
    private TextView sizeModeText;
    private TextView speedText;

    private Animation animation;
    /**
     * A raw list of LocalMedia entries that is handed to the adapter. After each rebuild, entry i
     * matches entry i of the animation's content list.
     */
    private List mediaList = new ArrayList();
    private TitlePopup rotatePopup = null;
    private TitlePopup sizeModePopup = null;
    /**
     * Created on the first speed click and then reused, so its item list is set only once.
     */
    private SelectorDialog speedDialog = null;

    FkPlayerApp app = null;

    /**
     * If write-storage permission is not granted, a confirm dialog is shown first, and its OK
     * button opens the gallery and dismisses the dialog. Otherwise the gallery opens at once.
     */
    private GridImageAdapter.OnAddClickListener addPictureListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            if (ContextCompat.checkSelfPermission(PropertyAnimationFragment.this.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage), "")
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder holder, BaseDialog dialog) {
                                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openGallery2();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(Gravity.NO_GRAVITY)
                        .showDialog(getActivity().getSupportFragmentManager());
            } else {
                openGallery2();
            }
        }
    };

    private TitlePopup.TitlePopupListener rotateListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            // Set while refreshObject fills the views, so programmatic selection does not write
            // back into the model.
            if (updating)
                return;
            // The selection is the adapter's grid position. Nothing happens when no item is
            // selected or the rotation is unchanged, so picking the current value again does not
            // serialise anything.
            ContentModel model = getSelectedContent();
            if (model == null)
                return;
            if (model.getRotate() == index)
                return;
            rotateText.setText(item.title);
            model.setRotate(index);

            // The edit went into a ContentModel held inside the content list, so the whole list is
            // serialised again to keep the file content in step with it.
            animation.getAnimationModel().setFileContent(animation.toJson(animation.getContentList()));
            animation.setFrameIndex(3);
        }
    };

    private SelectorDialog.ItemSelectListener speedListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int index) {
            if (updating)
                return;
            // Item indices start at 0 but frame values start at 1. For example, the fifth entry
            // (index 4, named "5") stores 5, and the frame index is set only when the value
            // actually changes.
            speedText.setText(item.getName());
            int value = animation.getAnimationModel().getFrameValue();
            if (value != (index + 1)) {
                animation.getAnimationModel().setFrameValue(index + 1);
                animation.setFrameIndex(1);
            }
        }
    };

    private TitlePopup.TitlePopupListener sizeModeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if (updating)
                return;
            // Works like the rotate listener, except that the index is a scale of 0 or 1 from the
            // popup's two items.
            ContentModel model = getSelectedContent();
            if (model == null)
                return;
            if (model.getScale() == index)
                return;
            sizeModeText.setText(item.title);
            model.setScale(index);

            animation.getAnimationModel().setFileContent(animation.toJson(animation.getContentList()));
            animation.setFrameIndex(3);
        }
    };

    private void openGallery2() {
        // Opens an image-only gallery with GIFs allowed. The chosen entries go to onMediaSelected,
        // and a cancel leaves everything as it was.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .isGif(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        onMediaSelected(result);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private ContentModel getSelectedContent() {
        // Returns null when the adapter has no selection (-1). Otherwise the grid position is used
        // directly as an index into the content list.
        int index = imageAdapter.getSelectedPosition();
        if (index == -1)
            return null;
        return (ContentModel)animation.getContentList().get(index);
    }

    /**
     * Builds 100 items named "1" to "100" with values 0 to 99. Only the item whose name equals the
     * current frame value is marked selected; a frame value of 7 selects index 6.
     */
    private ArrayList buildSpeedItems() {
        int i;
        ArrayList speedItems = new ArrayList();
        int speed = animation.getAnimationModel().getFrameValue();
        for(i = 0; i < 100; i ++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName((i+1) + "");
            item.setValue(i);
            if (i+1 == speed)
                item.setSelected(true);
            else
                item.setSelected(false);
            speedItems.add(item);
        }
        return speedItems;
    }

    private void initRotatePopup() {
        rotatePopup = new TitlePopup(activity);
        rotatePopup.setListener(rotateListener);
        // The order of these items sets the rotate index: item k is rotate k-1. updateLabels
        // depends on this when it looks up the label string.
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item1)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item2)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item3)));
        rotatePopup.addItem(new PopupItem(activity, getString(R.string.program_property_picture_rotate_item4)));
    }

    private void initSizeModePopup() {
        sizeModePopup = new TitlePopup(activity);
        sizeModePopup.setListener(sizeModeListener);
        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item1)));
        sizeModePopup.addItem(new PopupItem(activity, getString(R.string.program_property_size_mode_item2)));
    }

    /**
     * When result is null (after a delete), nothing is appended and the content list is simply
     * rebuilt from mediaList as it is now. A new ContentModel is made for every entry on each
     * call.
     */
    private void onMediaSelected(List<LocalMedia> result) {
        ContentModel itemModel;
        // Marks where the new entries begin, so a rejected batch can be cut off. For example, with
        // 3 existing entries and 2 picked, a non-GIF among them clears subList(3, 5) and leaves 3.
        int oldSize = mediaList.size();
        if (result != null)
            mediaList.addAll(result);

        imageAdapter.setMediaList(mediaList);
        imageAdapter.notifyDataSetChanged();

        ArrayList itemList = new ArrayList();

        // Read before the selection is reset below. The entry at this position gets its selected
        // flag set.
        int selIndex = imageAdapter.getSelectedPosition();
        for(int i = 0; i < mediaList.size(); i ++) {
            itemModel = new ContentModel();
            // Uses the real path when it is present, and otherwise falls back to the media path.
            itemModel.setPath(StringUtils.isNullOrEmpty(((LocalMedia)mediaList.get(i)).getRealPath()) ? ((LocalMedia) mediaList.get(i)).getPath() : ((LocalMedia) mediaList.get(i)).getRealPath());
            // only GIF files are accepted for animations
            if (!itemModel.getPath().endsWith(".gif") && !itemModel.getPath().endsWith(".GIF")) {
                // One non-GIF entry stops the rebuild and drops the newly picked entries, so the
                // animation's content list and file content stay as they were.
                mediaList.subList(oldSize, mediaList.size()).clear();
                imageAdapter.setMediaList(mediaList);
                imageAdapter.notifyDataSetChanged();
                ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(), activity.getString(R.string.message_animation_format_warnning));
                return;
            }
            itemModel.setFileType(0);
            if (i == selIndex)
                itemModel.setSelected(true);
            itemModel.setType(2);
            // Sets the frame order to the grid order.
            itemModel.setOrderBy(i);
            itemList.add(itemModel);
        }
        // After a successful rebuild the first item is selected, or nothing is selected when the
        // list is empty.
        if (itemList.size() > 0)
            imageAdapter.setSelectedPosition(0);
        else
            imageAdapter.setSelectedPosition(-1);
        // The JSON is built from the new itemList directly, before that list replaces the
        // animation's content list.
        animation.getAnimationModel().setFileContent(animation.toJson(itemList));
        animation.setContentList(itemList);
        animation.setFrameIndex(3);
    }

    private void initAdapter() {
        // Runs on every onCreateView, so a new adapter replaces the old one; it allows at most 256
        // entries.
        imageAdapter = new GridImageAdapter(activity, addPictureListener);
        imageAdapter.setMediaList(mediaList);
        imageAdapter.setMaxSelectable(256);
        pictureList.setAdapter(imageAdapter);
        imageAdapter.setItemListener(new GridImageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Moves the animation's selection to the clicked item, then shows that item's
                // rotate and size-mode values.
                animation.selectIndex(position);
                updateLabels();
            }

            @Override
            public void onItemDelete(int position) {
                // Rebuilds the content list from mediaList with nothing new appended.
                onMediaSelected(null);
            }
        });
    }

    private void updateLabels() {
        ContentModel model = getSelectedContent();
        if (model == null)
            return;
        // Finds the rotate label by building a resource name; for example, rotate 2 gives
        // "program_property_picture_rotate_item3".
        int idx = getResources().getIdentifier("program_property_picture_rotate_item" + (model.getRotate() + 1), "string", activity.getPackageName());
        rotateText.setText(getString(idx));
        // A scale of 0 shows the first size-mode label, and any other value shows the second.
        if (model.getScale() == 0)
            sizeModeText.setText(getString(R.string.program_property_size_mode_item1));
        else
            sizeModeText.setText(getString(R.string.program_property_size_mode_item2));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Expects rootView to be inflated already; onCreateView calls this only right after
        // inflating it.
        pictureList = (RecyclerView) rootView.findViewById(R.id.picture_list);
        rotateLayout = (LinearLayout) rootView.findViewById(R.id.program_property_animation_rotate);
        rotateText = (TextView) rootView.findViewById(R.id.program_property_animation_rotate_tv);
        speedText = (TextView) rootView.findViewById(R.id.property_animation_speed);
        sizeModeLayout = (LinearLayout) rootView.findViewById(R.id.program_property_size_mode);
        sizeModeText = (TextView) rootView.findViewById(R.id.program_property_size_mode_tv);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        hideAnimationTab();

        // Lays out the picture grid as four vertical columns.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);
        pictureList.setLayoutManager(manager);
        initRotatePopup();
        initSizeModePopup();
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();
        rotateLayout.setOnClickListener(null);
        sizeModeLayout.setOnClickListener(null);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        rotateLayout.setOnClickListener(this);
        speedText.setOnClickListener(this);
        sizeModeLayout.setOnClickListener(this);
    }

    /**
     * Does nothing until the view is ready and the selected object is an animation.
     */
    @Override
    public void refreshObject() {
        if (!viewReady)
            return;
        // 3 is the object type of an animation
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 3)
            return;
        // Set before super.refreshObject, so any listener callbacks set off while the views are
        // filled return early.
        updating = true;
        super.refreshObject();

        animation = (Animation)programControl.getSelectedPartition().getSelectedObject();

        mediaList.clear();
        // Keeps the adapter's current selection across the refresh, falling back to 0 when there
        // is none.
        int selIndex = imageAdapter.getSelectedPosition();
        if (selIndex == -1)
            selIndex = 0;

        if (animation.getContentList() != null) {
            for (int i = 0; i < animation.getContentList().size(); i++) {
                LocalMedia media = new LocalMedia();
                // Only the path is set here; onMediaSelected falls back to this value when the
                // real path is null or empty.
                media.setPath(((ContentModel) animation.getContentList().get(i)).getPath());
                if (i == selIndex) {
                    media.setChecked(true);
                    imageAdapter.setSelectedPosition(i);
                }
                mediaList.add(media);
            }
            // If the list has shrunk below the kept selection, the selection is cleared. For
            // example, a selection of 4 with 3 items becomes -1.
            if (selIndex >= animation.getContentList().size())
                imageAdapter.setSelectedPosition(-1);

            imageAdapter.setMediaList(mediaList);
            imageAdapter.notifyDataSetChanged();
        }
        updateLabels();
        speedText.setText(animation.getAnimationModel().getFrameValue() + "");
        updating = false;
    }

    @Override
    public void onClick(View v) {
        // The speed items are built on every click but are used only when the dialog is first
        // created.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.program_property_animation_rotate) {
            rotatePopup.showBelowAnchor(rotateLayout);
        }
        else if (id == R.id.program_property_size_mode) {
            // This popup is anchored to the size-mode text, while the rotate popup is anchored to
            // its layout.
            sizeModePopup.showBelowAnchor(sizeModeText);
        }
        else if (id == R.id.property_animation_speed) {
            ArrayList items = buildSpeedItems();
            if (speedDialog == null) {
                speedDialog = new SelectorDialog();
                speedDialog.setTitle(getString(R.string.program_property_animation_frame_speed_title), "");
                speedDialog.setItems(items);
                speedDialog.setItemSelectListener(speedListener);
            }

            // Moves the dialog's highlight to the current frame value minus one, and returns
            // without showing it if it is already on screen.
            speedDialog.setSelection(animation.getAnimationModel().getFrameValue() - 1);
            if (speedDialog.isVisible())
                return;
            speedDialog.showOrAdd(activity.getSupportFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Builds the view and wires its listeners only on the first call. On later calls the
        // cached rootView is detached from its old parent, because a view can have only one
        // parent.
        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_animation, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        initAdapter();
        // Lets refreshObject run; until this point it returns early.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes each time the fragment starts, so the grid and labels match the object that is
        // selected now.
        refreshObject();
    }
}
