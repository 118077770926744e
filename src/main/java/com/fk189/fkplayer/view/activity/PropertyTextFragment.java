/*
 * Edits one text object of a program: its text, font, size, bold, italic and underline, horizontal
 * and vertical alignment, line spacing, and font, background and stroke colors. onCreateView
 * inflates the layout once and runs initViews, setupContent and setupListeners in that order;
 * later calls reuse the cached rootView. refreshObject, run from onStart, copies the selected
 * TextArea's model into the widgets while the inherited updating flag is set, so handlers that
 * check the flag ignore those writes. Clicks, the font and size popups, color picker results
 * arriving through onColorSelected, and the text watcher write into the TextArea's model and then
 * call setFrameIndex. A global layout listener resizes the editor area when the on-screen keyboard
 * covers the touched spot.
 */
package com.fk189.fkplayer.view.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.TextArea;
import com.fk189.fkplayer.model.FontModel;

import java.util.List;
import java.util.Locale;

import app.net.Logger;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.LocaleManager;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

/**
 * Implements ColorPickListener so picker results come back to onColorSelected carrying the request
 * code that was passed to showColorPicker.
 */
public class PropertyTextFragment extends PropertyEffectFragmentBase implements ColorPickListener {
    private EditText editText;
    private ImageView extendButton;
    private RelativeLayout editorLayout;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView underlineIcon;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;
    private ImageView alignTopIcon;
    private ImageView alignMiddleIcon;
    private ImageView alignBottomIcon;
    private ImageView lineSpaceMinusIcon;
    private ImageView lineSpaceAddIcon;
    private TextView fontNameText;
    private LinearLayout fontLayout;
    private TextView fontSizeText;
    private LinearLayout fontSizeLayout;
    private TextView colorText;
    private LinearLayout colorLayout3;
    private LinearLayout colorLayout7;
    private LinearLayout colorLayout;
    private TextView backColorText;
    private LinearLayout backColorLayout;
    private TextView lineSpaceText;
    private TextView strokeColorText;
    private LinearLayout strokeColorLayout;
    /**
     * Last touch position inside editText, relative to that view; written by the touch listener
     * and read by the global layout listener to tell whether the touched spot is still on screen.
     */
    private Point touchPoint = new Point();

    /**
     * The selected text object, assigned in refreshObject. It stays null until a refresh finds an
     * object of type 5; the text watcher checks for null, but the click and picker handlers do
     * not.
     */
    private TextArea textControl;
    /**
     * True while the editor uses savedEditorHeight, false after the extend button expands it to
     * MATCH_PARENT; the layout listener uses it to pick which height to restore.
     */
    private boolean fullHeightFlag = true;
    /**
     * Editor height taken from the layout in setupContent, before any listener has resized it.
     */
    private int savedEditorHeight;
    /**
     * FontModel entries from the app, kept in the same order as the fontPopup items, so a popup
     * position doubles as an index into this list.
     */
    private List fontModels;

    TitlePopup fontPopup = null;
    TitlePopup sizePopup = null;
    FkPlayerApp app = null;

    /**
     * Fills the size popup with one item per size from 5 through 199 (195 items); the selection
     * listener later parses the chosen size back from the item title.
     */
    private void initSizeList() {
        sizePopup = new TitlePopup(activity);
        sizePopup.setListener(sizeSelectListener);

        for (int i=5; i<200; i++) {
            PopupItem item = new PopupItem(activity, "" + i);
            sizePopup.addItem(item);
        }
    }

    /**
     * Stores a picked font color and sets a frame index that records what changed. The value 2 is
     * remapped by the program's color type. For example, a change from one plain color to another
     * gives 8 | 3 = 11, picking 7 again when it is already stored gives 3, and picking the same
     * plain color again gives 0.
     */
    private void applyFontColor(int color) {
        // Returns early while refreshObject is copying the model into the widgets.
        if (updating) return;

        // The value 2 becomes 7 when the program color type is 4, becomes 3 when it is 2, and
        // otherwise stays 2.
        if (color == 2) {
            byte unusedState = programControl.getProgramModel().getColorType();
            if (unusedState == 4) {
                color = 7;
            }
            else if (unusedState == 2) {
                color = 3;
            }
        }

        int frameIndex = 0;

        // Any change of color discards the stored effect content, resets its display, and adds 8
        // to the frame index.
        if (color != textControl.getTextModel().getFontColorRGB()) {
            textControl.getTextModel().setTextEffectContent("");
            resetColorEffectText();
            frameIndex = 8;
        }

        // The values 3 and 7 are written and add 3 even when they are already stored; a plain
        // color does both only when it differs.
        if (color == 7 || color == 3) {
            textControl.getTextModel().setFontColorRGB(color);
            frameIndex = frameIndex | 3;
        } else {
            if (color != textControl.getTextModel().getFontColorRGB()) {
                textControl.getTextModel().setFontColorRGB(color);
                frameIndex = frameIndex | 3;
            }
        }

        // Refreshed here because the stored value may now be 3 or 7, which are shown with their
        // own layouts rather than the plain swatch.
        updateColorVisibility();

        textControl.setFrameIndex(frameIndex);
    }


    /**
     * The swatch always takes the picked color. Only an actual change stores it, clears the effect
     * content and sets frame index 11; picking the same color again sets no frame index.
     */
    private void applyBackColor(int color) {
        if (updating) return;

        backColorText.setBackgroundColor(color);

        if (color != textControl.getTextModel().getPartitionColorRGB() ){
            textControl.getTextModel().setPartitionColorRGB(color);

            textControl.getTextModel().setTextEffectContent("");
            resetColorEffectText();

            textControl.setFrameIndex(11);
        }
    }

    /**
     * Applies a picked stroke color, where the value 2 turns the stroke off.
     */
    private void applyStrokeColor(int color) {
        if (updating) return;

        // The swatch is reset to black with no label first, so both branches below start from the
        // same look.
        strokeColorText.setBackgroundColor(Color.BLACK);
        strokeColorText.setText("");

        // Turning the stroke off shows the "none" label and sets frame index 3. It leaves the
        // stored stroke color and the effect content as they are.
        if (color == 2) {
            textControl.getTextModel().setStrokeFlag(false);

            strokeColorText.setText(R.string.color_picker_none);

            textControl.setFrameIndex(3);
        } else {
            strokeColorText.setBackgroundColor(color);

            boolean colorChanged = false;
            // A stroke that was off counts as changed even if the picked color equals the stored
            // one; a stroke that was already on counts as changed only for a new color.
            if (!textControl.getTextModel().getStrokeFlag()) {
                textControl.getTextModel().setStrokeFlag(true);
                textControl.getTextModel().setStrokeColorRGB(color);
                colorChanged = true;
            } else {
                if (color != textControl.getTextModel().getStrokeColorRGB()) {
                    textControl.getTextModel().setStrokeColorRGB(color);
                    colorChanged = true;
                }
            }

            // Only a real change clears the effect content and sets frame index 11, matching
            // applyBackColor.
            if (colorChanged) {
                textControl.getTextModel().setTextEffectContent("");
                resetColorEffectText();
                textControl.setFrameIndex(11);
            }
        }
    }

    /**
     * Shows exactly one of three views for the font color: colorLayout3 for the value 3,
     * colorLayout7 for 7, and the plain swatch filled with the stored color for anything else.
     */
    private void updateColorVisibility() {
        if (textControl.getTextModel().getFontColorRGB() == 3) {
            colorText.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.VISIBLE);
            colorLayout7.setVisibility(View.GONE);
        }
        else if (textControl.getTextModel().getFontColorRGB() == 7) {
            colorText.setVisibility(View.GONE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout7.setVisibility(View.VISIBLE);
        }
        else {
            colorText.setBackgroundColor((int) textControl.getTextModel().getFontColorRGB());
            colorText.setVisibility(View.VISIBLE);
            colorLayout3.setVisibility(View.GONE);
            colorLayout7.setVisibility(View.GONE);
        }
    }

    // 更新水平对齐图标的颜色
    private void updateHorizontalAlignIcons(byte alignment) {
        // All three icons are first set to white, so at most one ends up red.
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignCenterIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);

        // An alignment other than 0, 1 or 2 leaves every icon white.
        switch (alignment) {
            case 0:
                alignLeftIcon.setColorFilter(Color.RED);
                break;
            case 1:
                alignCenterIcon.setColorFilter(Color.RED);
                break;
            case 2:
                alignRightIcon.setColorFilter(Color.RED);
                break;
        }
    }

    // 更新垂直对齐图标的颜色
    private void updateVerticalAlignIcons(byte alignment) {
        // Same reset-then-highlight pattern as the horizontal icons, for 0 top, 1 middle and 2
        // bottom.
        alignTopIcon.setColorFilter(Color.WHITE);
        alignMiddleIcon.setColorFilter(Color.WHITE);
        alignBottomIcon.setColorFilter(Color.WHITE);

        switch (alignment) {
            case 0:
                alignTopIcon.setColorFilter(Color.RED);
                break;
            case 1:
                alignMiddleIcon.setColorFilter(Color.RED);
                break;
            case 2:
                alignBottomIcon.setColorFilter(Color.RED);
                break;
        }
    }

    /**
     * Lowers the line interval by one, stopping at 0. At 0 nothing is stored and no frame index is
     * set; the caller refreshes the label afterwards.
     */
    private void decreaseLineSpacing() {
        int currentSpacing = textControl.getTextModel().getLineInterval();
        currentSpacing -= 1;
        if (currentSpacing >= 0) {
            textControl.getTextModel().setLineInterval(currentSpacing);
            textControl.setFrameIndex(3);
        }
    }

    /**
     * Raises the line interval by one, up to 100. At 100 nothing is stored and no frame index is
     * set.
     */
    private void increaseLineSpacing() {
        int currentSpacing = textControl.getTextModel().getLineInterval();
        currentSpacing += 1;
        if (currentSpacing <= 100) {
            textControl.getTextModel().setLineInterval(currentSpacing);
            textControl.setFrameIndex(3);
        }
    }

    /**
     * Fills the resource format string with the current line interval. Locale.US keeps the number
     * formatting the same whatever language the app uses.
     */
    private void updateLineSpacingText() {
        String formatString = getString(R.string.program_property_text_row_space);
        if (lineSpaceText != null) {
            lineSpaceText.setText(String.format(Locale.US, formatString, textControl.getTextModel().getLineInterval()));
        }
    }

    /**
     * Builds the font popup from the app's current font list; it reads app, so onCreateView must
     * assign app before setupContent calls this.
     */
    private void initFontList() {
        fontPopup = new TitlePopup(activity);
        fontPopup.setListener(fontSelectListener);

        fontModels = app.getCurrentFontModelList();

        // Items are added in list order, which the selection listener relies on when it maps a
        // popup position back to a FontModel.
        for (Object obj : fontModels) {
            FontModel font = (FontModel)obj;
            PopupItem item = new PopupItem(activity, font.getFontName());
            fontPopup.addItem(item);
        }
    }

    /**
     * Handles a font choice: the label always shows the picked name, but the model, the font, the
     * typeface and the frame index change only when the font ID differs.
     */
    private TitlePopup.TitlePopupListener fontSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            FontModel font;

            if (updating) return;

            fontNameText.setText(item.title);

            font = (FontModel)fontModels.get(position);

            if (!font.getFontID().equals(textControl.getTextModel().getFontID())) {
                textControl.getTextModel().setFontID(font.getFontID());

                textControl.setFont(font);
                textControl.setTypeface(app.getTypeface(activity, font));
                textControl.setFrameIndex(3);
            }
        }
    };

    /**
     * Handles a size choice. Item titles are the integers written by initSizeList, so parsing
     * succeeds; the frame index is set only when the size actually changes.
     */
    private TitlePopup.TitlePopupListener sizeSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            int size;
            if (updating) return;

            fontSizeText.setText(item.title);

            size = Integer.parseInt(item.title.toString());

            if (size != textControl.getTextModel().getFontSize()) {
                textControl.getTextModel().setFontSize(size);
                textControl.setFrameIndex(3);
            }
        }
    };


    @Override
    public int getColorByIndex(int index) {
        // Indexes other than 4, 2 and 15 keep the value from the base class.
        int result = super.getColorByIndex(index);

        // These indexes are the request codes used by onColorSelected and showColorPicker: 4 is
        // font, 2 is background, 15 is stroke. A font value of 3, 7 or 2 starts the picker on red,
        // and a background of 0 starts it on black.
        switch (index) {
            case 4:
                result = (int) textControl.getTextModel().getFontColorRGB();

                if (result == 3 || result == 7 || result == 2) {
                    result = Color.RED;
                }
                break;
            case 2:
                result = (int) textControl.getTextModel().getPartitionColorRGB();

                if (result == 0) {
                    result = Color.BLACK;
                }
                break;

            case 15:
                // Returns the stored stroke color even while the stroke is switched off.
                result = (int) textControl.getTextModel().getStrokeColorRGB();
                break;
        }

        return result;
    }

    /**
     * Looks up every widget field in rootView. It must run after inflation and before setupContent
     * and setupListeners, which use these fields.
     */
    @Override
    protected void initViews() {
        super.initViews();

        editText = rootView.findViewById(R.id.property_editor_text);
        extendButton = rootView.findViewById(R.id.property_editor_extend);
        editorLayout = rootView.findViewById(R.id.property_editor_layout);

        boldIcon = rootView.findViewById(R.id.property_editor_action_bold);
        italicIcon = rootView.findViewById(R.id.property_editor_action_italic);
        underlineIcon = rootView.findViewById(R.id.property_editor_action_underline);

        alignLeftIcon = rootView.findViewById(R.id.property_editor_action_left);
        alignCenterIcon = rootView.findViewById(R.id.property_editor_action_horizontal_center);
        alignRightIcon = rootView.findViewById(R.id.property_editor_action_right);

        fontNameText = rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = rootView.findViewById(R.id.property_editor_action_font_layout);
        fontSizeText = rootView.findViewById(R.id.property_editor_action_size);
        fontSizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout);

        colorText = rootView.findViewById(R.id.property_editor_action_color);
        colorLayout3 = rootView.findViewById(R.id.property_editor_action_color_3);
        colorLayout7 = rootView.findViewById(R.id.property_editor_action_color_7);
        colorLayout = rootView.findViewById(R.id.property_editor_action_color_layout);

        backColorText = rootView.findViewById(R.id.property_editor_action_back_color);
        backColorLayout = rootView.findViewById(R.id.property_editor_action_back_color_layout);

        alignTopIcon = rootView.findViewById(R.id.property_editor_action_top);
        alignMiddleIcon = rootView.findViewById(R.id.property_editor_action_vertical_center);
        alignBottomIcon = rootView.findViewById(R.id.property_editor_action_bottom);

        lineSpaceMinusIcon = rootView.findViewById(R.id.property_editor_action_line_space_minus);
        lineSpaceAddIcon = rootView.findViewById(R.id.property_editor_action_line_space_add);
        lineSpaceText = rootView.findViewById(R.id.property_editor_line_space);

        strokeColorText = rootView.findViewById(R.id.property_editor_action_stroke_color);
        strokeColorLayout = rootView.findViewById(R.id.property_editor_action_stroke_color_layout);

    }

    /**
     * Records the editor's starting height before any listener can change it, then builds both
     * popups.
     */
    @Override
    protected  void setupContent() {
        super.setupContent();

        savedEditorHeight = editorLayout.getLayoutParams().height;
        LocaleManager.getInstance().getLocale().getCountry();
        initFontList();
        initSizeList();
    }

    /**
     * Undoes each registration made in setupListeners. The layout listener can be removed only
     * because setupListeners keeps it in a field.
     */
    @Override
    protected  void clearListeners() {
        super.clearListeners();

        editText.removeTextChangedListener(textWatcher);
        editText.setOnTouchListener(null);
        editorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        boldIcon.setOnClickListener(null);
        italicIcon.setOnClickListener(null);
        underlineIcon.setOnClickListener(null);
        alignLeftIcon.setOnClickListener(null);
        alignCenterIcon.setOnClickListener(null);
        alignRightIcon.setOnClickListener(null);
        alignTopIcon.setOnClickListener(null);
        alignMiddleIcon.setOnClickListener(null);
        alignBottomIcon.setOnClickListener(null);
        lineSpaceMinusIcon.setOnClickListener(null);
        lineSpaceAddIcon.setOnClickListener(null);
        fontLayout.setOnClickListener(null);
        fontSizeLayout.setOnClickListener(null);
        colorLayout.setOnClickListener(null);
        backColorLayout.setOnClickListener(null);
        extendButton.setOnClickListener(null);
        strokeColorLayout.setOnClickListener(null);
    }

    /**
     * Registers the text watcher, the touch recorder, the keyboard layout listener and a click
     * handler for each action view.
     */
    @Override
    protected  void setupListeners() {
        super.setupListeners();

        editText.addTextChangedListener(textWatcher);
        // Returning false lets the EditText still handle the touch itself, for focus and cursor
        // placement.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPoint.x = (int)event.getX();
                touchPoint.y = (int)event.getY();
                return false;
            }
        });
        // Handles layout changes such as the keyboard opening, but only while the text box has
        // focus.
        editorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!editText.isFocused()) {
                    return;
                }

                Rect outRect = new Rect();
                // Gets the part of the window still visible, which shrinks when the keyboard
                // opens.
                editorLayout.getWindowVisibleDisplayFrame(outRect);

                int[] location = new int[2];
                editorLayout.getLocationOnScreen(location);

                // The touch y is relative to the text box. Adding the editor's screen top gives an
                // approximate screen position. If that spot is still visible, the editor returns
                // to its normal height or to full height, depending on fullHeightFlag.
                if (outRect.contains(touchPoint.x, touchPoint.y + location[1])) {

                    if (fullHeightFlag && editorLayout.getLayoutParams().height != savedEditorHeight) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT, savedEditorHeight);
                        editorLayout.setLayoutParams(lp);
                    }

                    if (!fullHeightFlag && editorLayout.getLayoutParams().height != ActionBar.LayoutParams.MATCH_PARENT) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        editorLayout.setLayoutParams(lp);
                    }
                    return;
                }

                // Otherwise the editor is cut to the space from its own top down to the visible
                // bottom. For example, a visible bottom at 1200 px and an editor top at 700 px
                // give a height of 500.
                int keyboardHeight = outRect.bottom - location[1];

                // Heights under 50 px are ignored, so the editor is never squeezed to almost
                // nothing.
                if (keyboardHeight < 50) {
                    return;
                }

                // A new height is applied once. When the height already matches, the text box is
                // scrolled by that many pixels instead, to bring the touched text into view.
                if (keyboardHeight != editorLayout.getLayoutParams().height) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT, keyboardHeight);
                    editorLayout.setLayoutParams(lp);
                } else {
                    editText.setScrollY(keyboardHeight);
                }
            }
        });
        // Every action view sends its clicks to this fragment's onClick, which tells them apart by
        // view ID.
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        alignLeftIcon.setOnClickListener(this);
        alignCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);
        alignTopIcon.setOnClickListener(this);
        alignMiddleIcon.setOnClickListener(this);
        alignBottomIcon.setOnClickListener(this);
        lineSpaceMinusIcon.setOnClickListener(this);
        lineSpaceAddIcon.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        extendButton.setOnClickListener(this);
        strokeColorLayout.setOnClickListener(this);
    }

    /**
     * Copies the selected object's model into the widgets. It does nothing until the view exists
     * or when the selected object's type is not 5.
     */
    @Override
    public void refreshObject() {

        if (!viewReady) {
            return;
        }

        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 5) {
            return;
        }

        // Set before the base refresh and before setText, so the text watcher and the popup and
        // picker handlers ignore the writes below.
        updating = true;

        super.refreshObject();

        // This cast relies on the type-5 check above.
        textControl = (TextArea) programControl.getSelectedPartition().getSelectedObject();

        editText.setText(textControl.getTextModel().getText());

        fontNameText.setText(textControl.getFont().getFontName());
        textControl.setTypeface(app.getTypeface(activity, textControl.getFont()));

        fontSizeText.setText("" + textControl.getTextModel().getFontSize());

        updateColorVisibility();

        // The background swatch shows the stored value as it is; only getColorByIndex maps 0 to
        // black for the picker.
        backColorText.setBackgroundColor((int)textControl.getTextModel().getPartitionColorRGB());

        if (textControl.getTextModel().getFontBold()) {
            boldIcon.setColorFilter(Color.RED);
        } else {
            boldIcon.setColorFilter(Color.WHITE);
        }
        if (textControl.getTextModel().getFontItalic()) {
            italicIcon.setColorFilter(Color.RED);
        } else {
            italicIcon.setColorFilter(Color.WHITE);
        }
        if (textControl.getTextModel().getFontUnderline()) {
            underlineIcon.setColorFilter(Color.RED);
        } else {
            underlineIcon.setColorFilter(Color.WHITE);
        }
        updateHorizontalAlignIcons(textControl.getTextModel().getFontPositionX());
        updateVerticalAlignIcons(textControl.getTextModel().getFontPositionY());
        updateLineSpacingText();

        // Same reset as in applyStrokeColor, followed by either the stroke color or the "none"
        // label.
        strokeColorText.setText("");
        strokeColorText.setBackgroundColor(Color.BLACK);
        if (textControl.getTextModel().getStrokeFlag()) {
            strokeColorText.setBackgroundColor((int)textControl.getTextModel().getStrokeColorRGB());
        } else {
            strokeColorText.setText(R.string.color_picker_none);
        }


        // Cleared only after every widget is filled, so later user edits reach the model again.
        updating = false;
    }

    /**
     * The base class handles the result first, then the request code picks the background, font or
     * stroke handler. Other codes reach only the base class.
     */
    @Override
    public void onColorSelected(int requestCode, int color) {
        super.onColorSelected(requestCode, color);

        switch (requestCode) {
            case 2:
                applyBackColor(color);
                break;
            case 4:
                applyFontColor(color);
                break;
            case 15:
                applyStrokeColor(color);
                break;
        }
    }

    /**
     * The base class sees each click first. The current alignments are read before the switch, so
     * a click on an already active alignment changes nothing. textControl must already be set by
     * refreshObject.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        byte horizonAlign = textControl.getTextModel().getFontPositionX();
        byte verticalAlign = textControl.getTextModel().getFontPositionY();

        switch (id) {
            // Each style button flips its model flag and recolors its icon red when on and white
            // when off, then sets frame index 3.
            case R.id.property_editor_action_bold:
                if (textControl.getTextModel().getFontBold()) {
                    textControl.getTextModel().setFontBold(false);
                    boldIcon.setColorFilter(Color.WHITE);
                } else {
                    textControl.getTextModel().setFontBold(true);
                    boldIcon.setColorFilter(Color.RED);
                }
                textControl.setFrameIndex(3);
                break;
            case R.id.property_editor_action_italic:
                if (textControl.getTextModel().getFontItalic()) {
                    textControl.getTextModel().setFontItalic(false);
                    italicIcon.setColorFilter(Color.WHITE);
                } else {
                    textControl.getTextModel().setFontItalic(true);
                    italicIcon.setColorFilter(Color.RED);
                }
                textControl.setFrameIndex(3);
                break;
            case R.id.property_editor_action_underline:
                if (textControl.getTextModel().getFontUnderline()) {
                    textControl.getTextModel().setFontUnderline(false);
                    underlineIcon.setColorFilter(Color.WHITE);
                } else {
                    textControl.getTextModel().setFontUnderline(true);
                    underlineIcon.setColorFilter(Color.RED);
                }
                textControl.setFrameIndex(3);
                break;
            case R.id.property_editor_action_left:
                if(horizonAlign != 0) {
                    textControl.getTextModel().setFontPositionX((byte)0);
                    updateHorizontalAlignIcons((byte)0);
                    textControl.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_horizontal_center:
                if(horizonAlign != 1) {
                    textControl.getTextModel().setFontPositionX((byte)1);
                    updateHorizontalAlignIcons((byte)1);
                    textControl.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_right:
                if(horizonAlign != 2) {
                    textControl.getTextModel().setFontPositionX((byte)2);
                    updateHorizontalAlignIcons((byte)2);
                    textControl.setFrameIndex(3);
                }
                break;
            // The popups only open here; the change happens in the selection listeners.
            case R.id.property_editor_action_font_layout:
                fontPopup.showBelowAnchor(fontNameText);
                break;
            case R.id.property_editor_action_size_layout:
                sizePopup.showBelowAnchor(fontSizeText);
                break;
            case R.id.property_editor_action_color_layout:
                // Special color values are offered for the font unless the text model's color type
                // is 1.
                boolean supportSpecial = textControl.getTextModel().getColorType() != 1;
                showColorPicker(4, supportSpecial, false, false, true, true, false);
                break;
            case R.id.property_editor_action_back_color_layout:
                showColorPicker(2, false, true, false, true, true, true);
                break;
            case R.id.property_editor_action_top:
                // Vertical alignment clicks are ignored while the in-effect index is 4 or 5; the
                // same check guards the middle and bottom buttons.
                if  (textControl.getTextModel().getInEffectsIndex() == 4 || textControl.getTextModel().getInEffectsIndex() == 5) {
                    break;
                }
                if(verticalAlign != 0) {
                    textControl.getTextModel().setFontPositionY((byte)0);
                    updateVerticalAlignIcons((byte)0);
                    textControl.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_vertical_center:
                if  (textControl.getTextModel().getInEffectsIndex() == 4 || textControl.getTextModel().getInEffectsIndex() == 5) {
                    break;
                }
                if(verticalAlign != 1) {
                    textControl.getTextModel().setFontPositionY((byte)1);
                    updateVerticalAlignIcons((byte)1);
                    textControl.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_bottom:
                if  (textControl.getTextModel().getInEffectsIndex() == 4 || textControl.getTextModel().getInEffectsIndex() == 5) {
                    break;
                }
                if(verticalAlign != 2) {
                    textControl.getTextModel().setFontPositionY((byte)2);
                    updateVerticalAlignIcons((byte)2);
                    textControl.setFrameIndex(3);
                }
                break;
            // The label is refreshed even when the limit stopped the change, which is harmless.
            case R.id.property_editor_action_line_space_minus:
                decreaseLineSpacing();
                updateLineSpacingText();
                break;
            case R.id.property_editor_action_line_space_add:
                increaseLineSpacing();
                updateLineSpacingText();
                break;
            // Switches between the saved height and full height and swaps the button icon. When
            // the editor has a keyboard-driven height that matches neither, the click does
            // nothing.
            case R.id.property_editor_extend:
                if (editorLayout.getLayoutParams().height == ActionBar.LayoutParams.MATCH_PARENT) {
                    extendButton.setImageResource(R.drawable.common_btn_fullscreen);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT, savedEditorHeight);
                    editorLayout.setLayoutParams(lp);
                    fullHeightFlag = true;
                }
                else if (editorLayout.getLayoutParams().height == savedEditorHeight) {
                    extendButton.setImageResource(R.drawable.common_btn_normalscreen);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    editorLayout.setLayoutParams(lp);
                    fullHeightFlag = false;
                }
                break;
            case R.id.property_editor_action_stroke_color_layout:
                showColorPicker(15, true, false, false, true, true, true);
                break;

        }
    }


    /**
     * The first call builds the view and wires everything up. Later calls detach the cached
     * rootView from its old parent, because Android refuses to add a view that already has a
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_text, container, false);

            initViews();
            setupContent();
            setupListeners();
        } else {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
        }

        // Set on both paths so refreshObject works after the view has been rebuilt or reused.
        viewReady = true;
        return rootView;
    }

    /**
     * Reloads the widgets from the selected object each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshObject();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks just return.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (updating) return;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (updating) return;
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (updating) return;
            // Edits are ignored while the fragment is hidden or before any object has been loaded.
            if (PropertyTextFragment.this.isVisible() == false) return;
            if (textControl == null) return;
            // Non-breaking spaces (code 160) become ordinary spaces, so text that differs only by
            // that character counts as unchanged at the next check.
            String text = s.toString().replace((char)160, ' ');
            if (text.equals(textControl.getTextModel().getText())) return;
            // Guards against re-entry while the model is being written.
            updating = true;

            // Clearing the box stores the object's name as the text. The box itself stays empty
            // until the next refresh.
            if (text.equals("")) {
                text = textControl.getTextModel().getObjectName();
                textControl.getTextModel().setText(text);
            } else {
                textControl.getTextModel().setText(text);
            }

            updating = false;

            Logger.logInfo("text afterTextChanged");

            // Set after updating is cleared, so each real text edit sets frame index 3.
            textControl.setFrameIndex(3);
        }
    };
}
