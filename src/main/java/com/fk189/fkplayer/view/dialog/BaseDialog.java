/*
 * Base DialogFragment that inflates a subclass layout, hands it to convertView for binding, and
 * sizes, positions and animates the window each time the dialog starts. Settings made through the
 * chained setters are kept in fields, saved to the instance-state bundle and restored in onCreate,
 * so a recreated dialog keeps its placement. onStart applies the window parameters and passes
 * whether this is the first start since creation, so side dialogs play their enter animation only
 * once. showDialog re-adds the fragment from scratch, while showOrAdd shows an already added one.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fk189.fkplayer.R;

import app.util.ActivityUtils;

/**
 * 1.介绍：
 * 提供通用的dialog
 *
 * 2.子类实现：
 * 需要实现的方法:
 * // 获取layoutId
 * public abstract int getLayoutId();
 * // 进行布局控件操作
 * public abstract void convertView(ViewFinder holder, BaseDialog dialog);
 *
 *
 * 设置的参数：
 * public BaseDialog setMargin(int margin);
 * // 设置显示位置
 * public BaseDialog setShowPosition(int showPosition);
 * // 设置是否可以点外面取消
 * public BaseDialog setOutCancel(boolean outCancel);
 * // 设置阴影强度
 * public BaseDialog setDimAmount(float dimAmount);
 *
 *
 * 3、展示
 * showDialog(fragmentManager)
 * showOrAdd(fragmentManager)
 */

public abstract class BaseDialog extends DialogFragment {

    //configuration param
    private int margin;
    /**
     * 0 means the width is computed from the screen, -1 means wrap content, and any other value is
     * in dp.
     */
    private int width;
    /**
     * 0 means wrap content for centered dialogs and match parent for side dialogs; any other value
     * is in dp.
     */
    private int height;
    private float dimAmount = 0.5f;
    /**
     * 0 is centered, 1 left, 2 right, 3 bottom right and 4 full screen.
     */
    private int showPosition = 0;
    private boolean outCancel = true;
    /**
     * Window animation resource; for a bottom-right dialog, 0 falls back to the bottom animation.
     */
    private int animStyle;

    protected int layoutId;
    /**
     * True from onCreate until the first onStart, so only that start counts as an enter.
     */
    private boolean firstStart = false;

    public abstract int getLayoutId();

    public abstract void convertView(ViewFinder holder, BaseDialog dialog);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FKDialog);
        // The subclass layout is read first; a value restored from the bundle then overrides it.
        layoutId = getLayoutId();
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt("margin");
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            dimAmount = savedInstanceState.getFloat("dim_amount");
            showPosition = savedInstanceState.getInt("show_position");
            outCancel = savedInstanceState.getBoolean("out_cancel");
            animStyle = savedInstanceState.getInt("anim_style");
            layoutId = savedInstanceState.getInt("layout_id");
        }
        firstStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero layout id inflates nothing, which leaves the content to subclasses that override
        // this method.
        if (layoutId == 0) {
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        convertView(ViewFinder.wrap(view), this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("margin", margin);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putFloat("dim_amount", dimAmount);
        outState.putInt("show_position", showPosition);
        outState.putBoolean("out_cancel", outCancel);
        outState.putInt("anim_style", animStyle);
        outState.putInt("layout_id", layoutId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the host returns to the foreground, so the parameters are
        // reapplied every time. Passing the flag and then clearing it marks only the first call as
        // an enter.
        applyWindowParams(firstStart);
        firstStart = false;
    }

    protected void applyWindowParams(boolean isEnter) {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            //params
            params.dimAmount = dimAmount;
            //position
            switch (showPosition) {
                case 0: {
                    //center
                    if (width == 0) {
                        Configuration cfg = this.getResources().getConfiguration();
                        // In landscape the dialog takes half the screen width minus both margins,
                        // capped at 1024 px. For example, a 2400 px screen with a 20dp margin at
                        // density 2 gives 1200 - 80 = 1120, which is capped to 1024. Portrait uses
                        // the full width minus both margins, e.g. 1080 - 80 = 1000.
                        if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
                            // Landscape mode
                            params.width = (int)(ActivityUtils.getScreenWidth(getContext()) /2 - 2* ActivityUtils.dpToPx(getContext(), margin));
                            if(params.width > 1024){
                                params.width = 1024;
                            }

                        } else if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait mode
                            params.width = (int)(ActivityUtils.getScreenWidth(getContext()) -  2* ActivityUtils.dpToPx(getContext(), margin));
                        }
                    } else if (width == -1) {
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.width = ActivityUtils.dpToPx(getContext(), width);
                    }
                    //height
                    if (height == 0) {
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.height = ActivityUtils.dpToPx(getContext(), height);
                    }
                    break;
                }
                case 1: {
                    //left
                    params.gravity = Gravity.LEFT;
                    // The first start uses the AnimLeft style; later restarts use the NoneEnter
                    // variant.
                    if (isEnter) {
                        animStyle = R.style.AnimLeft;
                    } else {
                        animStyle = R.style.AnimLeftNoneEnter;
                    }
                    break;
                }
                case 2: {
                    //right
                    params.gravity = Gravity.RIGHT;
                    if (isEnter) {
                        animStyle = R.style.AnimRight;
                    } else {
                        animStyle = R.style.AnimRightNoneEnter;
                    }
                    break;
                }
                case 4: {
                    //full screen
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    animStyle = R.style.AnimBottom;
                    break;
                }
                case 3: {
                    //right bottom
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    // An animation that was set or restored earlier is kept; only an unset one
                    // defaults to the bottom animation.
                    if(animStyle == 0) {
                        animStyle = R.style.AnimBottom;
                    }
                    break;
                }
            }
            //size of side dialogs
            if (showPosition != 0 && showPosition != 4) {
                if (width == 0) {
                    int screenWidth = ActivityUtils.getScreenWidth(getContext());
                    int screenHeight = ActivityUtils.getScreenHeight(getContext());
                    params.width = screenWidth > screenHeight ? screenWidth / 2 : screenHeight / 2;
                } else if (width == -1) {
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                } else {
                    params.width = ActivityUtils.dpToPx(getContext(), width);
                }
                if (height == 0) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    params.height = ActivityUtils.dpToPx(getContext(), height);
                }
            }
            // Applied for every position; a centered dialog uses whatever animStyle holds, which
            // is 0 when nothing was set or restored.
            window.setWindowAnimations(animStyle);

            window.setAttributes(params);
        }
        // Governs both back-button and outside-touch cancelling.
        setCancelable(outCancel);
    }


    /**
     * Setters take effect at the next onStart and return this for chaining.
     */
    public BaseDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialog setShowPosition(int showPosition) {
        this.showPosition = showPosition;
        return this;
    }

    public BaseDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }


    public BaseDialog showDialog(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (this.isAdded()) {
            // removal needs its own transaction; a transaction can only be committed once
            manager.beginTransaction().remove(this).commit();
        }
        // A fresh timestamp tag is used on every add. commitAllowingStateLoss lets the call
        // succeed even after the host has saved its state, though the change may then be lost on
        // restore.
        transaction.add(this, String.valueOf(System.currentTimeMillis()));
        transaction.commitAllowingStateLoss();
        return this;
    }

    /**
     * Makes an already added dialog visible again instead of re-adding it, so its current view and
     * state are kept.
     */
    public BaseDialog showOrAdd(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (this.isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(this, String.valueOf(System.currentTimeMillis()));
        }
        transaction.commitAllowingStateLoss();
        return this;
    }

}
