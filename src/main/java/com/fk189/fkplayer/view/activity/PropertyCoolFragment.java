/*
 * Lets the user edit the selected Cool object's text, font, size, spacing, stretch, bold, italic
 * and underline styles, T orientation, font, background and stroke colours, and cool-text asset
 * selection. onCreateView inflates the layout only once and then calls initViews, setupContent and
 * setupListeners in that order, while onStart calls refreshObject to load the selected object into
 * the views. Every listener writes its change into cool.getCoolModel() and then calls
 * cool.setFrameIndex. The shared updating flag makes those listeners do nothing while
 * refreshObject fills the views from the model. The spacing popup is rebuilt whenever fontType
 * changes, because whether it has a leading default item depends on that value.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.Cool;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.view.dialog.CoolTextDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.net.Logger;

import app.util.BitmapUtils2;
import app.util.LocaleManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 富彩特效属性面板
 */
public class PropertyCoolFragment extends PropertyEffectFragmentBase
        implements ColorPickListener {
    private EditText editText;
    private ImageView extendButton;
    private RelativeLayout editLayout;
    private ImageView tButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private TextView spaceText;
    private LinearLayout spaceLayout;
    private TextView stretchText;
    private LinearLayout stretchLayout;
    private TextView fontNameText;
    private LinearLayout fontLayout;
    private TextView sizeText;
    private LinearLayout sizeLayout;
    private TextView colorText;
    private LinearLayout colorLayout;
    private TextView backColorText;
    private LinearLayout backColorLayout;
    private LinearLayout wordSpaceView;
    private TextView strokeColorText;
    private LinearLayout strokeColorLayout;
    /**
     * color3Layout and color7Layout take the place of colorText when the font colour value is 3 or
     * 7 (see updateColorViews).
     */
    private LinearLayout color7Layout;
    private LinearLayout color3Layout;

    /**
     * Last touch position inside editText, in that view's own coordinates, recorded by the touch
     * listener and read by the global layout listener to decide whether the touched line is
     * hidden.
     */
    private Point touchPoint = new Point();

    /**
     * Height from the layout params of editLayout, captured in setupContent before any listener
     * resizes it; it is used to restore the editor after keyboard shrinking or maximizing.
     */
    private int editorDefaultHeight;

    /**
     * Kept in a field so clearListeners can remove the exact instance that setupListeners added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * True while the editor is at its default height, false after the extend button switches it to
     * MATCH_PARENT; the layout listener uses it to choose which height to restore.
     */
    private boolean editorExpanded = true;
    /**
     * Set false by the layout listener when the visible frame ends above the display bottom; while
     * false, the extend button does nothing.
     */
    private boolean keyboardFits = true;

    /**
     * Filled by initFontPopup in the same order the popup items are added, so a popup item id
     * indexes directly into this list.
     */
    private List fontModels;

    private Cool cool;

    private TitlePopup fontPopup = null;
    private TitlePopup sizePopup = null;
    private TitlePopup stretchPopup = null;
    private TitlePopup spacePopup = null;

    /**
     * Mirrors the model's getFontT value; 0 and 2 give the spacing popup a leading default entry,
     * which shifts the popup ids by one.
     */
    private int fontType = 0;
    private FkPlayerApp app = null;
    /**
     * Whether the spacing was -1 when last loaded or chosen; the T button uses it to turn a 0 back
     * into -1 when it cycles to type 0 or 2.
     */
    private boolean spaceIsDefault = true;

    /**
     * Loaded from assets on the first showEnterTypeDialog call and kept afterwards; entries are
     * replaced in place by the object's saved content models.
     */
    private ArrayList coolTextList = null;
    private CoolTextDialog coolTextDialog = null;

    /**
     * Supplies the swatch colour for picker ids 2, 3 and 15 from the model, and uses the base
     * class value for any other id.
     */
    @Override
    public int getColorByIndex(int i) {
        int color = super.getColorByIndex(i);
        // 其他还是以前的颜色
        if (i != 2) {
            if (i == 3) {
                // 彩色类型的值显示为红色
                color = (int) cool.getCoolModel().getFontColorRGB();
                // Example: a stored font colour of 7 gives Color.RED here rather than the raw
                // value 7.
                if (color == 3 || color == 7 || color == 2) {
                    color = Color.RED;
                }
            } else if (i == 15) {
                color = (int) cool.getCoolModel().getStrokeColorRGB();
            }
        } else {
            // 底色为0（未设置）时显示为黑色
            color = (int) cool.getCoolModel().getPartitionColorRGB();
            // A stored background of 0 gives Color.BLACK, so the swatch shows black for an unset
            // background.
            if (color == 0) {
                color = Color.BLACK;
            }
        }
        return color;
    }

    /**
     * Applies a font chosen from fontPopup; id is the item position, which matches the index into
     * fontModels.
     */
    private TitlePopup.TitlePopupListener fontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int id) {
            if (updating) {
                return;
            }
            fontNameText.setText(item.title);

            FontModel fontModel = (FontModel) fontModels.get(id);
            // Font IDs are compared with equals, so choosing the current font again only updates
            // the label and causes no redraw.
            if (!fontModel.getFontID().equals(cool.getCoolModel().getFontID())) {
                cool.getCoolModel().setFontID(fontModel.getFontID());
                cool.setFont(fontModel);
                cool.setTypeface(app.getTypeface(activity, fontModel));
                cool.setFrameIndex(3);
            }
        }
    };

    /**
     * Parses the item title rather than using id, because the items start at 5: id 0 is "5" and id
     * 194 is "199".
     */
    private TitlePopup.TitlePopupListener sizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int id) {
            if (updating) {
                return;
            }
            sizeText.setText(item.title);

            int fontSize = Integer.parseInt(item.title.toString());
            if (fontSize != cool.getCoolModel().getFontSize()) {
                cool.getCoolModel().setFontSize(fontSize);
                cool.setFrameIndex(3);
            }
        }
    };

    /**
     * Copies edited text into the model after each change, and only when the panel is visible and
     * a Cool object is loaded.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updating) {
                return;
            }
            // 界面应该是显示的
            if (!isVisible()) {
                return;
            }
            // 尚未选择
            if (cool == null) {
                return;
            }

            // 不换行空格转换为普通空格
            String text = s.toString().replace("\u00A0", " ");
            // 设置的文本是一样的
            if (text.equals(cool.getCoolModel().getText())) {
                return;
            }
            // 如果内容为空，这时候用对象名称填充
            updating = true;
            if (text.equals("")) {
                // The editor itself keeps the empty text; only the model receives the object name.
                cool.getCoolModel().setText(cool.getCoolModel().getObjectName());
            } else {
                cool.getCoolModel().setText(text);
            }

            updating = false;

            Logger.logInfo("afterTextChanged");
            cool.setFrameIndex(3);
        }
    };

    /**
     * Turns the chosen popup position into a spacing value, where -1 stands for the default
     * spacing entry.
     */
    private TitlePopup.TitlePopupListener spaceListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int id) {
            if (updating) {
                return;
            }
            spaceText.setText(item.title);

            // 这两种排列下列表首项是默认间距
            if (fontType == 0 || fontType == 2) {
                // Example with fontType 0: id 0 (default item) becomes -1 and id 1 (label "0")
                // becomes 0. With fontType 1 or 3 the popup has no default item, so id 0 is
                // already 0.
                id--;
            }
            // 变化后的值不一样
            if (id != cool.getCoolModel().getFontInterval()) {
                if (id == -1) {
                    spaceIsDefault = true;
                } else {
                    spaceIsDefault = false;
                }
                cool.getCoolModel().setFontInterval(id);
                cool.setFrameIndex(3);
            }
        }
    };

    /**
     * The items are 0..199 in order, so the position id equals the stretch value stored through
     * setFontScaleY.
     */
    private TitlePopup.TitlePopupListener stretchListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int id) {
            if (updating) {
                return;
            }
            stretchText.setText(item.title);

            // 变化后的值不一样
            if (id != cool.getCoolModel().getFontScaleY()) {
                cool.getCoolModel().setFontScaleY(id);
                cool.setFrameIndex(3);
            }
        }
    };

    /**
     * Requires app to be set; onCreateView assigns it before setupContent calls this method.
     */
    private void initFontPopup() {
        fontPopup = new TitlePopup(activity);
        fontPopup.setListener(fontListener);
        fontModels = app.getCurrentFontModelList();
        for (Object fontModelTmp : fontModels) {
            FontModel fontModel = (FontModel) fontModelTmp;
            PopupItem item = new PopupItem(activity, fontModel.getFontName());
            fontPopup.addItem(item);
        }
    }

    private void initSizePopup() {
        sizePopup = new TitlePopup(activity);
        sizePopup.setListener(sizeListener);

        // Adds 195 items, for sizes 5 through 199.
        for (int i = 5; i < 200; i++) {
            PopupItem item = new PopupItem(activity, i + "");
            sizePopup.addItem(item);
        }
    }

    /**
     * Rebuilds the popup from scratch, because its item list depends on fontType; the old popup is
     * emptied and dismissed first so it cannot stay on screen with stale items.
     */
    private void initSpacePopup() {
        if (spacePopup != null) {
            spacePopup.clearItems();
            spacePopup.dismiss();
        }

        spacePopup = new TitlePopup(activity);
        spacePopup.setListener(spaceListener);

        // 这两种排列下加入默认间距项
        if (fontType == 0 || fontType == 2) {
            PopupItem item = new PopupItem(activity, getString(R.string.program_property_space_default));
            spacePopup.addItem(item);
        }

        // The popup holds 101 items with the default entry and 100 without it, for spacing values
        // 0..99.
        for (int i = 0; i < 100; i++) {
            PopupItem item = new PopupItem(activity, i + "");
            spacePopup.addItem(item);
        }
    }

    /**
     * Called only from setupContent, so any existing popup is cleared before a new one replaces
     * it.
     */
    private void initStretchPopup() {
        if (stretchPopup != null) {
            stretchPopup.clearItems();
            stretchPopup.dismiss();
        }

        stretchPopup = new TitlePopup(activity);
        stretchPopup.setListener(stretchListener);

        for (int i = 0; i < 200; i++) {
            PopupItem item = new PopupItem(activity, i + "");
            stretchPopup.addItem(item);
        }
    }

    /**
     * Stores a font colour picked for id 3, chooses the flag value for setFrameIndex, and
     * refreshes the colour swatches.
     */
    private void applyFontColor(int color) {
        if (updating) {
            return;
        }
        // 颜色值2按节目的颜色类型换成对应的彩色值
        if (color == 2) {
            byte colorType = programControl.getProgramModel().getColorType();
            if (colorType == 2) {
                color = 3;
            } else if (colorType == 4) {
                color = 7;
            }
        }
        int flags = 0;
        // 如果颜色变了
        if (color != cool.getCoolModel().getFontColorRGB()) {
            // Any change of colour clears the text effect content and starts flags at 8.
            cool.getCoolModel().setTextEffectContent("");
            resetColorEffectText();
            flags = 8;
        }
        // 彩色值总是重新设置
        if (color == 3 || color == 7) {
            cool.getCoolModel().setFontColorRGB(color);
            flags |= 3;
        } else {
            // 普通颜色
            if (color != cool.getCoolModel().getFontColorRGB()) {
                cool.getCoolModel().setFontColorRGB(color);
                flags |= 3;
            }
        }
        updateColorViews();
        // setFrameIndex is called even when flags is 0, because updateColorViews has already run
        // in every case.
        cool.setFrameIndex(flags);
    }

    /**
     * The swatch is repainted every time, but the model, the effect text and the redraw change
     * only when the colour differs from the stored background.
     */
    private void applyBackColor(int color) {
        if (updating) {
            return;
        }

        backColorText.setBackgroundColor(color);

        // 颜色变了
        if (color != cool.getCoolModel().getPartitionColorRGB()) {
            cool.getCoolModel().setPartitionColorRGB(color);
            cool.getCoolModel().setTextEffectContent("");
            resetColorEffectText();
            cool.setFrameIndex(11);
        }
    }

    /**
     * Handles the stroke picker (id 15), where the value 2 turns the stroke off and any other
     * value turns it on with that colour.
     */
    private void applyStrokeColor(int color) {
        if (updating) {
            return;
        }
        // Resets the swatch to black with no label, so both branches below start from the same
        // display state.
        strokeColorText.setBackgroundColor(Color.BLACK);
        strokeColorText.setText("");

        // 如果是无颜色
        if (color == 2) {
            // Only the flag is cleared; the stored stroke colour stays as it was, so
            // getColorByIndex(15) still returns it.
            cool.getCoolModel().setStrokeFlag(false);
            strokeColorText.setText(R.string.color_picker_none);
            cool.setFrameIndex(3);
        } else {

            strokeColorText.setBackgroundColor(color);

            // 之前没有描边
            if (!cool.getCoolModel().getStrokeFlag()) {
                cool.getCoolModel().setStrokeFlag(true);
                cool.getCoolModel().setStrokeColorRGB(color);
                cool.getCoolModel().setTextEffectContent("");
                resetColorEffectText();
                cool.setFrameIndex(11);
            } else {
                if (color != cool.getCoolModel().getStrokeColorRGB()) {
                    cool.getCoolModel().setStrokeColorRGB(color);
                    cool.getCoolModel().setTextEffectContent("");
                    resetColorEffectText();
                    cool.setFrameIndex(11);
                }
            }
        }
    }

    /**
     * Exactly one of colorText, color3Layout and color7Layout is left visible, chosen by the
     * stored font colour value: 3, 7 or any other value.
     */
    private void updateColorViews() {
        // 如果是彩色值3或7，要显示对应的模块
        if (cool.getCoolModel().getFontColorRGB() == 3L) {
            colorText.setVisibility(View.GONE);
            color3Layout.setVisibility(View.VISIBLE);
            color7Layout.setVisibility(View.GONE);
        } else if (cool.getCoolModel().getFontColorRGB() == 7L) {
            colorText.setVisibility(View.GONE);
            color3Layout.setVisibility(View.GONE);
            color7Layout.setVisibility(View.VISIBLE);
        } else {
            colorText.setBackgroundColor((int) cool.getCoolModel().getFontColorRGB());
            colorText.setVisibility(View.VISIBLE);
            color3Layout.setVisibility(View.GONE);
            color7Layout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取本地路径的彩文信息
     */
    private ArrayList loadCoolTextList() {
        // Returns an empty list, not null, when the asset listing is null.
        ArrayList coolTextList = new ArrayList<>();

        List<String> assetsList = BitmapUtils2.listAssetsSorted(getResources().getAssets(), "uires/cooltext", false);
        if (assetsList == null) {
            return coolTextList;
        }

        // 根据目录名找到资源文件
        for (int i = 0; i < assetsList.size(); i++) {
            // Each asset entry name becomes one type-0 ContentModel whose path and cover are both
            // that entry's directory under uires/cooltext.
            ContentModel coolTextModel = new ContentModel();
            coolTextModel.setType(0);
            coolTextModel.setName(assetsList.get(i));
            coolTextModel.setPath("uires/cooltext" + File.separator + assetsList.get(i));
            coolTextModel.setCover("uires/cooltext" + File.separator + assetsList.get(i));
            coolTextList.add(coolTextModel);
        }
        return coolTextList;
    }

    /**
     * Looks up every view from rootView, so it must run after inflation; onCreateView calls it
     * first.
     */
    @Override
    protected void initViews() {
        super.initViews();

        editText = rootView.findViewById(R.id.property_editor_text);

        extendButton = rootView.findViewById(R.id.property_editor_extend);

        editLayout = rootView.findViewById(R.id.property_editor_layout);

        tButton = rootView.findViewById(R.id.property_editor_action_t);
        boldButton = rootView.findViewById(R.id.property_editor_action_bold);
        italicButton = rootView.findViewById(R.id.property_editor_action_italic);
        underlineButton = rootView.findViewById(R.id.property_editor_action_underline);
        spaceText = rootView.findViewById(R.id.property_editor_action_space);
        spaceLayout = rootView.findViewById(R.id.property_editor_action_space_layout);
        stretchText = rootView.findViewById(R.id.property_editor_action_stretch);
        stretchLayout = rootView.findViewById(R.id.property_editor_action_stretch_layout);
        fontNameText = rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = rootView.findViewById(R.id.property_editor_action_font_layout);
        sizeText = rootView.findViewById(R.id.property_editor_action_size);
        sizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout);
        colorText = rootView.findViewById(R.id.property_editor_action_color);
        color3Layout = rootView.findViewById(R.id.property_editor_action_color_3);
        color7Layout = rootView.findViewById(R.id.property_editor_action_color_7);
        colorLayout = rootView.findViewById(R.id.property_editor_action_color_layout);
        backColorText = rootView.findViewById(R.id.property_editor_action_back_color);
        backColorLayout = rootView.findViewById(R.id.property_editor_action_back_color_layout);
        wordSpaceView = rootView.findViewById(R.id.program_word_space_view);
        strokeColorText = rootView.findViewById(R.id.property_editor_action_stroke_color);
        strokeColorLayout = rootView.findViewById(R.id.property_editor_action_stroke_color_layout);
    }

    /**
     * Besides the base setup, it records the editor height and builds the font, size and stretch
     * popups. The spacing popup is built later by refreshObject, once fontType is known from the
     * model.
     */
    @Override
    protected void setupContent() {
        super.setupContent();

        // 作为记录默认高度
        editorDefaultHeight = editLayout.getLayoutParams().height;

        // 如果语言是阿语的情况
        // 隐藏竖排的T与字间距
        if (LocaleManager.getInstance().getLocale().getLanguage().equals("ar")) {
            tButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.property_editor_action_t_label).setVisibility(View.GONE);
            wordSpaceView.setVisibility(View.GONE);
        } else {
            tButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.property_editor_action_t_label).setVisibility(View.VISIBLE);
            wordSpaceView.setVisibility(View.VISIBLE);
        }

        initFontPopup();
        initSizePopup();
        initStretchPopup();
    }

    /**
     * Undoes each registration made in setupListeners, including the stored global layout
     * listener.
     */
    @Override
    protected void clearListeners() {
        super.clearListeners();

        editText.setOnEditorActionListener(null);
        editText.removeTextChangedListener(textWatcher);
        editText.setOnTouchListener(null);
        editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

        tButton.setOnClickListener(null);
        boldButton.setOnClickListener(null);
        italicButton.setOnClickListener(null);
        underlineButton.setOnClickListener(null);
        fontLayout.setOnClickListener(null);
        sizeLayout.setOnClickListener(null);
        colorLayout.setOnClickListener(null);
        backColorLayout.setOnClickListener(null);
        extendButton.setOnClickListener(null);
        spaceLayout.setOnClickListener(null);
        stretchLayout.setOnClickListener(null);
        strokeColorLayout.setOnClickListener(null);
    }

    /**
     * Registers the editor, touch, layout and click listeners; every click goes to this fragment's
     * onClick.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // A null event (for example an IME action button press) is not consumed, so
                // default handling goes ahead.
                if (event == null) {
                    return false;
                }
                // 如果按回车
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Consuming Enter key events here keeps the editor from handling that key as
                    // an action.
                    return true;
                }
                return false;
            }
        });

        // 当文本变化时，应该把文本给到对象上
        editText.addTextChangedListener(textWatcher);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchPoint.x = (int) motionEvent.getX();
                touchPoint.y = (int) motionEvent.getY();
                // Returning false lets the EditText handle the touch normally; the listener only
                // records the position.
                return false;
            }
        });

        // 每次布局发生变化（例如软键盘弹出）时调整编辑框高度
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 编辑框没焦点，不用调整
                if (!editText.isFocused()) {
                    return;
                }
                // 获得表示实际显示大小的区域
                Rect rect = new Rect();
                editLayout.getWindowVisibleDisplayFrame(rect);

                // 获得表示窗口实际大小的区域
                WindowManager windowManager = activity.getWindowManager();
                Point displaySize = new Point();
                windowManager.getDefaultDisplay().getSize(displaySize);

                // 如果弹出软键盘，这里的实际大小会比窗口大小小
                if (rect.bottom < displaySize.y) {
                    keyboardFits = false;
                } else {
                    keyboardFits = true;
                }

                int[] location = new int[2];
                editLayout.getLocationOnScreen(location);

                // 检查当前触点是否在可见区域内
                // 这里需要使用实际的坐标（触点坐标加上屏幕坐标偏移）来比较
                if (!rect.contains(touchPoint.x, touchPoint.y + location[1])) {
                    // 可见区域底部到编辑框顶部的高度
                    int editHeight = rect.bottom - location[1];

                    // 高度太小不进行调整
                    if (editHeight < 50) {
                        return;
                    }
                    // 高度和控件相等，则调整滚动
                    if (editHeight == editLayout.getLayoutParams().height) {
                        editText.setScrollY(editHeight);
                    } else {
                        // 设置新高度
                        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, editHeight);
                        editLayout.setLayoutParams(newLayoutParams);
                    }

                } else {
                    // While the touched point is visible, the editor returns to the height that
                    // matches the current extend state: editorDefaultHeight, or MATCH_PARENT (-1)
                    // when maximized.
                    if (editorExpanded && editLayout.getLayoutParams().height != editorDefaultHeight) {
                        // 如果不是最大化显示，则还原高度
                        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, editorDefaultHeight);
                        editLayout.setLayoutParams(newLayoutParams);
                    }
                    if (!editorExpanded && editLayout.getLayoutParams().height != -1) {
                        // 如果在最大化模式，则还原最大化
                        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        editLayout.setLayoutParams(newLayoutParams);
                    }
                }
            }
        });

        tButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        extendButton.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);
        stretchLayout.setOnClickListener(this);
        strokeColorLayout.setOnClickListener(this);
    }

    /**
     * Loads the selected object into every view, and does so only after onCreateView has set
     * viewReady and only when the object type is 6.
     */
    @Override
    public void refreshObject() {
        // 界面尚未准备
        if (!viewReady) {
            return;
        }
        // 选中的不是彩文对象
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 6) {
            return;
        }
        // The setText and other view updates below would trigger the text watcher and popup
        // handlers; updating keeps them from writing back into the model until the end of this
        // method.
        updating = true;
        cool = (Cool) programControl.getSelectedPartition().getSelectedObject();

        editText.setText(cool.getCoolModel().getText());

        super.refreshObject();

        fontNameText.setText(cool.getFont().getFontName());
        // The typeface is reapplied from the app on each refresh, for the font the object already
        // has.
        cool.setTypeface(app.getTypeface(activity, cool.getFont()));

        sizeText.setText(cool.getCoolModel().getFontSize() + "");

        updateColorViews();
        backColorText.setBackgroundColor((int) cool.getCoolModel().getPartitionColorRGB());

        if (cool.getCoolModel().getFontBold()) {
            boldButton.setColorFilter(Color.RED);
        } else {
            boldButton.setColorFilter(Color.WHITE);
        }
        if (cool.getCoolModel().getFontItalic()) {
            italicButton.setColorFilter(Color.RED);
        } else {
            italicButton.setColorFilter(Color.WHITE);
        }
        if (cool.getCoolModel().getFontUnderline()) {
            underlineButton.setColorFilter(Color.RED);
        } else {
            underlineButton.setColorFilter(Color.WHITE);
        }

        // fontType must be set before initSpacePopup so the popup gets the right items; a T value
        // outside 0..3 leaves the button image unchanged.
        fontType = cool.getCoolModel().getFontT();
        switch (cool.getCoolModel().getFontT()) {
            case 3:
                tButton.setImageResource(R.drawable.common_btn_t_right);
                break;
            case 2:
                tButton.setImageResource(R.drawable.common_btn_t_down);
                break;
            case 1:
                tButton.setImageResource(R.drawable.common_btn_t_left);
                break;
            case 0:
                tButton.setImageResource(R.drawable.common_btn_t);
                break;
        }

        initSpacePopup();
        // -1 shows the default-spacing label; any other value shows the number.
        if (cool.getCoolModel().getFontInterval() == -1) {
            spaceIsDefault = true;
            spaceText.setText(getString(R.string.program_property_space_default));
        } else {
            spaceIsDefault = false;
            spaceText.setText(cool.getCoolModel().getFontInterval() + "");
        }
        stretchText.setText(cool.getCoolModel().getFontScaleY() + "");

        strokeColorText.setText("");
        strokeColorText.setBackgroundColor(Color.BLACK);
        if (cool.getCoolModel().getStrokeFlag()) {
            strokeColorText.setBackgroundColor((int) cool.getCoolModel().getStrokeColorRGB());
        } else {
            strokeColorText.setText(R.string.color_picker_none);
        }

        updating = false;
    }

    @Override
    public void onColorSelected(int id, int color) {
        super.onColorSelected(id, color);
        if (id == 2) {
            applyBackColor(color);
        } else if (id == 3) {
            applyFontColor(color);
        } else if (id == 15) {
            applyStrokeColor(color);
        }
    }

    @Override
    protected void showExitLayout() {
        // Always hides the exit layout for this object type.
        setExitLayoutVisible(false);
    }

    /**
     * Merges the object's saved content entries into the cached asset list, then opens a fresh
     * selection dialog.
     */
    @Override
    protected void showEnterTypeDialog() {

        if (coolTextList == null) {
            coolTextList = loadCoolTextList();
        }

        if (cool.getContentList() != null) {
            for (int i = 0; i < cool.getContentList().size(); i++) {
                // Entries are matched by name; a saved entry whose name is not in the asset list
                // (index -1) is ignored, and a matched one replaces the asset entry so the dialog
                // receives the saved model.
                int index = indexOfName(((ContentModel) cool.getContentList().get(i)).getName(), coolTextList);
                if (index != -1) {
                    coolTextList.set(index, (ContentModel) cool.getContentList().get(i));
                }
            }
        }

        // Any earlier dialog is dismissed, so only one selection dialog stays open.
        if (coolTextDialog != null) coolTextDialog.dismiss(); // 如果dialog存在，则将其dismiss
        coolTextDialog = new CoolTextDialog(); // 构造dialog
        coolTextDialog.setListener(dialogListener);
        coolTextDialog.setSelectedList(coolTextList);
        if (coolTextDialog.isVisible()) {
            return;
        }
        coolTextDialog.showOrAdd(activity.getSupportFragmentManager()); // 显示dialog
    }

    /**
     * 更新界面
     */
    @Override
    protected void refreshEffectViews() {
        super.refreshEffectViews();

        // The preview uses the first entry of the object's content list, or shows no image when
        // the list is empty.
        List selectedList = cool.getContentList();
        Bitmap bitmap = null;
        if (selectedList != null && !selectedList.isEmpty()) {
            bitmap = BitmapUtils2.loadAssetBitmapFromDir(getResources().getAssets(),
                    "uires/cooltext", ((ContentModel) selectedList.get(0)).getName());
        }
        setPreviewImage(bitmap);
    }

    /**
     * 彩文选择结果监听器
     */
    private CoolTextDialog.CoolTextSelectionListener dialogListener = new CoolTextDialog.CoolTextSelectionListener() {
        @Override
        public void onSelected(ArrayList selectedList) {
            if (updating) return;

            Bitmap bitmap = null;
            String selectedResults = "";
            // An empty selection stores "" and sets a null preview image.
            if (selectedList.size() != 0) {
                bitmap = BitmapUtils2.loadAssetBitmap(activity.getAssets(), ((ContentModel) selectedList.get(0)).getPath());
                Gson gson = new Gson();
                // Example: selecting B then A stores B with orderBy 0 and A with orderBy 1, so the
                // JSON keeps the selection order.
                for (int i = 0; i < selectedList.size(); i++) {
                    ((ContentModel) selectedList.get(i)).setOrderBy(i);
                }
                Type type = new TypeToken<List<ContentModel>>() {
                }.getType();
                selectedResults = gson.toJson(selectedList, type);
            }

            // When the JSON equals the stored content, neither the preview nor the model changes.
            if (cool.getCoolModel().getCoolContent().equals(selectedResults)) {
                return;
            } else {
                setPreviewImage(bitmap);
                cool.getCoolModel().setCoolContent(selectedResults);
                cool.setFrameIndex(3);
            }
        }
    };

    /**
     * Dispatches clicks from all views registered in setupListeners; the base class sees each
     * click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.property_editor_action_font_layout:
                fontPopup.showBelowAnchor(fontNameText);
                break;
            case R.id.property_editor_action_size_layout:
                sizePopup.showBelowAnchor(sizeText);
                break;
            case R.id.property_editor_action_space_layout:
                spacePopup.showBelowAnchor(spaceText);
                break;
            case R.id.property_editor_action_stretch_layout:
                stretchPopup.showBelowAnchor(stretchText);
                break;
            case R.id.property_editor_action_bold:
                // Bold, italic and underline each flip the model flag, tint the button red when on
                // and white when off, and request a redraw.
                if (cool.getCoolModel().getFontBold()) {
                    cool.getCoolModel().setFontBold(false);
                    boldButton.setColorFilter(Color.WHITE);
                } else {
                    cool.getCoolModel().setFontBold(true);
                    boldButton.setColorFilter(Color.RED);
                }
                cool.setFrameIndex(3);
                break;
            case R.id.property_editor_action_italic:
                if (cool.getCoolModel().getFontItalic()) {
                    cool.getCoolModel().setFontItalic(false);
                    italicButton.setColorFilter(Color.WHITE);
                } else {
                    cool.getCoolModel().setFontItalic(true);
                    italicButton.setColorFilter(Color.RED);
                }
                cool.setFrameIndex(3);
                break;
            case R.id.property_editor_action_underline:
                if (cool.getCoolModel().getFontUnderline()) {
                    cool.getCoolModel().setFontUnderline(false);
                    underlineButton.setColorFilter(Color.WHITE);
                } else {
                    cool.getCoolModel().setFontUnderline(true);
                    underlineButton.setColorFilter(Color.RED);
                }
                cool.setFrameIndex(3);
                break;
            // Cycles the T value 0 → 1 → 2 → 3 → 0 and keeps the spacing valid for the new value,
            // since only types 0 and 2 offer the -1 default entry.
            case R.id.property_editor_action_t:
                switch (cool.getCoolModel().getFontT()) {
                    case 3:
                        cool.getCoolModel().setFontT((byte) 0);
                        tButton.setImageResource(R.drawable.common_btn_t);
                        fontType = 0;
                        // 间距为0且原来是默认间距，恢复默认间距
                        if (cool.getCoolModel().getFontInterval() == 0 && spaceIsDefault) {
                            cool.getCoolModel().setFontInterval(-1);
                            spaceText.setText(getString(R.string.program_property_space_default));
                        }
                        break;
                    case 2:
                        cool.getCoolModel().setFontT((byte) 3);
                        tButton.setImageResource(R.drawable.common_btn_t_right);
                        fontType = 3;
                        // 如果当前是默认间距，设置为0
                        if (cool.getCoolModel().getFontInterval() == -1) {
                            cool.getCoolModel().setFontInterval(0);
                            spaceText.setText("0");
                        }
                        break;
                    case 1:
                        cool.getCoolModel().setFontT((byte) 2);
                        tButton.setImageResource(R.drawable.common_btn_t_down);
                        fontType = 2;
                        // 间距为0且原来是默认间距，恢复默认间距
                        if (cool.getCoolModel().getFontInterval() == 0 && spaceIsDefault) {
                            cool.getCoolModel().setFontInterval(-1);
                            spaceText.setText(getString(R.string.program_property_space_default));
                        }
                        break;
                    case 0:
                        cool.getCoolModel().setFontT((byte) 1);
                        tButton.setImageResource(R.drawable.common_btn_t_left);
                        fontType = 1;
                        // 如果当前是默认间距，设置为0
                        if (cool.getCoolModel().getFontInterval() == -1) {
                            cool.getCoolModel().setFontInterval(0);
                            spaceText.setText("0");
                        }

                        break;
                }
                // 重新设置间距的弹窗
                initSpacePopup();
                cool.setFrameIndex(3);
                break;
            case R.id.property_editor_action_color_layout:
                // The second picker argument is true only when the model colour type is not 1 and
                // the language is not Arabic.
                showColorPicker(3,
                        cool.getCoolModel().getColorType() != 1 && !LocaleManager.getInstance().getLocale().getLanguage().equals("ar"),
                        false, false, true, true, false);
                break;
            case R.id.property_editor_action_back_color_layout:
                showColorPicker(2,
                        false, true, false, true, true, true);
                break;
            case R.id.property_editor_action_stroke_color_layout:
                showColorPicker(15,
                        true, false, false, true, true, true);
                break;
            case R.id.property_editor_extend:
                // Maximize and restore are ignored while the keyboard shrinks the window, since
                // the layout listener is managing the height then.
                if (!keyboardFits) {
                    // 软键盘弹出时不切换
                    return;
                }
                int height = editLayout.getLayoutParams().height;
                // 如果当前是最大化，恢复默认高度
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    extendButton.setImageResource(R.drawable.common_btn_fullscreen);
                    // 恢复高度
                    LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, editorDefaultHeight);
                    editLayout.setLayoutParams(newLayoutParams);
                    editorExpanded = true;
                } else {
                    // 最大化
                    extendButton.setImageResource(R.drawable.common_btn_normalscreen);
                    LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    editLayout.setLayoutParams(newLayoutParams);
                    editorExpanded = false;
                }
                break;
        }
    }

    /**
     * Inflates and sets up the view only on the first call. Later calls reuse rootView, detaching
     * it from its old parent because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            // app must be set before setupContent, because initFontPopup reads the font list and
            // typefaces from it.
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_cool, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Set on both paths so refreshObject can run from onStart.
        viewReady = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The panel is reloaded from the selected object every time the fragment starts.
        refreshObject();
    }

    @Override
    public void release() {
        super.release();
    }
}
