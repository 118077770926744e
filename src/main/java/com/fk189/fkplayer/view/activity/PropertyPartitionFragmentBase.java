/*
 * Drives a tabbed property panel for one partition of a program page. It reads the partition's
 * model into the common, border, foreground and background controls, and writes each user edit
 * straight back into that model. loadPartitionProperties picks the partition and fills the
 * controls. bindAllListeners and clearAllListeners attach and detach the handlers, and the shared
 * suppressEvents flag stops programmatic updates from being taken as user edits. After most writes
 * the partition gets a setOpacity call whose code differs by area, and border changes that alter
 * the border's height go through BorderLoadTask behind a progress dialog. Picker lists are built
 * lazily from app files and assets, cached in fields and shown through SelectorDialog or the
 * content dialogs that BackgroundLoadTask opens.
 */
package com.fk189.fkplayer.view.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.CoolBackgroundDialog;
import com.fk189.fkplayer.view.dialog.FKPropertyDialog;
import com.fk189.fkplayer.view.dialog.ForegroundDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.dialog.UserBackgroundDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;

/**
 * Acts as the click target for the plain rows of the panel through onClick, and as the colour
 * picker's callback through onColorSelected. programActivity and pageLayout are set in
 * onCreateView, while partition is set only in loadPartitionProperties. Most handlers read
 * partition without a null check, so loadPartitionProperties must have found a partition before
 * the user can touch the controls.
 */
public class PropertyPartitionFragmentBase extends FKPropertyDialog implements View.OnClickListener, ColorPickListener {

    /**
     * Shows a non-cancelable loading dialog, runs a short worker step, then opens one of four
     * content dialogs on the UI thread according to loadType. The four types are cool background
     * (0), user background (1), foreground (2) and user foreground (3). onClick creates a fresh
     * instance for every tap because an AsyncTask object can be executed only once.
     */
    private class BackgroundLoadTask extends AsyncTask<Integer,Integer,Integer> {
        /**
         * Set by onClick before execute() and read only in onBackgroundLoaded. A value outside 0
         * to 3 just hides the loading dialog and opens nothing.
         */
        public int loadType = 0;

        private CommonProgressDialog loadingDialog = null;

        /**
         * Builds the dialog on first use with the page-change message and cancel disabled, then
         * shows it. It is called from onPreExecute, so it appears on the UI thread before the
         * worker step starts.
         */
        private void showLoadingDialog() {
            if (loadingDialog == null) {
                loadingDialog = new CommonProgressDialog(programActivity);
                loadingDialog.setCancelable(false);
                String message = getString(R.string.message_change_page);
                loadingDialog.setMessage(message);
            }
            loadingDialog.show();
        }

        /**
         * A failure while dismissing is swallowed. The reference is cleared so that a later show
         * builds a new dialog. Both onPostExecute and onCancelled call this, so the dialog goes
         * away whichever way the task ends.
         */
        private void hideLoadingDialog() {
            if ( loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {

                }
                loadingDialog = null;
            }
        }

        /**
         * Runs on the worker thread. An idle partition returns at once. Otherwise the partition's
         * thread is stopped with stopThread(false) and the step waits in 100 ms sleeps before
         * returning. Exceptions are printed and swallowed, and the result is null on every path;
         * onBackgroundLoaded does not read it.
         */
        protected Integer runBackgroundLoad(Integer ...params) {
            try {
                if (!partition.isThreadIdle()) {
                    partition.stopThread(false);

                    // 等待停止
                    while (!partition.isRunning()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {

                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread once the worker step is done. For types 0 and 2 the catalogue is
         * built on first use and cached, every entry's selected flag is cleared, and each entry
         * whose name matches one of the partition's current contents is replaced by the
         * partition's own object. The dialog therefore opens with the partition's choices and
         * their state in place.
         */
        protected void onBackgroundLoaded(Integer result) {
            hideLoadingDialog();

            if (loadType == 0) {
                if (coolContentItems == null) {
                    coolContentItems = loadBackgroundItems();
                }

                // 初始化选中状态
                for (int i = 0; i < coolContentItems.size(); i++) {
                    // Clears the flags left by the previous open, since the cached list keeps
                    // whatever the last dialog set.
                    ContentModel model = (ContentModel)coolContentItems.get(i);
                    model.setSelected(false);
                }
                // Matching is by exact name through indexOfContentByName. For example, if the
                // partition holds "B" and the catalogue is [A, B, C], position 1 is replaced by
                // the partition's B. A partition entry with no match in the catalogue is not added
                // to the list.
                if (partition.getBackgroundContent() != null) {
                    // 获取当前已经选中的背景内容
                    for (int i = 0; i < partition.getBackgroundContent().size(); i++) {
                        int index = indexOfContentByName(((ContentModel) partition.getBackgroundContent().get(i)).getName(), coolContentItems);
                        if (index != -1) {
                            coolContentItems.set(index, (ContentModel) partition.getBackgroundContent().get(i));
                        }
                    }
                }

                // Any earlier cool background dialog is dismissed and a new one is bound to
                // coolContentListener and the refreshed list, so each open starts from current
                // data.
                if (coolBackgroundDialog != null) {
                    coolBackgroundDialog.dismiss();
                }
                coolBackgroundDialog = new CoolBackgroundDialog();
                coolBackgroundDialog.setContentListener(coolContentListener);
                coolBackgroundDialog.setContentList(coolContentItems);

                if (coolBackgroundDialog.isVisible()) {
                    return;
                }
                coolBackgroundDialog.showOrAdd(programActivity.getSupportFragmentManager());
            } else if (loadType == 1) {
                // The user background dialog is created once and then reused. Each open only
                // replaces its contents, the type-2 entries of the cool background JSON, and
                // resets its title.
                if (userBackgroundDialog == null) {
                    userBackgroundDialog = new UserBackgroundDialog();
                    userBackgroundDialog.setSelectionListener(userBackgroundListener);
                }
                List<ContentModel> contents = getCoolBackgroundUserItems();
                // A new ArrayList copy is handed over, so changes the dialog makes to its list
                // don't reach the list returned by getCoolBackgroundUserItems.
                userBackgroundDialog.setContents(new ArrayList(contents));
                userBackgroundDialog.setTitle(getString(R.string.program_property_background_user_title));

                if (userBackgroundDialog.isVisible()) {
                    return;
                }
                userBackgroundDialog.showOrAdd(programActivity.getSupportFragmentManager());
            } else if (loadType == 2) {
                // Follows the same steps as type 0, using the foreground catalogue and the
                // partition's foreground content. Matching runs only when that content is
                // non-empty.
                if (foregroundContentItems == null) {
                    foregroundContentItems = loadForegroundItems();
                }

                // 初始化选中状态
                for (int i = 0; i < foregroundContentItems.size(); i++) {
                    ContentModel model = (ContentModel)foregroundContentItems.get(i);
                    model.setSelected(false);
                }
                if (partition.getForegroundContent() != null && partition.getForegroundContent().size() > 0) {
                    // 获取当前已经选中的前景内容
                    for (int i = 0; i < partition.getForegroundContent().size(); i++) {
                        int index = indexOfContentByName(((ContentModel) partition.getForegroundContent().get(i)).getName(), foregroundContentItems);
                        if (index != -1) {
                            foregroundContentItems.set(index, (ContentModel) partition.getForegroundContent().get(i));
                        }
                    }
                }

                if (foregroundContentDialog != null) {
                    foregroundContentDialog.dismiss();
                }
                // A fresh ForegroundDialog is bound to foregroundContentListener on every open,
                // after the old one is dismissed.
                foregroundContentDialog = new ForegroundDialog();
                foregroundContentDialog.setResultListener(foregroundContentListener);
                foregroundContentDialog.setContentList(foregroundContentItems);

                if (foregroundContentDialog.isVisible()) {
                    return;
                }
                foregroundContentDialog.showOrAdd(programActivity.getSupportFragmentManager());
            } else if (loadType == 3) {
                // The user foreground dialog is rebuilt on every open with foregroundUserListener
                // and the type-2 entries parsed from the foreground JSON.
                if (foregroundUserDialog != null) {
                    foregroundUserDialog.dismiss();
                }
                foregroundUserDialog = new UserBackgroundDialog();
                foregroundUserDialog.setSelectionListener(foregroundUserListener);
                List<ContentModel> contents = getForegroundUserItems();
                foregroundUserDialog.setContents(new ArrayList(contents));
                foregroundUserDialog.setTitle(getString(R.string.program_property_foreground_user_title));

                if (foregroundUserDialog.isVisible()) {
                    return;
                }
                foregroundUserDialog.showOrAdd(programActivity.getSupportFragmentManager());
            }
        }

        @Override
        protected void onCancelled() {
            // If the task is cancelled, onPostExecute is not called, so the loading dialog is
            // hidden here instead.
            hideLoadingDialog();

            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // AsyncTask glue: onPreExecute shows the dialog, doInBackground delegates to
            // runBackgroundLoad on the worker thread, and onPostExecute hands the result to
            // onBackgroundLoaded on the UI thread.
            return runBackgroundLoad(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onBackgroundLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }
    }

    /**
     * Shows the border-loading dialog while the partition works through a border change, then
     * refreshes the program frame for partitions of type 0. startBorderLoad creates a new instance
     * for each use.
     */
    private class BorderLoadTask extends AsyncTask<Integer,Integer,Integer> {
        private CommonProgressDialog loadingDialog = null;

        private void showLoadingDialog() {
            if (loadingDialog == null) {
                // Built lazily and not cancelable, so the user can't leave the panel while the
                // worker polls the partition.
                loadingDialog = new CommonProgressDialog(programActivity);
                loadingDialog.setCancelable(false);
                String message = programActivity.getString(R.string.message_border_loading);
                loadingDialog.setMessage(message);
            }
            loadingDialog.show();
        }

        private void hideLoadingDialog() {
            if ( loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {

                }
                loadingDialog = null;
            }
        }

        /**
         * Worker-thread step. applyFullOpacity starts the work, a 70 ms pause follows, and then
         * isFinished is polled once per second. The dialog therefore stays up for at least 70 ms,
         * and after the first check its closing is delayed in one-second steps. Exceptions,
         * including an interrupted sleep, are printed and end the wait.
         */
        protected Integer runBorderLoad(Integer ...params) {
            try {
                partition.applyFullOpacity();
                Thread.sleep(70L);
                while (!partition.isFinished()) {
                    Thread.sleep(1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Back on the UI thread the dialog is hidden first. refreshActivityState then asks the
         * activity to redraw the program frame, but only for partitions of type 0.
         */
        protected void onBorderLoaded(Integer result) {
            hideLoadingDialog();

            if (partition.getModel().getPartitionType() == 0) {
                refreshActivityState();
            }
        }

        @Override
        protected void onCancelled() {
            hideLoadingDialog();

            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return runBorderLoad(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onBorderLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }
    }

    /**
     * Set in onCreateView from the host activity. pageLayout is the program the activity returns,
     * and loadPartitionProperties takes the edited partition either from it or from its selected
     * partition.
     */
    protected ProgramActivity programActivity;
    protected ProgramPartition pageLayout ;
    /**
     * The partition being edited. Handlers read and write through partition.getModel() and then
     * call setOpacity or applyFullOpacity on it.
     */
    private Partition partition;

    protected boolean ready = false;

    protected View rootView;
    protected EditText nameInput;
    /**
     * These four inputs may be missing from a given layout. loadCommonFields checks each one for
     * null, and the listener code skips all four when positionXInput is null.
     */
    private EditText  positionXInput,  positionYInput,  widthInput,  heightInput;

    private LinearLayout commonObjectLayout, borderObjectLayout, foregroundObjectLayout,
            backgroundObjectLayout;
    /**
     * Four tab headers and four panels. onClick shows exactly one panel and highlights its header.
     */
    private LinearLayout commonTab, borderTab, foregroundTab, backgroundTab;

    private SwitchView borderSwitch;
    private LinearLayout borderLayout;

    private SwitchView specialBorderSwitch;
    private CheckBox specialCircleCheck, specialEightCheck, specialSpecialCheck;
    private RelativeLayout specialSpecialLayout;
    private TextView specialCircleTypeText, specialEightTypeText;
    private ImageView specialSpecialImage;
    private LinearLayout specialBorderLayout;

    private CheckBox borderSingleCheck, borderDoubleCheck;
    private LinearLayout borderSingleItem, borderSingleColorItem;
    private TextView borderSingleText;
    private ImageView borderSingleImage;
    private TextView borderSingleColorText;
    private ImageView borderFullImage;
    private TextView borderFullText;
    private RelativeLayout  borderFullItem;
    private TextView borderAnimationTypeText, borderAnimationSpeedText;

    private SwitchView backgroundSwitch;
    private LinearLayout backgroundLayout;
    private SwitchView coolBackgroundSwitch;
    private LinearLayout coolBackgroundLayout;
    private TextView backgroundShapeText, backgroundNumberText,
            backgroundSpeedText, backgroundAnimationText;
    private TextView backgroundColorText;
    private ImageView backgroundShapeImage;
    private RelativeLayout backgroundShapeItem, backgroundShapeColorItem;

    private RelativeLayout coolBackgroundStyleItem;
    private TextView coolBackgroundStyleText;
    private TextView coolBackgroundSpeedText;
    private ImageView coolBackgroundStyleImage, userBackgroundImage;
    private RelativeLayout userBackgroundInputItem;
    private TextView userBackgroundText;

    private TextView foregroundSpeedText;
    private TextView foregroundStyleText;
    private SwitchView foregroundSwitch;
    private LinearLayout foregroundLayout;
    private RelativeLayout foregroundStyleItem;
    private ImageView foregroundStyleImage;

    private TextView foregroundUserText;
    private RelativeLayout foregroundUserStyleItem;
    private ImageView foregroundUserImage;

    /**
     * Each selector dialog is created on first tap and kept. singleBorderItems, fullBorderItems,
     * borderAnimationItems and backgroundShapeItems are rebuilt on each open, while the other item
     * lists keep the contents of their first build and only their selection flags change.
     */
    private SelectorDialog singleBorderDialog = null;
    private ArrayList singleBorderItems = null;

    private SelectorDialog fullBorderDialog = null;
    private ArrayList fullBorderItems = null;

    private SelectorDialog circleTypeDialog = null;
    private ArrayList circleTypeItems = null;

    private SelectorDialog eightTypeDialog = null;
    private ArrayList eightTypeItems = null;

    private SelectorDialog specialTypeDialog = null;
    private ArrayList specialTypeItems = null;

    /**
     * The sub type remembered for each of the three special border kinds, starting at 2. Choosing
     * a kind with its check box writes its remembered value back into the model, so each kind
     * keeps its own choice. For circle and eight the value is a position in the percent list,
     * where position n means n×5 %.
     */
    private int specialCircleSubType = 2;
    private int specialEightSubType = 2;
    private int specialSpecialSubType = 2;

    private SelectorDialog borderAnimationDialog = null;
    private ArrayList borderAnimationItems = null;

    private SelectorDialog borderSpeedDialog = null;
    /**
     * One list of twenty speed items is shared by the border, background, cool background and
     * foreground speed dialogs. Each open clears the previously selected item and selects the
     * current value, so selection state moves from one dialog to the next.
     */
    private ArrayList speedItems = null;

    private SelectorDialog backgroundAnimationDialog = null;
    private ArrayList backgroundAnimationItems = null;

    private SelectorDialog backgroundShapeDialog = null;
    private ArrayList backgroundShapeItems = null;

    private SelectorDialog backgroundNumberDialog = null;
    private ArrayList backgroundNumberItems = null;

    private SelectorDialog backgroundSpeedDialog = null;

    private SelectorDialog foregroundSpeedDialog = null;
    /**
     * Catalogue of foreground files built on the first foreground open and never rebuilt here.
     * Entries may later be replaced by the partition's own content objects.
     */
    private ArrayList foregroundContentItems = null;
    private ForegroundDialog foregroundContentDialog = null;
    private UserBackgroundDialog foregroundUserDialog = null;

    private SelectorDialog coolSpeedDialog = null;
    /**
     * Catalogue of background files, assets and pictures, cached like foregroundContentItems.
     */
    private ArrayList coolContentItems = null;
    private CoolBackgroundDialog coolBackgroundDialog = null;
    private UserBackgroundDialog userBackgroundDialog = null;

    /**
     * The latest border task. Each startBorderLoad replaces it with a new instance.
     */
    BorderLoadTask borderLoadTask = null;

    /**
     * These are final fields with constant initializers, which makes them compile-time constants
     * and lets highlightTab use them as case labels. They serve only as tab identifiers.
     */
    private final int tabCommon = 0;
    private final int tabBorder = 1;
    private final int tabForeground = 2;
    private final int tabBackground = 3;

    private ViewConvertListener convertListener;

    protected boolean suppressEvents = false;    // 程序设值时暂时禁用回调

    /**
     * Each watcher is kept in a field because removeTextChangedListener needs the same instance
     * that was added. clearCommonListeners relies on these references.
     */
    private TextWatcher nameWatcher, positionXWatcher, positionYWatcher, widthWatcher, heightWatcher;

    /**
     * Looks up every control in rootView, so rootView must already be set. This must run before
     * bindAllListeners or any load method, because those use these fields without null checks,
     * apart from the four optional inputs.
     */
    protected void initViews() {
        bindCommonViews();
        bindBorderViews();
        bindForegroundViews();
        bindBackgroundViews();
    }

    private void bindCommonViews() {
        // Tab headers and their panels. The headers contain the text and underline views that
        // highlightTab and resetTabColors recolour.
        commonTab = (LinearLayout) rootView.findViewById(R.id.property_tab_common);
        borderTab = (LinearLayout) rootView.findViewById(R.id.property_tab_border);
        foregroundTab = (LinearLayout) rootView.findViewById(R.id.property_tab_foreground);
        backgroundTab = (LinearLayout) rootView.findViewById(R.id.property_tab_background);

        commonObjectLayout = (LinearLayout) rootView.findViewById(R.id.property_object_common);
        borderObjectLayout = (LinearLayout) rootView.findViewById(R.id.property_object_border);
        foregroundObjectLayout = (LinearLayout) rootView.findViewById(R.id.property_object_foreground);
        backgroundObjectLayout = (LinearLayout) rootView.findViewById(R.id.property_object_background);

        // The name and geometry inputs whose focus and text listeners are wired in
        // bindCommonListeners.
        nameInput = (EditText) rootView.findViewById(R.id.property_common_name);

        positionXInput  = (EditText) rootView.findViewById(R.id.property_common_position_x);
        positionYInput  = (EditText) rootView.findViewById(R.id.property_common_position_y);
        widthInput = (EditText) rootView.findViewById(R.id.property_common_width);
        heightInput = (EditText) rootView.findViewById(R.id.property_common_height);
    }

    private void bindBorderViews() {
        // The border switch shows or hides borderLayout. The two check boxes choose between a
        // single border and a full border, and the special border has its own switch, three kind
        // check boxes and their value rows.
        borderSwitch = (SwitchView) rootView.findViewById(R.id.property_border_cb);
        borderLayout = (LinearLayout) rootView.findViewById(R.id.property_border_layout);
        borderSingleCheck = (CheckBox) rootView.findViewById(R.id.border_single_cb);
        borderDoubleCheck = (CheckBox) rootView.findViewById(R.id.border_double_cb);
        borderSingleText = (TextView) rootView.findViewById(R.id.property_border_single_text);
        borderSingleImage = (ImageView) rootView.findViewById(R.id.property_border_single_image);
        borderSingleItem = (LinearLayout) rootView.findViewById(R.id.property_border_item_single);
        borderSingleColorItem = (LinearLayout) rootView.findViewById(R.id.property_border_item_single_color);
        borderSingleColorText = (TextView)rootView.findViewById(R.id.property_border_single_text_color);
        borderFullText = (TextView) rootView.findViewById(R.id.property_border_full_text);
        borderFullImage = (ImageView) rootView.findViewById(R.id.property_border_full_image);
        borderFullItem = (RelativeLayout) rootView.findViewById(R.id.property_border_item_full);
        borderAnimationTypeText = (TextView) rootView.findViewById(R.id.property_border_animation_type);
        borderAnimationSpeedText = (TextView) rootView.findViewById(R.id.property_border_animation_speed);
        specialBorderLayout = (LinearLayout) rootView.findViewById(R.id.border_special_layout);
        specialBorderSwitch = (SwitchView) rootView.findViewById(R.id.property_border_special_cb);
        specialCircleCheck = (CheckBox) rootView.findViewById(R.id.border_special_circle_cb);
        specialEightCheck = (CheckBox) rootView.findViewById(R.id.border_special_eight_cb);
        specialSpecialCheck = (CheckBox) rootView.findViewById(R.id.border_special_special_cb);
        specialCircleTypeText = (TextView) rootView.findViewById(R.id.border_special_circle_type);
        specialEightTypeText = (TextView) rootView.findViewById(R.id.border_special_eight_type);
        specialSpecialLayout = (RelativeLayout) rootView.findViewById(R.id.border_special_special_layout);
        specialSpecialImage = (ImageView) rootView.findViewById(R.id.border_special_special_type);
    }

    private void bindForegroundViews() {
        // Foreground switch and panel, the preview row for catalogue content, the speed text and
        // the preview row for user content.
        foregroundSwitch = (SwitchView) rootView.findViewById(R.id.property_foreground_cb);
        foregroundLayout = (LinearLayout) rootView.findViewById(R.id.property_foreground_layout);
        foregroundStyleItem = (RelativeLayout) rootView.findViewById(R.id.property_foreground_item_style);
        foregroundStyleImage = (ImageView) rootView.findViewById(R.id.property_foreground_style_image);
        foregroundStyleText = (TextView) rootView.findViewById(R.id.property_foreground_style);
        foregroundSpeedText = (TextView) rootView.findViewById(R.id.property_foreground_speed);

        foregroundUserStyleItem = (RelativeLayout) rootView.findViewById(R.id.property_foreground_user_style_input);
        foregroundUserImage = (ImageView) rootView.findViewById(R.id.property_foreground_user_image);
        foregroundUserText = (TextView) rootView.findViewById(R.id.property_foreground_user);

    }

    private void bindBackgroundViews() {
        // The plain background section, with effect, shape, colour, number and speed rows,
        // followed by the cool background section and its user content row.
        backgroundSwitch = (SwitchView) rootView.findViewById(R.id.property_background_cb);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.property_background_layout);
        backgroundAnimationText = (TextView) rootView.findViewById(R.id.property_background_animation);
        backgroundShapeItem = (RelativeLayout) rootView.findViewById(R.id.property_background_item_shape);
        backgroundShapeImage = (ImageView) rootView.findViewById(R.id.property_background_shape_image);
        backgroundShapeText = (TextView) rootView.findViewById(R.id.property_background_shape_text);
        backgroundNumberText = (TextView) rootView.findViewById(R.id.property_background_number);
        backgroundSpeedText = (TextView) rootView.findViewById(R.id.property_background_speed);
        backgroundShapeColorItem = (RelativeLayout) rootView.findViewById(R.id.property_background_item_shape_color);
        backgroundColorText = (TextView)rootView.findViewById(R.id.property_background_shape_text_color);

        coolBackgroundSwitch = (SwitchView) rootView.findViewById(R.id.property_background_cool_cb);
        coolBackgroundLayout = (LinearLayout) rootView.findViewById(R.id.property_background_cool_layout);
        coolBackgroundStyleItem = (RelativeLayout) rootView.findViewById(R.id.property_background_item_style_cool);
        coolBackgroundStyleImage = (ImageView) rootView.findViewById(R.id.property_background_cool_style_image);
        coolBackgroundStyleText = (TextView) rootView.findViewById(R.id.property_background_style_cool);
        coolBackgroundSpeedText = (TextView) rootView.findViewById(R.id.property_background_speed_cool);

        userBackgroundInputItem = (RelativeLayout) rootView.findViewById(R.id.property_background_user_style_input);
        userBackgroundImage = (ImageView) rootView.findViewById(R.id.property_background_user_image);
        userBackgroundText = (TextView) rootView.findViewById(R.id.property_background_user);
    }

    /**
     * With the border flag set, this shows the section and fills it through loadBorderImage(true),
     * which updates the previews without starting a BorderLoadTask, then fills the special border
     * and animation/speed rows. With the flag cleared it only hides the section and leaves the
     * previews as they were.
     */
    private void loadBorderState() {
        if ( partition.getModel().getBorderFlag() == true) {
            borderSwitch.setChecked(true);
            borderLayout.setVisibility(View.VISIBLE);
            loadBorderImage(true);
            loadSpecialBorderState();

            loadBorderSpeedUi();
        } else {
            borderSwitch.setChecked(false);
            borderLayout.setVisibility(View.GONE);
        }
    }

    private void loadBorderSpeedUi() {
        // The effect index is zero-based while the string resources are numbered from 1, so index
        // 0 reads program_property_border_animation_item1.
        byte effectsIndex = partition.getModel().getBorderEffectsIndex();
        int animationId = getResources().getIdentifier("program_property_border_animation_item" + (effectsIndex + 1), "string", programActivity.getPackageName());
        borderAnimationTypeText.setText(getString(animationId));
        // Speeds 1 and 20 get the fastest or slowest label appended, for example "1 - " plus the
        // fastest text. Any other value shows only the number, for example "7".
        if (partition.getModel().getBorderSpeedValue() == 1) {
            int id = getResources().getIdentifier("program_property_speed_fastest", "string", programActivity.getPackageName());
            borderAnimationSpeedText.setText("1 - " + getString(id));
        } else if (partition.getModel().getBorderSpeedValue() == 20) {
            int id = getResources().getIdentifier("program_property_speed_slowest", "string", programActivity.getPackageName());
            borderAnimationSpeedText.setText("20 - " + getString(id));
        } else {
            borderAnimationSpeedText.setText("" + partition.getModel().getBorderSpeedValue());
        }
    }

    private void loadForegroundState() {
        // Sets the switch to match the model, and fills the preview and speed rows only when the
        // foreground is on.
        if (partition.getModel().getForegroundFlag()) {
            foregroundSwitch.setChecked(true);
            foregroundLayout.setVisibility(View.VISIBLE);
            loadForegroundUi();
        } else {
            foregroundSwitch.setChecked(false);
            foregroundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the background switch. It writes the flag into the model and refreshes the
     * section when it is shown. setOpacity(1) follows in both cases.
     */
    protected void setBackgroundVisible(boolean visible) {
        if (visible) {
            backgroundLayout.setVisibility(View.VISIBLE);
            partition.getModel().setBackgroundFlag(true);
            loadBackgroundUi();
        } else {
            backgroundLayout.setVisibility(View.GONE);
            partition.getModel().setBackgroundFlag(false);
        }
        partition.setOpacity(1);
    }

    /**
     * Turning the foreground off also clears the stored foreground JSON, so turning it on again
     * starts with no content. The off path passes 257, the same code the foreground content
     * listeners use.
     */
    protected void setForegroundVisible(boolean visible) {
        if (visible) {
            foregroundLayout.setVisibility(View.VISIBLE);
            partition.getModel().setForegroundFlag(true);
            loadForegroundUi();
        } else {
            foregroundLayout.setVisibility(View.GONE);
            partition.getModel().setForegroundFlag(false);
            partition.getModel().setForegroundContent("");
            partition.setOpacity(257);
        }
    }
    private void loadForegroundUi() {
        // Fills the catalogue and user previews first, then the speed row, using the same 1 and 20
        // labels as the border speed.
        loadForegroundPreview();
        if (partition.getModel().getForegroundSpeedValue() == 1) {
            int id = getResources().getIdentifier("program_property_speed_fastest", "string", programActivity.getPackageName());
            foregroundSpeedText.setText("1 - " + getString(id));
        } else if (partition.getModel().getForegroundSpeedValue() == 20) {
            int id = getResources().getIdentifier("program_property_speed_slowest", "string", programActivity.getPackageName());
            foregroundSpeedText.setText("20 - " + getString(id));
        } else {
            foregroundSpeedText.setText(partition.getModel().getForegroundSpeedValue()+"");
        }
    }

    /**
     * Turning the cool background off clears its JSON, including any user entries, and passes 129
     * as the cool content listeners do. Turning it on changes only the flag and the display.
     */
    protected void setCoolBackgroundVisible(boolean visible) {
        if (visible) {
            coolBackgroundLayout.setVisibility(View.VISIBLE);
            partition.getModel().setCoolBackgroundFlag(true);
            loadCoolBackgroundUi();
        } else {
            coolBackgroundLayout.setVisibility(View.GONE);
            partition.getModel().setCoolBackgroundFlag(false);
            partition.getModel().setCoolBackgroundContent("");
            partition.setOpacity(129);
        }
    }

    /**
     * Wires the tab headers and the common inputs. Each handler first tests suppressEvents, so
     * setText calls made with that flag set are ignored. The text watchers also return while the
     * fragment isn't visible.
     */
    private void bindCommonListeners() {
        commonTab.setOnClickListener(this);
        borderTab.setOnClickListener(this);
        foregroundTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);

        // On losing focus, a blank name is replaced with the model's name. That setText goes
        // through nameWatcher, which sees text equal to the model name and returns.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!hasFocus) {
                    if ( nameInput.getText().toString().trim().isEmpty() ) {
                        nameInput.setText(partition.getModel().getPartitionName());
                    }
                }
            }
        });
        // Only afterTextChanged does work. The other two callbacks return whatever the flag says.
        nameInput.addTextChangedListener(nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!isVisible()) {
                    return ;
                }
                // Names are limited to 100 characters. Deleting the tail edits the Editable in
                // place, which calls this watcher again with the shortened text; that nested call
                // updates the model, and this outer call returns.
                if ( s.length() > 100) {
                    // 允许输入列表名称长度限制
                    int length = 100;
                    s.delete(length, s.length());
                    return ;
                }
                // Either equality check ends the call when the field already shows the model's
                // name, as it does after loadCommonFields or the focus handler.
                if ( partition.getModel().getPartitionName().equals(s.toString())) {
                    return ;
                }
                String newName = s.toString();
                if (newName.equals(partition.getModel().getPartitionName())) {
                    return ;
                }
                // A blank entry leaves the stored name as it was but still calls setOpacity(1),
                // the code the other general property edits use.
                if (newName.trim().isEmpty()) {
                    // 区域名称不能为空
                    partition.getModel().setPartitionName(partition.getModel().getPartitionName());
                } else {
                    partition.getModel().setPartitionName(newName);
                }
                partition.setOpacity(1);
            }
        });

        // Without the X input none of the four geometry inputs gets listeners.
        // clearCommonListeners stops at the same test, so binding and clearing cover the same set.
        if (positionXInput == null) {
            return ;
        }
        // Runs on both gaining and losing focus. An empty field gets the model's X back.
        positionXInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if ( positionXInput.getText().toString().trim().isEmpty() ) {
                    positionXInput.setText(partition.getModel().getX()+"");
                }
            }
        });
        positionXInput.addTextChangedListener(positionXWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!isVisible()) {
                    return ;
                }
                // Text equal to the model's X, such as the echo of loadCommonFields, returns at
                // once. Blank text also returns, leaving the model as it was until the focus
                // handler restores the field.
                String inputText = s.toString();
                if ( inputText.equals(partition.getModel().getX()+"") ) {
                    return ;
                }
                if ( inputText.trim().isEmpty() ) {
                    return ;
                }
                // The parsed X is clamped to the page's inner area at scale 1.0. If the partition
                // would pass the right edge, x becomes right minus width; then any x left of the
                // left edge becomes left. Example: inner area 0 to 128, width 64, typed 100 gives
                // 164 > 128, so x = 64 and the field is rewritten to "64".
                int x = Integer.parseInt(positionXInput.getText().toString());
                Point origin = pageLayout.getInnerOrigin(0, 0, 1.0f);
                Rect linr = new Rect(origin.x, origin.y,
                        origin.x + pageLayout.getInnerWidth(1.0f),
                        origin.y + pageLayout.getInnerHeight(1.0f));
                boolean over = false;
                if (partition.getModel().getWidth() + x > linr.right) {
                    over = true;
                    x = linr.right - partition.getModel().getWidth();
                }
                if (x < linr.left) {
                    x = linr.left;
                }
                // The rewrite happens with suppressEvents set, so this watcher ignores its own
                // setText. Only the right-edge clamp rewrites the field; the left-edge clamp
                // changes the value used but leaves the typed text.
                if (over) {
                    suppressEvents = true;
                    positionXInput.setText("" + x);
                    suppressEvents = false;
                }
                // Nothing happens if the clamped value equals the stored X. Otherwise setPosition
                // moves the partition and refreshAfterChange asks the activity to reselect the
                // current partition.
                if (x==partition.getModel().getX()){
                    return ;
                }
                partition.setPosition(x, partition.getModel().getY());
                refreshAfterChange();
            }
        });

        // Restores the model's Y into an empty field on any focus change, the same way the X
        // handler does.
        positionYInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if ( positionYInput.getText().toString().trim().isEmpty() ) {
                    positionYInput.setText(partition.getModel().getY()+"");
                }
            }
        });

        positionYInput.addTextChangedListener(positionYWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!isVisible()) {
                    return ;
                }
                String  inputText = s.toString();
                // The same echo and blank checks as the X watcher, compared against the model's Y.
                if ( inputText.equals(partition.getModel().getY()+"") ) {
                    return ;
                }
                if ( inputText.trim().isEmpty() ) {
                    return ;
                }
                // Clamped against top and bottom, using the height. Example: inner bottom 64,
                // height 32, typed 40 gives 72 > 64, so y = 32 and the field shows "32".
                int y = Integer.parseInt(s.toString());
                Point origin = pageLayout.getInnerOrigin(0, 0, 1.0f);
                Rect linr = new Rect(origin.x, origin.y,
                        origin.x + pageLayout.getInnerWidth(1.0f),
                        origin.y + pageLayout.getInnerHeight(1.0f));
                boolean over = false;
                if (partition.getModel().getHeight() + y > linr.bottom) {
                    over = true;
                    y = linr.bottom - partition.getModel().getHeight();
                }
                if(y < linr.top) {
                    y = linr.top;
                }
                if (over) {
                    suppressEvents = true;
                    positionYInput.setText("" + y);
                    suppressEvents = false;
                }
                if (y==partition.getModel().getY()){
                    return ;
                }
                // The new Y is stored in the model, then setPosition receives the stored X and the
                // new Y.
                partition.getModel().setY(y);
                partition.setPosition(partition.getModel().getX(), y);
                refreshAfterChange();
            }
        });

        // A blank field or a value below 8 restores the model's width, so 8 is the smallest width
        // that stays after focus changes.
        widthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if ( widthInput.getText().toString().trim().isEmpty() ) {
                    widthInput.setText(partition.getModel().getWidth()+"");
                } else {
                    int w = Integer.parseInt(widthInput.getText().toString().trim());
                    if (w < 8) {
                        widthInput.setText(partition.getModel().getWidth()+"");
                    }
                }
            }
        });
        widthInput.addTextChangedListener(widthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!isVisible()) {
                    return ;
                }
                // The same echo and blank checks as the position watchers, compared against the
                // model's width.
                String  inputText = s.toString();
                if ( inputText.equals(partition.getModel().getWidth()+"") ) {
                    return ;
                }
                if ( inputText.trim().isEmpty() ) {
                    return ;
                }
                // Values below 8 are ignored while typing, so typing "12" passes through "1"
                // without touching the model.
                int w = Integer.parseInt(inputText);
                if (w < 8) {
                    return ;
                }
                Point origin = pageLayout.getInnerOrigin(0, 0, 1.0f);
                Rect linr = new Rect(origin.x, origin.y,
                        origin.x + pageLayout.getInnerWidth(1.0f),
                        origin.y + pageLayout.getInnerHeight(1.0f));
                // The width is capped so that x plus width stays inside the right edge. Example: x
                // 32, right 128, typed 200 gives w = 96 and the field is rewritten under
                // suppressEvents.
                boolean over = false;
                if (w + partition.getModel().getX() > linr.right) {
                    over = true;
                    w = linr.right - partition.getModel().getX();
                }
                if (over) {
                    suppressEvents = true;
                    widthInput.setText("" + w);
                    suppressEvents = false;
                }
                if ( w == partition.getModel().getWidth()){
                    return ;
                }
                // The width goes into the model before startLayout, so the layout pass sees the
                // new size. The activity then reselects the partition.
                partition.getModel().setWidth(w);
                partition.startLayout();
                refreshAfterChange();
            }
        });

        // Works like the width focus handler, using the model's height and the same minimum of 8.
        heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if ( heightInput.getText().toString().trim().isEmpty() ) {
                    heightInput.setText(partition.getModel().getHeight()+"");
                } else {
                    int h = Integer.parseInt(heightInput.getText().toString().trim());
                    if (h < 8) {
                        heightInput.setText(partition.getModel().getHeight()+"");
                    }
                }
            }
        });
        heightInput.addTextChangedListener(heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents) {
                    return ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) {
                    return ;
                }
                if (partition == null) {
                    return ;
                }
                if (!isVisible()) {
                    return ;
                }
                String inputText = s.toString();
                if ( inputText.equals(partition.getModel().getHeight()+"") ) {
                    return ;
                }
                if ( inputText.trim().isEmpty()) {
                    return ;
                }
                // Heights below 8 are ignored, then capped so y plus height stays above the
                // bottom. Example: y 16, bottom 64, typed 60 gives 76 > 64, so h = 48.
                int h = Integer.parseInt(inputText);
                if (h < 8) {
                    return ;
                }
                Point origin = pageLayout.getInnerOrigin(0, 0, 1.0f);
                Rect linr = new Rect(origin.x, origin.y,
                        origin.x + pageLayout.getInnerWidth(1.0f),
                        origin.y + pageLayout.getInnerHeight(1.0f));
                boolean over = false;
                if (h + partition.getModel().getY() > linr.bottom) {
                    over = true;
                    h = linr.bottom - partition.getModel().getY();
                }
                if (over) {
                    suppressEvents = true;
                    heightInput.setText("" + h);
                    suppressEvents = false;
                }
                if (h == partition.getModel().getHeight()) {
                    return ;
                }
                // The height is stored before startLayout runs, as in the width watcher, and the
                // activity then reselects the partition.
                partition.getModel().setHeight(h);
                partition.startLayout();
                refreshAfterChange();
            }
        });
    }

    /**
     * The item rows and texts use this.onClick, which dispatches by view id. The border switch,
     * the two border-kind check boxes, the special switch and the three kind check boxes each get
     * a dedicated listener.
     */
    private void bindBorderListeners() {
        borderSingleItem.setOnClickListener(this);
        borderSwitch.setOnCheckedChangeListener(borderSwitchListener);
        borderSingleColorItem.setOnClickListener(this);
        borderFullItem.setOnClickListener(this);
        borderAnimationTypeText.setOnClickListener(this);
        borderAnimationSpeedText.setOnClickListener(this);
        borderSingleCheck.setOnClickListener(singleBorderClickListener);
        borderDoubleCheck.setOnClickListener(doubleBorderClickListener);
        specialBorderSwitch.setOnCheckedChangeListener(specialBorderSwitchListener);
        specialCircleCheck.setOnClickListener(circleTypeClickListener);
        specialEightCheck.setOnClickListener(eightTypeClickListener);
        specialSpecialCheck.setOnClickListener(specialTypeClickListener);
        specialCircleTypeText.setOnClickListener(this);
        specialEightTypeText.setOnClickListener(this);
        specialSpecialLayout.setOnClickListener(this);
    }

    /**
     * The shape, number, speed and colour rows, the cool style and speed rows and the user content
     * row all go to onClick. The two background switches get their own listeners.
     */
    private void bindBackgroundListeners() {
        backgroundAnimationText.setOnClickListener(this);
        backgroundSwitch.setOnCheckedChangeListener(backgroundSwitchListener);
        backgroundShapeItem.setOnClickListener(this);
        backgroundNumberText.setOnClickListener(this);
        backgroundSpeedText.setOnClickListener(this);
        backgroundShapeColorItem.setOnClickListener(this);

        coolBackgroundSwitch.setOnCheckedChangeListener(coolSwitchListener);
        coolBackgroundStyleItem.setOnClickListener(this);
        coolBackgroundSpeedText.setOnClickListener(this);

        userBackgroundInputItem.setOnClickListener(this);

    }

    private void bindForegroundListeners() {
        // The foreground switch gets foregroundSwitchListener; the style row, speed text, panel
        // and user style row go to onClick.
        foregroundSwitch.setOnCheckedChangeListener(foregroundSwitchListener);
        foregroundStyleItem.setOnClickListener(this);
        foregroundSpeedText.setOnClickListener(this);
        foregroundLayout.setOnClickListener(this);
        foregroundUserStyleItem.setOnClickListener(this);
    }

    /**
     * Sets to null each of the fifteen listeners bindBorderListeners attaches, so the border
     * controls can change without any handler running until they are bound again.
     */
    private void clearBorderListeners() {
        borderSingleItem.setOnClickListener(null);
        borderSwitch.setOnCheckedChangeListener(null);
        borderSingleColorItem.setOnClickListener(null);
        borderFullItem.setOnClickListener(null);
        borderAnimationTypeText.setOnClickListener(null);
        borderAnimationSpeedText.setOnClickListener(null);
        borderSingleCheck.setOnClickListener(null);
        borderDoubleCheck.setOnClickListener(null);
        specialBorderSwitch.setOnCheckedChangeListener(null);
        specialCircleCheck.setOnClickListener(null);
        specialEightCheck.setOnClickListener(null);
        specialSpecialCheck.setOnClickListener(null);
        specialCircleTypeText.setOnClickListener(null);
        specialEightTypeText.setOnClickListener(null);
        specialSpecialLayout.setOnClickListener(null);
    }

    private void clearForegroundListeners() {
        // Detaches the switch listener and the style, speed and user style clicks.
        foregroundSwitch.setOnCheckedChangeListener(null);
        foregroundStyleItem.setOnClickListener(null);
        foregroundSpeedText.setOnClickListener(null);
        foregroundUserStyleItem.setOnClickListener(null);
    }

    private void clearBackgroundListeners() {
        // Sets to null each listener bindBackgroundListeners attaches, covering the plain and the
        // cool background sections.
        backgroundAnimationText.setOnClickListener(null);
        backgroundSwitch.setOnCheckedChangeListener(null);
        backgroundShapeItem.setOnClickListener(null);
        backgroundNumberText.setOnClickListener(null);
        backgroundSpeedText.setOnClickListener(null);
        backgroundShapeColorItem.setOnClickListener(null);

        coolBackgroundSwitch.setOnCheckedChangeListener(null);
        coolBackgroundStyleItem.setOnClickListener(null);
        coolBackgroundSpeedText.setOnClickListener(null);
        userBackgroundInputItem.setOnClickListener(null);

    }

    private void clearCommonListeners() {
        commonTab.setOnClickListener(null);
        borderTab.setOnClickListener(null);
        foregroundTab.setOnClickListener(null);
        backgroundTab.setOnClickListener(null);

        // Removes the watcher by the instance stored in nameWatcher; a different instance would
        // not be found.
        nameInput.setOnFocusChangeListener(null);
        nameInput.removeTextChangedListener(nameWatcher);

        // Applies the same positionXInput test as bindCommonListeners, so the geometry inputs are
        // cleared only when they were bound.
        if (positionXInput == null) {
            return ;
        }
        positionXInput.setOnFocusChangeListener(null);
        positionXInput.removeTextChangedListener(positionXWatcher);

        positionYInput.setOnFocusChangeListener(null);
        positionYInput.removeTextChangedListener(positionYWatcher);

        widthInput.setOnFocusChangeListener(null);
        widthInput.removeTextChangedListener(widthWatcher);

        heightInput.setOnFocusChangeListener(null);
        heightInput.removeTextChangedListener(heightWatcher);
    }

    protected void clearAllListeners() {
        // Detaches the handlers of the four sections. Calling bindAllListeners afterwards restores
        // them.
        clearCommonListeners();
        clearBorderListeners();
        clearBackgroundListeners();
        clearForegroundListeners();
    }

    protected void bindAllListeners() {
        // Attaches the common, border, background and foreground handlers. Repeating it without
        // clearing would add the text watchers a second time, because addTextChangedListener keeps
        // each instance added.
        bindCommonListeners();
        bindBorderListeners();
        bindBackgroundListeners();
        bindForegroundListeners();
    }

    private void highlightTab(int tabType) {
        // Paints only the chosen tab, with a blue1 background and white text, and leaves the other
        // tabs alone. onClick therefore calls resetTabColors first. An unknown value paints
        // nothing.
        int themeColor = ContextCompat.getColor(getActivity(), R.color.blue1);
        switch (tabType) {
            case tabCommon:
                ((TextView) commonTab.findViewById(R.id.property_tab_tv_common)).setTextColor(Color.WHITE);
                commonTab.setBackgroundColor(themeColor);
                commonTab.findViewById(R.id.property_underline_common).setBackgroundColor(themeColor);
                break;
            case tabBorder:
                ((TextView) borderTab.findViewById(R.id.property_tab_tv_border)).setTextColor(Color.WHITE);
                borderTab.setBackgroundColor(themeColor);
                borderTab.findViewById(R.id.property_underline_border).setBackgroundColor(themeColor);
                break;
            case tabBackground:
                ((TextView) backgroundTab.findViewById(R.id.property_tab_tv_background)).setTextColor(Color.WHITE);
                backgroundTab.setBackgroundColor(themeColor);
                backgroundTab.findViewById(R.id.property_underline_background).setBackgroundColor(themeColor);
                break;
            case tabForeground:
                ((TextView) foregroundTab.findViewById(R.id.property_tab_tv_foreground)).setTextColor(Color.WHITE);
                foregroundTab.setBackgroundColor(themeColor);
                foregroundTab.findViewById(R.id.property_underline_foreground).setBackgroundColor(themeColor);
                break;
        }
    }

    private void resetTabColors() {
        // Reset all tab highlights so only one remains selected.
        int tabColor = ContextCompat.getColor(getActivity(), R.color.tab_background_color);

        commonTab.setBackgroundColor(tabColor);
        ((TextView) commonTab.findViewById(R.id.property_tab_tv_common)).setTextColor(Color.BLACK);
        commonTab.findViewById(R.id.property_underline_common).setBackgroundColor(tabColor);

        borderTab.setBackgroundColor(tabColor);
        ((TextView) borderTab.findViewById(R.id.property_tab_tv_border)).setTextColor(Color.BLACK);
        borderTab.findViewById(R.id.property_underline_border).setBackgroundColor(tabColor);

        foregroundTab.setBackgroundColor(tabColor);
        ((TextView) foregroundTab.findViewById(R.id.property_tab_tv_foreground)).setTextColor(Color.BLACK);
        foregroundTab.findViewById(R.id.property_underline_foreground).setBackgroundColor(tabColor);

        backgroundTab.setBackgroundColor(tabColor);
        ((TextView) backgroundTab.findViewById(R.id.property_tab_tv_background)).setTextColor(Color.BLACK);
        backgroundTab.findViewById(R.id.property_underline_background).setBackgroundColor(tabColor);
    }

    /**
     * Runs without suppressEvents. The watchers still fire, but each returns because the new text
     * equals the model value or because the fragment isn't visible. setText does not move focus,
     * so the focus handlers stay quiet.
     */
    private void loadCommonFields() {
        nameInput.setText(partition.getModel().getPartitionName());
        if ( positionXInput != null) {
            positionXInput.setText(partition.getModel().getX() + "");
        }
        if ( positionYInput != null){
            positionYInput.setText(partition.getModel().getY() + "");
        }
        if ( widthInput != null) {
            widthInput.setText(partition.getModel().getWidth() + "");
        }
        if ( heightInput != null) {
            heightInput.setText(partition.getModel().getHeight() + "");
        }
    }

    private void setupExtraViewsA() {

    }

    private void setupExtraViewsB() {

    }

    private void setupExtraViewsC() {

    }

    private void setupExtraViewsD() {

    }

    protected void setupViews() {
        setupExtraViewsC();
        setupExtraViewsB();
        setupExtraViewsA();
        setupExtraViewsD();
    }

    /**
     * Marks every item whose value1 equals value and clears the rest. When none match, the first
     * item is selected, so a non-empty list always ends with a selection. Example: value "b" over
     * [a, b, c] leaves only position 1 selected.
     */
    private void selectItemByValue(ArrayList items, String value) {
        boolean hit = false;
        for (int i = 0; i < items.size(); i++) {
            SelectorItemModel model = (SelectorItemModel) items.get(i);
            if (model.getValue1().equals(value)) {
                model.setSelected(true);
                hit = true;
            } else {
                model.setSelected(false);
            }
        }
        if (hit == false && items.size() > 0) {
            ((SelectorItemModel) items.get(0)).setSelected(true);
        }
    }

    private void checkSingleBorder() {
        // Keeps the two border-kind boxes exclusive. setChecked does not fire the click listeners
        // bound to these boxes.
        borderSingleCheck.setChecked(true);
        borderDoubleCheck.setChecked(false);
    }

    private void checkDoubleBorder() {
        borderSingleCheck.setChecked(false);
        borderDoubleCheck.setChecked(true);
    }

    /**
     * Lists the files in res/border under the app's files path and keeps those whose fourth
     * character is the digit for the requested kind. Each item shows the bitmap tiled to
     * one-eighth of the screen width, uses its pixel height as the name and the file name as
     * value1. The list is then sorted by height, with the model's border or else the first,
     * thinnest entry selected.
     */
    private ArrayList loadBorderItems(int type) {
        ArrayList result = new ArrayList<>();
        int maxWidth = ActivityUtils.getScreenWidth(programActivity) / 8;
        String dir = BitmapUtils.getFilesPath(programActivity, "res/border");
        File file = new File(dir);
        String[] pathList = file.list();
        // A directory with no files returns the empty list at once.
        if ( pathList.length == 0) {
            return result;
        }
        boolean findSelected = false;
        for (int i = 0; i < pathList.length; i++) {
            String picname = pathList[i];
            int bbstype = Integer.parseInt(picname.substring(3, 3 + 1));
            // Kind 1 keeps the digit 1; any other kind keeps the digit 2. Example:
            // "SRB10010001.bmp" has '1' at position 3, so it lands in the single list.
            if (type == 1 ? bbstype != 1 : bbstype != 2) {
                continue;
            }
            SelectorItemModel model = new SelectorItemModel();
            Bitmap border = BitmapUtils.loadBitmap(BitmapUtils.getResourcePath(picname, getContext()), getContext(), 1);
            Bitmap bitmapBorderSelf = BitmapUtils2.repeatHorizontally(border, maxWidth);
            model.setDrawable(new BitmapDrawable(getResources(), bitmapBorderSelf));
            model.setName("" + border.getHeight());
            model.setValue1(picname);
            // Only the current border's file is selected. A file of the other kind never matches,
            // because it isn't in this list.
            if (partition.getModel().getBorderName().equals(picname)) {
                model.setSelected(true);
                findSelected = true;
            } else {
                model.setSelected(false);
            }
            result.add(model);
        }
        // 按边框宽度排序
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SelectorItemModel model1 = (SelectorItemModel) o1;
                SelectorItemModel model2 = (SelectorItemModel) o2;
                return compareByName(model1,model2);
            }
            // Compares the heights parsed from the names by subtraction. Both are non-negative
            // bitmap sizes, so the difference can't overflow. Equal heights keep no defined order
            // between them.
            int compareByName(SelectorItemModel o1,SelectorItemModel o2){
                return (Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName()));
            }
        });

        if (findSelected == false && result.size() > 0 ) {
            // 默认选择第一个
            ((SelectorItemModel) result.get(0)).setSelected(true);
        }
        return result;
    }

    /**
     * Re-picking the current single border is ignored. The item's name is its pixel height and
     * serves as the border width for isSmallEnough. A border that is too wide opens a confirm
     * dialog whose OK applies the first list item; otherwise the picked item is applied.
     */
    private SelectorDialog.ItemSelectListener singleBorderSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int i) {
            if ( suppressEvents) {
                return ;
            }
            if (partition.getModel().getBorderType() == 1
                    && partition.getModel().getBorderName().equals(model.getValue1())) {
                return ;
            }

            int borderWidth = Integer.parseInt(model.getName());
            if ( !partition.isSmallEnough(borderWidth)) {
                String message = programActivity.getString(R.string.program_msg_border_error);
                ConfirmDialog.newInstance(2, message,
                        "").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, BaseDialog dialog) {
                        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // After the height sort, position 0 holds the thinnest single
                                // border in the list.
                                applySingleBorder((SelectorItemModel) singleBorderItems.get(0));

                                dialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(programActivity.getSupportFragmentManager());
                return ;
            }

            applySingleBorder(model);
        }
    };

    /**
     * The same flow for full borders: a repeat pick of type 2 is ignored, and the width test falls
     * back to the thinnest full border.
     */
    private SelectorDialog.ItemSelectListener fullBorderSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int i) {
            if ( suppressEvents) {
                return ;
            }
            if (partition.getModel().getBorderType() == 2
                    && partition.getModel().getBorderName().equals(model.getValue1())){
                return ;
            }

            int borderWidth = Integer.parseInt(model.getName());
            if ( !partition.isSmallEnough(borderWidth)) {
                String message = programActivity.getString(R.string.program_msg_border_error);
                ConfirmDialog.newInstance(2, message,
                        "").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, BaseDialog dialog) {
                        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                applyFullBorder((SelectorItemModel) fullBorderItems.get(0));

                                dialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(programActivity.getSupportFragmentManager());
                return ;
            }

            applyFullBorder(model);

        }
    };

    /**
     * Turning the border on sets the flag and loads a border bitmap if the partition has none. It
     * then redraws the previews through loadBorderImage(false), which starts a BorderLoadTask on
     * every call. Turning it off clears the flag, refreshes the frame at once for type-0
     * partitions and also starts a BorderLoadTask.
     */
    private SwitchView.CheckedChangeListener borderSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if ( suppressEvents) {
                return ;
            }
            if (isChecked) {
                borderLayout.setVisibility(View.VISIBLE);
                partition.getModel().setBorderFlag(true);

                if (partition.getBorderBitmap() == null ) {
                    partition.loadBorderBitmap();
                }
                loadBorderImage(false);

                loadSpecialBorderState();

                loadBorderSpeedUi();
            } else {
                borderLayout.setVisibility(View.GONE);
                partition.getModel().setBorderFlag(false);

                if (partition.getModel().getPartitionType() == 0) {
                    refreshActivityState();
                }
                startBorderLoad();
            }
        }
    };

    /**
     * Choosing the single kind resets the border name to the default single file and selects it in
     * the single list, building that list if needed. oldHeight holds getInnerWidth(1.0f), and that
     * value is compared after loadBorderBitmap. A change also starts a BorderLoadTask through
     * loadBorderImage(false); otherwise only the previews change.
     */
    private View.OnClickListener singleBorderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( suppressEvents) {
                return ;
            }

            int oldHeight = partition.getInnerWidth(1.0f);
            partition.getModel().setBorderType((byte) 1);
            partition.getModel().setBorderName("SRB10010001.bmp");

            if ( singleBorderItems == null) {
                singleBorderItems = loadBorderItems(1);
            }
            selectItemByValue(singleBorderItems, partition.getModel().getBorderName());

            // suppressEvents stays set across the reload and preview update, so no handler reacts
            // to the controls changing underneath.
            suppressEvents = true;
            partition.loadBorderBitmap();
            if (oldHeight != partition.getInnerWidth(1.0f)) {
                // 边框宽度有变化
                loadBorderImage(false);
            } else {
                loadBorderImage(true);
            }
            // 513 is the code passed after every border-related change in this class.
            partition.setOpacity(513);
            suppressEvents = false;

        }
    };


    /**
     * The mirror of the single handler for the full kind: type 2, the default full file and the
     * full list.
     */
    private View.OnClickListener doubleBorderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( suppressEvents) {
                return ;
            }

            int oldHeight = partition.getInnerWidth(1.0f);
            partition.getModel().setBorderType((byte) 2);
            partition.getModel().setBorderName("SRB20010001.bmp");

            if ( fullBorderItems == null) {
                fullBorderItems = loadBorderItems(2);
            }
            selectItemByValue(fullBorderItems, partition.getModel().getBorderName());

            suppressEvents = true;
            partition.loadBorderBitmap();
            if (oldHeight != partition.getInnerWidth(1.0f)) {
                // 边框宽度有变化
                loadBorderImage(false);
            } else {
                loadBorderImage(true);
            }
            partition.setOpacity(513);

            suppressEvents = false;
        }
    };

    private void checkCircleSpecial() {
        // The three special kind boxes behave as one group; each helper checks one box and clears
        // the other two.
        specialCircleCheck.setChecked(true);
        specialEightCheck.setChecked(false);
        specialSpecialCheck.setChecked(false);
    }

    private void checkEightSpecial() {
        specialCircleCheck.setChecked(false);
        specialEightCheck.setChecked(true);
        specialSpecialCheck.setChecked(false);
    }

    private void checkSpecialSpecial() {
        specialCircleCheck.setChecked(false);
        specialEightCheck.setChecked(false);
        specialSpecialCheck.setChecked(true);
    }

    /**
     * Shows the picked label and stores the picked position as the sub type. Position n stands for
     * n×5 %, so position 4 shows "20%".
     */
    private void applyCircleSubType(SelectorItemModel model, int which) {
        specialCircleTypeText.setText(model.getName());
        partition.getModel().setSpecialBorderSubType(which);
        partition.setOpacity(513);
    }

    /**
     * Same as the circle case, for the eight kind.
     */
    private void applyEightSubType(SelectorItemModel model, int which) {
        specialEightTypeText.setText(model.getName());
        partition.getModel().setSpecialBorderSubType(which);
        partition.setOpacity(513);
    }

    /**
     * Loads "<value>.png" from uires/specialborder as the preview. The value is the item's
     * position from loadSpecialBorderItems.
     */
    private void applySpecialSubType(SelectorItemModel model, int which) {
        String id = model.getValue()+".png";
        Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(programActivity.getResources().getAssets(), "uires/specialborder", id);
        specialSpecialImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        partition.getModel().setSpecialBorderSubType(which);
        partition.setOpacity(513);
    }

    /**
     * Selecting circle sets kind 0 and writes back the remembered circle sub type, so switching
     * kinds back and forth keeps each kind's setting.
     */
    private View.OnClickListener circleTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( suppressEvents) {
                return ;
            }

            partition.getModel().setSpecialBorderType(0);
            partition.getModel().setSpecialBorderSubType(specialCircleSubType);

            checkCircleSpecial();
            partition.setOpacity(513);
        }
    };

    /**
     * Kind 1 with the remembered eight sub type.
     */
    private View.OnClickListener eightTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( suppressEvents) {
                return ;
            }

            partition.getModel().setSpecialBorderType(1);
            partition.getModel().setSpecialBorderSubType(specialEightSubType);
            checkEightSpecial();
            partition.setOpacity(513);
        }
    };

    /**
     * Kind 2 with the remembered special sub type.
     */
    private View.OnClickListener specialTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( suppressEvents) {
                return ;
            }

            partition.getModel().setSpecialBorderType(2);
            partition.getModel().setSpecialBorderSubType(specialSpecialSubType);
            checkSpecialSpecial();
            partition.setOpacity(513);
        }
    };

    // selection listeners for special border popups
    private SelectorDialog.ItemSelectListener circleTypeSelectListener = new SelectorDialog.ItemSelectListener() {
        // The picked position is remembered for the circle kind before it is applied, so later
        // kind switches restore it.
        @Override
        public void onItemSelected(SelectorItemModel model, int which) {
            if ( suppressEvents) {
                return ;
            }
            specialCircleSubType = which;
            applyCircleSubType(model, which);
        }
    };

    /**
     * Remembers the picked position for the eight kind, then applies it.
     */
    private SelectorDialog.ItemSelectListener eightTypeSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int which) {
            if ( suppressEvents) {
                return ;
            }
            specialEightSubType = which;
            applyEightSubType(model, which);
        }
    };

    /**
     * Remembers the picked position for the special kind, then loads its image.
     */
    private SelectorDialog.ItemSelectListener specialTypeSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int which) {
            if ( suppressEvents) {
                return ;
            }
            specialSpecialSubType = which;
            applySpecialSubType(model, which);
        }
    };

    /**
     * Turning special borders on fills the section, passes 513 and, for type-0 partitions,
     * refreshes the frame at once. Turning them off goes through a BorderLoadTask instead.
     */
    private SwitchView.CheckedChangeListener specialBorderSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if ( suppressEvents) {
                return ;
            }
            if (isChecked) {
                specialBorderLayout.setVisibility(View.VISIBLE);
                partition.getModel().setSpecialBorderFlag(true);

                loadSpecialBorderUi();

                partition.setOpacity(513);
                if ( partition.getModel().getPartitionType() == 0) {
                    refreshActivityState();
                }
            } else {
                specialBorderLayout.setVisibility(View.GONE);
                partition.getModel().setSpecialBorderFlag(false);
                startBorderLoad();
            }
        }
    };

    private void loadSpecialBorderState() {
        // Sets the switch to match the model and fills the section only when special borders are
        // on.
        if (partition.getModel().getSpecialBorderFlag()) {
            specialBorderSwitch.setChecked(true);
            specialBorderLayout.setVisibility(View.VISIBLE);
            loadSpecialBorderUi();
        } else {
            specialBorderSwitch.setChecked(false);
            specialBorderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the stored sub type into the remembered value of the stored kind and checks that
     * kind's box; the label is sub type × 5 %, so 3 shows "15%". The special preview is loaded in
     * every case: "2.png" unless the kind is 2, in which case "<subType>.png". A kind outside 0 to
     * 2 checks no box.
     */
    private void loadSpecialBorderUi() {
        String id = "2.png";
        int specialBorderType = partition.getModel().getSpecialBorderType();
        switch (specialBorderType){
            case 0:
                specialCircleSubType = partition.getModel().getSpecialBorderSubType();
                checkCircleSpecial();
                specialCircleTypeText.setText(partition.getModel().getSpecialBorderSubType()*5 + "%");
                break;
            case 1:
                specialEightSubType = partition.getModel().getSpecialBorderSubType();
                checkEightSpecial();
                specialEightTypeText.setText(partition.getModel().getSpecialBorderSubType()*5 + "%");
                break;
            case 2:
                specialSpecialSubType = partition.getModel().getSpecialBorderSubType();
                checkSpecialSpecial();
                id = partition.getModel().getSpecialBorderSubType()+".png";
        }
        Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(programActivity.getResources().getAssets(), "uires/specialborder", id);
        specialSpecialImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Linear search for the first exact name match, returning -1 when there is none. Elements must
     * be ContentModel objects, or the cast fails.
     */
    private int indexOfContentByName(String name, List list) {
        for (int i = 0; i < list.size(); i++) {
            ContentModel model = (ContentModel)list.get(i);
            if (model.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first selected item. A null list, an empty list or a list with
     * no selection all give 0, so the dialog opens at the top.
     */
    private int selectedItemIndex(ArrayList list) {
        int result = 0;
        if (list == null) {
            return result;
        }

        for (int i = 0; i < list.size(); i++) {
            SelectorItemModel model = (SelectorItemModel) list.get(i);
            if (model.getSelected()) {
                return i;
            }
        }
        return result;
    }

    /**
     * Builds 21 items from 0% to 100% in steps of 5. Position n has the value and label 5n, so
     * position 20 is "100%".
     */
    private ArrayList createPercentItems() {
        ArrayList items = new ArrayList<>();

        for (int i = 0; i <= 100; i += 5) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(i + "%");
            item.setValue(i);
            item.setSelected(false);
            items.add(item);
        }

        return items;
    }

    /**
     * Uses the asset names of uires/specialborder in sorted order; each image is centered within
     * one-eighth of the screen width. Items carry their position as value and have no name. The
     * method returns null when the asset listing does.
     */
    private ArrayList loadSpecialBorderItems() {
        ArrayList result = new ArrayList<>();
        AssetManager manager = getResources().getAssets();

        int maxWidth = ActivityUtils.getScreenWidth(programActivity) / 8;
        // Obtain the special border names.
        List names = BitmapUtils2.listAssetsSorted(manager, "uires/specialborder", true);
        if (names == null) {
            return null;
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            Bitmap showBitmap = BitmapUtils2.centerInWidth(BitmapUtils2.loadAssetBitmapFromDir(manager, "uires/specialborder", name), maxWidth);
            SelectorItemModel item = new SelectorItemModel();
            item.setDrawable(new BitmapDrawable(getResources(), showBitmap));
            item.setValue(i);
            item.setSelected(false);
            result.add(item);
        }
        return result;
    }

    /* ------------------------------------------------------------
     *  边框设置
     * ------------------------------------------------------------ */
    private  void loadBorderImage(Boolean override) {
        // Loads the current border file and tiles it to one-eighth of the screen width for the
        // preview. Type 1 fills the single row and its colour swatch; any other type fills the
        // full row. Both rows show the bitmap's height as text. With override false a
        // BorderLoadTask is also started; with true only the previews change.
        byte showType = partition.getModel().getBorderType();
        int maxWidth = ActivityUtils.getScreenWidth(programActivity) / 8;
        Bitmap border = BitmapUtils.loadBitmap(BitmapUtils.getResourcePath(partition.getModel().getBorderName(), getContext()), programActivity, 1);
        Bitmap showBorder = BitmapUtils2.repeatHorizontally(border, maxWidth);

        if (showType == 1) {
            checkSingleBorder();
            borderSingleText.setText(border.getHeight() + "");
            borderSingleImage.setImageDrawable(new BitmapDrawable(getResources(), showBorder));

            // The model stores the colour as a long, which is cast to an int ARGB value for the
            // swatch.
            int borderColor = (int) partition.getModel().getBorderColorRGB();
            borderSingleColorText.setBackgroundColor(borderColor);
        } else {
            checkDoubleBorder();
            borderFullText.setText(border.getHeight() + "");
            borderFullImage.setImageDrawable(new BitmapDrawable(getResources(), showBorder));
        }
        if (override == false) {
            startBorderLoad();
        }
    }

    private void startBorderLoad() {
        // A new task is created for each call because an AsyncTask instance can't run twice. The
        // field keeps only the latest one.
        borderLoadTask = new BorderLoadTask();
        borderLoadTask.execute();
    }

    /**
     * Updates the label and preview from the picked item, then loads the file. Pixels equal to
     * Color.RED are recoloured unless red is the chosen colour. The method then sets type 1, the
     * name and the new bitmap. The effect is reset to index 0, because the animation menu depends
     * on the border name (see createBorderAnimationItems).
     */
    private void applySingleBorder(SelectorItemModel model) {

        borderSingleText.setText(model.getName());
        borderSingleImage.setImageDrawable(model.getDrawable());

        // The old bitmap is read before setBorderBitmap replaces it, because its height decides
        // the path below.
        Bitmap old = partition.getBorderBitmap();

        String borderResName = model.getValue1();
        Bitmap newBitmap = BitmapUtils.loadBitmap(BitmapUtils.getResourcePath(borderResName, getContext()), getContext(), 1);
        int borderColor = (int) partition.getModel().getBorderColorRGB();
        if (borderColor != Color.RED){
            // change color
            newBitmap = BitmapUtils2.replacePixelsMatching(newBitmap,Color.RED,borderColor);
        }

        partition.getModel().setBorderType((byte) 1);
        partition.getModel().setBorderName(borderResName);
        partition.setBorderBitmap(newBitmap);

        partition.getModel().setBorderEffectsIndex((byte) 0);
        borderAnimationTypeText.setText( getString(R.string.program_property_border_animation_item1));

        // Equal heights pass 65535. A different height, or no previous bitmap, goes through
        // BorderLoadTask and its progress dialog.
        if (old != null && old.getHeight() == newBitmap.getHeight()) {
            partition.setOpacity(65535);
        } else {
            startBorderLoad();
        }

    }

    /**
     * Same as applySingleBorder but without recolouring, and with type 2. onClick opens the colour
     * picker only for type 1.
     */
    private void applyFullBorder(SelectorItemModel model) {

        borderFullText.setText(model.getName());
        borderFullImage.setImageDrawable(model.getDrawable());

        Bitmap old = partition.getBorderBitmap();

        String borderResName = model.getValue1();
        Bitmap bitmap = BitmapUtils.loadBitmap(BitmapUtils.getResourcePath(borderResName, getContext()), getContext(), 1);

        partition.setBorderBitmap(bitmap);
        partition.getModel().setBorderName(borderResName);
        partition.getModel().setBorderType((byte) 2);

        partition.getModel().setBorderEffectsIndex((byte) 0);
        borderAnimationTypeText.setText( getString(R.string.program_property_border_animation_item1));

        if (old != null && old.getHeight() == bitmap.getHeight()) {
            partition.setOpacity(65535);
        } else {
            startBorderLoad();
        }
    }

    /**
     * The default single border file gets menu type2; every other border gets type4. Each
     * comma-separated number from 1 to 13 that has a string resource becomes an item with value
     * number − 1, in menu order. An item is selected when its value equals the stored effect
     * index. Example: "3" gives the label from item3 and value 2.
     */
    public ArrayList createBorderAnimationItems(String borderName, int borderType) {
        ArrayList items = new ArrayList<>();
        String menu;
        if (borderType == 1 && borderName.equals("SRB10010001.bmp")) {
            menu = getString(R.string.program_property_border_support_animation_menu_type2);
        } else {
            menu = getString(R.string.program_property_border_support_animation_menu_type4);
        }
        String[] data = menu.split("[,]");
        for (String str : data) {
            int animation = Integer.parseInt(str);
            // The inner loop only tests whether the number lies between 1 and 13; other numbers
            // yield no item.
            for (int i = 1; i < 14; i++) {
                if (animation == i) {
                    int id = getResources().getIdentifier("program_property_border_animation_item" + i, "string", programActivity.getPackageName());
                    if (id != 0) {
                        SelectorItemModel item = new SelectorItemModel();
                        item.setName(getString(id));
                        int value = animation - 1;
                        item.setValue(value);
                        if (partition.getModel().getBorderEffectsIndex() == value) {
                            item.setSelected(true);
                        }
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /* ------------------------------------------------------------
    *  背景设置
    * ---------------------------------------------------------------*/
    private void loadBackgroundUi() {
        // The effect label uses resource effectsIndex + 1, and updateBackgroundShapeState enables
        // or greys the shape and number rows for that effect.
        byte effectsIndex = partition.getModel().getBackgroundEffectsIndex();
        int animationId = getResources().getIdentifier("program_property_background_animation_item"+(effectsIndex+1), "string", programActivity.getPackageName());
        backgroundAnimationText.setText(getString(animationId));
        updateBackgroundShapeState(effectsIndex);

        AssetManager manager = getResources().getAssets();
        // Image index 0 shows the item1 shape text and no image. Any other index loads
        // "<index>.bmp" from uires/background/simple, tiled to four times its width.
        int id = partition.getModel().getBackgroundImageIndex();
        if (id == 0 ) {
            backgroundShapeText.setText(getString(R.string.program_property_background_shape_item1));
            backgroundShapeImage.setImageDrawable(null);
        } else {
            Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(manager, "uires/background/simple", id + ".bmp");
            Bitmap showBitmap = BitmapUtils2.repeatHorizontally(bitmap, bitmap.getWidth() * 4);
            backgroundShapeImage.setImageDrawable(new BitmapDrawable(getResources(), showBitmap));
            backgroundShapeText.setText("");
        }

        // The swatch is first reset to white with no text. Random colour then shows the item1 text
        // on white; otherwise the stored RGB fills the swatch.
        backgroundColorText.setText("");
        backgroundColorText.setBackgroundColor(Color.WHITE);
        if (partition.getModel().getBackgroundColorRandom()) {
            backgroundColorText.setText(getString(R.string.program_property_background_shape_item1));
        } else {
            backgroundColorText.setBackgroundColor((int) partition.getModel().getBackgroundColorRGB());
        }

        // Number 0 shows the number item1 text; any other value shows the number.
        int backgNum = partition.getModel().getBackgroundNumberValue();
        if (backgNum == 0) {
            backgroundNumberText.setText(getString(R.string.program_property_background_number_item1));
        } else {
            backgroundNumberText.setText(backgNum+"");
        }

        if (partition.getModel().getBackgroundSpeedValue() == 1) {
            int id1 = getResources().getIdentifier("program_property_speed_fastest", "string", programActivity.getPackageName());
            backgroundSpeedText.setText("1 - " + getString(id1));
        } else if (partition.getModel().getBackgroundSpeedValue() == 20) {
            int id1 = getResources().getIdentifier("program_property_speed_slowest", "string", programActivity.getPackageName());
            backgroundSpeedText.setText("20 - " + getString(id1));
        } else {
            backgroundSpeedText.setText(partition.getModel().getBackgroundSpeedValue()+"");
        }

    }

    /**
     * Takes a zero-based effect index. Effects 12 and 13 grey out both the shape and number rows;
     * 1, 9, 10, 11 and 15 grey out only the number row; all others enable both. Grey uses
     * tab_background_color and enabled rows are white.
     */
    private void updateBackgroundShapeState(int id) {
        switch (id) {
            case 12:
            case 13:
                backgroundShapeItem.setClickable(false);
                backgroundShapeItem.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.tab_background_color));
                backgroundNumberText.setClickable(false);
                backgroundNumberText.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.tab_background_color));
                break;
            case 1:
            case 9:
            case 10:
            case 11:
            case 15:
                backgroundShapeItem.setClickable(true);
                backgroundShapeItem.setBackgroundColor(Color.WHITE);
                backgroundNumberText.setClickable(false);
                backgroundNumberText.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.tab_background_color));
                break;
            default:
                backgroundShapeItem.setClickable(true);
                backgroundShapeItem.setBackgroundColor(Color.WHITE);
                backgroundNumberText.setClickable(true);
                backgroundNumberText.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Gathers background content from three sources in this order: files in res/background, assets
     * in uires/background, then files in res/picture. File entries get type 1 and asset entries
     * type 0; fileType records which name pattern matched.
     */
    private ArrayList loadBackgroundItems() {
        ArrayList result = new ArrayList<>();
        AssetManager manager = getResources().getAssets();
        String backgroundDirPath = BitmapUtils.getFilesPath(programActivity, "res/background");
        File dirBackground = new File(backgroundDirPath);
        String[] listPathBackground = dirBackground.list();
        // An empty res/background directory returns at once, so the asset and picture entries
        // below are not added either.
        if ( listPathBackground.length == 0 ) {
            // 没有数据
            return result;
        }
        for (int i = 0; i < listPathBackground.length; i++) {
            String name = listPathBackground[i];
            ContentModel contentModel = new ContentModel();
            // Name tests ignore case and the first matching pattern wins, in the order SBG, SBW,
            // SBP; files matching none are skipped.
            if (name.toUpperCase().contains("SBG")) {
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirBackground + File.separator + name);
                contentModel.setCover(dirBackground + File.separator + name);
                contentModel.setFileType(0);
            } else if ( name.toUpperCase().contains("SBW")){
                // 排除.png文件
                if (name.toLowerCase().contains("png")) {
                    continue;
                }
                // The cover is the text before the first dot plus ".png", under uires/background
                // in the assets. Example: "SBW01.dat" gets the cover "uires/background/SBW01.png",
                // while its path stays the file itself.
                String coverName = name.substring(0, name.indexOf(".")) + ".png";
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirBackground + File.separator + name);
                contentModel.setCover( "uires/background" + File.separator + coverName);
                contentModel.setFileType(1);
            } else if ( name.toUpperCase().contains("SBP")){
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirBackground + File.separator + name);
                contentModel.setCover(dirBackground + File.separator + name);
                contentModel.setFileType(2);
            } else {
                continue;
            }

            result.add(contentModel);
        }
        // Asset names containing SBS become type 0 entries whose path and cover are
        // asset-relative. If the listing returns null, only the file entries are returned.
        List assets = BitmapUtils2.listAssetsSorted(manager, "uires/background", false);
        if (assets == null) {
            return result;
        }
        for (int i = 0; i < assets.size(); i++) {
            String name = (String) assets.get(i);
            ContentModel contentModel = new ContentModel();
            if (name.toUpperCase().contains("SBS")) {
                contentModel.setType(0);
                contentModel.setName(name);
                contentModel.setPath("uires/background" + File.separator + name);
                contentModel.setCover("uires/background" + File.separator + name);
                result.add(contentModel);
            }
        }

        String pictureDirPath = BitmapUtils.getFilesPath(programActivity, "res/picture");
        File dirPicture = new File(pictureDirPath);
        String[] listPathPicture = dirPicture.list();
        // Pictures whose names contain SPP are added as type 1 with fileType 2, the same values as
        // SBP backgrounds.
        for (String name : listPathPicture) {
            ContentModel contentModel = new ContentModel();
            if (name.toUpperCase().contains("SPP")) {
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirPicture + File.separator + name);
                contentModel.setCover(dirPicture + File.separator + name);
                contentModel.setFileType(2);
                result.add(contentModel);
            }
        }

        return result;
    }

    /**
     * Reads res/foreground: SFG names get fileType 0, SFP names fileType 2, and other files are
     * skipped. Path and cover are both the file. An empty directory gives an empty list.
     */
    private ArrayList loadForegroundItems() {
        ArrayList result = new ArrayList<>();
        String foregroundDirPath = BitmapUtils.getFilesPath(programActivity, "res/foreground");
        File dirForeground = new File(foregroundDirPath);
        String[] listPathForeground = dirForeground.list();
        if ( listPathForeground.length == 0 ) {
            // 没有数据
            return result;
        }
        for (int i = 0; i < listPathForeground.length; i++) {
            String name = listPathForeground[i];
            ContentModel contentModel = new ContentModel();
            if (name.toUpperCase().contains("SFG")) {
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirForeground + File.separator + name);
                contentModel.setCover(dirForeground + File.separator + name);
                contentModel.setFileType(0);
            } else if ( name.toUpperCase().contains("SFP")){
                contentModel.setType(1);
                contentModel.setName(name);
                contentModel.setPath(dirForeground + File.separator + name);
                contentModel.setCover(dirForeground + File.separator + name);
                contentModel.setFileType(2);
            } else {
                continue;
            }

            result.add(contentModel);
        }
        return result;
    }

    /**
     * An empty content string gives an empty list. Otherwise the JSON is parsed as a ContentModel
     * list and the type-2 entries are kept in stored order.
     */
    private ArrayList getCoolBackgroundUserItems() {
        ArrayList result = new ArrayList<>();
        if (partition.getModel().getCoolBackgroundContent().equals("")) {
            return result;
        }
        Gson gson = new Gson();
        List<ContentModel> contents = gson.fromJson(partition.getModel().getCoolBackgroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                if (((ContentModel) contents.get(i)).getType() == 2) {
                    result.add((ContentModel) contents.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Same as getCoolBackgroundUserItems, reading the foreground JSON.
     */
    private ArrayList getForegroundUserItems() {
        ArrayList result = new ArrayList<>();
        if (partition.getModel().getForegroundContent().equals("")) {
            return result;
        }
        Gson gson = new Gson();
        List<ContentModel> contents = gson.fromJson(partition.getModel().getForegroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                if (((ContentModel) contents.get(i)).getType() == 2) {
                    result.add((ContentModel) contents.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Builds 16 items; item i shows resource item i and carries value i − 1, so item 5 has value
     * 4. The item equal to the stored effect index is selected.
     */
    public ArrayList createBackgroundAnimationItems() {
        ArrayList items = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            SelectorItemModel item = new SelectorItemModel();
            int id = getResources().getIdentifier("program_property_background_animation_item" + i, "string", programActivity.getPackageName());
            item.setName(getString(id));
            item.setValue(i - 1);
            if (partition.getModel().getBackgroundEffectsIndex() == i - 1) {
                item.setSelected(true);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The effect chooses the shape list: 9 to 11 use shape2, 14 uses shape3, all others shape1.
     * Each number n from 1 to 7 takes the nth sorted asset name and value n − 1; value 0 shows the
     * item1 text, the others a tiled image. Example: "3" uses the name at position 2 and value 2.
     */
    public ArrayList createBackgroundShapeItems(int id) {
        ArrayList result = new ArrayList<>();
        AssetManager manager = getResources().getAssets();
        // Get file names for background shapes.
        List names = BitmapUtils2.listAssetsSorted(manager, "uires/background/simple", false);
        // If the asset listing fails, the method returns null instead of an empty list.
        if (names == null) {
            return null;
        }

        String[] data;
        switch(id) {
            case 9:
            case 10:
            case 11:
                data = getString(R.string.program_property_background_animation_shape2).split("[,]");
                break;
            case 14:
                data = getString(R.string.program_property_background_animation_shape3).split("[,]");
                break;
            default:
                data = getString(R.string.program_property_background_animation_shape1).split("[,]");
        }
        for (String str : data) {
            int shape = Integer.parseInt(str);
            for (int i = 0; i < 7; i++) {
                if (shape == (i + 1)) {
                    String name = (String) names.get(i);
                    SelectorItemModel item = new SelectorItemModel();
                    if (i == 0) {
                        item.setName(getString(R.string.program_property_background_shape_item1));
                    } else {
                        Bitmap bitmap = BitmapUtils2.loadAssetBitmapFromDir(manager, "uires/background/simple", name);
                        Bitmap showBitmap = BitmapUtils2.repeatHorizontally(bitmap, bitmap.getWidth() * 4);
                        item.setDrawable(new BitmapDrawable(getResources(), showBitmap));
                    }
                    item.setValue(i);
                    if (partition.getModel().getBackgroundImageIndex() == i) {
                        item.setSelected(true);
                    }
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Builds 17 items: value 0 with the number item1 text, then 1 to 16 as plain numbers. The item
     * matching the stored value is selected.
     */
    public ArrayList createBackgroundNumberItems() {
        ArrayList items = new ArrayList<>();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_background_number_item1));
        item.setValue(0);
        if (partition.getModel().getBackgroundNumberValue() == 0) {
            item.setSelected(true);
        }
        items.add(item);

        for (int i = 1; i <= 16; i++) {
            SelectorItemModel item1 = new SelectorItemModel();
            item1.setName(i+"");
            item1.setValue(i);
            if (partition.getModel().getBackgroundNumberValue() == i) {
                item1.setSelected(true);
            }
            items.add(item1);
        }

        return items;
    }

    /**
     * Builds 20 items with values 1 to 20, so value v sits at position v − 1. The speed clicks
     * rely on this when they select position speed − 1. Example: speed 20 is at position 19,
     * labelled "20 - " plus the slowest text. No item starts selected.
     */
    public ArrayList createSpeedItems() {
        ArrayList items = new ArrayList<>();

        for (int i = 1; i <= 20; i++) {
            SelectorItemModel item = new SelectorItemModel();
            if (i == 1) {
                int id = getResources().getIdentifier("program_property_speed_fastest", "string", programActivity.getPackageName());
                item.setName("1 - " + getString(id));
            } else if (i == 20) {
                int id = getResources().getIdentifier("program_property_speed_slowest", "string", programActivity.getPackageName());
                item.setName("20 - " + getString(id));
            } else {
                item.setName(i+"");
            }
            item.setValue(i);
            items.add(item);
        }

        return items;
    }

    /**
     * Picking the stored effect again does nothing. Otherwise the label and the model byte are
     * updated and setOpacity(1) follows.
     */
    private SelectorDialog.ItemSelectListener borderAnimationSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 边框效果改变
            if (partition.getModel().getBorderEffectsIndex() == model.getValue()) {
                return ;
            }
            borderAnimationTypeText.setText(model.getName());
            partition.getModel().setBorderEffectsIndex((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Same pattern for border speed; the value is narrowed to a byte, which holds 1 to 20.
     */
    private SelectorDialog.ItemSelectListener borderSpeedSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 边框速度改变
            if (partition.getModel().getBorderSpeedValue() == model.getValue()) {
                return ;
            }
            borderAnimationSpeedText.setText(model.getName());
            partition.getModel().setBorderSpeedValue((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Picking the stored effect again does nothing. A new effect also resets the shape to index 0,
     * because each effect has its own shape list in createBackgroundShapeItems.
     */
    private SelectorDialog.ItemSelectListener backgroundAnimationSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 区域背景效果改变
            if (partition.getModel().getBackgroundEffectsIndex() == model.getValue()) {
                return ;
            }
            // In createBackgroundAnimationItems position p carries value p, so the position passed
            // here equals the new effect index.
            updateBackgroundShapeState(index);
            backgroundShapeText.setText(getString(R.string.program_property_background_shape_item1));
            backgroundShapeImage.setImageDrawable(null);
            partition.getModel().setBackgroundImageIndex((byte)0);
            backgroundAnimationText.setText(model.getName());
            partition.getModel().setBackgroundEffectsIndex((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Value 0 shows the item1 text and clears the image; any other value takes the drawable built
     * for the item. The model then stores the index.
     */
    private SelectorDialog.ItemSelectListener backgroundShapeSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 区域背景图片改变
            if (partition.getModel().getBackgroundImageIndex() == model.getValue()) {
                return ;
            }
            if (model.getValue() == 0) {
                backgroundShapeText.setText(getString(R.string.program_property_background_shape_item1));
                backgroundShapeImage.setImageDrawable(null);
            } else {
                backgroundShapeImage.setImageDrawable(model.getDrawable());
                backgroundShapeText.setText("");
            }
            partition.getModel().setBackgroundImageIndex((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Same pattern for the background number, values 0 to 16.
     */
    private SelectorDialog.ItemSelectListener backgroundNumberSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 区域背景序号改变
            if (partition.getModel().getBackgroundNumberValue() == model.getValue()) {
                return ;
            }
            backgroundNumberText.setText(model.getName());
            partition.getModel().setBackgroundNumberValue((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Same pattern for the plain background speed.
     */
    private SelectorDialog.ItemSelectListener backgroundSpeedSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            // 区域背景速度改变
            if (partition.getModel().getBackgroundSpeedValue() == model.getValue()) {
                return ;
            }
            backgroundSpeedText.setText(model.getName());
            partition.getModel().setBackgroundSpeedValue((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Same pattern for the cool background speed, stored through setCoolBackgroundSpeed.
     */
    private SelectorDialog.ItemSelectListener coolSpeedSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int index) {
            if ( suppressEvents) {
                return ;
            }
            if (partition.getModel().getCoolBackgroundSpeed() == model.getValue()) {
                return ;
            }
            coolBackgroundSpeedText.setText(model.getName());
            partition.getModel().setCoolBackgroundSpeed((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    /**
     * Delegates to setBackgroundVisible, which also writes the model and calls setOpacity.
     */
    private SwitchView.CheckedChangeListener backgroundSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if ( suppressEvents) {
                return ;
            }
            setBackgroundVisible(isChecked);
        }
    };

    /**
     * Reached from onColorSelected for dialog id 1.
     */
    private void applyBackgroundColor(int color) {
        if (suppressEvents) {
            return ;
        }

        // 2 marks a random background color
        if (color == 2) {

            // Choosing random while random is already set changes nothing.
            if (partition.getModel().getBackgroundColorRandom()) {
                return ;
            }

            backgroundColorText.setBackgroundColor(Color.WHITE);
            backgroundColorText.setText("");
            partition.getModel().setBackgroundColorRandom(true);
            partition.setOpacity(1);

            backgroundColorText.setText(getString(R.string.program_property_background_shape_item1));

        } else {
            // Random is switched off before the equality test. When the picked value equals the
            // stored RGB the method returns there, without changing the swatch or calling
            // setOpacity.
            partition.getModel().setBackgroundColorRandom(false);

            // The int colour is sign-extended to long, and the stored value is compared in the
            // same form.
            long rgb = color;
            if (partition.getModel().getBackgroundColorRGB() == rgb) {
                return ;
            }
            backgroundColorText.setBackgroundColor(Color.WHITE);
            backgroundColorText.setText("");
            backgroundColorText.setBackgroundColor(color);
            partition.getModel().setBackgroundColorRGB(rgb);
            partition.setOpacity(1);
        }
    }

    /**
     * The dialog id selects both the color source in getPickerColor and the target in
     * onColorSelected: 0 is the border color and 1 is the background color. The fragment tag is the
     * id as text.
     */
    public void showColorPicker(int id, boolean showAlphaSlider, boolean showHexEdit, boolean showPresets,
                                boolean showColorPreview, boolean useTabSwitch) {

        // The builder passes dialog type 4 and the presets from getPickerPresets, and it carries
        // the id back to onColorSelected. The dialog is shown through
        // getActivity().getFragmentManager(), the platform manager, while the other dialogs here
        // use the support manager.
        ColorPickerDialog pickerDialog = ColorPickerDialog.newBuilder()
                .setShowPresets(showPresets)
                .setShowAlphaSlider(showAlphaSlider)
                .setShowHexEdit(showHexEdit)
                .setShowColorPreview(showColorPreview)
                .setColor(getPickerColor(id))
                .setDialogId(id)
                .setPresets(getPickerPresets(useTabSwitch))
                .setDialogType(4)
                .create();

        pickerDialog.setColorPickListener(this);
        pickerDialog.show(getActivity().getFragmentManager(), "" + id);
    }

    @Override
    public void onColorSelected(int dialogId, int colorValue) {
        // Any id other than 0 or 1 is ignored.
        switch (dialogId) {
            case 0: {
                applyBorderColor(colorValue);
                break;
            }
            case 1: {
                applyBackgroundColor(colorValue);
                break;
            }
        }
    }

    /**
     * Reached from onColorSelected for id 0. The comparison uses the stored colour cast to int.
     * After the swatch and model update, loadBorderBitmap reloads the border, and 513 follows as
     * for other border changes.
     */
    void applyBorderColor(int borderColor) {
        if (suppressEvents) {
            return ;
        }

        if (borderColor == (int) partition.getModel().getBorderColorRGB()) {
            return ;
        }

        borderSingleColorText.setBackgroundColor(borderColor);
        partition.getModel().setBorderColorRGB(borderColor);
        partition.loadBorderBitmap();

        partition.setOpacity(513);
    }

    /**
     * Any id other than 0 or 1 opens the picker on red.
     */
    public int getPickerColor(int id) {
        long color;
        if (id == 0) {
            color = partition.getModel().getBorderColorRGB();
        } else if (id == 1) {
            color = partition.getModel().getBackgroundColorRGB();
        } else {
            return Color.RED;
        }
        return (int) color;
    }

    /**
     * Returns the same eight colours whatever the flag says.
     */
    protected int[] getPickerPresets(boolean useTabSwitch) {
        return new int[]{Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};
    }

    private void loadCoolBackgroundUi() {
        // Fills both previews from the cool JSON, then the speed row with the same 1 and 20 labels
        // used elsewhere.
        loadCoolContentPreview();
        if (partition.getModel().getCoolBackgroundSpeed() == 1) {
            int id = getResources().getIdentifier("program_property_speed_fastest", "string", programActivity.getPackageName());
            coolBackgroundSpeedText.setText("1 - " + getString(id));
        } else if (partition.getModel().getCoolBackgroundSpeed() == 20) {
            int id = getResources().getIdentifier("program_property_speed_slowest", "string", programActivity.getPackageName());
            coolBackgroundSpeedText.setText("20 - " + getString(id));
        } else {
            coolBackgroundSpeedText.setText("" + partition.getModel().getCoolBackgroundSpeed());
        }
    }

    private SwitchView.CheckedChangeListener coolSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if ( suppressEvents) {
                return ;
            }
            setCoolBackgroundVisible(isChecked);
        }
    };

    /**
     * Receives the catalogue items picked in CoolBackgroundDialog. The style preview shows the
     * first item's cover, or the "none" text when the list is empty.
     */
    private CoolBackgroundDialog.ContentListener coolContentListener = new CoolBackgroundDialog.ContentListener() {
        @Override
        public void onItemsChanged(ArrayList items) {
            if ( suppressEvents) {
                return ;
            }
            coolBackgroundStyleText.setText("");
            coolBackgroundStyleImage.setImageBitmap(null);
            if ( items.size() != 0) {
                Bitmap bitmap = BitmapUtils.loadBitmap(((ContentModel) items.get(0)).getCover(), programActivity, ((ContentModel)items.get(0)).getType());
                coolBackgroundStyleImage.setImageBitmap(bitmap);
            } else {
                coolBackgroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            // User entries (type 2) from the old JSON are appended after the new picks, so they
            // survive a catalogue edit. Example: picks [A, B] plus a stored user entry U give [A,
            // B, U] with orderBy 0, 1, 2.
            Gson gson = new Gson();
            List<ContentModel> oldContent = gson.fromJson(partition.getModel().getCoolBackgroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if ( oldContent != null) {
                for (int i = 0; i < oldContent.size(); i++) {
                    if ( ((ContentModel)oldContent.get(i)).getType() == 2) {
                        // 背景类型包含自定义背景
                        items.add((ContentModel)oldContent.get(i));
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                ((ContentModel)items.get(i)).setOrderBy(i);
            }
            // An empty list is stored as "" rather than "[]", and the flag follows whether any
            // content is left.
            String content = "";
            if ( items.size() > 0) {
                content = gson.toJson(items, new TypeToken<List<ContentModel>>() {}.getType());
            }

            partition.getModel().setCoolBackgroundContent(content);
            if (partition.getModel().getCoolBackgroundContent().isEmpty()){
                // 内容为空关闭开关
                partition.getModel().setCoolBackgroundFlag(false);
            } else {
                partition.getModel().setCoolBackgroundFlag(true);
            }

            partition.setOpacity(129);
        }
    };

    /**
     * Walks the cool JSON in order. Before any user entry, the first entry's cover fills the style
     * preview; the first type-2 entry fills the user preview from its path and stops the walk.
     * Example: [A, U, B] shows A and U; a list starting with U shows only U, with the "none" text
     * in the style row.
     */
    private void loadCoolContentPreview() {
        // 获取组成内容
        coolBackgroundStyleText.setText("");
        coolBackgroundStyleImage.setImageBitmap(null);
        userBackgroundText.setText("");
        userBackgroundImage.setImageBitmap(null);

        Bitmap bitmapOne = null;
        Bitmap bitmapTwo = null;
        boolean foundUser = false;

        if (partition.getModel().getCoolBackgroundContent().isEmpty()) {
            coolBackgroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            userBackgroundText.setText(getString(R.string.program_property_animation_color_effect_none));
        } else {
            Gson gson = new Gson();
            List<ContentModel> contents = gson.fromJson(partition.getModel().getCoolBackgroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    // 查看是否存在自定义类型
                    if ( ((ContentModel)contents.get(i)).getType() == 2) {
                        bitmapTwo = BitmapUtils.loadBitmap(((ContentModel) contents.get(i)).getPath(), getContext(), 2);
                        foundUser = true;
                        break;
                    }
                    // 获取一张预览背景图片
                    if(bitmapOne == null) {
                        bitmapOne = BitmapUtils.loadBitmap(((ContentModel) contents.get(i)).getCover(), programActivity, ((ContentModel) contents.get(i)).getType());
                    }
                }
            }
            if (bitmapOne != null) {
                coolBackgroundStyleImage.setImageBitmap(bitmapOne);
            } else {
                coolBackgroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            }
            if (bitmapTwo != null) {
                userBackgroundImage.setImageBitmap(bitmapTwo);
            } else if (!foundUser) {
                userBackgroundText.setText(getString(R.string.program_property_animation_color_effect_none));
            }
        }
    }

    private void loadBackgroundState() {
        // The plain and cool background sections are restored independently, each from its own
        // flag.
        if (partition.getModel().getBackgroundFlag()) {
            backgroundSwitch.setChecked(true);
            backgroundLayout.setVisibility(View.VISIBLE);
            loadBackgroundUi();
        } else {
            backgroundSwitch.setChecked(false);
            backgroundLayout.setVisibility(View.GONE);
        }

        if ( partition.getModel().getCoolBackgroundFlag() == true) {
            coolBackgroundSwitch.setChecked(true);
            coolBackgroundLayout.setVisibility(View.VISIBLE);
            loadCoolBackgroundUi();
        } else {
            coolBackgroundSwitch.setChecked(false);
            coolBackgroundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 4 here. loadPartitionProperties only tests for 0, the case where pageLayout itself
     * is edited.
     */
    public byte getPageType() {
        return 4;
    }

    /**
     * Nothing happens without a program or, for non-zero page types, without a selected partition.
     * Otherwise the partition is stored and the four sections are filled in order, with the common
     * fields first.
     */
    public void loadPartitionProperties() {
        if (pageLayout == null) {
            return ;
        }
        if (getPageType() == 0) {
            partition = pageLayout;
        } else {
            partition = pageLayout.getSelectedPartition();
        }
        if (partition == null) {
            return ;
        }
        loadCommonFields();
        loadBorderState();
        loadForegroundState();
        loadBackgroundState();
    }

    private void refreshActivityState() {
        // Used after border changes on type-0 partitions, which redraw the whole program frame.
        programActivity.refreshProgramFrame();
    }

    private void refreshAfterChange() {
        // Used after geometry edits so the activity reselects the moved or resized partition.
        programActivity.selectCurrentPartition();
    }

    /**
     * Uses the same walk as loadCoolContentPreview on the foreground JSON, except that catalogue
     * covers are loaded with 1 as the type argument rather than the item's own type.
     */
    private void loadForegroundPreview() {
        // 获取组成内容
        foregroundStyleText.setText("");
        foregroundStyleImage.setImageBitmap(null);
        foregroundUserText.setText("");
        foregroundUserImage.setImageBitmap(null);

        Bitmap bitmapOne = null;
        Bitmap bitmapTwo = null;
        boolean foundUser = false;

        if (partition.getModel().getForegroundContent().isEmpty()) {
            foregroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            foregroundUserText.setText(getString(R.string.program_property_animation_color_effect_none));
        } else {
            Gson gson = new Gson();
            List<ContentModel> contents = gson.fromJson(partition.getModel().getForegroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    // 查看是否存在自定义类型
                    if ( ((ContentModel)contents.get(i)).getType() == 2) {
                        bitmapTwo = BitmapUtils.loadBitmap(((ContentModel) contents.get(i)).getPath(), getContext(), 2);
                        foundUser = true;
                        break;
                    }
                    // 获取一张预览前景图片
                    if(bitmapOne == null) {
                        bitmapOne = BitmapUtils.loadBitmap(((ContentModel) contents.get(i)).getCover(), programActivity, 1);
                    }
                }
            }
            if (bitmapOne != null) {
                foregroundStyleImage.setImageBitmap(bitmapOne);
            } else {
                foregroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            }
            if (bitmapTwo != null) {
                foregroundUserImage.setImageBitmap(bitmapTwo);
            } else if (!foundUser) {
                foregroundUserText.setText(getString(R.string.program_property_animation_color_effect_none));
            }
        }
    }

    /**
     * Replaces the user entries of the cool JSON with the selection. Old type-2 entries are
     * removed, the new ones are appended and every entry is renumbered. Example: [A, U1, B] with
     * selection [U2] becomes [A, B, U2] with orderBy 0, 1, 2. Non-empty content turns the flag on
     * and checks the switch.
     */
    private UserBackgroundDialog.SelectionListener userBackgroundListener = new UserBackgroundDialog.SelectionListener() {
        @Override
        public void onSelected(List contents) {
            if ( suppressEvents) {
                return ;
            }
            userBackgroundText.setText("");
            userBackgroundImage.setImageBitmap(null);
            // The preview shows the first selected entry, loaded from its path, or the "none" text
            // when nothing is selected.
            if (contents.size() != 0) {
                Bitmap bitmap = BitmapUtils.loadBitmap(((ContentModel) contents.get(0)).getPath(), getContext(), 2);
                userBackgroundImage.setImageBitmap(bitmap);
            } else {
                userBackgroundText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            Gson gson = new Gson();
            List<ContentModel> oldContent = gson.fromJson(partition.getModel().getCoolBackgroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if (oldContent != null) {
                for (int i = 0; i < oldContent.size(); i++) {
                    if (((ContentModel) oldContent.get(i)).getType() == 2) {
                        // 移除旧内容
                        oldContent.remove(oldContent.get(i));
                        // 移除旧内容后索引回退到前面
                        i--;
                    }
                }
            } else {
                // When the stored JSON is empty or unparsable, Gson yields null, and the selection
                // becomes the whole content.
                oldContent = new ArrayList<ContentModel>();
            }
            oldContent.addAll(contents);
            for (int i = 0; i < oldContent.size(); i++) {
                ((ContentModel)oldContent.get(i)).setOrderBy(i);
            }
            String content = "";
            if ( oldContent.size() > 0) {
                content = gson.toJson(oldContent, new TypeToken<List<ContentModel>>() {}.getType());
            }
            partition.getModel().setCoolBackgroundContent(content);
            if (partition.getModel().getCoolBackgroundContent().isEmpty()){
                // 内容为空关闭开关
                partition.getModel().setCoolBackgroundFlag(false);
            } else {
                // 开启背景
                partition.getModel().setCoolBackgroundFlag(true);
                coolBackgroundSwitch.setChecked(true);
            }
            partition.setOpacity(129);
        }
    };

    /**
     * The same replace-and-renumber steps as userBackgroundListener, applied to the foreground
     * JSON. This path sets the flag but doesn't touch the switch, and it passes 257.
     */
    private UserBackgroundDialog.SelectionListener foregroundUserListener = new UserBackgroundDialog.SelectionListener() {
        @Override
        public void onSelected(List contents) {
            if ( suppressEvents) {
                return ;
            }
            foregroundUserText.setText("");
            foregroundUserImage.setImageBitmap(null);
            if (contents.size() != 0) {
                Bitmap bitmap = BitmapUtils.loadBitmap(((ContentModel) contents.get(0)).getPath(), getContext(), 2);
                foregroundUserImage.setImageBitmap(bitmap);
            } else {
                foregroundUserText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            Gson gson = new Gson();
            List<ContentModel> oldContent = gson.fromJson(partition.getModel().getForegroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if (oldContent != null) {
                for (int i = 0; i < oldContent.size(); i++) {
                    if (((ContentModel) oldContent.get(i)).getType() == 2) {
                        // 移除旧内容
                        oldContent.remove(oldContent.get(i));
                        // 移除旧内容后索引回退到前面
                        i--;
                    }
                }
            } else {
                oldContent = new ArrayList<ContentModel>();
            }
            oldContent.addAll(contents);
            for (int i = 0; i < oldContent.size(); i++) {
                ((ContentModel)oldContent.get(i)).setOrderBy(i);
            }
            String content = "";
            if ( oldContent.size() > 0) {
                content = gson.toJson(oldContent, new TypeToken<List<ContentModel>>() {}.getType());
            }
            partition.getModel().setForegroundContent(content);
            if (partition.getModel().getForegroundContent().isEmpty()){
                // 内容为空关闭开关
                partition.getModel().setForegroundFlag(false);
            } else {
                partition.getModel().setForegroundFlag(true);
            }
            partition.setOpacity(257);
        }
    };

    /**
     * Receives the catalogue picks from ForegroundDialog. The preview shows the first pick's
     * cover, and user entries from the old JSON are appended after the picks before renumbering,
     * as coolContentListener does.
     */
    private ForegroundDialog.ContentSelectListener foregroundContentListener = new ForegroundDialog.ContentSelectListener() {
        @Override
        public void onContentsSelected(ArrayList items) {
            if ( suppressEvents) {
                return ;
            }
            foregroundStyleText.setText("");
            foregroundStyleImage.setImageBitmap(null);
            if ( items.size() != 0) {
                Bitmap bitmap = BitmapUtils.loadBitmap(((ContentModel) items.get(0)).getCover(), programActivity, 1);
                foregroundStyleImage.setImageBitmap(bitmap);
            } else {
                foregroundStyleText.setText(getString(R.string.program_property_animation_color_effect_none));
            }

            Gson gson = new Gson();
            List<ContentModel> oldContent = gson.fromJson(partition.getModel().getForegroundContent(), new TypeToken<List<ContentModel>>() {}.getType());
            if ( oldContent != null) {
                for (int i = 0; i < oldContent.size(); i++) {
                    if ( ((ContentModel)oldContent.get(i)).getType() == 2) {
                        // 保留自定义内容
                        items.add((ContentModel)oldContent.get(i));
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                ((ContentModel)items.get(i)).setOrderBy(i);
            }
            String content = "";
            if ( items.size() > 0) {
                content = gson.toJson(items, new TypeToken<List<ContentModel>>() {}.getType());
            }

            partition.getModel().setForegroundContent(content);
            if (partition.getModel().getForegroundContent().isEmpty()){
                // 内容为空关闭开关
                partition.getModel().setForegroundFlag(false);
            } else {
                partition.getModel().setForegroundFlag(true);
            }

            partition.setOpacity(257);
        }
    };

    private SwitchView.CheckedChangeListener foregroundSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if ( suppressEvents) {
                return ;
            }
            // Delegates to setForegroundVisible, which also clears the content when the foreground
            // is turned off.
            setForegroundVisible(isChecked);
        }
    };

    /**
     * Same pattern as the other speed selections, for the foreground speed.
     */
    private SelectorDialog.ItemSelectListener foregroundSpeedSelectListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int which) {
            if ( suppressEvents) {
                return ;
            }
            // 区域前景速度改变
            if (partition.getModel().getForegroundSpeedValue() == model.getValue()) {
                return ;
            }
            foregroundSpeedText.setText(model.getName());
            partition.getModel().setForegroundSpeedValue((byte) model.getValue());
            partition.setOpacity(1);
        }
    };

    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {

    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onClick(View view) {
        // Most selector rows follow one pattern: build or refresh the items, create the dialog on
        // first use, return if it is already visible, set the selection and show. The content rows
        // start a BackgroundLoadTask, and the tab headers switch panels.
        switch (view.getId()) {
            case R.id.border_special_circle_type: {
                // Tapping the circle value row also switches the kind to circle, as the check box
                // does, then opens the percent list at the remembered position.
                partition.getModel().setSpecialBorderType(0);
                partition.getModel().setSpecialBorderSubType(specialCircleSubType);
                checkCircleSpecial();
                if (circleTypeItems == null) {
                    circleTypeItems = createPercentItems();
                }
                ((SelectorItemModel) circleTypeItems.get(specialCircleSubType)).setSelected(true);
                // The dialog keeps the item list it was given at creation; later opens only move
                // the selection.
                if (circleTypeDialog == null) {
                    circleTypeDialog = new SelectorDialog();
                    circleTypeDialog.setTitle(getString(R.string.program_property_border_special_type_circle_title), "");
                    circleTypeDialog.setItems(circleTypeItems);
                    circleTypeDialog.setItemSelectListener(circleTypeSelectListener);
                }
                if (circleTypeDialog.isVisible()) {
                    return ;
                }
                circleTypeDialog.setSelection(specialCircleSubType);
                circleTypeDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.border_special_eight_type: {
                // Same as the circle row, for the eight kind and its own percent list.
                partition.getModel().setSpecialBorderType(1);
                partition.getModel().setSpecialBorderSubType(specialEightSubType);
                checkEightSpecial();
                if (eightTypeItems == null) {
                    eightTypeItems = createPercentItems();
                }
                ((SelectorItemModel) eightTypeItems.get(specialEightSubType)).setSelected(true);
                if (eightTypeDialog == null) {
                    eightTypeDialog = new SelectorDialog();
                    eightTypeDialog.setTitle(getString(R.string.program_property_border_special_type_eight_title), "");
                    eightTypeDialog.setItems(eightTypeItems);
                    eightTypeDialog.setItemSelectListener(eightTypeSelectListener);
                }
                if (eightTypeDialog.isVisible()) {
                    return ;
                }
                eightTypeDialog.setSelection(specialEightSubType);
                eightTypeDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.border_special_special_layout: {
                // Same as the circle row, using the image list from loadSpecialBorderItems.
                partition.getModel().setSpecialBorderType(2);
                partition.getModel().setSpecialBorderSubType(specialSpecialSubType);
                checkSpecialSpecial();
                if (specialTypeItems == null) {
                    specialTypeItems = loadSpecialBorderItems();
                }
                ((SelectorItemModel) specialTypeItems.get(specialSpecialSubType)).setSelected(true);
                if (specialTypeDialog == null) {
                    specialTypeDialog = new SelectorDialog();
                    specialTypeDialog.setTitle(getString(R.string.program_property_border_special_type_special_title), "");
                    specialTypeDialog.setItems(specialTypeItems);
                    specialTypeDialog.setItemSelectListener(specialTypeSelectListener);
                }
                if (specialTypeDialog.isVisible()) {
                    return ;
                }
                specialTypeDialog.setSelection(specialSpecialSubType);
                specialTypeDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_animation: {
                // The effect list is built once; its selection flags come from the stored effect
                // at that time.
                if (backgroundAnimationItems == null) {
                    backgroundAnimationItems = createBackgroundAnimationItems();
                }
                if (backgroundAnimationDialog == null) {
                    backgroundAnimationDialog = new SelectorDialog();
                    backgroundAnimationDialog.setTitle(getString(R.string.program_property_background_animation_title), "");
                    backgroundAnimationDialog.setItems(backgroundAnimationItems);
                    backgroundAnimationDialog.setItemSelectListener(backgroundAnimationSelectListener);
                }
                if (backgroundAnimationDialog.isVisible()) {
                    return ;
                }
                backgroundAnimationDialog.setSelection(selectedItemIndex(backgroundAnimationItems));
                backgroundAnimationDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_item_shape: {
                // Rebuilt on every open because the allowed shapes depend on the current effect.
                // The items are handed to the dialog only after the visibility check.
                if (backgroundShapeItems != null) {
                    backgroundShapeItems.clear();
                }
                backgroundShapeItems = createBackgroundShapeItems(partition.getModel().getBackgroundEffectsIndex());
                if (backgroundShapeDialog == null) {
                    backgroundShapeDialog = new SelectorDialog();
                    backgroundShapeDialog.setTitle(getString(R.string.program_property_background_shape_title), "");
                    backgroundShapeDialog.setItemSelectListener(backgroundShapeSelectListener);
                }
                if (backgroundShapeDialog.isVisible()) {
                    return ;
                }
                backgroundShapeDialog.setItems(backgroundShapeItems);
                backgroundShapeDialog.setSelection(selectedItemIndex(backgroundShapeItems));
                backgroundShapeDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_item_shape_color:
                // Opens the picker with id 1, so the result goes to applyBackgroundColor.
                showColorPicker(1, true, false, true, true, false);
                break;
            case R.id.property_background_item_style_cool: {
                // Type 0 opens the cool background catalogue behind the loading dialog.
                BackgroundLoadTask task = new BackgroundLoadTask();
                task.loadType = 0;
                task.execute();
                break;
            }
            case R.id.property_background_number: {
                if (backgroundNumberItems == null) {
                    backgroundNumberItems = createBackgroundNumberItems();
                }
                if (backgroundNumberDialog == null) {
                    backgroundNumberDialog = new SelectorDialog();
                    backgroundNumberDialog.setTitle(getString(R.string.program_property_background_number_title), "");
                    backgroundNumberDialog.setItems(backgroundNumberItems);
                    backgroundNumberDialog.setItemSelectListener(backgroundNumberSelectListener);
                }
                if (backgroundNumberDialog.isVisible()) {
                    return ;
                }
                backgroundNumberDialog.setSelection(selectedItemIndex(backgroundNumberItems));
                backgroundNumberDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_speed: {
                // The shared speed list is switched from its previous selection to position speed
                // − 1; speed 5 selects position 4. A stored speed outside 1 to 20 has no matching
                // position in the list.
                if (speedItems == null) {
                    speedItems = createSpeedItems();
                }
                int oldIndex = selectedItemIndex(speedItems);
                ((SelectorItemModel) speedItems.get(oldIndex)).setSelected(false);
                int index = partition.getModel().getBackgroundSpeedValue() - 1;
                ((SelectorItemModel) speedItems.get(index)).setSelected(true);
                if (backgroundSpeedDialog == null) {
                    backgroundSpeedDialog = new SelectorDialog();
                    backgroundSpeedDialog.setTitle(getString(R.string.program_property_background_speed_title), "");
                    backgroundSpeedDialog.setItems(speedItems);
                    backgroundSpeedDialog.setItemSelectListener(backgroundSpeedSelectListener);
                }
                if (backgroundSpeedDialog.isVisible()) {
                    return ;
                }
                backgroundSpeedDialog.setSelection(index);
                backgroundSpeedDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_speed_cool: {
                // Same as the background speed, using the cool background speed value.
                if (speedItems == null) {
                    speedItems = createSpeedItems();
                }
                int oldIndex = selectedItemIndex(speedItems);
                ((SelectorItemModel) speedItems.get(oldIndex)).setSelected(false);
                int index = partition.getModel().getCoolBackgroundSpeed() - 1;
                ((SelectorItemModel) speedItems.get(index)).setSelected(true);
                if (coolSpeedDialog == null) {
                    coolSpeedDialog = new SelectorDialog();
                    coolSpeedDialog.setTitle(getString(R.string.program_property_background_speed_title), "");
                    coolSpeedDialog.setItems(speedItems);
                    coolSpeedDialog.setItemSelectListener(coolSpeedSelectListener);
                }
                if (coolSpeedDialog.isVisible()) {
                    return ;
                }
                coolSpeedDialog.setSelection(index);
                coolSpeedDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_background_user_style_input: {
                // Type 1 opens the user background dialog.
                BackgroundLoadTask task = new BackgroundLoadTask();
                task.loadType = 1;
                task.execute();
                break;
            }
            case R.id.property_border_animation_speed: {
                // Same as the background speed, using the border speed value.
                if (speedItems == null) {
                    speedItems = createSpeedItems();
                }
                int oldIndex = selectedItemIndex(speedItems);
                ((SelectorItemModel) speedItems.get(oldIndex)).setSelected(false);
                int index = partition.getModel().getBorderSpeedValue() - 1;
                ((SelectorItemModel) speedItems.get(index)).setSelected(true);
                if (borderSpeedDialog == null) {
                    borderSpeedDialog = new SelectorDialog();
                    borderSpeedDialog.setTitle(getString(R.string.program_property_border_speed_title), "");
                    borderSpeedDialog.setItems(speedItems);
                    borderSpeedDialog.setItemSelectListener(borderSpeedSelectListener);
                }
                if (borderSpeedDialog.isVisible()) {
                    return ;
                }
                borderSpeedDialog.setSelection(index);
                borderSpeedDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_border_animation_type: {
                // Rebuilt on every open because the menu depends on the border's name and type.
                // Items and selection are set before the visibility check.
                if (borderAnimationItems != null) {
                    borderAnimationItems.clear();
                }
                borderAnimationItems = createBorderAnimationItems(partition.getModel().getBorderName(), partition.getModel().getBorderType());
                if (borderAnimationDialog == null) {
                    borderAnimationDialog = new SelectorDialog();
                    borderAnimationDialog.setTitle(getString(R.string.program_property_border_animation_title), "");
                    borderAnimationDialog.setItemSelectListener(borderAnimationSelectListener);
                }
                borderAnimationDialog.setItems(borderAnimationItems);
                borderAnimationDialog.setSelection(selectedItemIndex(borderAnimationItems));
                if (borderAnimationDialog.isVisible()) {
                    return ;
                }
                borderAnimationDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_border_item_full: {
                // Checking the box here is visual only; the model's type changes when an item is
                // picked. The list is reloaded from disk on each open.
                checkDoubleBorder();
                if (fullBorderItems != null) {
                    fullBorderItems.clear();
                    fullBorderItems = null;
                }
                fullBorderItems = loadBorderItems(2);
                if (fullBorderDialog == null) {
                    fullBorderDialog = new SelectorDialog();
                    fullBorderDialog.setTitle(getString(R.string.program_property_border_full_title), "");
                    fullBorderDialog.setItemSelectListener(fullBorderSelectListener);
                }
                fullBorderDialog.setItems(fullBorderItems);
                fullBorderDialog.setSelection(selectedItemIndex(fullBorderItems));
                if (fullBorderDialog.isVisible()) {
                    return ;
                }
                fullBorderDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_border_item_single: {
                // The single-border counterpart of the full row, also reloaded from disk on each
                // open.
                checkSingleBorder();
                if (singleBorderItems != null) {
                    singleBorderItems.clear();
                    singleBorderItems = null;
                }
                singleBorderItems = loadBorderItems(1);
                if (singleBorderDialog == null) {
                    singleBorderDialog = new SelectorDialog();
                    singleBorderDialog.setTitle(getString(R.string.program_property_border_single_title), "");
                    singleBorderDialog.setItemSelectListener(singleBorderSelectListener);
                }
                singleBorderDialog.setItems(singleBorderItems);
                singleBorderDialog.setSelection(selectedItemIndex(singleBorderItems));
                if (singleBorderDialog.isVisible()) {
                    return ;
                }
                singleBorderDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_border_item_single_color:
                // The colour picker opens only for single borders, the only type applySingleBorder
                // recolours.
                if (partition.getModel().getBorderType() == 1) {
                    showColorPicker(0, false, false, true, true, false);
                }
                break;
            case R.id.property_foreground_item_style: {
                // Type 2 opens the foreground catalogue.
                BackgroundLoadTask task = new BackgroundLoadTask();
                task.loadType = 2;
                task.execute();
                break;
            }
            case R.id.property_foreground_speed: {
                // Same as the background speed, using the foreground speed value.
                if (speedItems == null) {
                    speedItems = createSpeedItems();
                }
                int oldIndex = selectedItemIndex(speedItems);
                ((SelectorItemModel) speedItems.get(oldIndex)).setSelected(false);
                int index = partition.getModel().getForegroundSpeedValue() - 1;
                ((SelectorItemModel) speedItems.get(index)).setSelected(true);
                if (foregroundSpeedDialog == null) {
                    foregroundSpeedDialog = new SelectorDialog();
                    foregroundSpeedDialog.setTitle(getString(R.string.foreground_speed_title), "");
                    foregroundSpeedDialog.setItems(speedItems);
                    foregroundSpeedDialog.setItemSelectListener(foregroundSpeedSelectListener);
                }
                if (foregroundSpeedDialog.isVisible()) {
                    return ;
                }
                foregroundSpeedDialog.setSelection(index);
                foregroundSpeedDialog.showOrAdd(programActivity.getSupportFragmentManager());
                break;
            }
            case R.id.property_foreground_user_style_input: {
                // Type 3 opens the user foreground dialog.
                BackgroundLoadTask task = new BackgroundLoadTask();
                task.loadType = 3;
                task.execute();
                break;
            }
            case R.id.property_tab_background:
                // Each tab header resets all headers, highlights its own and shows only its panel.
                resetTabColors();
                highlightTab(tabBackground);
                commonObjectLayout.setVisibility(View.GONE);
                borderObjectLayout.setVisibility(View.GONE);
                foregroundObjectLayout.setVisibility(View.GONE);
                backgroundObjectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.property_tab_border:
                resetTabColors();
                highlightTab(tabBorder);
                commonObjectLayout.setVisibility(View.GONE);
                borderObjectLayout.setVisibility(View.VISIBLE);
                foregroundObjectLayout.setVisibility(View.GONE);
                backgroundObjectLayout.setVisibility(View.GONE);
                break;
            case R.id.property_tab_common:
                resetTabColors();
                highlightTab(tabCommon);
                commonObjectLayout.setVisibility(View.VISIBLE);
                borderObjectLayout.setVisibility(View.GONE);
                foregroundObjectLayout.setVisibility(View.GONE);
                backgroundObjectLayout.setVisibility(View.GONE);
                break;
            case R.id.property_tab_foreground:
                resetTabColors();
                highlightTab(tabForeground);
                commonObjectLayout.setVisibility(View.GONE);
                borderObjectLayout.setVisibility(View.GONE);
                foregroundObjectLayout.setVisibility(View.VISIBLE);
                backgroundObjectLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captures the host activity and its program, which the load and dialog code use. Later
        // code casts getActivity() to ProgramActivity, so the host must be that activity.
        programActivity = (ProgramActivity) getActivity();
        pageLayout = programActivity.getProgram();
        return null;
    }

    // Called when the program editor is destroyed.
    public void release() {
        convertListener = null;
    }

    /**
     * Called when the program editor closes: a name still typed in the field but not yet taken
     * (the field only writes while the panel is shown) goes into the model, flagged for saving.
     */
    public void savePartitionChanges() {
        // Applies the same limits the name watcher enforces: blank, over-long or unchanged names
        // are skipped. Unlike the watcher, a name longer than 100 characters is dropped rather
        // than cut to 100.
        if (partition == null || nameInput == null) return;
        String name = nameInput.getText().toString();
        if (name.trim().isEmpty() || name.length() > 100 || name.equals(partition.getModel().getPartitionName()))
            return;
        partition.getModel().setPartitionName(name);
        partition.setOpacity(1);
    }

    public void clearConvertListener() {
        this.convertListener = null;
    }

    @Override
    public void onDialogDismissed(int id) {

    }
}
