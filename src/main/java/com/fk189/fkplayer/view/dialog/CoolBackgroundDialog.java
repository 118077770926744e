/*
 * Provides a dialog for choosing one or more background contents from a grid and editing the
 * properties of the current one: decorative shape strip, color, count, frame count, scale and stay
 * time. The grid selection lives in the shared SelectionManager instance, and this dialog listens
 * to it so that the last selected model becomes the edited `content`. updateContentView redraws
 * the property rows for that model, and the selector listeners, color picker callback and
 * stay-time watcher write edits straight into it. When the dialog closes, confirmAndClose passes
 * the selected models to the ContentListener.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.fk189.fkplayer.view.user.colorPicker.ColorPickerDialog;
import com.fk189.fkplayer.view.user.gifView.GIFView;

import java.io.InputStream;
import java.util.ArrayList;

import app.imagepicker.ImagePickerAdapter;
import app.imagepicker.SelectionManager;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

public class CoolBackgroundDialog extends FKPropertyDialog implements ImagePickerAdapter.ItemClickListener
        , SelectionManager.SelectionListener, View.OnClickListener, ColorPickListener {

    /**
     * The model whose properties are being shown and edited; most handlers dereference it without
     * a null check, so a model must be chosen before the property rows are used.
     */
    private ContentModel content = null;
    private String tempPath = "";
    private String backupPath = "";
    private String currentPath = "";

    // view
    protected View rootView;
    private TextView titleText;
    private Button okButton, clearButton;
    private GridView gridView;
    private ImagePickerAdapter adapter;
    private View topBar;

    private GIFView gifThumb;
    private WebView webThumb;
    private ImageView imageThumb;

    /**
     * Models shown in the grid, supplied by setContentList; onDestroyView sets this to null.
     */
    private ArrayList<ContentModel> contentList = new ArrayList<>();

    private LinearLayout shapeView, colorView, numberView, frameView, scaleView, stayTimeView;

    private ImageView metaImage;
    private TextView metaText;
    private RelativeLayout metaItem;
    /**
     * The four selector dialogs and their item lists are built lazily on the first click of their
     * row, then reused for the dialog's lifetime.
     */
    private SelectorDialog metaDialog = null;
    private ArrayList metaItems = null;

    private TextView colorText;
    private RelativeLayout colorItem;

    private TextView numberText;
    private SelectorDialog numberDialog = null;
    private ArrayList numberItems = null;

    private TextView frameText;
    private SelectorDialog frameDialog = null;
    private ArrayList frameItems = null;

    private TextView scaleText;
    private SelectorDialog scaleDialog = null;
    private ArrayList scaleItems = null;

    private EditText stayTimeEdit;

    /**
     * Shared selection state for the grid; it calls back onSelectionChanged whenever an item's
     * selected status changes.
     */
    private SelectionManager dataManager;
    private ContentListener contentListener;

    /**
     * Set by every property edit and selection change, and reset to false after the initial
     * refresh in onCreateView.
     */
    private boolean dirty = false;
    private boolean initialized = false;


    /**
     * Looks up every child view from rootView; it must run after inflation and before
     * bindListeners, which dereferences these fields.
     */
    private void initViews() {
        titleText = rootView.findViewById(R.id.tv_des);
        titleText.setText(getString(R.string.program_property_background_cool_title));
        okButton = rootView.findViewById(R.id.btn_ok);
        clearButton = rootView.findViewById(R.id.btn_clear);

        gridView = rootView.findViewById(R.id.gridview);
        topBar = rootView.findViewById(R.id.top_bar);

        gifThumb = rootView.findViewById(R.id.iv_thumb);
        webThumb = rootView.findViewById(R.id.wv_thumb);
        imageThumb = rootView.findViewById(R.id.iv_image);

        shapeView = rootView.findViewById(R.id.shape_view);
        colorView = rootView.findViewById(R.id.color_view);
        numberView = rootView.findViewById(R.id.number_view);
        frameView = rootView.findViewById(R.id.frame_view);
        scaleView = rootView.findViewById(R.id.scale_view);
        stayTimeView = rootView.findViewById(R.id.stay_time_view);

        metaImage = rootView.findViewById(R.id.property_meta);
        metaText = rootView.findViewById(R.id.property_meta_text);
        metaItem = rootView.findViewById(R.id.property_meta_item);

        colorText = rootView.findViewById(R.id.property_color);
        colorItem = rootView.findViewById(R.id.property_color_item);

        numberText = rootView.findViewById(R.id.property_number);
        frameText = rootView.findViewById(R.id.property_frame);
        scaleText = rootView.findViewById(R.id.property_scale);
        stayTimeEdit = rootView.findViewById(R.id.property_stay_time);
    }

    /**
     * The color value 2 is the random-color marker (applyColor sets the random flag for it), so
     * the picker is opened on red instead of that raw value; any other stored color is passed
     * through unchanged.
     */
    private int resolveColor() {
        if (content.getColor() == 2) {
            return Color.RED;
        }

        return content.getColor();
    }

    /**
     * Builds 501 entries: value 0 with the first number label, then values 1 to 500 labelled with
     * their digits. Each entry whose value equals the model's frame number is flagged selected,
     * and with no model only the 0 entry is.
     */
    private ArrayList buildFrameItems() {
        ArrayList<SelectorItemModel> items = new ArrayList<>();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_number_item1));
        item.setValue(0);
        if (content == null || content.getFrameNumber() == 0) {
            item.setSelected(true);
        }
        items.add(item);

        for (int i = 1; i <= 500; i++) {
            item = new SelectorItemModel();
            item.setName(i + "");
            item.setValue(i);
            if (content != null && content.getFrameNumber() == i) {
                item.setSelected(true);
            }
            items.add(item);
        }

        return items;
    }

    /**
     * Entry value v above 0 shows asset file (v - 1).bmp from uires/background/meta, so values 1
     * to 23 map to files 0.bmp to 22.bmp; value 0 is the no-shape entry with a text label and no
     * image. updateContentView uses the same value-to-file mapping.
     */
    private ArrayList buildMetaItems() {
        ArrayList<SelectorItemModel> items = new ArrayList<>();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_shape_item1));
        item.setValue(0);
        if (content == null || content.getMetaIndex() == 0) {
            item.setSelected(true);
        }
        items.add(item);

        AssetManager assetManager = getResources().getAssets();
        for (int i = 0; i < 23; i++) {
            Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(assetManager, "uires/background/meta", i + ".bmp");
            // The tile is repeated across four times its own width, so a tile 16 pixels wide
            // becomes a 64-pixel strip in the list entry.
            bitmap = BitmapUtils2.repeatHorizontally(bitmap, bitmap.getWidth() * 4);

            item = new SelectorItemModel();
            item.setValue(i + 1);
            item.setDrawable(new BitmapDrawable(getResources(), bitmap));
            if (content != null && content.getMetaIndex() == i + 1) {
                item.setSelected(true);
            }
            items.add(item);
        }

        return items;
    }

    /**
     * Builds 301 entries: value 0 with the first number label, then 1 to 300 labelled with their
     * digits; the entry equal to the model's number is flagged selected.
     */
    private ArrayList buildNumberItems() {
        ArrayList<SelectorItemModel> items = new ArrayList<>();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_number_item1));
        item.setValue(0);
        if (content == null || content.getNumber() == 0) {
            item.setSelected(true);
        }
        items.add(item);

        for (int i = 1; i <= 300; i++) {
            item = new SelectorItemModel();
            item.setName(i + "");
            item.setValue(i);
            if (content != null && content.getNumber() == i) {
                item.setSelected(true);
            }
            items.add(item);
        }

        return items;
    }

    /**
     * Scale has two values, 1 and 2, matching the two labels updateContentView shows for getScale.
     */
    private ArrayList buildScaleItems() {
        ArrayList<SelectorItemModel> items = new ArrayList<>();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_scale_item1));
        item.setValue(1);
        if (content == null || content.getScale() == 1) {
            item.setSelected(true);
        }
        items.add(item);

        item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_scale_item2));
        item.setValue(2);
        if (content == null || content.getScale() == 2) {
            item.setSelected(true);
        }
        items.add(item);

        return items;
    }

    /**
     * The OK button is shown only when the selection manager reports it is selectable, while the
     * clear button is always visible.
     */
    private void updateButtons() {
        if (dataManager.isSelectable()) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭窗口
     */
    private void confirmAndClose() {
        // The listener receives the full selected list from the selection manager, not only the
        // model currently being edited.
        if (contentListener != null) {
            ArrayList<ContentModel> list = dataManager.getSelectedModels();
            contentListener.onItemsChanged(list);
        }
        if (pendingApply) {
            applyPending();
        }
        // Holder bitmaps are recycled before dismissing, so the adapter must not draw again after
        // this call.
        adapter.recycleHolders();
        dismiss();
    }

    /**
     * Clicks on unselected grid items are ignored. Otherwise the view is refreshed; when the name
     * check at the next step does not match, the clicked model first becomes the current one.
     * this.content must already be non-null.
     */
    private void selectContent(ContentModel content, int position) {
        if (!content.getSelected()) {//如果已经选中的才进入下一步
            return;
        }

        if (this.content.getName() == content.getName()) {
            updateContentView();
            return;
        }

        this.content = content;
        updateContentView();
    }

    /**
     * Set while code writes into the stay-time field itself, so the TextWatcher skips those
     * programmatic changes instead of writing them back into the model.
     */
    protected boolean suppressUpdate = false;
    private boolean pendingApply = false;


    private void applyPending() {
    }

    /**
     * Builds a new adapter over contentList on every onCreateView, since the grid's adapter is
     * replaced each time the view is created.
     */
    private void initAdapter() {
        adapter = new ImagePickerAdapter(getActivity(), contentList, gridView);
        adapter.setItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        titleText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        metaItem.setOnClickListener(this);
        colorItem.setOnClickListener(this);
        numberText.setOnClickListener(this);
        frameText.setOnClickListener(this);
        scaleText.setOnClickListener(this);

        // The watcher limits input to at most three integer digits and two decimals and stores the
        // value in the model as milliseconds. Each s.delete changes the Editable, so
        // afterTextChanged runs again on the shortened text and stores the value on that later
        // pass.
        stayTimeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (suppressUpdate) {
                    return;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (suppressUpdate) {
                    return;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressUpdate) {
                    return;
                }

                String str = s.toString();
                int pos = str.indexOf(".");
                // Without a decimal point: a fourth digit is removed, so 1234 becomes 123, which
                // the next pass clamps to 100. An empty field stores 0 ms.
                if (pos < 0) {
                    if (str.length() > 3) {
                        s.delete(str.length() - 1, str.length());
                        return;
                    } else {
                        if(s.toString().equals("")){
                            content.setStayTime(0);
                            return;
                        }
                        int stayTime = Integer.parseInt(s.toString());
                        // Values above 100 seconds are clamped: 150 is replaced by 100 and 100000
                        // ms is stored directly. suppressUpdate keeps the setText call from
                        // re-entering this watcher.
                        if (stayTime > 100) {
                            suppressUpdate = true;
                            stayTimeEdit.setText("100");
                            stayTimeEdit.setSelection(stayTimeEdit.getText().length());
                            content.setStayTime(100000);
                            suppressUpdate = false;
                            return;
                        }
                    }
                } else {
                    // With a point at index 3 or later, the last character is removed; for example
                    // 100.5 shrinks to 100. and then to 100.
                    if (pos >= 3) {
                        s.delete(str.length() - 1, str.length());
                        return;
                    } else {
                        // Count of digits after the point; a third decimal is removed, so 12.345
                        // becomes 12.34 and is stored on the next pass as 12340 ms.
                        int len = str.length() - pos - 1;
                        if (len > 2) {
                            s.delete(pos + 3, pos + 4);
                            return;
                        }
                    }
                }

                str = s.toString();
                // A lone point would fail Float.parseFloat, so it is read as 0; .5 parses directly
                // and is stored as 500 ms.
                if (str.equals(".")) {
                    str = "0";
                }

                float time = Float.parseFloat(str);
                content.setStayTime((int) (time * 1000));
            }
        });

    }

    /**
     * 更新窗口内容，根据模版重新绘制
     */
    private void updateContentView() {
        // Redraws every property row from `content`; with no model it returns before touching
        // suppressUpdate.
        if (content == null) {
            return;
        }

        // The stay-time setText near the end would otherwise fire the watcher and write the parsed
        // value back into the model.
        suppressUpdate = true;

        if (pendingApply) {
            applyPending();
        }

        colorText.setText("");
        colorText.setBackgroundColor(Color.WHITE);
        // Color value 2 is shown as the random text label on a white swatch, and any other value
        // is painted as the swatch background.
        if (content.getColor() == 2) {
            colorText.setText(getString(R.string.program_property_background_shape_item1));
        } else {
            colorText.setBackgroundColor(content.getColor());
        }

        InputStream inputStream;

        // Rows shown depend on the file type. Type 0 uses the animated thumbnail; type 2 shows a
        // still image with scale and stay time; any other type shows a still image with frame and
        // scale rows.
        if (content.getFileType() == 0) {
            // Within file type 0, content type 0 shows shape, count, color and stay time. Any
            // other content type shows only scale and stay time, although it still fills in the
            // frame text.
            if (content.getType() == 0) {
                gifThumb.setVisibility(View.VISIBLE);
                webThumb.setVisibility(View.GONE);
                imageThumb.setVisibility(View.GONE);

                shapeView.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.VISIBLE);
                colorView.setVisibility(View.VISIBLE);
                frameView.setVisibility(View.GONE);
                scaleView.setVisibility(View.GONE);
                stayTimeView.setVisibility(View.VISIBLE);

            } else {
                gifThumb.setVisibility(View.VISIBLE);
                webThumb.setVisibility(View.GONE);
                imageThumb.setVisibility(View.GONE);

                shapeView.setVisibility(View.GONE);
                colorView.setVisibility(View.GONE);
                numberView.setVisibility(View.GONE);
                frameView.setVisibility(View.GONE);
                scaleView.setVisibility(View.VISIBLE);
                stayTimeView.setVisibility(View.VISIBLE);

                if (content.getFrameNumber() == 0) {
                    frameText.setText(getString(R.string.program_property_background_number_item1));
                } else {
                    frameText.setText(content.getFrameNumber() + "");
                }
                if (content.getScale() == 2) {
                    scaleText.setText(getString(R.string.program_property_background_scale_item2));
                } else {
                    scaleText.setText(getString(R.string.program_property_background_scale_item1));
                }
            }
            // The cover is opened as a stream for the animated thumbnail in both type-0 cases; the
            // content type is passed through to BitmapUtils.openStream.
            inputStream = BitmapUtils.openStream(content.getCover(), getContext(), content.getType());
            gifThumb.setGifResource(inputStream);
            if (content.getMetaIndex() == 0) {
                metaText.setText(getString(R.string.program_property_background_shape_item1));
                metaImage.setImageBitmap(null);
            } else {
                metaText.setText("");
                AssetManager assetManager = getResources().getAssets();
                // Meta index v loads file (v - 1).bmp, the same mapping used by buildMetaItems, so
                // index 1 loads 0.bmp.
                Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(assetManager, "uires/background/meta",
                        (content.getMetaIndex() - 1) + ".bmp");
                bitmap = BitmapUtils2.repeatHorizontally(bitmap, bitmap.getWidth() * 4);
                metaImage.setImageBitmap(bitmap);
            }

            if (content.getNumber() == 0) {
                numberText.setText(getString(R.string.program_property_background_number_item1));
            } else {
                numberText.setText(content.getNumber() + "");
            }
        } else if (content.getFileType() == 2) {

            gifThumb.setVisibility(View.GONE);
            webThumb.setVisibility(View.GONE);
            imageThumb.setVisibility(View.VISIBLE);

            shapeView.setVisibility(View.GONE);
            colorView.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
            frameView.setVisibility(View.GONE);
            scaleView.setVisibility(View.VISIBLE);
            stayTimeView.setVisibility(View.VISIBLE);

            if (content.getScale() == 2) {
                scaleText.setText(getString(R.string.program_property_background_scale_item2));
            } else {
                scaleText.setText(getString(R.string.program_property_background_scale_item1));
            }

            Bitmap bitmap = BitmapUtils.loadBitmap(content.getCover(), getContext(), content.getType());
            imageThumb.setImageBitmap(bitmap);
        } else {
            gifThumb.setVisibility(View.GONE);
            webThumb.setVisibility(View.GONE);
            imageThumb.setVisibility(View.VISIBLE);

            shapeView.setVisibility(View.GONE);
            colorView.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            scaleView.setVisibility(View.VISIBLE);

            if (content.getFrameNumber() == 0) {
                frameText.setText(getString(R.string.program_property_background_number_item1));
            } else {
                frameText.setText(content.getFrameNumber() + "");
            }

            // currentPath is recorded here and in onStart for this branch's file types.
            currentPath = content.getPath();

            if (content.getScale() == 2) {
                scaleText.setText(getString(R.string.program_property_background_scale_item2));
            } else {
                scaleText.setText(getString(R.string.program_property_background_scale_item1));
            }

            Bitmap bitmap = BitmapUtils.loadBitmap(content.getCover(), getContext(), content.getType());
            imageThumb.setImageBitmap(bitmap);
        }

        // Stored milliseconds are shown as seconds using float formatting, so 2500 appears as 2.5
        // and 0 as 0.0; the field accepts both forms.
        float stayTime = content.getStayTime() / 1000f;
        stayTimeEdit.setText(stayTime + "");

        suppressUpdate = false;
    }

    /**
     * Preset swatches offered by the color picker; they are passed in every time showColorPicker
     * builds a picker.
     */
    protected int[] getPaletteColors() {
        return new int[] {
                Color.BLACK,
                Color.RED,
                Color.GREEN,
                Color.YELLOW,
                Color.BLUE,
                Color.MAGENTA,
                Color.CYAN,
                Color.WHITE
        };
    }

    /**
     * Skips the change when the color is unchanged. The value 2 is stored together with the random
     * flag set to true; any other color clears that flag.
     */
    void applyColor(int color) {
        if (content.getColor() == color) {
            return;
        }
        colorText.setText("");
        colorText.setBackgroundColor(Color.WHITE);
        if (color == 2) {
            colorText.setText(getString(R.string.program_property_background_shape_item1));
            content.setRandomColor(true);
        } else {
            colorText.setBackgroundColor(color);
            content.setRandomColor(false);
        }
        content.setColor(color);
        dirty = true;
    }

    private void onFileReady() {
    }

    public void setContentList(ArrayList<ContentModel> list) {
        contentList = list;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * The request code becomes both the picker's dialog id and its fragment tag, and
     * onColorSelected uses that id to route the chosen color back to this dialog.
     */
    public void showColorPicker(int requestCode, boolean needGradient, boolean needAlpha, boolean needBrightness, boolean needWhite, boolean needPresets) {
        ColorPickerDialog dlg = ColorPickerDialog.newBuilder().setShowBrightness(needBrightness).setShowGradient(needGradient).setShowAlpha(needAlpha).setShowWhite(needWhite).setColor(resolveColor()).setDialogId(requestCode).setPresets(getPaletteColors()).build();
        dlg.setColorPickListener(this);
        dlg.show(getActivity().getFragmentManager(), "" + requestCode);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Only id 14, the one the color row passes, applies the color; results from other ids are
        // ignored.
        switch (dialogId) {
            case 14:
                applyColor(color);
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onItemClick(View view, ContentModel contentModel, int position) {
        selectContent(contentModel, position);
    }

    /**
     * A newly selected model becomes the current one. When a model is deselected, the last model
     * still selected becomes current, or the deselected model itself if none are left. A null
     * model only refreshes the button label, which is how onCreateView and the clear button use
     * it.
     */
    @Override
    public void onSelectionChanged(int count, ContentModel contentModel, boolean status) {
        if (contentModel != null) {
            if (status) {
                content = contentModel;
            } else {
                if (dataManager.getSelectedCount() > 0) {
                    content = (ContentModel) dataManager.getSelectedModels().get(dataManager.getSelectedCount() - 1);
                } else {
                    content = contentModel;
                }
            }
            updateContentView();
        }
        if (dataManager.getSelectedCount() > 0) {
            // Label shows the maximum first and then the selected count, for example (9/2) when 2
            // of 9 are selected.
            okButton.setText(getString(R.string.program_property_animation_color_complete) + "(" + dataManager.getMaxSelection() + "/" + dataManager.getSelectedCount() + ")");
        } else {
            okButton.setText(getString(R.string.program_property_animation_color_complete));
        }

        dirty = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the chosen shape index into the model and updates the preview; choosing the no-shape
     * entry (0) also sets the meta type to 1.
     */
    private SelectorDialog.ItemSelectListener metaSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {

            // Re-picking the current value returns early, so it does not mark the dialog dirty.
            if (item.getValue() == content.getMetaIndex()) {
                return;
            }

            content.setMetaIndex(item.getValue());
            if (item.getValue() == 0) {
                metaText.setText(getString(R.string.program_property_background_shape_item1));
                metaImage.setImageDrawable(null);

                content.setMetaType(1);
            } else {
                metaImage.setImageDrawable(item.getDrawable());
                metaText.setText("");
            }

            dirty = true;
        }


    };

    /**
     * Count, frame and scale listeners follow the same pattern: they ignore the current value,
     * then update the label and the model field and mark the dialog dirty.
     */
    private SelectorDialog.ItemSelectListener numberSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (content.getNumber() == item.getValue()) {
                return;
            }
            numberText.setText(item.getName());
            content.setNumber(item.getValue());

            dirty = true;
        }
    };

    private SelectorDialog.ItemSelectListener frameSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (content.getFrameNumber() == item.getValue()) {
                return;
            }
            frameText.setText(item.getName());
            content.setFrameNumber(item.getValue());

            dirty = true;
        }
    };

    private SelectorDialog.ItemSelectListener scaleSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (content.getScale() == item.getValue()) {
                return;
            }
            scaleText.setText(item.getName());
            content.setScale(item.getValue());

            dirty = true;
        }
    };

    /**
     * Cancelling by back press or an outside touch still commits the selection through
     * confirmAndClose, the same as OK.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        confirmAndClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_ok:
            // Back, OK and the title all confirm and close, passing the current selection to the
            // listener.
            case R.id.tv_des: {
                confirmAndClose();
                break;
            }
            case R.id.btn_clear: {
                // After clearing, the adapter is reset to the full list and the OK label is
                // refreshed through a null selection change.
                dataManager.clearSelection();
                adapter.setModels(contentList);
                onSelectionChanged(0, null, false);
                break;
            }
            case R.id.property_meta_item:
                if (metaItems == null) {
                    metaItems = buildMetaItems();
                }
                if (metaDialog == null) {
                    metaDialog = new SelectorDialog();
                    metaDialog.setTitle(getString(R.string.program_property_background_shape_title), "");
                    metaDialog.setItems(metaItems);
                    metaDialog.setItemSelectListener(metaSelectListener);
                }
                // Before each show, the dialog is pointed at the model's current value, because
                // the item list was built once with the selection that existed then.
                metaDialog.setSelection(content.getMetaIndex());
                if (metaDialog.isVisible()) {
                    return;
                }
                metaDialog.showOrAdd(getActivity().getSupportFragmentManager());
                break;
            case R.id.property_color_item:
                int requestCode = 14;
                // Gradient is offered for every file type except 1; alpha and presets are off, and
                // brightness and white are on.
                boolean needGradient = content.getFileType() != 1;
                showColorPicker(requestCode, needGradient, false, true, true, false);
                break;
            case R.id.property_number:
                if (numberItems == null) {
                    numberItems = buildNumberItems();
                }
                if (numberDialog == null) {
                    numberDialog = new SelectorDialog();
                    numberDialog.setTitle(getString(R.string.program_property_background_number_title), "");
                    numberDialog.setItems(numberItems);
                    numberDialog.setItemSelectListener(numberSelectListener);
                }
                numberDialog.setSelection(content.getNumber());
                if (numberDialog.isVisible()) {
                    return;
                }
                numberDialog.showOrAdd(getActivity().getSupportFragmentManager());
                break;
            case R.id.property_frame:
                if (frameItems == null) {
                    frameItems = buildFrameItems();
                }
                if (frameDialog == null) {
                    frameDialog = new SelectorDialog();
                    frameDialog.setTitle(getString(R.string.program_property_background_frame_title), "");
                    frameDialog.setItems(frameItems);
                    frameDialog.setItemSelectListener(frameSelectListener);
                }
                frameDialog.setSelection(content.getFrameNumber());
                if (frameDialog.isVisible()) {
                    return;
                }
                frameDialog.showOrAdd(getActivity().getSupportFragmentManager());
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
                scaleDialog.setSelection(content.getScale());
                if (scaleDialog.isVisible()) {
                    return;
                }
                scaleDialog.showOrAdd(getActivity().getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView survives across view recreations. The first time, the layout is inflated, the
        // shared selection manager's release is called, and views and listeners are wired once;
        // later times only detach the old view from its previous parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cool_background_image_dialog, container, false);
            // 初始化选择数据管理者
            dataManager = SelectionManager.getInstance();
            dataManager.release();

            initViews();
            updateButtons();
            bindListeners();
        } else {
            // 清除父试图
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            gridView = rootView.findViewById(R.id.gridview);
        }

        // The listener is added on every creation because onDestroyView removes it.
        dataManager.addListener(this);

        initAdapter();

        // Resets the OK button label without choosing a model; dirty is then cleared, so only
        // edits made after this count.
        onSelectionChanged(0, null, false);
        dirty = false;

        // The first model already selected takes priority; otherwise the first item in the list is
        // edited. contentList must be non-null here, so setContentList is needed again after
        // onDestroyView.
        if (dataManager.getSelectedModels().size() > 0) {
            content = (ContentModel) dataManager.getSelectedModels().get(0);
        } else if (contentList.size() > 0) {
            content = contentList.get(0);
        }

        // initialized is false only while the first refresh runs.
        initialized = false;

        updateContentView();

        initialized = true;

        setDimAmount(0.3f);

        setShowPosition(2);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The shared selection manager's release is called when the dialog is destroyed, as it is
        // when the view is first created.
        dataManager.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener first stops selection callbacks from reaching the adapter and
        // views that are torn down below.
        dataManager.removeListener(this);
        // 删除列表中所有的回收图片
        adapter.recycleHolders();
        gridView.removeAllViewsInLayout();
        gridView = null;
        // Dropping the list and the listener means setContentList and setContentListener must be
        // called again before the view is recreated.
        contentList = null;
        contentListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For file type 1 the model's path is recorded as the current path whenever the dialog
        // starts.
        if (content != null && content.getFileType() == 1) {
            currentPath = content.getPath();
            onFileReady();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pendingApply) {
            applyPending();
        }

    }

    /**
     * Receives the selected models when the dialog closes by OK, back, title or cancel.
     */
    public interface ContentListener {
        void onItemsChanged(ArrayList<ContentModel> ContentModell);
    }

}
