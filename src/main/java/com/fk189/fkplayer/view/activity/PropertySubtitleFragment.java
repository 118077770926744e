/*
 * Property panel for a subtitle (text) object in the selected partition. It loads the model's
 * text, font, size, colours, style flags, alignment, T mode, spacing, stretch, stroke and loop
 * settings into the views, and writes user edits back into the same model. onCreateView builds the
 * view once by calling initViews, setupContent and setupListeners in that order, and reuses it
 * later; onStart then calls refreshObject. While refreshObject fills the views it raises the
 * shared updating flag, so the listeners and the TextWatcher return early instead of writing those
 * values back. Popup pickers and the inherited colour picker report into the listeners here, and
 * each change that reaches the model ends in a call to subtitle.setFrameIndex.
 */
package com.fk189.fkplayer.view.activity;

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
import com.fk189.fkplayer.control.SubtitleEffect;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.List;

import app.net.Logger;
import app.popup.PopupItem;
import app.popup.TitlePopup;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

import app.util.LocaleManager;

public class PropertySubtitleFragment extends PropertyEffectFragmentBase implements ColorPickListener
{
    /**
     * Last touch position inside editText, in the view's own coordinates. The touch listener
     * records it and the global layout listener reads it to test whether the touched spot is still
     * inside the visible window frame.
     */
    private Point touchPoint = new Point();
    /**
     * True while the editor is at editorBaseHeight and false after the extend button sets it to
     * MATCH_PARENT. The layout listener uses it to restore the matching height once the touch
     * point is visible again.
     */
    private boolean editorExpanded = true;
    /**
     * Set by the layout listener: false while the visible frame's bottom is above the display
     * height, true otherwise. The extend button does nothing while this is false.
     */
    private boolean screenFits = true;
    /**
     * Editor height from the inflated layout, captured in setupContent before any listener
     * replaces the layout params. Used to restore the editor to its original size.
     */
    private int editorBaseHeight;

    private EditText editText;
    private ImageView extendButton;
    private RelativeLayout editorLayout;
    private ImageView tButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private LinearLayout wordSpaceLayout;

    private TextView fontValue;
    private LinearLayout fontLayout;
    private TitlePopup fontPicker = null;
    private TextView sizeValue;
    private LinearLayout sizeLayout;
    private TitlePopup sizePicker = null;
    private TextView stretchValue;
    private LinearLayout stretchLayout;
    private TitlePopup stretchPicker = null;

    private TextView spaceValue;
    private LinearLayout spaceLayout;
    private TitlePopup spacePicker = null;
    /**
     * Mirrors the model's getFontT value (0 to 3) and decides whether the space picker has the
     * extra default row. It must be updated before initSpacePicker runs so the picker rows and
     * spaceListener's index mapping agree.
     */
    private int tMode = 0;

    private TextView colorValue;
    private LinearLayout color3Layout;
    private LinearLayout color7Layout;
    private LinearLayout colorLayout;
    private TextView backColorValue;
    private LinearLayout backColorLayout;
    private TextView strokeColorValue;
    private LinearLayout strokeColorLayout;
    private FkPlayerApp app = null;

    private SubtitleEffect subtitle;
    /**
     * Raw list taken from the app in initFontPicker. fontPicker rows are added in the same order,
     * so a picker row index is also an index into this list.
     */
    private List fontModels;

    private SwitchView loopSwitch;
    /**
     * True when the interval was last set to the default value -1. The T-mode cycle in onClick
     * reads it to decide whether an interval of 0 should go back to -1.
     */
    private boolean spaceIsDefault=true;
    /**
     * Kept in a field so clearListeners can remove the same listener instance that setupListeners
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener editorLayoutListener;

    /**
     * Applies the font picked in fontPicker. The row index selects the FontModel directly because
     * both lists share one order. The model, font and typeface are changed only when the font ID
     * differs, so picking the current font again only rewrites the label.
     */
    private TitlePopup.TitlePopupListener fontListener = new TitlePopup.TitlePopupListener()
    {
        @Override
        public void onItemSelected(PopupItem item, int index)
        {
            // refreshObject raises updating while it fills the views; returning here keeps those
            // programmatic updates from being written back as edits.
            if (updating) return;
            fontValue.setText(item.title);

            FontModel model = (FontModel)fontModels.get(index);
            if(!model.getFontID().equals(subtitle.getSubtitleModel().getFontID()))
            {
                subtitle.getSubtitleModel().setFontID(model.getFontID());
                subtitle.setFont(model);
                subtitle.setTypeface(app.getTypeface(activity, model));
                subtitle.setFrameIndex(3);
            }
        }
    };

    /**
     * Applies the picked font size. The rows are titled 5 to 199, so the size comes from the row
     * title, not the index; for example, row 0 reads "5" and sets size 5.
     */
    private TitlePopup.TitlePopupListener sizeListener = new TitlePopup.TitlePopupListener()
    {
        @Override
        public void onItemSelected(PopupItem item, int index)
        {
            if (updating) return;
            sizeValue.setText(item.title);

            int value = Integer.parseInt(item.title.toString());
            // An unchanged size neither rewrites the model nor calls setFrameIndex.
            if (value != subtitle.getSubtitleModel().getFontSize())
            {
                subtitle.getSubtitleModel().setFontSize(value);
                subtitle.setFrameIndex(3);
            }
        }
    };

    /**
     * Copies the edited text into the subtitle model and calls setFrameIndex(3) whenever the
     * stored text actually changes.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            if (updating) return;
            // Edits are ignored while the fragment is not visible, and also before refreshObject
            // has assigned subtitle, which is still null on the first pass.
            if (!isVisible()) return;
            if (subtitle == null) return;

            // non-breaking spaces are stored as plain spaces
            String text = editable.toString().replace("\u00a0", " ");
            // Text equal to the stored text stops here. This covers refreshObject's own setText
            // and any edit that changes nothing.
            if (text.equals(subtitle.getSubtitleModel().getText())) return;

            // updating stays raised while the model is written, so any listener in this class that
            // fires in between returns early.
            updating = true;
            // An emptied box stores the object's name as its text, so the model text is never
            // empty, although the box itself stays empty.
            if (text.equals(""))
            {
                subtitle.getSubtitleModel().setText(subtitle.getSubtitleModel().getObjectName());
            }
            else
            {
                subtitle.getSubtitleModel().setText(text);
            }
            updating = false;

            Logger.logDebug("afterTextChanged");
            // This is reached only when the text differs from the model, and frame index 3 is set
            // after updating has been lowered again.
            subtitle.setFrameIndex(3);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    /**
     * Applies the picked character interval. The model stores -1 for the default entry, and
     * spaceIsDefault follows whether the new value is -1.
     */
    private TitlePopup.TitlePopupListener spaceListener = new TitlePopup.TitlePopupListener()
    {
        @Override
        public void onItemSelected(PopupItem item, int index)
        {
            if (updating) return;
            spaceValue.setText(item.title);

            // When the "default" entry is present (modes 0 and 2), the picker row index is shifted
            // down by one: row 0 is that entry and gives -1, and row 5 shows "4" and gives
            // interval 4. Otherwise the row index equals the shown interval.
            int value = (tMode == 0 || tMode == 2) ? index - 1 : index;
            if (value != subtitle.getSubtitleModel().getFontInterval())
            {
                if (value == -1){
                    spaceIsDefault=true;
                } else{
                    spaceIsDefault=false;
                }
                subtitle.getSubtitleModel().setFontInterval(value);
                subtitle.setFrameIndex(3);
            }
        }
    };

    /**
     * Applies the picked vertical stretch. The rows are titled 0 to 199 in order, so the row index
     * is the stretch value itself.
     */
    private TitlePopup.TitlePopupListener stretchListener = new TitlePopup.TitlePopupListener()
    {
        @Override
        public void onItemSelected(PopupItem item, int index)
        {
            if (updating) return;
            stretchValue.setText(item.title);

            if (index != subtitle.getSubtitleModel().getFontScaleY())
            {
                subtitle.getSubtitleModel().setFontScaleY(index);
                subtitle.setFrameIndex(3);
            }
        }
    };

    /**
     * Builds the font popup with one row per entry of the app's current font list, named by the
     * font's name. It runs once from setupContent.
     */
    private void initFontPicker()
    {
        fontPicker = new TitlePopup(activity);
        fontPicker.setListener(fontListener);

        fontModels = app.getCurrentFontModelList();
        for (int i = 0; i < fontModels.size(); ++i)
        {
            FontModel fontModel = (FontModel) fontModels.get(i);
            PopupItem menuItem = new PopupItem(activity, fontModel.getFontName());
            fontPicker.addItem(menuItem);
        }
    }

    /**
     * Builds the size popup with the 195 sizes from 5 to 199 inclusive. sizeListener parses these
     * titles back into ints.
     */
    private void initSizePicker()
    {
        sizePicker = new TitlePopup(activity);
        sizePicker.setListener(sizeListener);

        for (int i = 5; i < 200; ++i)
        {
            sizePicker.addItem(new PopupItem(activity, "" + i));
        }
    }

    /**
     * Rebuilds the space popup from scratch because its rows depend on tMode. Any previous popup
     * is cleared and dismissed first so a stale one is not left open. In modes 0 and 2 the picker
     * has 101 rows (default, then 0 to 99); in modes 1 and 3 it has 100 rows (0 to 99).
     */
    private void initSpacePicker() //空格
    {
        if (spacePicker != null)
        {
            spacePicker.clearItems();
            spacePicker.dismiss();
        }

        spacePicker = new TitlePopup(activity);
        spacePicker.setListener(spaceListener);

        if (tMode == 0 || tMode == 2)
            spacePicker.addItem(new PopupItem(activity, getString(R.string.program_property_space_default)));

        for (int i = 0; i < 100; ++i)
        {
            spacePicker.addItem(new PopupItem(activity, "" + i));
        }
    }

    /**
     * Builds the stretch popup with 200 rows titled 0 to 199. It is called from setupContent, so
     * the branch that clears an existing popup only matters if it is called again.
     */
    private void initStretchPicker() //拉伸
    {
        if (stretchPicker != null)
        {
            stretchPicker.clearItems();
            stretchPicker.dismiss();
        }

        stretchPicker = new TitlePopup(activity);
        stretchPicker.setListener(stretchListener);

        for (int i = 0; i < 200; ++i)
        {
            stretchPicker.addItem(new PopupItem(activity, "" + i));
        }
    }

    /**
     * Handles a font colour chosen in the picker with id 3. Value 2 is replaced according to the
     * partition's colour type: type 2 alternates between 5 and 3, and type 4 alternates between 9
     * and 7. For example, with type 2 and a stored value of 5 the result is 3, and any other
     * stored value gives 5. For other colour types, 2 passes through unchanged.
     */
    private void applyFontColor(int value)
    {
        if (updating) return;
        int origin = (int)subtitle.getSubtitleModel().getFontColorRGB();
        if (value == 2)
        {
            int colorType = programControl.getSelectedPartition().getModel().getColorType();
            if (colorType == 2)
                value = (origin == 5 ? 3 : 5);
            else if (colorType == 4)
                value = (origin == 9 ? 7 : 9);
        }

        // frameType stays 0 when the value equals the stored colour; setFrameIndex is still called
        // with it below.
        int frameType = 0;
        if (value != subtitle.getSubtitleModel().getFontColorRGB())
        {
            // A real change clears the text effect content and resets the effect text before the
            // new colour is stored, and frame type 11 is used.
            subtitle.getSubtitleModel().setTextEffectContent("");
            resetColorEffectText();

            if (value == 3 || value == 7 || value == 5 || value == 9)
            {
                frameType = 11;
                subtitle.getSubtitleModel().setFontColorRGB(value);
            }
            else if (value != subtitle.getSubtitleModel().getFontColorRGB())
            {
                frameType = 11;
                subtitle.getSubtitleModel().setFontColorRGB(value);
            }
            else
                frameType = 8;
        }

        // The previews are refreshed even when nothing changed, so they always reflect the stored
        // value.
        updateColorPreviews();

        subtitle.setFrameIndex(frameType);
    }

    /**
     * Handles the back colour chosen in the picker with id 2. The swatch is repainted at once; the
     * model write, effect reset and setFrameIndex(11) happen only when the colour differs from the
     * stored one.
     */
    private void applyBackColor(int value)
    {
        if (updating) return;
        backColorValue.setBackgroundColor(value);

        if (value != subtitle.getSubtitleModel().getPartitionColorRGB())
        {
            subtitle.getSubtitleModel().setPartitionColorRGB(value);
            subtitle.getSubtitleModel().setTextEffectContent("");
            resetColorEffectText();
            subtitle.setFrameIndex(11);
        }
    }

    /**
     * Handles the stroke colour chosen in the picker with id 15. Value 2 turns the stroke off: the
     * swatch shows the "none" label on black, setFrameIndex(3) is called, and the stored stroke
     * colour is left untouched. Any other value paints the swatch with it.
     */
    private void applyStrokeColor(int value)
    {
        if (updating) return;
        strokeColorValue.setBackgroundColor(0xFF000000);
        strokeColorValue.setText("");
        if (value == 2)
        {
            subtitle.getSubtitleModel().setStrokeFlag(false);
            strokeColorValue.setText(R.string.color_picker_none);
            subtitle.setFrameIndex(3);
            return;
        }

        strokeColorValue.setBackgroundColor(value);

        // Turning the stroke on always stores the colour and resets the effects, even when the
        // colour matches the stored one. While the stroke is already on, only a different colour
        // does so.
        if (!subtitle.getSubtitleModel().getStrokeFlag())
        {
            subtitle.getSubtitleModel().setStrokeFlag(true);
            subtitle.getSubtitleModel().setStrokeColorRGB(value);
            subtitle.getSubtitleModel().setTextEffectContent("");
            resetColorEffectText();
            subtitle.setFrameIndex(11);
        }
        else if (value != subtitle.getSubtitleModel().getStrokeColorRGB())
        {
            subtitle.getSubtitleModel().setStrokeColorRGB(value);
            subtitle.getSubtitleModel().setTextEffectContent("");
            resetColorEffectText();
            subtitle.setFrameIndex(11);
        }
    }

    /**
     * Chooses one of three font-colour previews. Stored values 3 or 5 show color3Layout, 7 or 9
     * show color7Layout, and any other value is painted as a colour on colorValue.
     */
    private void updateColorPreviews()
    {
        if (subtitle.getSubtitleModel().getFontColorRGB() == 3
                || subtitle.getSubtitleModel().getFontColorRGB() == 5)
        {
            colorValue.setVisibility(View.GONE);
            color3Layout.setVisibility(View.VISIBLE);
            color7Layout.setVisibility(View.GONE);
        }
        else if (subtitle.getSubtitleModel().getFontColorRGB() == 7
                || subtitle.getSubtitleModel().getFontColorRGB() == 9)
        {
            colorValue.setVisibility(View.GONE);
            color3Layout.setVisibility(View.GONE);
            color7Layout.setVisibility(View.VISIBLE);
        }
        else
        {
            colorValue.setBackgroundColor((int)subtitle.getSubtitleModel().getFontColorRGB());

            colorValue.setVisibility(View.VISIBLE);
            color3Layout.setVisibility(View.GONE);
            color7Layout.setVisibility(View.GONE);
        }
    }

    /**
     * All three alignment buttons are reset to white first so that at most one is red. An index
     * outside 0 to 2 leaves all three white.
     */
    private void updatePositionHighlight(byte index)
    {
        alignLeftButton.setColorFilter(Color.WHITE);
        alignCenterButton.setColorFilter(Color.WHITE);
        alignRightButton.setColorFilter(Color.WHITE);

        switch (index)
        {
            case 0:
                alignLeftButton.setColorFilter(Color.RED);
                break;
            case 1:
                alignCenterButton.setColorFilter(Color.RED);
                break;
            case 2:
                alignRightButton.setColorFilter(Color.RED);
                break;
        }
    }

    /**
     * Looks up every widget in rootView. It must run after inflation and before setupContent and
     * setupListeners, which dereference these fields.
     */
    @Override
    protected void initViews()
    {
        super.initViews();

        editText = (EditText)rootView.findViewById(R.id.property_editor_text);
        extendButton = (ImageView)rootView.findViewById(R.id.property_editor_extend);
        editorLayout = (RelativeLayout)rootView.findViewById(R.id.property_editor_layout);

        tButton = (ImageView)rootView.findViewById(R.id.property_editor_action_t);
        boldButton = (ImageView)rootView.findViewById(R.id.property_editor_action_bold);
        italicButton = (ImageView)rootView.findViewById(R.id.property_editor_action_italic);
        underlineButton = (ImageView)rootView.findViewById(R.id.property_editor_action_underline);
        alignLeftButton = (ImageView)rootView.findViewById(R.id.property_editor_action_left);
        alignCenterButton = (ImageView)rootView.findViewById(R.id.property_editor_action_horizontal_center);
        alignRightButton = (ImageView)rootView.findViewById(R.id.property_editor_action_right);

        spaceValue = (TextView)rootView.findViewById(R.id.property_editor_action_space);
        spaceLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_space_layout);
        stretchValue = (TextView)rootView.findViewById(R.id.property_editor_action_stretch);
        stretchLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_stretch_layout);

        fontValue = (TextView)rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_font_layout);
        sizeValue = (TextView)rootView.findViewById(R.id.property_editor_action_size);
        sizeLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_size_layout);
        colorValue = (TextView)rootView.findViewById(R.id.property_editor_action_color);
        color3Layout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_color_3);
        color7Layout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_color_7);
        colorLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_color_layout);

        backColorValue = (TextView)rootView.findViewById(R.id.property_editor_action_back_color);
        backColorLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_back_color_layout);

        loopSwitch = (SwitchView)rootView.findViewById(R.id.property_subtitle_loop_cb);

        wordSpaceLayout = (LinearLayout)rootView.findViewById(R.id.program_word_space_view);

        strokeColorValue = (TextView)rootView.findViewById(R.id.property_editor_action_stroke_color);
        strokeColorLayout = (LinearLayout)rootView.findViewById(R.id.property_editor_action_stroke_color_layout);
    }

    /**
     * Supplies the starting colour for each picker id used here. Id 2 uses the back colour, with 0
     * replaced by opaque black. Id 3 uses the font colour, with 2, 3, 5, 7 and 9 replaced by
     * opaque red. Id 15 uses the stored stroke colour. Every other id keeps the base class value.
     */
    @Override
    public int getColorByIndex(int index)
    {
        int value = super.getColorByIndex(index);
        switch (index)
        {
            case 2:
                value = (int)subtitle.getSubtitleModel().getPartitionColorRGB();
                if (value == 0) value = 0xFF000000;
                break;
            case 3:
                value = (int)subtitle.getSubtitleModel().getFontColorRGB();
                if (value == 3
                        || value == 7
                        || value == 2
                        || value == 5
                        || value == 9
                        )
                    value = 0xFFFF0000;
                break;
            case 15:
                value = (int)subtitle.getSubtitleModel().getStrokeColorRGB();
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Prepares content that does not depend on the selected object. The font, size and stretch
     * pickers are built here; the space picker waits for refreshObject because its rows depend on
     * tMode.
     */
    @Override
    protected void setupContent()
    {
        super.setupContent();

        // This has to be read before any layout listener or extend click replaces the editor's
        // layout params.
        editorBaseHeight = editorLayout.getLayoutParams().height;

        // When the locale language is "ar", the T button, its label and the word-space row are
        // hidden; otherwise all three are shown.
        if(LocaleManager.getInstance().getLocale().getLanguage().equals("ar")){
            //隐藏T符号按钮和字间距标签
            tButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.property_editor_action_t_label).setVisibility(View.GONE);
            wordSpaceLayout.setVisibility(View.GONE);
        } else {
            //显示T符号按钮和字间距标签
            tButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.property_editor_action_t_label).setVisibility(View.VISIBLE);
            wordSpaceLayout.setVisibility(View.VISIBLE);
        }
        
        initFontPicker();
        initSizePicker();
        initStretchPicker();
    }

    /**
     * Detaches every listener that setupListeners attaches. The global layout listener is removed
     * through the stored field so the same instance is unregistered.
     */
    @Override
    protected void clearListeners()
    {
        super.clearListeners();

        editText.setOnEditorActionListener(null);
        editText.removeTextChangedListener(textWatcher);
        editText.setOnTouchListener(null);
        editorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(editorLayoutListener);
        tButton.setOnClickListener(null);
        boldButton.setOnClickListener(null);
        italicButton.setOnClickListener(null);
        underlineButton.setOnClickListener(null);
        alignLeftButton.setOnClickListener(null);
        alignCenterButton.setOnClickListener(null);
        alignRightButton.setOnClickListener(null);
        fontLayout.setOnClickListener(null);
        sizeLayout.setOnClickListener(null);
        colorLayout.setOnClickListener(null);
        backColorLayout.setOnClickListener(null);
        extendButton.setOnClickListener(null);
        loopSwitch.setOnCheckedChangeListener(null);
        spaceLayout.setOnClickListener(null);
        stretchLayout.setOnClickListener(null);
        strokeColorLayout.setOnClickListener(null);


    }

    /**
     * Wires the editor and the toolbar. The buttons route to onClick, the loop switch to
     * loopListener, and the text box to textWatcher, the touch recorder and the layout listener.
     */
    @Override
    protected void setupListeners()
    {
        super.setupListeners();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only Enter key events are reported as handled; actions that arrive without a
                // KeyEvent return false.
                if (event == null) return false;

                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        editText.addTextChangedListener(textWatcher);

        // Records where the user touched and returns false, so EditText still handles the touch
        // itself (cursor placement, focus).
        editText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                touchPoint.x = (int)event.getX();
                touchPoint.y = (int)event.getY();

                return false;
            }
        });

        // Runs on every layout pass while editText has focus. It updates screenFits from the
        // visible frame, then converts the touch y to screen y by adding the editor's top. When
        // that point is outside the visible frame, the editor shrinks to the space between its top
        // and the frame bottom; for example, a top at 300 and a frame bottom at 900 give a height
        // of 600. Otherwise it restores the size chosen by editorExpanded.
        editorLayout.getViewTreeObserver().addOnGlobalLayoutListener(editorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (!editText.isFocused()) return;

                Rect rect = new Rect();
                editorLayout.getWindowVisibleDisplayFrame(rect);
                WindowManager windowManager = activity.getWindowManager();
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);

                if (rect.bottom < size.y)
                {
                    screenFits = false;
                }
                else
                {
                    screenFits = true;
                }

                int [] location = new int[2];
                editorLayout.getLocationOnScreen(location);

                if (!rect.contains(touchPoint.x, touchPoint.y + location[1]))
                {
                    int spaceHeight = rect.bottom - location[1];
                    // Under 50 pixels of room, the layout is left unchanged.
                    if (spaceHeight < 50)
                    {
                        return;
                    }

                    // The params are set only when the height differs, because each
                    // setLayoutParams causes another layout pass and another call to this
                    // listener. At an unchanged height the text is scrolled instead.
                    if (spaceHeight != editorLayout.getLayoutParams().height)
                    {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceHeight);
                        editorLayout.setLayoutParams(params);
                    }
                    else
                    {
                        editText.setScrollY(spaceHeight);
                    }
                }
                else
                {
                    if (editorExpanded)
                    {
                        if (editorLayout.getLayoutParams().height != editorBaseHeight)
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editorBaseHeight);
                            editorLayout.setLayoutParams(params);
                        }
                    }
                    else
                    {
                        if (editorLayout.getLayoutParams().height != LinearLayout.LayoutParams.MATCH_PARENT)
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            editorLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        });

        tButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        extendButton.setOnClickListener(this);
        loopSwitch.setOnCheckedChangeListener(loopListener);
        spaceLayout.setOnClickListener(this);
        stretchLayout.setOnClickListener(this);
        strokeColorLayout.setOnClickListener(this);
    }

    /**
     * Fills every control from the selected object. It returns early until onCreateView has set
     * viewReady, and also when the selected object's type is not 4. The updating flag stays raised
     * for the whole fill, so setText, setChecked and the other setters do not write back into the
     * model.
     */
    @Override
    public void refreshObject()
    {
        if (!viewReady) return;

        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 4) return;

        updating = true;
        super.refreshObject();

        // The cast relies on the type-4 check above.
        subtitle = (SubtitleEffect)programControl.getSelectedPartition().getSelectedObject();

        // This setText fires textWatcher, which returns early because updating is still raised.
        editText.setText(subtitle.getSubtitleModel().getText());
        fontValue.setText(subtitle.getFont().getFontName());
        subtitle.setTypeface(app.getTypeface(activity, subtitle.getFont()));
        sizeValue.setText("" + subtitle.getSubtitleModel().getFontSize());

        updateColorPreviews();
        backColorValue.setBackgroundColor((int)subtitle.getSubtitleModel().getPartitionColorRGB());

        if (subtitle.getSubtitleModel().getFontBold())
            boldButton.setColorFilter(Color.RED);
        else
            boldButton.setColorFilter(Color.WHITE);

        if (subtitle.getSubtitleModel().getFontItalic())
            italicButton.setColorFilter(Color.RED);
        else
            italicButton.setColorFilter(Color.WHITE);

        if (subtitle.getSubtitleModel().getFontUnderline())
            underlineButton.setColorFilter(Color.RED);
        else
            underlineButton.setColorFilter(Color.WHITE);

        updatePositionHighlight(subtitle.getSubtitleModel().getFontPositionX());

        // tMode is set before initSpacePicker below, so the rebuilt picker and spaceListener use
        // the same row layout.
        tMode = subtitle.getSubtitleModel().getFontT();
        switch (subtitle.getSubtitleModel().getFontT())
        {
            case 0:
                tButton.setImageResource(R.drawable.common_btn_t);
                break;
            case 1:
                tButton.setImageResource(R.drawable.common_btn_t_left);
                break;
            case 2:
                tButton.setImageResource(R.drawable.common_btn_t_down);
                break;
            case 3:
                tButton.setImageResource(R.drawable.common_btn_t_right);
                break;
        }

        loopSwitch.setChecked(subtitle.getSubtitleModel().getLoopFlag());

        initSpacePicker();
        // An interval of -1 is shown with the default label and marks spaceIsDefault; any other
        // interval is shown as its number.
        if(subtitle.getSubtitleModel().getFontInterval()==-1){
            spaceIsDefault=true;
            spaceValue.setText(getString(R.string.program_property_space_default));
        } else {
            spaceIsDefault=false;
            spaceValue.setText("" + subtitle.getSubtitleModel().getFontInterval());
        }

        stretchValue.setText("" + subtitle.getSubtitleModel().getFontScaleY());

        // The swatch is reset to black with no text, then either painted with the stroke colour or
        // labelled "none" when the stroke is off.
        strokeColorValue.setText("");
        strokeColorValue.setBackgroundColor(0xFF000000);
        if (subtitle.getSubtitleModel().getStrokeFlag())
        {
            strokeColorValue.setBackgroundColor((int)subtitle.getSubtitleModel().getStrokeColorRGB());
        }
        else
        {
            strokeColorValue.setText(R.string.color_picker_none);
        }

        updating = false;
    }

    /**
     * Routes a picked colour by picker id: 3 goes to applyFontColor, 2 to applyBackColor and 15 to
     * applyStrokeColor. onClick passes the same ids to showColorPicker, and getColorByIndex
     * handles them too.
     */
    @Override
    public void onColorSelected(int id, int value)
    {
        super.onColorSelected(id, value);

        if (id == 3)
        {
            applyFontColor(value);
        }
        else if (id == 2)
        {
            applyBackColor(value);
        }
        else if (id == 15)
        {
            applyStrokeColor(value);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        int id = v.getId();
        // The alignment is read before the switch so each alignment case compares against the
        // value before this click.
        byte position = subtitle.getSubtitleModel().getFontPositionX();
        switch (id)
        {
            // The T button cycles the mode 0→1→2→3→0. Entering 1 or 3 turns an interval of -1 into
            // 0, since those modes' picker has no default row. Entering 0 or 2 turns an interval
            // of 0 back to -1 if spaceIsDefault is still true. For example, mode 0 with the
            // default interval goes to 1 with interval 0, then to 2 with -1 again.
            case R.id.property_editor_action_t:
                switch (subtitle.getSubtitleModel().getFontT())
                {
                    case 0:
                        subtitle.getSubtitleModel().setFontT((byte)1);
                        tButton.setImageResource(R.drawable.common_btn_t_left);
                        tMode = 1;
                        if(subtitle.getSubtitleModel().getFontInterval()==-1) {
                            subtitle.getSubtitleModel().setFontInterval(0);
                            spaceValue.setText("0");
                        }
                        break;
                    case 1:
                        subtitle.getSubtitleModel().setFontT((byte)2);
                        tButton.setImageResource(R.drawable.common_btn_t_down);
                        tMode = 2;
                        if(subtitle.getSubtitleModel().getFontInterval()==0 && spaceIsDefault){
                            subtitle.getSubtitleModel().setFontInterval(-1);
                            spaceValue.setText(getString(R.string.program_property_space_default));
                        }
                        break;
                    case 2:
                        subtitle.getSubtitleModel().setFontT((byte)3);
                        tButton.setImageResource(R.drawable.common_btn_t_right);
                        tMode = 3;
                        if(subtitle.getSubtitleModel().getFontInterval()==-1){
                            subtitle.getSubtitleModel().setFontInterval(0);
                            spaceValue.setText("0");
                        }
                        break;
                    case 3:
                        subtitle.getSubtitleModel().setFontT((byte)0);
                        tButton.setImageResource(R.drawable.common_btn_t);
                        tMode = 0;
                        if(subtitle.getSubtitleModel().getFontInterval()==0 && spaceIsDefault){
                            subtitle.getSubtitleModel().setFontInterval(-1);
                            spaceValue.setText(getString(R.string.program_property_space_default));
                        }
                        break;
                }

                // The picker is rebuilt after the mode change so its rows match the new tMode.
                initSpacePicker();
                subtitle.setFrameIndex(3);
                break;
            case R.id.property_editor_action_left:
                // Alignment clicks are ignored while the in-effect index is 2 or 3.
                if (subtitle.getSubtitleModel().getInEffectsIndex() == 2
                        || subtitle.getSubtitleModel().getInEffectsIndex() == 3)
                {
                    return;
                }

                // Clicking the alignment already in use neither changes the model nor calls
                // setFrameIndex.
                if (position != 0)
                {
                    subtitle.getSubtitleModel().setFontPositionX((byte)0);
                    updatePositionHighlight((byte)0);
                    subtitle.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_horizontal_center:
                if (subtitle.getSubtitleModel().getInEffectsIndex() == 2
                        || subtitle.getSubtitleModel().getInEffectsIndex() == 3)
                {
                    return;
                }

                if (position != 1)
                {
                    subtitle.getSubtitleModel().setFontPositionX((byte)1);
                    updatePositionHighlight((byte)1);
                    subtitle.setFrameIndex(3);
                }
                break;
            case R.id.property_editor_action_right:
                if (subtitle.getSubtitleModel().getInEffectsIndex() == 2
                        || subtitle.getSubtitleModel().getInEffectsIndex() == 3)
                {
                    return;
                }

                if (position != 2)
                {
                    subtitle.getSubtitleModel().setFontPositionX((byte)2);
                    updatePositionHighlight((byte)2);
                    subtitle.setFrameIndex(3);
                }
                break;
            // Bold, italic and underline each flip their model flag, recolour the button red when
            // on and white when off, and always call setFrameIndex(3).
            case R.id.property_editor_action_bold:
                if (subtitle.getSubtitleModel().getFontBold())
                {
                    subtitle.getSubtitleModel().setFontBold(false);
                    boldButton.setColorFilter(Color.WHITE);
                }
                else
                {
                    subtitle.getSubtitleModel().setFontBold(true);
                    boldButton.setColorFilter(Color.RED);
                }
                subtitle.setFrameIndex(3);
                break;
            case R.id.property_editor_action_italic:
                if (subtitle.getSubtitleModel().getFontItalic())
                {
                    subtitle.getSubtitleModel().setFontItalic(false);
                    italicButton.setColorFilter(Color.WHITE);
                }
                else
                {
                    subtitle.getSubtitleModel().setFontItalic(true);
                    italicButton.setColorFilter(Color.RED);
                }
                subtitle.setFrameIndex(3);
                break;
            case R.id.property_editor_action_underline:
                if (subtitle.getSubtitleModel().getFontUnderline())
                {
                    subtitle.getSubtitleModel().setFontUnderline(false);
                    underlineButton.setColorFilter(Color.WHITE);
                }
                else
                {
                    subtitle.getSubtitleModel().setFontUnderline(true);
                    underlineButton.setColorFilter(Color.RED);
                }
                subtitle.setFrameIndex(3);
                break;
            case R.id.property_editor_action_font_layout:
                fontPicker.showBelowAnchor(fontValue);
                break;
            case R.id.property_editor_action_size_layout:
                sizePicker.showBelowAnchor(sizeValue);
                break;
            case R.id.property_editor_action_back_color_layout:
                // Picker id 2 links the result to applyBackColor through onColorSelected.
                showColorPicker(2, false, true, false, true, true, true);
                break;
            case R.id.property_editor_action_color_layout:
                // The second showColorPicker argument is true only when the model's colour type is
                // not 1 and the locale language is not "ar".
                boolean enableR = (subtitle.getSubtitleModel().getColorType() != 1) &&
                        !LocaleManager.getInstance().getLocale().getLanguage().equals("ar");
                showColorPicker(3, enableR, false, false, true, true, false);
                break;
            // Switches the editor between editorBaseHeight and MATCH_PARENT, swapping the icon and
            // editorExpanded to match. Clicks are ignored while screenFits is false.
            case R.id.property_editor_extend:
                if (screenFits)
                {
                    if (editorLayout.getLayoutParams().height == LinearLayout.LayoutParams.MATCH_PARENT)
                    {
                        extendButton.setImageResource(R.drawable.common_btn_fullscreen);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editorBaseHeight);
                        editorLayout.setLayoutParams(params);
                        editorExpanded = true;
                    }
                    else
                    {
                        extendButton.setImageResource(R.drawable.common_btn_normalscreen);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        editorLayout.setLayoutParams(params);
                        editorExpanded = false;
                    }
                }
                break;
            case R.id.property_editor_action_space_layout:
                spacePicker.showBelowAnchor(spaceValue);
                break;
            case R.id.property_editor_action_stretch_layout:
                stretchPicker.showBelowAnchor(stretchValue);
                break;
            case R.id.property_editor_action_stroke_color_layout:
                // Picker id 15 links the result to applyStrokeColor through onColorSelected.
                showColorPicker(15, true, false, false, true, true, true);
                break;
        }
    }

    /**
     * Stores the loop flag and calls setFrameIndex(3). It returns early during refreshObject,
     * which calls setChecked on the switch.
     */
    protected SwitchView.CheckedChangeListener loopListener = new SwitchView.CheckedChangeListener() {  //连续显示开关
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            subtitle.getSubtitleModel().setLoopFlag(isChecked);
            subtitle.setFrameIndex(3);
        }
    };

    /**
     * Inflates and wires the layout only the first time. Later calls reuse rootView and detach it
     * from its old parent so the new container can add it. viewReady is set here so refreshObject
     * can proceed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null)
        {
            app = (FkPlayerApp)activity.getApplication();

            rootView = inflater.inflate(R.layout.property_subtitle, container, false);
            initViews();
            setupContent();
            setupListeners();
        }
        else
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        viewReady = true;
        return rootView;
    }

    /**
     * refreshObject runs on every start, so the panel shows the object that is currently selected.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        refreshObject();
    }
}
