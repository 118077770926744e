/*
 * Base for the panels that edit the selected program object. It holds the host activity, the
 * partition controller and the shared widgets for name, tab switching and text colour effect.
 * Subclasses call super.onCreateView, which only captures activity and programControl and returns
 * null. They then inflate rootView and call initViews, setupContent and setupListeners in that
 * order, because the listeners need the views found by initViews. refreshObject copies the
 * selected object's name and effect into the widgets. Edits go into the object's model, followed
 * by setFrameIndex on the object. Subclasses raise updating while filling fields so the listeners
 * skip writes.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.BitmapUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.FKPropertyDialog;
import com.fk189.fkplayer.view.dialog.TextEffectDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

/**
 * @description: 对象属性面板基类。
 *
 * 用于封装节目对象属性编辑界面的通用逻辑。
 */
public class PropertyObjectFragmentBase extends FKPropertyDialog implements View.OnClickListener,
        ColorPickListener {
    /**
     * Captured in onCreateView; the host must be a ProgramActivity.
     */
    protected ProgramActivity activity;

    /**
     * Null until a subclass inflates it, then kept across later onCreateView calls.
     */
    protected View rootView;

    // 面板逻辑控制器
    protected ProgramPartition programControl;

    // 是否初始化完成
    protected boolean viewReady = false;

    // 刷新标识
    protected boolean updating = false;

    // 选中的对象
    protected FkObject selectedObject;

    // 下面是通用控件

    // 普通属性页签
    private LinearLayout commonTabLayout;

    // 动画属性页签
    private LinearLayout animationTabLayout;

    // 通用属性面板布局
    private LinearLayout commonObjectLayout;

    // 动画属性面板布局
    private LinearLayout animationObjectLayout;

    // 对象名称
    protected EditText nameEditText;
    /**
     * Kept so that clearListeners can remove the same watcher instance it added.
     */
    private TextWatcher nameTextWatcher;

    // 颜色特效
    private LinearLayout colorEffectLayout;
    private LinearLayout colorEffectActionLayout;
    private TextView colorEffectText;
    private ImageView colorEffectImage;

    private ViewConvertListener convertListener;

    private void initExtras() {
    }

    /**
     * Resets both tabs to the unselected colours; selectTab must run afterwards to highlight one
     * of them.
     */
    private void updateTabColors() {
        int color = ContextCompat.getColor(getActivity(), R.color.tab_background_color);

        // 普通属性
        commonTabLayout.setBackgroundColor(color);

        TextView tv = commonTabLayout.findViewById(R.id.property_tab_tv_common);
        tv.setTextColor(Color.BLACK);

        View divider = commonTabLayout.findViewById(R.id.property_underline_common);
        divider.setBackgroundColor(color);

        // 动画属性
        animationTabLayout.setBackgroundColor(color);

        tv = animationTabLayout.findViewById(R.id.property_tab_tv_animation);
        tv.setTextColor(Color.BLACK);

        divider = animationTabLayout.findViewById(R.id.property_underline_animation);
        divider.setBackgroundColor(color);
    }

    /**
     * Shows the object's effect: a "none" label when the stored JSON is empty or parses to no
     * entries, otherwise the first entry's cover bitmap with empty text. It does nothing when the
     * layout has no colour-effect row.
     */
    private void updateColorEffectView() {
        if (colorEffectLayout == null) return;

        colorEffectText.setText("");
        colorEffectImage.setImageBitmap(null);

        if (selectedObject.getModel().getTextEffectContent().isEmpty()) {
            colorEffectText.setText(getString(R.string.program_property_animation_color_effect_none));
            return;
        }

        Gson gs = new Gson();

        // The stored content is a JSON array of ContentModel, the same form that
        // textEffectListener writes.
        List<ContentModel> models = gs.fromJson(selectedObject.getModel().getTextEffectContent(), (new TypeToken<List<ContentModel>>() {
        }).getType());
        if ((models == null) || (models.size() == 0)) {
            colorEffectText.setText(getString(R.string.program_property_animation_color_effect_none));
            return;
        }

        if (models.size() > 0) {
            Bitmap coverImg = BitmapUtils.loadBitmap(models.get(0).getCover(), getContext(), models.get(0).getType());
            colorEffectImage.setImageBitmap(coverImg);
        }
    }

    private ArrayList contentList = null;
    private TextEffectDialog textEffectDialog = null;
    /**
     * Applies a confirmed effect. A changed speed is stored as a byte and sets frame index 1.
     * Items are renumbered by position and serialised, or stored as an empty string when there are
     * none, and the effect flag follows whether items exist. The static flag is always stored. The
     * content and frame index 1151 are written only when the JSON differs.
     */
    private TextEffectDialog.EffectSelectedListener textEffectListener = new TextEffectDialog.EffectSelectedListener() {
        @Override
        public void onEffectConfirmed(ArrayList items, int speed, boolean isStatic) {
            if (updating) return;

            colorEffectText.setText("");
            colorEffectImage.setImageBitmap(null);

            // 设置动画速度
            if (selectedObject.getModel().getTextEffectSpeed() != speed) {
                selectedObject.getModel().setTextEffectSpeed((byte) speed);
                selectedObject.setFrameIndex(1);
            }

            // 设置动画内容
            if (items.size() != 0) {
                Bitmap gridBmp = BitmapUtils.loadBitmap(((ContentModel) items.get(0)).getCover(), activity, ((ContentModel) items.get(0)).getType());
                colorEffectImage.setImageBitmap(gridBmp);
            } else {
                colorEffectText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            Gson gs = new Gson();

            // Makes orderBy match the dialog's order before serialising; for example items [A, B,
            // C] get orderBy 0, 1 and 2.
            for (int i = 0; i < items.size(); i++) {
                ((ContentModel) items.get(i)).setOrderBy(i);
            }
            String contentStr = "";
            if (items.size() > 0) {
                contentStr = gs.toJson(items, (new TypeToken<List<ContentModel>>() {
                }).getType());
                selectedObject.getModel().setTextEffectFlag(true);
            } else {
                selectedObject.getModel().setTextEffectFlag(false);
            }

            selectedObject.getModel().setTextEffectStatic(isStatic);

            // The speed and static flag written above stay even when the content is unchanged and
            // this returns early.
            if (selectedObject.getModel().getTextEffectContent().equals(contentStr)) return;

            selectedObject.getModel().setTextEffectContent(contentStr);
            selectedObject.setFrameIndex(1151);
        }
    };

    /**
     * Tab clicks are routed to onClick; the animation tab is optional in some layouts.
     */
    private void bindNameListeners() {
        if (commonTabLayout != null) commonTabLayout.setOnClickListener(this);
        if (animationTabLayout != null) animationTabLayout.setOnClickListener(this);

        // When the field loses focus with blank or whitespace-only text, the model's current name
        // is put back.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating || selectedObject == null) return;

                if (!hasFocus) {
                    if (nameEditText.getText().toString().trim().isEmpty()) {
                        nameEditText.setText(selectedObject.getModel().getObjectName());
                    }
                }
            }
        });

        nameEditText.addTextChangedListener(nameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating || (selectedObject == null)) return;

                // The watcher writes only while the panel is shown; saveChanges picks up a name
                // typed otherwise.
                if (!isVisible()) return;

                // 名称最多 100 个字符
                if (editable.length() > 100) {
                    editable.delete(100, editable.length());
                    return;
                }
                if (selectedObject.getModel().getObjectName().equals(editable.toString())) {
                    return;
                }
                String newName = editable.toString();
                if (newName.equals(selectedObject.getModel().getObjectName())) return;

                // Blank text keeps the stored name unchanged, and the code still goes on to
                // setFrameIndex(1).
                if (newName.trim().isEmpty()) {
                    selectedObject.getModel().setObjectName(selectedObject.getModel().getObjectName());
                } else {
                    selectedObject.getModel().setObjectName(newName);
                }

                selectedObject.setFrameIndex(1);
            }
        });
    }

    /**
     * Index 0 gives the selected partition's border colour and index 1 its background colour, both
     * narrowed to int. Any other index gives red.
     */
    public int getColorByIndex(int index) {
        if (index == 0)
            return (int) programControl.getSelectedPartition().getModel().getBorderColorRGB();
        if (index == 1)
            return (int) programControl.getSelectedPartition().getModel().getBackgroundColorRGB();

        return Color.RED;
    }

    /**
     * The palette depends on the partition's colour type: type 1 gives red, type 2 gives red,
     * green and yellow, and type 4 gives seven colours. hasBlack puts black first, and any other
     * type yields an empty array.
     */
    protected int[] getPaletteColors(boolean hasBlack) {
        int[] colors = new int[0];

        byte type = programControl.getSelectedPartition().getModel().getColorType();
        switch (type) {
            case 1:
                if (hasBlack) colors = new int[]{Color.BLACK, Color.RED};
                else colors = new int[]{Color.RED};

                break;
            case 2:
                if (hasBlack) colors = new int[]{Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW};
                else colors = new int[]{Color.RED, Color.GREEN, Color.YELLOW};

                break;
            case 4:
                if (hasBlack)
                    colors = new int[]{Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};
                else
                    colors = new int[]{Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};

                break;
        }

        return colors;
    }

    /**
     * Returns the first position whose entry name is a substring of name, or -1 if none is. With
     * entries ["Red", "Red Wave"], the name "Red Wave" matches position 0. Every element must be a
     * ContentModel or the cast fails.
     */
    protected int indexOfName(String name, List list) {
        for (int i = 0; i < list.size(); i++) {
            if (name.contains(((ContentModel) list.get(i)).getName())) return i;
        }

        return -1;
    }

    protected void setupContent() {
        initExtras();
    }

    /**
     * Removes exactly what bindNameListeners added, using the stored watcher instance.
     */
    protected void clearListeners() {
        commonTabLayout.setOnClickListener(null);
        if (animationTabLayout != null) animationTabLayout.setOnClickListener(null);

        nameEditText.setOnFocusChangeListener(null);
        nameEditText.removeTextChangedListener(nameTextWatcher);
    }

    protected void setCommonTabTitle(String title) {
        TextView textView = commonTabLayout.findViewById(R.id.property_tab_tv_common);

        textView.setText(title);
    }

    /**
     * The colour-effect row is optional; when present its click reaches onClick.
     */
    protected void bindClickListeners() {
        if (colorEffectActionLayout != null) colorEffectActionLayout.setOnClickListener(this);
    }

    protected void setupListeners() {
        bindNameListeners();
        bindClickListeners();
    }

    /**
     * Needs a layout that contains the colour-effect row.
     */
    public void setColorEffectVisible(boolean visible) {
        if (!visible) {
            colorEffectLayout.setVisibility(View.GONE);
        } else {
            colorEffectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * colorType is used as the colour index, the dialog id and the fragment tag, so onColorSelected
     * receives the same value.
     */
    public void showColorPicker(int colorType, boolean useRGB, boolean showOpacity, boolean hasPalette, boolean hasBack, boolean colorAdjust, boolean hasBlack) {
        // Starts from getColorByIndex(colorType) and takes its palette from the partition's colour
        // type. It is shown with colorType as a decimal string tag, and this panel is registered
        // as the listener.
        ColorPickerDialog builder = ColorPickerDialog.newBuilder()
                .setHasBack(hasBack).setUseRgb(useRGB).setShowOpacity(showOpacity).setHasPalette(hasPalette).setColorAdjust(colorAdjust)
                .setColor(getColorByIndex(colorType))
                .setDialogId(colorType)
                .setPaletteColors(getPaletteColors(hasBlack))
                .setColorType(programControl.getSelectedPartition().getModel().getColorType())
                .create();

        builder.setColorPickListener(this);

        builder.show(getActivity().getFragmentManager(), "" + colorType);
    }

    /**
     * Does nothing before onCreateView has set programControl or when no object is selected.
     * Otherwise it re-reads selectedObject on every call, so later edits target the current
     * object.
     */
    public void refreshObject() {
        if (programControl == null) return;
        selectedObject = programControl.getSelectedPartition().getSelectedObject();
        if (selectedObject == null) return;

        updateFields();
    }

    private void updateFields() {
        // This setText fires nameTextWatcher; no write follows when updating is set or the text
        // already equals the stored name.
        nameEditText.setText(selectedObject.getModel().getObjectName()); // 更新对象名称
        updateColorEffectView();
    }

    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Index 0 highlights the common tab and index 1 the animation tab in blue; any other index
     * leaves both as updateTabColors set them.
     */
    private void selectTab(int index) {
        int color = ContextCompat.getColor(getActivity(), R.color.blue1);

        switch (index) {
            case 0:
                TextView tv = commonTabLayout.findViewById(R.id.property_tab_tv_common);
                tv.setTextColor(Color.WHITE);

                commonTabLayout.setBackgroundColor(color);

                View divider = commonTabLayout.findViewById(R.id.property_underline_common);
                divider.setBackgroundColor(color);
                break;
            case 1:
                tv = animationTabLayout.findViewById(R.id.property_tab_tv_animation);
                tv.setTextColor(Color.WHITE);

                animationTabLayout.setBackgroundColor(color);

                divider = animationTabLayout.findViewById(R.id.property_underline_animation);
                divider.setBackgroundColor(color);
                break;
        }
    }

    @Override
    public void onDialogDismissed(int eventCode) {
    }

    @Override
    public void onColorSelected(int colorType, int selectedColor) {
        // 面板实现类需要重写
    }

    /**
     * The two tab ids swap the visible panel. The colour-effect row dismisses any previous dialog
     * and builds a fresh one, loaded with the object's speed, static flag and effect list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.property_tab_common) {
            updateTabColors();
            selectTab(0);

            commonObjectLayout.setVisibility(View.VISIBLE);
            if (animationObjectLayout != null)
                animationObjectLayout.setVisibility(View.GONE);
        } else if (id == R.id.property_tab_animation) {
            updateTabColors();
            selectTab(1);

            commonObjectLayout.setVisibility(View.GONE);
            if (animationObjectLayout != null)
                animationObjectLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.property_editor_action_color_effect_layout) {
            if (textEffectDialog != null) textEffectDialog.dismiss();

            textEffectDialog = new TextEffectDialog();
            textEffectDialog.setEffectSelectedListener(textEffectListener);

            textEffectDialog.restoreState(selectedObject.getModel().getTextEffectSpeed(), selectedObject.getModel().getTextEffectStatic());
            textEffectDialog.setSelectedList(selectedObject.getTextEffectList());

            if (textEffectDialog.isVisible()) return;

            textEffectDialog.showOrAdd(activity.getSupportFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only captures the host and its program; it returns null so subclasses can inflate their
        // own layouts.
        this.activity = (ProgramActivity) getActivity();
        this.programControl = activity.getProgram();

        return null;
    }

    // 获取子视图

    private void findViews() {
        // findViewById yields null for ids a subclass layout lacks, which is why the tab,
        // animation and colour-effect members are checked before use.
        commonTabLayout = rootView.findViewById(R.id.property_tab_common);
        animationTabLayout = rootView.findViewById(R.id.property_tab_animation);

        commonObjectLayout = rootView.findViewById(R.id.property_object_common);
        animationObjectLayout = rootView.findViewById(R.id.property_object_animation);

        nameEditText = rootView.findViewById(R.id.property_common_name);

        colorEffectActionLayout = rootView.findViewById(R.id.property_editor_action_color_effect_layout);
        colorEffectText = rootView.findViewById(R.id.property_editor_action_color_effect);
        colorEffectImage = rootView.findViewById(R.id.property_editor_action_color_effect_iv);

        // 颜色特效
        colorEffectLayout = rootView.findViewById(R.id.property_color_effect_layout);
    }

    protected void initViews() {
        findViews();
    }

    // 释放资源
    public void release() {
        convertListener = null;

        // Lets the effect dialog release its own resources.
        if (textEffectDialog != null) textEffectDialog.release();
    }

    /**
     * Called when the program editor closes: a name still typed in the field but not yet taken
     * (the field only writes while the panel is shown) goes into the model, flagged for saving.
     */
    public void saveChanges() {
        // Follows the watcher's rules: blank text, text over 100 characters, or an unchanged name
        // writes nothing, and text over 100 characters is skipped rather than cut.
        if (selectedObject == null || nameEditText == null) return;
        String name = nameEditText.getText().toString();
        if (name.trim().isEmpty() || name.length() > 100 || name.equals(selectedObject.getModel().getObjectName()))
            return;
        selectedObject.getModel().setObjectName(name);
        selectedObject.setFrameIndex(1);
    }

    public void hideAnimationTab() {
        // Needs a layout that contains the animation tab.
        animationTabLayout.setVisibility(View.GONE);
    }

    protected void resetColorEffectText() {
        colorEffectText.setText(getString(R.string.program_property_animation_color_effect_none));
        colorEffectImage.setImageBitmap(null);
    }
}
