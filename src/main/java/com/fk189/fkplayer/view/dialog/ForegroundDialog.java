/*
 * Shows a grid of foreground contents with a preview pane and property editors, and hands the
 * selected contents back to a listener when the dialog closes. onCreateView inflates the layout
 * once and reuses it on later calls, registers with the shared SelectionManager instance, builds a
 * fresh grid adapter and picks the first item to preview. Selection changes arrive through
 * onSelectionChanged and grid taps through onItemClick, and both can change currentContent before
 * calling refreshPreview. refreshPreview picks the preview view by file type and fills the scale
 * and stay-time editors. The stay-time watcher and the scale selector write edits straight into
 * currentContent, and suppressTextWatcher stops the code's own text updates from being written
 * back.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.user.gifView.GIFView;

import java.util.ArrayList;

import app.imagepicker.ImagePickerAdapter;
import app.imagepicker.SelectionManager;
import app.util.BitmapUtils2;

public class ForegroundDialog extends FKPropertyDialog implements ImagePickerAdapter.ItemClickListener, SelectionManager.SelectionListener, View.OnClickListener {


    private RelativeLayout metaItemView;
    /**
     * Built on the first tap on the scale text in onClick and then kept for the life of this
     * instance.
     */
    private ArrayList scaleItems = null;
    /**
     * Created once on the first scale tap with its title, items and listener; later taps only
     * update its selection and show it again.
     */
    private SelectorDialog scaleDialog = null;
    private TextView scaleText, titleText;
    private ImagePickerAdapter contentAdapter;
    private GridView gridView;
    private LinearLayout shapeView, colorView, numberView, frameView, scaleView, stayTimeView;
    private EditText stayTimeEdit;
    private GIFView gifView;
    private WebView webView;
    private ImageView imageView;
    private String emptyText = "";
    private View topBar;
    /**
     * False during the refreshPreview call in onCreateView, so video-type content does not call
     * playVideo there; onStart handles that case instead.
     */
    private boolean initialized = false;

    public interface ContentSelectListener {
        void onContentsSelected(ArrayList items);
    }
    private ContentSelectListener resultListener;

    private Button okButton, clearButton;

    private SelectionManager contentManager;
    /**
     * Filled by setContentList before the view is created; onDestroyView replaces it with an empty
     * list, so a dialog shown again needs setContentList called again.
     */
    private ArrayList contentList = new ArrayList();

    protected View rootView;

    /**
     * Item whose properties are previewed and edited; it stays null until onCreateView finds a
     * selected or first item, and refreshPreview does nothing while it is null.
     */
    private ContentModel currentContent = null;
    /**
     * Path of file-type 1 content, taken in refreshPreview and again in onStart.
     */
    private String mediaPath = "";



    /**
     * Only an item already marked selected becomes the previewed item; taps on unselected items
     * return without changing the preview.
     */
    private void selectContent(ContentModel item, int type) {
        if (!item.getSelected()) {
            return;
        }

        // When the tapped item has the same name as the current one, the preview is redrawn
        // without replacing currentContent.
        if (currentContent.getName() == item.getName()) {
            refreshPreview();
            return;
        }

        currentContent = item;

        refreshPreview();
    }

    /**
     * Decides whether releaseMedia runs in confirmAndClose, refreshPreview and onStop.
     */
    private boolean pendingUpdate = false;

    private void playVideo() {
    }

    /**
     * Runs for OK, back, title tap and cancel, so each of these close paths reports the manager's
     * selected models before the adapter holders are recycled and the dialog dismissed.
     */
    private void confirmAndClose() {
        if (resultListener != null) {
            ArrayList list = contentManager.getSelectedModels();
            resultListener.onContentsSelected(list);
        }
        if (pendingUpdate) {
            releaseMedia();
        }
        contentAdapter.recycleHolders();
        dismiss();
    }

    private void releaseMedia() {

    }

    private void setupAdapter() {
        // Runs on every onCreateView, because onDestroyView recycles the old adapter's holders and
        // nulls gridView; the new adapter wraps whatever contentList holds at that moment.
        contentAdapter = new ImagePickerAdapter(getActivity(), contentList, gridView);
        contentAdapter.setItemClickListener(this);
        // attach adapter to grid
        gridView.setAdapter(contentAdapter);
    }

    /**
     * Called only on first inflation, since the reused rootView keeps its listeners.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        titleText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        metaItemView.setOnClickListener(this);
        scaleText.setOnClickListener(this);

        // Only afterTextChanged does any work; the other two callbacks just return.
        stayTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextWatcher) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextWatcher) {
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextWatcher) {
                    return;
                }

                // Keeps input to at most three whole digits with no point, or at most two digits
                // before and two after a point, and caps whole numbers at 100. Typing "1234"
                // deletes the last character, which fires the watcher again with "123"; that is
                // over 100, so the text becomes "100" and 100000 ms is stored.
                String ed = s.toString();
                int index = ed.indexOf(".");
                if (index < 0) {
                    if (ed.length() > 3) {
                        // Deleting from the Editable fires this watcher again with the shortened
                        // text, which is then checked and stored on that pass.
                        s.delete(ed.length() - 1, ed.length());
                        return;
                    } else {
                        // Cleared input stores a stay time of zero.
                        if (s.toString().equals("")) {
                            currentContent.setStayTime(0);
                            return;
                        }

                        if (Integer.parseInt(s.toString()) > 100) {
                            // Suppression stops setText("100") from re-entering this watcher; the
                            // cursor is moved to the end and the model gets 100 seconds as
                            // milliseconds.
                            suppressTextWatcher = true;
                            stayTimeEdit.setText("100");
                            stayTimeEdit.setSelection(stayTimeEdit.getText().length());
                            currentContent.setStayTime((int) 100 * 1000);
                            suppressTextWatcher = false;
                            return;
                        }
                    }
                } else {
                    // A point at index 3 or later means three or more digits before it, as in
                    // "100.", so the point just typed is removed, giving "100".
                    if (index >= 3) {
                        s.delete(ed.length() - 1, ed.length());
                        return;
                    } else {
                        // For "1.234" the point is at 1 and three digits follow, so delete(4, 5)
                        // drops the "4", leaving "1.23".
                        if (ed.length() - index - 1 > 2) {
                            s.delete(index + 3, index + 4);
                            return;
                        }
                    }
                }

                String stringValue = s.toString();
                // A lone point would not parse, so it counts as zero.
                if (stringValue.equals(".")) {
                    stringValue = "0";
                }

                float floatValue = Float.parseFloat(String.valueOf(stringValue));
                // Seconds become milliseconds: "2.5" stores 2500.
                currentContent.setStayTime((int) (floatValue * 1000));
            }
        });

    }

    /**
     * True while code writes the stay-time text itself, so the watcher ignores those changes.
     */
    protected boolean suppressTextWatcher = false;

    /**
     * Updates the label and the model's scale, unless the picked value equals the current scale.
     */
    private SelectorDialog.ItemSelectListener scaleSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int position) {
            if (currentContent.getScale() == model.getValue()) {
                return;
            }
            scaleText.setText(model.getName());
            currentContent.setScale(model.getValue());
        }
    };


    /**
     * File type 0 shows a GIF from the asset path, file type 1 shows the web view and records
     * mediaPath, and any other value loads the asset as a bitmap. The scale row is hidden only for
     * file type 0 with type 0; a scale of 2 shows the second label, any other value the first.
     */
    private void refreshPreview() {
        if (currentContent == null) {
            return;
        }

        // Set before any edit-text changes so the stay-time text written at the end is not parsed
        // back into the model; it is cleared on the last line.
        suppressTextWatcher = true;

        if (pendingUpdate) {
            releaseMedia();
        }

        // These four rows are hidden for every kind of content, while the stay-time row is always
        // shown.
        shapeView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        numberView.setVisibility(View.GONE);
        frameView.setVisibility(View.GONE);

        stayTimeView.setVisibility(View.VISIBLE);

        if (currentContent.getFileType() == 0) {
            gifView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            // The GIF view receives the content path prefixed with "asset:".
            gifView.setGifResource("asset:" + currentContent.getPath());
            
            if (currentContent.getType() == 0) {
                scaleView.setVisibility(View.GONE);
            } else {
                scaleView.setVisibility(View.VISIBLE);
                if (currentContent.getScale() == 2) {
                    scaleText.setText(getString(R.string.program_property_background_scale_item2));
                } else {
                    scaleText.setText(getString(R.string.program_property_background_scale_item1));
                }
            }
        } else if (currentContent.getFileType() == 1) {
            gifView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            scaleView.setVisibility(View.VISIBLE);
            mediaPath = currentContent.getPath();

            if (currentContent.getScale() == 2) {
                scaleText.setText(getString(R.string.program_property_background_scale_item2));
            } else {
                scaleText.setText(getString(R.string.program_property_background_scale_item1));
            }

            // initialized is false during the first refresh in onCreateView, so playback is left
            // to onStart in that case.
            if (initialized) {
                playVideo();
            }
        } else {
            gifView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            scaleView.setVisibility(View.VISIBLE);

            if (currentContent.getScale() == 2) {
                scaleText.setText(getString(R.string.program_property_background_scale_item2));
            } else {
                scaleText.setText(getString(R.string.program_property_background_scale_item1));
            }
            // Any file type other than 0 or 1 is read from the app assets at the content path.
            Bitmap bitmap = BitmapUtils2.loadAssetBitmap(getResources().getAssets(), currentContent.getPath());
            imageView.setImageBitmap(bitmap);
        }

        // Milliseconds are shown as seconds with a fraction: 1500 becomes "1.5" and 0 becomes
        // "0.0".
        float stayTime = currentContent.getStayTime()/1000f;
        stayTimeEdit.setText("" + stayTime);
        suppressTextWatcher = false;
    }

    /**
     * Must run before updateButtons, bindListeners and refreshPreview, which all use these fields.
     */
    private void bindViews() {
        titleText = rootView.findViewById(R.id.tv_des);
        titleText.setText(getString(R.string.foreground_title));

        okButton = rootView.findViewById(R.id.btn_ok);
        clearButton = rootView.findViewById(R.id.btn_clear);

        gridView = rootView.findViewById(R.id.gridview);

        topBar = rootView.findViewById(R.id.top_bar);

        gifView = rootView.findViewById(R.id.iv_thumb);
        webView = rootView.findViewById(R.id.wv_thumb);
        imageView = rootView.findViewById(R.id.iv_image);

        shapeView = rootView.findViewById(R.id.shape_view);
        colorView = rootView.findViewById(R.id.color_view);
        numberView = rootView.findViewById(R.id.number_view);
        frameView = rootView.findViewById(R.id.frame_view);
        scaleView = rootView.findViewById(R.id.scale_view);
        stayTimeView = rootView.findViewById(R.id.stay_time_view);

        metaItemView = rootView.findViewById(R.id.property_meta_item);
        scaleText = rootView.findViewById(R.id.property_scale);
        stayTimeEdit = rootView.findViewById(R.id.property_stay_time);
    }

    /**
     * Offers two options with values 1 and 2, marking the one that matches the current scale; with
     * no current content both are marked.
     */
    private ArrayList buildScaleItems() {
        ArrayList items = new ArrayList();

        SelectorItemModel item1 = new SelectorItemModel();
        item1.setName(getString(R.string.program_property_background_scale_item1));
        item1.setValue(1);
        if (currentContent == null || currentContent.getScale() == 1) {
            item1.setSelected(true);
        }
        items.add(item1);

        SelectorItemModel item2 = new SelectorItemModel();
        item2.setName(getString(R.string.program_property_background_scale_item2));
        item2.setValue(2);
        if (currentContent == null || currentContent.getScale() == 2) {
            item2.setSelected(true);
        }
        items.add(item2);

        return items;
    }

    private void updateButtons() {
        // OK is shown only when the manager reports it is selectable; Clear is always shown.
        if (contentManager.isSelectable()) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the view is created for the grid to show these items.
     */
    public void setContentList(ArrayList list) {
        contentList = list;
    }

    @Override
    public void onItemClick(View view, ContentModel item, int position) {
        selectContent(item, position);
    }

    /**
     * listener that receives the selected contents
     */
    public void setResultListener(ContentSelectListener listener) {
        resultListener = listener;
    }

    /**
     * When an item is deselected the preview falls back to the last remaining selected model, or
     * stays on the deselected item if none remain. A null item, passed on clear and on view
     * creation, skips the preview and only refreshes the OK label and the grid.
     */
    @Override
    public void onSelectionChanged(int type, ContentModel item, boolean selected) {
        if (item != null) {
            if (selected) {
                currentContent = item;
            } else {
                if (contentManager.getSelectedCount() > 0) {
                    currentContent = (ContentModel) contentManager.getSelectedModels().get(contentManager.getSelectedCount() - 1);
                } else {
                    currentContent = item;
                }
            }
            refreshPreview();
        }

        // update ok button text
        if (contentManager.getSelectedCount() > 0) {
            // The label shows the maximum followed by the count, so a limit of 5 with 2 chosen
            // reads "(5/2)".
            okButton.setText(getString(R.string.program_property_animation_color_complete) + "(" + contentManager.getMaxSelection() + "/" + contentManager.getSelectedCount() + ")");
        } else {
            okButton.setText(getString(R.string.program_property_animation_color_complete));
        }
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling also goes through confirmAndClose, so the listener still receives the
        // selection.
        super.onCancel(dialog);
        confirmAndClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
            case R.id.btn_back:
            case R.id.tv_des:
                confirmAndClose();
                break;
            case R.id.btn_clear:
                // Clears the manager's selection, resets the adapter to the full list and calls
                // onSelectionChanged with null to reset the OK label.
                contentManager.clearSelection();
                contentAdapter.setModels(contentList);
                onSelectionChanged(0, null, false);
                break;
            case R.id.property_scale:
                if (scaleItems == null) {
                    scaleItems = buildScaleItems();
                }

                if (scaleDialog == null) {
                    scaleDialog = new SelectorDialog();
                    scaleDialog.setTitle(getString(R.string.program_property_background_scale_title), "");
                    scaleDialog.setItems(scaleItems);
                    scaleDialog.setItemSelectListener(scaleSelectListener);
                }

                // Reselects the current scale on every open; currentContent must be non-null by
                // this point.
                scaleDialog.setSelection(currentContent.getScale());

                // An already visible selector is not shown a second time.
                if (scaleDialog.isVisible()) {
                    return;
                }

                scaleDialog.showOrAdd(getActivity().getSupportFragmentManager());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cool_background_image_dialog, container, false);
            // init manager
            contentManager = SelectionManager.getInstance();
            contentManager.release();

            bindViews();

            // initial buttons
            updateButtons();

            // bind listeners
            bindListeners();
        } else {
            // the view is reused: remove it from its previous parent
            // before it is returned again.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
            // onDestroyView nulled gridView, so it is looked up again on the reused view.
            gridView = rootView.findViewById(R.id.gridview);
        }

        // add listener for selection changes
        contentManager.addListener(this);
        // setup content list adapter
        setupAdapter();
        // update ok button to show number of selected items
        onSelectionChanged(0, null, false);

        // The preview starts on the first selected model, else the first list item; with neither,
        // currentContent stays null and refreshPreview does nothing.
        if (contentManager.getSelectedModels().size() > 0) {
            currentContent = (ContentModel) contentManager.getSelectedModels().get(0);
        } else {
            if (contentList.size() > 0) {
                currentContent = (ContentModel) contentList.get(0);
            }
        }

        initialized = false;
        refreshPreview();
        initialized = true;

        setDimAmount(0.3f);
        setShowPosition(2);

        return rootView;
    }


    @Override
    public void onDestroy() {
        contentManager.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentManager.removeListener(this);
        contentAdapter.recycleHolders();
        // clear all views in gridview
        gridView.removeAllViewsInLayout();
        gridView = null;
        contentList = new ArrayList();
        resultListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Content of file type 1 records its path and starts playback when the dialog becomes
        // visible.
        if (currentContent != null && currentContent.getFileType() == 1) {
            mediaPath = currentContent.getPath();
            playVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pendingUpdate) {
            releaseMedia();
        }
    }



}
