/*
 * Edits the picture list of a background setting. Picture contents are shown in a four-column
 * grid, more images can be added from the gallery, items can be deleted, and the chosen item's
 * stay time is edited in seconds. contents holds the ContentModel items, selectedMedia holds the
 * LocalMedia shown in the grid, and grid positions are used as indexes into contents.
 * selectedContent is the item whose stay time the text field shows and writes. Closing through the
 * title buttons or by cancelling passes contents to the SelectionListener.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.activity.FullyGridLayoutManager;
import com.fk189.fkplayer.view.adapter.GridImageAdapter;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import app.util.GlideImageEngine;
import app.util.StringUtils;

public class UserBackgroundDialog extends FKPropertyDialog implements View.OnClickListener {

    protected View rootView;
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private RecyclerView pictureList;
    private EditText stayTimeInput;

    private String title;
    /**
     * ContentModel items being edited. setContents stores them by reference, so removals change
     * the caller's list until a gallery result swaps in a new list.
     */
    private List contents = new ArrayList();
    /**
     * LocalMedia list handed to the adapter. It is built from the type-2 items of contents and
     * grows with gallery results.
     */
    private List selectedMedia = new ArrayList();
    /**
     * Set while code writes the stay-time field itself, so the text watcher ignores that change
     * instead of parsing it back.
     */
    protected boolean updatingStayTime = false;
    /**
     * Item whose stay time the input shows and edits. When null, the input edits nothing.
     */
    private ContentModel selectedContent = null;

    private GridImageAdapter mediaAdapter;
    private SelectionListener selectionListener;

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_tv_title);
        leftText = (TextView) rootView.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) rootView.findViewById(R.id.title_iv_left);
        pictureList = (RecyclerView) rootView.findViewById(R.id.picture_list);
        stayTimeInput = (EditText) rootView.findViewById(R.id.property_stay_time);
    }

    private void setupTitleAndList() {
        this.titleText.setText(this.title);
        // Four columns, vertical scrolling.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this.getContext(), 4, GridLayoutManager.VERTICAL, false);
        pictureList.setLayoutManager(manager);
    }

    /**
     * Hands over contents as it stands. After a gallery pick this is a new list, not the one
     * passed to setContents.
     */
    private void confirmSelection() {
        if (this.selectionListener != null) {
            this.selectionListener.onSelected(this.contents);
        }
        this.dismiss();
    }

    /**
     * Rebuilt on every onCreateView so the grid matches contents. When there is at least one
     * picture, the first item is selected and its tile checked.
     */
    private void setupAdapter() {
        mediaAdapter = new GridImageAdapter(this.getContext(), pickerCallback);
        this.selectedMedia.clear();
        if (this.contents != null) {
            for(int i=0;i<this.contents.size();i++) {
                // only picture contents are shown in the grid
                if (((ContentModel) this.contents.get(i)).getType() == 2) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(((ContentModel) this.contents.get(i)).getPath());
                    this.selectedMedia.add(media);
                }
            }
        }
        // Example: with contents [A, B], both pictures, A becomes selected and its tile is
        // checked.
        if (this.contents.size() > 0 && this.selectedMedia.size() > 0) {
            selectedContent = (ContentModel) this.contents.get(0);
            ((LocalMedia) selectedMedia.get(0)).setChecked(true);
        }

        mediaAdapter.setMediaList(this.selectedMedia);
        mediaAdapter.setMaxSelectable(256);
        pictureList.setAdapter(mediaAdapter);
        mediaAdapter.setItemListener(new GridImageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The grid position is used directly as an index into contents.
                selectedContent = (ContentModel) contents.get(position);
                refreshStayTime();
            }

            @Override
            public void onItemDelete(int position) {
                // Deleting the selected item moves the selection to the previous one, or to the
                // new first item when position 0 is deleted. Example: with the selection at
                // position 2, the item that was at position 1 becomes selected; deleting selected
                // A from [A, B] selects B.
                if (contents.get(position).equals(selectedContent)) {
                    int currentPos = position - 1;
                    if (currentPos < 0)
                        currentPos = 0;
                    ((UserBackgroundDialog) UserBackgroundDialog.this).contents.remove(((UserBackgroundDialog) UserBackgroundDialog.this).contents.get(position));
                    if (((UserBackgroundDialog) UserBackgroundDialog.this).contents.size() > 0) {
                        ((UserBackgroundDialog) UserBackgroundDialog.this).selectedContent = (ContentModel) ((UserBackgroundDialog) UserBackgroundDialog.this).contents.get(currentPos);
                    } else {
                        ((UserBackgroundDialog) UserBackgroundDialog.this).selectedContent = null;
                    }
                } else {
                    ((UserBackgroundDialog) UserBackgroundDialog.this).contents.remove(((UserBackgroundDialog) UserBackgroundDialog.this).contents.get(position));
                }

                // Shows the new selection's stay time. With nothing left selected, the field keeps
                // its last text.
                refreshStayTime();
            }
        });
    }

    /**
     * Opens the image gallery. Picked images are appended to selectedMedia, and contents is
     * rebuilt from the whole media list in grid order.
     */
    private GridImageAdapter.OnAddClickListener pickerCallback = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            PictureSelector.create(UserBackgroundDialog.this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideImageEngine.getInstance())
                    .forResult(new OnResultCallbackListener() {
                        @Override
                        public void onResult(ArrayList result) {
                            if (result != null)
                                selectedMedia.addAll(result);
                            mediaAdapter.setMediaList(selectedMedia);
                            mediaAdapter.notifyDataSetChanged();
                            // Only entries built from selectedMedia go into the new list, so
                            // contents ends up with exactly one item per grid image.
                            List scheduleContents = new ArrayList();
                            if (selectedMedia.size() == 0) {
                                contents.clear();
                                selectedContent = null;
                            } else {
                                boolean found = false;
                                for (int i = 0; i < selectedMedia.size(); i++) {
                                    ContentModel content = new ContentModel();
                                    boolean isCheck = false;
                                    // reuse the existing content for a media with the same path
                                    for (int ii = 0; ii < contents.size(); ii++) {
                                        // A media's key is its real path when that is set,
                                        // otherwise its path. An existing content with that path
                                        // is reused, keeping its stay time.
                                        if ((StringUtils.isNullOrEmpty(((LocalMedia) selectedMedia.get(i)).getRealPath())?
                                                ((LocalMedia) selectedMedia.get(i)).getPath() :
                                                ((LocalMedia) selectedMedia.get(i)).getRealPath()).equals(((ContentModel) contents.get(ii)).getPath())) {
                                            content = (ContentModel) contents.get(ii);
                                            isCheck = true;
                                            break;
                                        }
                                    }

                                    // New items get file type 0 for .gif and 2 otherwise, type 2,
                                    // and a default stay time of 5000 ms, which shows as 5.0.
                                    if (!isCheck) {
                                        content.setPath(StringUtils.isNullOrEmpty(((LocalMedia) selectedMedia.get(i)).getRealPath())?
                                                ((LocalMedia) selectedMedia.get(i)).getPath() :
                                                ((LocalMedia) selectedMedia.get(i)).getRealPath());
                                        if (content.getPath().endsWith(".gif") || content.getPath().endsWith(".GIF")) {
                                            content.setFileType(0);
                                        } else {
                                            content.setFileType(2);
                                        }
                                        content.setType(2);
                                        content.setStayTime(5000);
                                    }
                                    scheduleContents.add(content);

                                    // found records whether the previous selection survives the
                                    // rebuild.
                                    if (content.equals(selectedContent))
                                        found = true;
                                }
                                contents = scheduleContents;
                                // If the previous selection did not survive, the first image
                                // becomes selected and its tile checked.
                                if (!found) {
                                    selectedContent = (ContentModel) contents.get(0);
                                    ((LocalMedia) selectedMedia.get(0)).setChecked(true);
                                }
                                refreshStayTime();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    };

    private void setupListeners() {
        this.leftText.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);

        // Parses the stay time typed in seconds into milliseconds on selectedContent, trimming or
        // clamping input that breaks the format. Each deletion from s fires this watcher again
        // with the shorter text.
        this.stayTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updatingStayTime)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updatingStayTime)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updatingStayTime) {
                    return;
                }

                // Edits are dropped when nothing is selected or the dialog is hidden.
                if (selectedContent == null)
                    return;

                if (!isVisible())
                    return;

                // seconds: at most 3 integer digits (max 100) and 2 decimals
                String content = s.toString();
                int index = content.indexOf(".");
                if (index < 0) {
                    // Example: typing 1234 deletes the 4. The re-fired call sees 123, which is
                    // above 100, so the field is replaced by 100.
                    if (content.length() > 3) {
                        String text = s.toString();
                        s.delete(text.length()-1, text.length());
                        return;
                    } else if (s.toString().equals("")) {
                        selectedContent.setStayTime(0);
                        return;
                    } else if (Integer.parseInt(s.toString()) > 100){
                        // The guard keeps setText from re-entering this watcher. The field shows
                        // 100 and the stay time becomes 100000 ms.
                        updatingStayTime = true;
                        stayTimeInput.setText("100");
                        stayTimeInput.setSelection(stayTimeInput.getText().length());
                        selectedContent.setStayTime(100000);
                        updatingStayTime = false;
                        return;
                    }
                } else {
                    // A dot after three integer digits is removed, so 100. becomes 100. Decimals
                    // are allowed only with up to two integer digits.
                    if (index >= 3) {
                        String text = s.toString();
                        s.delete(text.length()-1, text.length());
                        return;
                    } else if ((content.length() - index - 1) > 2) {
                        s.delete(index + 3, index + 4);
                        return;
                    }
                }

                String value = s.toString();
                // A lone dot counts as 0. Inputs such as 1. or .5 parse as floats.
                if (value.equals("."))
                    value = "0";
                float itemInterval = Float.parseFloat(value);
                // Seconds to milliseconds, truncated: 1.5 gives 1500 and 100 gives 100000.
                selectedContent.setStayTime((int) (itemInterval * 1000f));
            }
        });
    }

    /**
     * Writes selectedContent's stay time into the field as seconds, so 5000 ms shows as 5.0. Does
     * nothing when nothing is selected.
     */
    private void refreshStayTime() {

        if (selectedContent == null)
            return;
        updatingStayTime = true;
        float showValue = ((float)selectedContent.getStayTime())/1000f;
        this.stayTimeInput.setText("" + showValue);
        updatingStayTime = false;
    }

    /**
     * Stored without copying. It must be set before the view is created, because setupAdapter
     * reads this list.
     */
    public void setContents(ArrayList content) {
        this.contents = content;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Cancelling, such as with the back key, still delivers the edited list.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.confirmSelection();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_tv_left || id == R.id.title_iv_left) {
            confirmSelection();
        } else if (id == R.id.tv_des) {
            confirmSelection();
        } else if (id == R.id.btn_back) {
            confirmSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreations. A kept view is first detached from
        // its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_background_image_dialog, container, false);
            initViews();
            setupTitleAndList();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every creation so the grid and the stay-time field reflect the current contents.
        setupAdapter();
        refreshStayTime();
        setDimAmount(0.3f);   // 设置灰度
        setShowPosition(2);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here, so setContents must be called again before the view is created anew.
        this.contents = null;
        this.selectedContent = null;
    }

    /**
     * Receives the edited contents when the dialog closes.
     */
    public interface SelectionListener {
        void onSelected(List items);
    }

}
