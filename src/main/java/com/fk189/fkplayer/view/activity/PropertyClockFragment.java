/*
 * Edits the clock object selected in the program, adding to the date property page it extends:
 * background colour or image, transparency, dial style, the colours of hands, scale, centre and
 * digits, and the position of the clock's text. onCreateView inflates the layout once and reuses
 * it, and onStart calls refreshObject, which loads the selected Clock and fills the views while
 * the inherited updating flag is set, so listeners ignore those changes. User edits arrive as
 * clicks routed through onClick or as colour picks through onColorSelected. Both use the numeric
 * ids that getColorByIndex also uses to report current colours. Each handler writes the new value
 * into clock.getModel2() and then calls clock.setFrameIndex. The dial-style dialog is rebuilt from
 * built-in assets and an external folder each time it opens, and its selection sets the clock to
 * type 0 (simple) or type 1 (image dial).
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.Clock;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.dialog.ClockImageDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.GlideImageEngine;

/**
 * 时钟属性编辑页。
 *
 * <p>在日期属性页的基础上补充时钟样式、背景、表盘和指针的编辑逻辑。</p>
 */
public class PropertyClockFragment extends PropertyDateFragment implements ColorPickListener {

    /**
     * 背景图片的提示文本
     */
    private TextView backgroundImageText;
    /**
     * 背景图片预览
     */
    private ImageView backgroundImage;
    /**
     * 单选框【颜色】
     */
    private CheckBox backgroundColorCheck;
    /**
     * 单选框【图片】
     */
    private CheckBox backgroundImageCheck;
    /**
     * 属性设置——时钟——背景颜色的布局
     */
    private RelativeLayout backgroundColorLayout;
    /**
     * 属性设置——时钟——背景颜色的视图
     */
    private TextView backgroundColorView;
    /**
     * 属性设置——时钟——背景图片的布局
     */
    private RelativeLayout backgroundImageLayout;
    /**
     * 属性设置——时钟——背景颜色的容器
     */
    private LinearLayout backgroundColorContainer;
    /**
     * 属性设置——时钟——透明的选项卡
     */
    private SwitchView transparentSwitch;
    /**
     * 属性设置——时钟——中心点颜色布局
     */
    private RelativeLayout centerColorLayout;
    /**
     * 属性设置——时钟——中心点颜色视图
     */
    private TextView centerColorView;
    /**
     * 属性设置——时钟——刻度颜色布局
     */
    private RelativeLayout scaleColorLayout;
    /**
     * 属性设置——时钟——刻度颜色视图
     */
    private TextView scaleColorView;
    /**
     * 属性设置——时钟——加粗刻度颜色布局
     */
    private RelativeLayout boldScaleColorLayout;
    /**
     * 属性设置——时钟——加粗刻度颜色视图
     */
    private TextView boldScaleColorView;
    /**
     * 属性设置——时钟——数字颜色布局
     */
    private RelativeLayout digitColorLayout;
    /**
     * 属性设置——时钟——数字颜色视图
     */
    private TextView digitColorView;
    /**
     * 属性设置——时钟——时针颜色布局
     */
    private RelativeLayout hourHandLayout;
    /**
     * 属性设置——时钟——时针颜色视图
     */
    private TextView hourHandColorView;
    /**
     * 属性设置——时钟——分针颜色布局
     */
    private RelativeLayout minuteHandLayout;
    /**
     * 属性设置——时钟——分针颜色视图
     */
    private TextView minuteHandColorView;
    /**
     * 属性设置——时钟——秒针颜色布局
     */
    private RelativeLayout secondHandLayout;
    /**
     * 属性设置——时钟——秒针颜色视图
     */
    private TextView secondHandColorView;
    /**
     * 属性设置——时钟——样式布局
     */
    private RelativeLayout styleLayout;
    /**
     * 属性设置——时钟——样式文本
     */
    private TextView styleText;
    /**
     * 属性设置——时钟——样式图标
     */
    private ImageView styleImage;
    /**
     * 属性设置——时钟——字体颜色 文本
     */
    private TextView editorColorText;
    /**
     * 属性设置——时钟——向左
     */
    private ImageView leftActionIcon;
    /**
     * 属性设置——时钟——向右
     */
    private ImageView rightActionIcon;
    /**
     * 属性设置——时钟——向上
     */
    private ImageView topActionIcon;
    /**
     * 属性设置——时钟——向下
     */
    private ImageView bottomActionIcon;
    /**
     * 简单模式视图容器
     */
    private LinearLayout simpleView;
    /**
     * 时钟对象
     */
    private Clock clock;

    //时钟列表
    private ArrayList styleList = null;
    //时钟列表对话框
    private ClockImageDialog styleDialog = null;


    /**
     * 背景图片选项【颜色】的事件函数
     */
    private View.OnClickListener backgroundColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops clicks made while refreshObject has updating set, the same guard the colour
            // setters use.
            if (updating) return;
            // The two checkboxes act as a radio pair: choosing colour unchecks image. Only the
            // checkbox state and the frame index change; the stored background RGB is left as it
            // is.
            backgroundColorCheck.setChecked(true);
            backgroundImageCheck.setChecked(false);

            clock.setFrameIndex(3);
        }
    };

    /**
     * 背景图片选项【图片】的事件函数
     */
    private View.OnClickListener backgroundImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only flips the checkbox pair; no model value is written and no frame index is set
            // here, because the image itself is chosen through pickBackgroundImage.
            if (updating) return;
            backgroundColorCheck.setChecked(false);
            backgroundImageCheck.setChecked(true);
        }
    };

    /**
     * 透明的切换事件函数
     */
    private SwitchView.CheckedChangeListener transparentListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Ignores switch changes caused by refreshObject filling the views.
            if (updating) return;

            // A background RGB of 0 is the transparent state, as refreshColorViews reads it.
            // Turning the switch on stores 0 and disables the colour row and its container.
            if (isChecked) {
                clock.getModel2().setBackgroundRGB(0);

                backgroundColorLayout.setEnabled(false);
                backgroundColorContainer.setEnabled(false);
            } else {
                // 背景颜色为透明时，恢复为颜色视图上记录的颜色（默认黑色）
                if (clock.getModel2().getBackgroundRGB() == 0) {
                    // Restores the colour kept in backgroundColorView's tag, which
                    // setBackgroundRgb and refreshColorViews keep in step with the swatch; with no
                    // tag it falls back to opaque black 0xFF000000. Example: pick 0xFFFF0000,
                    // switch transparency on (RGB 0), then off again, and 0xFFFF0000 is written
                    // back.
                    Integer tag = null;
                    int backgroundColor = (int) 0xFF000000;
                    tag = (Integer) backgroundColorView.getTag();
                    if (tag != null) backgroundColor = tag.intValue();

                    clock.getModel2().setBackgroundRGB(backgroundColor);
                }

                backgroundColorLayout.setEnabled(true);
                backgroundColorContainer.setEnabled(true);
            }

            // Set in both branches, after the model has changed.
            clock.setFrameIndex(3);
        }
    };

    /**
     * 风格图片点击事件
     */
    private ClockImageDialog.ImageSelectListener styleSelectListener = new ClockImageDialog.ImageSelectListener() {
        @Override
        public void onImagesSelected(ArrayList selected) {
            // Ignores dialog results delivered while the views are being refilled.
            if (updating) return;

            // Only the first selected item decides the cover and the dial type; the whole selected
            // list is serialised below.
            ContentModel content = (ContentModel) selected.get(0);

            // Both text and image are cleared before the new cover is shown, so the old preview
            // does not stay beside the new one.
            styleText.setText("");
            styleImage.setImageBitmap(null);

            if (selected.size() != 0) {
                // Passes the item's type along with its cover path; loadClockStyles gives asset
                // entries type 0 and external files type 1.
                Bitmap bitmap = BitmapUtils.loadBitmap(content.getCover(), getContext(), content.getType());
                styleImage.setImageBitmap(bitmap);
            } else {
                styleText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            // The dial name is kept in the model as the JSON array of the selected ContentModel
            // list; an empty selection leaves the string empty.
            Gson gson = new Gson();
            String jsonString = "";
            if (selected.size() > 0) {
                //将列表转成Json字符串
                jsonString = gson.toJson(selected, new TypeToken<List<ContentModel>>() {
                }.getType());
            }

            //内容没有改变，无需更新
            if (clock.getModel2().getDialName().equals(jsonString)) return;

            // Reached only when the new JSON differs from the stored dial name. Reselecting the
            // current style therefore changes nothing and skips the type switch, the sleep and the
            // refresh below.
            clock.getModel2().setDialName(jsonString);
            clock.setReady(true);

            // Type 0 entries come from the built-in assets. They switch the clock to the simple
            // type and show the colour-effect controls, and the hand names in the model are left
            // unchanged.
            if (((ContentModel) selected.get(0)).getType() == 0) {
                setColorEffectVisible(true);
                setSimpleClockType();
            } else {
                //根据名称获取指针文件名
                String name = content.getName().substring(0, content.getName().indexOf("."));
                // Hand images are found by a naming rule in the external res/clock folder. The
                // dial file name without its extension loses its first three characters, and SLPH,
                // SLPM or SLPS is put in front. Example: dial SLP001.png gives name SLP001 and
                // suffix 001, so the hour hand is SLPH001.png. If that file is missing, the hour
                // hand name is set to an empty string.
                String hourName = BitmapUtils.getFilesPath(activity, "res/clock") + File.separator + "SLPH" + name.substring(3) + ".png";
                if (FileHelper.fileExists(hourName)) {
                    // A found hand is stored in the same form as the dial: a JSON array holding
                    // one ContentModel with type 1, file type 2, and name, path and cover all set
                    // to the full file path.
                    ArrayList hourList = new ArrayList();
                    ContentModel hourModel = new ContentModel();
                    hourModel.setType(1);
                    hourModel.setName(hourName);
                    hourModel.setPath(hourName);
                    hourModel.setCover(hourName);
                    hourModel.setFileType(2);
                    hourList.add(hourModel);
                    jsonString = gson.toJson(hourList, new TypeToken<List<ContentModel>>() {
                    }.getType());
                    clock.getModel2().setHourPointerName(jsonString);
                } else
                    clock.getModel2().setHourPointerName("");

                // Same rule with SLPM for the minute hand. jsonString is reused, so from here on
                // it holds hand JSON rather than the dial's.
                String minuteName = BitmapUtils.getFilesPath(activity, "res/clock") + File.separator + "SLPM" + name.substring(3) + ".png";
                if (FileHelper.fileExists(minuteName)) {
                    ArrayList minuteList = new ArrayList();
                    ContentModel minuteModel = new ContentModel();
                    minuteModel.setType(1);
                    minuteModel.setName(minuteName);
                    minuteModel.setPath(minuteName);
                    minuteModel.setCover(minuteName);
                    minuteModel.setFileType(2);
                    minuteList.add(minuteModel);
                    jsonString = gson.toJson(minuteList, new TypeToken<List<ContentModel>>() {
                    }.getType());
                    clock.getModel2().setMinutePointerName(jsonString);

                } else
                    clock.getModel2().setMinutePointerName("");

                // Same rule with SLPS for the second hand; a missing file again stores an empty
                // name.
                String secondName = BitmapUtils.getFilesPath(activity, "res/clock") + File.separator + "SLPS" + name.substring(3) + ".png";
                if (FileHelper.fileExists(secondName)) {
                    ArrayList secondList = new ArrayList();
                    ContentModel secondModel = new ContentModel();
                    secondModel.setType(1);
                    secondModel.setName(secondName);
                    secondModel.setPath(secondName);
                    secondModel.setCover(secondName);
                    secondModel.setFileType(2);
                    secondList.add(secondModel);
                    jsonString = gson.toJson(secondList, new TypeToken<List<ContentModel>>() {
                    }.getType());
                    clock.getModel2().setSecondPointerName(jsonString);
                } else
                    clock.getModel2().setSecondPointerName("");

                // Image dials hide the colour-effect controls and also clear the text effect flag
                // and content in the model.
                setColorEffectVisible(false);
                clock.getModel2().setTextEffectFlag(false);
                clock.getModel2().setTextEffectContent("");

                // Sets clock type 1, hides the simple-mode controls and sets frame index 65535.
                setTextClockType();
            }

            //延时后再更新视图
            try {
                //休眠500毫秒
                Thread.sleep(500);
            } catch (Exception ex) {
            }

            // Runs after a 500 ms Thread.sleep on the thread that delivered the selection, then
            // repaints the colour swatches and background state from the model.
            refreshColorViews();
        }
    };
    /**
     * 加载时钟风格
     */
    private ArrayList loadClockStyles() {
        // Builds the list in two passes, built-in assets first and external files second, so
        // built-ins take the lowest indexes. A new list of new ContentModel objects is made on
        // each call, so selection flags set on an earlier list are not carried over.
        ArrayList res = new ArrayList();

        //内置图
        AssetManager assetMgr = getResources().getAssets();
        List files = BitmapUtils2.listAssetsSorted(assetMgr, "uires/clock", false);
        // A null asset listing returns an empty list and also skips the external folder.
        if (files == null) return res;

        for (int i = 0; i < files.size(); ++i) {
            String item = (String) files.get(i);
            ContentModel content = new ContentModel();
            // Matching is a substring test on the upper-cased name. Names containing SLSB are
            // skipped, and any other name containing SLS becomes a type 0 entry whose path and
            // cover are relative to the asset folder. Example: slsb01.png is dropped, sls01.png is
            // kept and abc.png is ignored.
            if (item.toUpperCase().contains("SLSB")) {
                continue;
            }
            if (item.toUpperCase().contains("SLS") && (!item.toUpperCase().contains("SLSB"))) {
                content.setType(0);
                content.setName(item);
                content.setPath("uires/clock" + File.separator + item);
                content.setCover("uires/clock" + File.separator + item);
                content.setFileType(2);
                res.add(content);
            }
        }
        //外置图库
        File list = new File(BitmapUtils.getFilesPath(activity, "res/clock"));
        // File.list returns null when the path is not a readable directory. Null and empty both
        // end the scan, and the built-in entries are still returned.
        String[] outerFile = list.list();
        if (outerFile == null || outerFile.length == 0) return res;

        for (int i = 0; i < outerFile.length; i++) {
            String item = outerFile[i];
            ContentModel content = new ContentModel();
            // Hand images share the SLP prefix with dials, so names containing SLPH, SLPM or SLPS
            // are skipped first. Remaining names containing SLP become type 1 entries with a full
            // path and cover. Example: SLP001.png is listed but SLPH001.png is not.
            if (item.toUpperCase().contains("SLPH")) {
                continue;
            }
            if (item.toUpperCase().contains("SLPM")) {
                continue;
            }
            if (item.toUpperCase().contains("SLPS")) {
                continue;
            }
            if (item.toUpperCase().contains("SLP") && (!item.toUpperCase().contains("SLPH")) && (!item.toUpperCase().contains("SLPM")) && (!item.toUpperCase().contains("SLPS"))) {
                content.setType(1);
                content.setName(item);
                // list is a File, so the string concatenation uses its path.
                content.setPath(list + File.separator + item);
                content.setCover(list + File.separator + item);
                content.setFileType(2);
                res.add(content);
            }
        }

        return res;
    }

    /**
     * 设置背景颜色
     */
    private void setBackgroundRgb(int color) {
        // Each colour setter follows the same order: ignore during refresh, return if the model
        // already holds the colour, paint the swatch, write the model, then set frame index 3.
        if (updating) return;
        if (clock.getModel2().getBackgroundRGB() == color) return;

        backgroundColorView.setBackgroundColor(color);
        // The tag keeps the chosen background colour, so the transparency switch can restore it
        // after RGB 0 has been stored.
        backgroundColorView.setTag(Integer.valueOf(color));

        // Picking a background colour also selects the colour option over the image option.
        backgroundColorCheck.setChecked(true);
        backgroundImageCheck.setChecked(false);

        clock.getModel2().setBackgroundRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置加粗刻度颜色
     */
    private void setBoldScaleRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getBoldScaleRGB() == color) return;

        boldScaleColorView.setBackgroundColor(color);

        clock.getModel2().setBoldScaleRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置中心颜色
     */
    private void setCenterRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getCenterRGB() == color) return;

        centerColorView.setBackgroundColor(color);

        clock.getModel2().setCenterRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 隐藏简单视图，时钟类型设为1
     */
    private void setTextClockType() {
        // Type 1 is set for external image dials. Frame index 65535 is set after either type
        // change, while the colour edits set 3.
        simpleView.setVisibility(View.GONE);
        clock.getModel2().setClockType((byte) 0x01);
        clock.setFrameIndex(65535);
    }

    /**
     * 设置数字颜色
     */
    private void setDigitalRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getDigitalRGB() == color) return;

        digitColorView.setBackgroundColor(color);

        clock.getModel2().setDigitalRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置文字颜色
     */
    private void setTextFontRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getTextFontColorRGB() == color) return;

        editorColorText.setBackgroundColor(color);

        // The model is written before the frame index is chosen, and the index depends on the text
        // state: 3 when getTextSelect() is true, otherwise 1.
        clock.getModel2().setTextFontColorRGB(color);

        if (clock.getModel2().getTextSelect())
            clock.setFrameIndex(3);
        else
            clock.setFrameIndex(1);

    }

    /**
     * 设置时针颜色
     */
    private void setHourPointRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getHourPointRGB() == color) return;

        hourHandColorView.setBackgroundColor(color);

        clock.getModel2().setHourPointRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置分针颜色
     */
    private void setMinutePointRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getMinutePointRGB() == color) return;

        minuteHandColorView.setBackgroundColor(color);

        clock.getModel2().setMinutePointRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置刻度颜色
     */
    private void setScaleRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getScaleRGB() == color) return;

        scaleColorView.setBackgroundColor(color);

        clock.getModel2().setScaleRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 设置秒针颜色
     */
    private void setSecondPointRgb(int color) {
        if (updating) return;
        if (clock.getModel2().getSecondPointRGB() == color) return;

        secondHandColorView.setBackgroundColor(color);

        clock.getModel2().setSecondPointRGB(color);
        clock.setFrameIndex(3);
    }

    /**
     * 显示简单视图，时钟类型设为0
     */
    private void setSimpleClockType() {
        // Type 0 is set for built-in styles and shows the simple-mode controls, which matches
        // refreshObject showing them when it reads clockType 0.
        simpleView.setVisibility(View.VISIBLE);
        clock.getModel2().setClockType((byte) 0x00);
        clock.setFrameIndex(65535);
    }

    /**
     * 更新相关【颜色】视图
     */
    private void refreshColorViews() {
        //背景色
        if (clock.getModel2().getBackgroundRGB() == 0) {
            // RGB 0 is shown as transparent: the switch is on, the colour container is disabled,
            // and swatch and tag are reset to opaque black, so turning transparency off later
            // restores black rather than 0.
            backgroundColorContainer.setEnabled(false);
            transparentSwitch.setChecked(true);

            backgroundColorView.setBackgroundColor(0xFF000000);
            backgroundColorView.setTag(Integer.valueOf(0xFF000000));
        } else {
            // Any other value is cast to int, painted on the swatch and kept in the tag for the
            // transparency switch.
            backgroundColorContainer.setEnabled(true);
            transparentSwitch.setChecked(false);

            backgroundColorView.setBackgroundColor((int) clock.getModel2().getBackgroundRGB());
            backgroundColorView.setTag(Integer.valueOf((int) clock.getModel2().getBackgroundRGB()));
        }
        //默认为颜色背景
        backgroundImage.setImageBitmap(null);
        // On each refresh the image preview is cleared and the colour option is selected, whatever
        // was picked earlier with pickBackgroundImage.
        backgroundImageText.setVisibility(View.VISIBLE);
        backgroundColorCheck.setChecked(true);
        backgroundImageCheck.setChecked(false);
        //中心点颜色
        centerColorView.setBackgroundColor((int) clock.getModel2().getCenterRGB());
        //刻度颜色
        scaleColorView.setBackgroundColor((int) clock.getModel2().getScaleRGB());
        //加粗刻度颜色
        boldScaleColorView.setBackgroundColor((int) clock.getModel2().getBoldScaleRGB());
        //数字颜色
        digitColorView.setBackgroundColor((int) clock.getModel2().getDigitalRGB());
        //时针颜色
        hourHandColorView.setBackgroundColor((int) clock.getModel2().getHourPointRGB());
        //分针颜色
        minuteHandColorView.setBackgroundColor((int) clock.getModel2().getMinutePointRGB());
        //秒针颜色
        secondHandColorView.setBackgroundColor((int) clock.getModel2().getSecondPointRGB());
    }

    /**
     * 选择背景图片
     */
    private void pickBackgroundImage() {
        // Opens the gallery limited to images, with Glide as the thumbnail engine; the result
        // comes back later in onResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result shows the hint text again and clears the preview.
                        if (result.size() == 0) {
                            backgroundImageText.setVisibility(View.VISIBLE);
                            backgroundImage.setImageBitmap(null);
                        } else {
                            backgroundImageText.setVisibility(View.GONE);

                            // Only the first picked image is shown, scaled with fitCenter, with a
                            // placeholder colour while it loads and DiskCacheStrategy.ALL for the
                            // disk cache.
                            RequestOptions options = new RequestOptions()
                                    .fitCenter()
                                    .placeholder(R.color.color_f6)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(PropertyClockFragment.this)
                                    .load(result.get(0).getPath())
                                    .apply(options)
                                    .into(backgroundImage);

                            // A shown image selects the image option over the colour option.
                            backgroundColorCheck.setChecked(false);
                            backgroundImageCheck.setChecked(true);
                        }
                        // Frame index 3 is set whether or not an image was returned.
                        clock.setFrameIndex(3);
                    }

                    // Cancelling leaves both views and model untouched.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 显示风格列表
     */
    private void showStyleDialog() {
        // The list is reloaded on every opening, so files added to the external folder appear the
        // next time the dialog is shown.
        styleList = loadClockStyles();
        ContentModel content;
        //同步选中状态
        int idx = indexOfName(clock.getModel2().getDialName(), styleList);
        // The inherited indexOfName looks up the stored dial JSON in the new list. If it returns
        // -1, the first entry is preselected.
        if (idx != -1) {
            content = (ContentModel) styleList.get(idx);
            content.setSelected(true);
        } else {
            //默认选中第一个
            content = (ContentModel) styleList.get(0);
            content.setSelected(true);
        }

        // A dialog left from an earlier opening is dismissed before the field is replaced, so only
        // one dialog is referenced.
        if (styleDialog != null) {
            styleDialog.dismiss();
        }
        styleDialog = new ClockImageDialog();
        // The listener is styleSelectListener, so a choice in the dialog ends up in the dial, hand
        // and type updates above.
        styleDialog.setListener(styleSelectListener);
        styleDialog.setSelectedItems(styleList);

        if (styleDialog.isVisible()) return;
        styleDialog.showOrAdd(activity.getSupportFragmentManager());
    }


    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        // The parent binds its views first. This class then looks up its own controls in rootView,
        // which onCreateView must have inflated from R.layout.property_clock before this runs.
        super.initViews();
        simpleView = rootView.findViewById(R.id.simple_view);

        backgroundColorCheck = rootView.findViewById(R.id.clock_background_color_cb);
        backgroundImageCheck = rootView.findViewById(R.id.clock_background_image_cb);
        backgroundColorLayout = rootView.findViewById(R.id.property_clock_background_color_layout);
        backgroundColorView = rootView.findViewById(R.id.clock_background_color);
        backgroundImageLayout = rootView.findViewById(R.id.property_clock_background_image_layout);
        backgroundImageText =rootView.findViewById(R.id.clock_background_image_text);
        backgroundImage = rootView.findViewById(R.id.clock_background_image);

        backgroundColorContainer = rootView.findViewById(R.id.clock_background_color_view);
        transparentSwitch = rootView.findViewById(R.id.clock_background_color_transparent_cb);
        centerColorLayout = rootView.findViewById(R.id.property_clock_center_color_layout);
        centerColorView = rootView.findViewById(R.id.clock_center_color);
        scaleColorLayout = rootView.findViewById(R.id.property_clock_scale_color_layout);
        scaleColorView = rootView.findViewById(R.id.clock_scale_color);
        boldScaleColorLayout = rootView.findViewById(R.id.property_clock_bold_scale_color_layout);
        boldScaleColorView = rootView.findViewById(R.id.clock_bold_scale_color);
        digitColorLayout = rootView.findViewById(R.id.property_clock_digit_color_layout);
        digitColorView = rootView.findViewById(R.id.clock_digit_color);

        hourHandLayout = rootView.findViewById(R.id.property_clock_hour_hand_color_layout);
        hourHandColorView = rootView.findViewById(R.id.property_clock_hour_hand_color);
        minuteHandLayout = rootView.findViewById(R.id.property_clock_minute_hand_color_layout);
        minuteHandColorView = rootView.findViewById(R.id.property_clock_minute_hand_color);
        secondHandLayout = rootView.findViewById(R.id.property_clock_second_hand_color_layout);
        secondHandColorView = rootView.findViewById(R.id.property_clock_second_hand_color);
        styleLayout = rootView.findViewById(R.id.clock_style_layout);
        styleText = rootView.findViewById(R.id.clock_style_text);
        styleImage = rootView.findViewById(R.id.clock_style_image);
        // editorColorText is the swatch that setTextFontRgb paints.
        editorColorText = rootView.findViewById(R.id.property_editor_action_color);

        // The four arrow icons drive the text-move cases in onClick.
        leftActionIcon = rootView.findViewById(R.id.property_fixed_text_action_left);
        rightActionIcon = rootView.findViewById(R.id.property_fixed_text_action_right);
        topActionIcon = rootView.findViewById(R.id.property_fixed_text_action_top);
        bottomActionIcon = rootView.findViewById(R.id.property_fixed_text_action_bottom);
    }

    /**
     * 更新单行文本中日期/时间的样式
     */
    @Override
    protected void updateDateSwitches() {
        // 时钟页不做处理
    }

    /**
     * 显示初始化
     */
    @Override
    protected void setupContent() {
        // The parent sets up shared content first. The tab title is then replaced, and
        // hideMultiline and showFixedTextScroll are called.
        super.setupContent();

        setTabTitle(getString(R.string.clock_name));

        hideMultiline();
        showFixedTextScroll();
    }

    /**
     * 注销事件监听
     */
    @Override
    protected void clearListeners() {
        // Removes the parent's listeners, then the hand, style and arrow click listeners set in
        // setupListeners.
        super.clearListeners();

        hourHandLayout.setOnClickListener(null);
        minuteHandLayout.setOnClickListener(null);
        secondHandLayout.setOnClickListener(null);
        styleLayout.setOnClickListener(null);

        leftActionIcon.setOnClickListener(null);
        rightActionIcon.setOnClickListener(null);
        topActionIcon.setOnClickListener(null);
        bottomActionIcon.setOnClickListener(null);
    }

    /**
     * 注册事件监听
     */
    @Override
    protected void setupListeners() {
        // The colour rows, background image row, style row and arrows all pass this fragment as
        // listener, so their clicks reach onClick's switch on view id. The two checkboxes and the
        // switch get their own listener objects.
        super.setupListeners();

        //背景颜色
        backgroundColorCheck.setOnClickListener(backgroundColorListener);
        //背景图片
        backgroundImageCheck.setOnClickListener(backgroundImageListener);
        backgroundColorLayout.setOnClickListener(this);
        backgroundImageLayout.setOnClickListener(this);
        //透明开关
        transparentSwitch.setOnCheckedChangeListener(transparentListener);
        //中心点颜色
        centerColorLayout.setOnClickListener(this);
        //刻度颜色
        scaleColorLayout.setOnClickListener(this);
        //加粗刻度颜色
        boldScaleColorLayout.setOnClickListener(this);
        //数字颜色
        digitColorLayout.setOnClickListener(this);
        //时针颜色
        hourHandLayout.setOnClickListener(this);
        //分针颜色
        minuteHandLayout.setOnClickListener(this);
        //秒针颜色
        secondHandLayout.setOnClickListener(this);
        //图盘样式
        styleLayout.setOnClickListener(this);

        leftActionIcon.setOnClickListener(this);
        rightActionIcon.setOnClickListener(this);
        topActionIcon.setOnClickListener(this);
        bottomActionIcon.setOnClickListener(this);
    }

    /**
     * 更新界面信息
     */
    @Override
    public void refreshObject() {
        // Nothing is filled before onCreateView sets viewReady, and only object type 7 is handled;
        // for other types the views are left as they are.
        if (!viewReady) return;
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 7)
            return;
        // updating stays true for the whole refill, so listeners and setters triggered by setting
        // views return early. It is reset only at the end.
        updating = true;

        super.refreshObject();
        // The cast to Clock relies on the type 7 check above.
        clock = (Clock) programControl.getSelectedPartition().getSelectedObject();

        //简单视图根据clockType决定是否显示
        if (clock.getModel2().getClockType() == 0) {
            simpleView.setVisibility(View.VISIBLE);
        } else {
            simpleView.setVisibility(View.GONE);
        }

        // The first dial content sets the style preview. Its type also decides whether colour
        // effects are shown (type 0, built-in) or hidden (type 1, external), as in
        // styleSelectListener.
        List contentList = clock.getDialContents();
        Bitmap bitmap = BitmapUtils.loadBitmap(((ContentModel) contentList.get(0)).getPath(), getContext(), ((ContentModel) contentList.get(0)).getType());
        styleImage.setImageBitmap(bitmap);

        //控制【字体色彩】是否显示
        if (((ContentModel) contentList.get(0)).getType() == 0) {
            setColorEffectVisible(true);
        } else {
            setColorEffectVisible(false);
        }

        // Swatches are painted last, while updating is still true.
        refreshColorViews();
        updating = false;
    }

    /**
     * 应用颜色
     */
    @Override
    public void onColorSelected(int sender_id, int color) {
        // The parent handles its own ids first. The ids here match those passed to showColorPicker
        // in onClick and read back in getColorByIndex; unknown ids do nothing here.
        super.onColorSelected(sender_id, color);

        switch (sender_id) {
            case 8://文字颜色
                setTextFontRgb(color);
                break;
            case 21://背景颜色
                setBackgroundRgb(color);
                break;
            case 22://加粗刻度颜色
                setBoldScaleRgb(color);
                break;
            case 23://中心颜色
                setCenterRgb(color);
                break;
            case 24://刻度颜色
                setScaleRgb(color);
                break;
            case 25://数字颜色
                setDigitalRgb(color);
                break;
            case 26://时针颜色
                setHourPointRgb(color);
                break;
            case 27://分针颜色
                setMinutePointRgb(color);
                break;
            case 28://秒针颜色
                setSecondPointRgb(color);
                break;
            default:
                break;
        }
    }
    /**
     * 获取指定颜色项的当前颜色
     */
    @Override
    public int getColorByIndex(int id) {
        // The parent's colour is computed for every id but returned only for ids this class does
        // not handle; model colours are cast to int before they are returned.
        int defaultColor = super.getColorByIndex(id);
        switch (id) {
            case 21:
                return (int) clock.getModel2().getBackgroundRGB();
            case 8:
                return (int) clock.getModel2().getTextFontColorRGB();
            case 22:
                return (int) clock.getModel2().getBoldScaleRGB();
            case 23:
                return (int) clock.getModel2().getCenterRGB();
            case 24:
                return (int) clock.getModel2().getScaleRGB();
            case 25:
                return (int) clock.getModel2().getDigitalRGB();
            case 26:
                return (int) clock.getModel2().getHourPointRGB();
            case 27:
                return (int) clock.getModel2().getMinutePointRGB();
            case 28:
                return (int) clock.getModel2().getSecondPointRGB();
            default:
                return defaultColor;
        }
    }

    /**
     * 单击事件处理函数
     */
    @Override
    public void onClick(View view) {
        // The parent handles its shared views first, then the switch routes this page's rows by
        // view id. Each colour row opens the picker with the id that onColorSelected later
        // receives, using the same flag arguments for every row.
        super.onClick(view);

        switch (view.getId()) {
            //背景颜色
            case R.id.property_clock_background_color_layout:
                showColorPicker(21, false, false, false, true, true, false);
                break;
            //背景图片
            case R.id.property_clock_background_image_layout:
                pickBackgroundImage();
                break;
            //数字颜色
            case R.id.property_clock_digit_color_layout:
                showColorPicker(25, false, false, false, true, true, false);
                break;
            //加粗刻度颜色
            case R.id.property_clock_bold_scale_color_layout:
                showColorPicker(22, false, false, false, true, true, false);
                break;
            //刻度颜色
            case R.id.property_clock_scale_color_layout:
                showColorPicker(24, false, false, false, true, true, false);
                break;
            //中心颜色
            case R.id.property_clock_center_color_layout:
                showColorPicker(23, false, false, false, true, true, false);
                break;
            //时针颜色
            case R.id.property_clock_hour_hand_color_layout:
                showColorPicker(26, false, false, false, true, true, false);
                break;
            //分针颜色
            case R.id.property_clock_minute_hand_color_layout:
                showColorPicker(27, false, false, false, true, true, false);
                break;
            //秒针颜色
            case R.id.property_clock_second_hand_color_layout:
                showColorPicker(28, false, false, false, true, true, false);
                break;
            //图盘样式
            case R.id.clock_style_layout:
                showStyleDialog();
                break;
            case R.id.property_editor_action_color_layout:
                showColorPicker(8, false, false, false, true, true, false);
                break;
            case R.id.property_fixed_text_action_left:
                // The arrows move the clock's text one step, x by -1 or +1 and y by -1 or +1, and
                // then set frame index 1. Nothing happens unless text is selected and its value is
                // non-empty.
                if (clock.getModel2().getTextSelect() && !clock.getModel2().getTextValue().equals("")) {
                    clock.moveText(-1, 0);
                    clock.setFrameIndex(1);
                }
                break;
            case R.id.property_fixed_text_action_right:
                if (clock.getModel2().getTextSelect() && !clock.getModel2().getTextValue().equals("")) {
                    clock.moveText(1, 0);
                    clock.setFrameIndex(1);
                }
                break;
            case R.id.property_fixed_text_action_top:
                if (clock.getModel2().getTextSelect() && !clock.getModel2().getTextValue().equals("")) {
                    clock.moveText(0, -1);
                    clock.setFrameIndex(1);
                }
                break;
            case R.id.property_fixed_text_action_bottom:
                if (clock.getModel2().getTextSelect() && !clock.getModel2().getTextValue().equals("")) {
                    clock.moveText(0, 1);
                    clock.setFrameIndex(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and programControl are set on every call. Inflation, view binding, content
        // setup and listener registration happen only while rootView is null, which is the first
        // time.
        activity = (ProgramActivity) getActivity();
        programControl = activity.getProgram();

        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_clock, container, false);

            initViews();
            setupContent();
            setupListeners();
        } else {
            // A reused rootView may still be attached to an earlier container, and a view can have
            // only one parent, so it is detached before being returned again.
            ViewGroup ownerGroup = (ViewGroup) rootView.getParent();
            if (ownerGroup != null) ownerGroup.removeView(rootView);
        }
        // viewReady lets refreshObject run; onStart then calls it.
        viewReady = true;
        return rootView;
    }

    /**
     * 开始刷新数据
     */
    @Override
    public void onStart() {
        // Refreshes on each start, so the page shows the object that is selected at that moment.
        super.onStart();
        refreshObject();
    }
}
