/*
 * Exit confirmation screen. Cancel closes only this screen with a slide-bottom animation. Exit
 * closes it the same way and then calls ActivityUtils.finishAll. It extends FragmentActivity
 * directly, not BaseActivity.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;

import app.util.ActivityUtils;

public class MoreExitActivity extends FragmentActivity implements View.OnClickListener {

    private TextView exitButton;
    private TextView cancelButton;

    private void findViews() {
        exitButton = (TextView) findViewById(R.id.settings_exit_btn_exit);
        cancelButton = (TextView) findViewById(R.id.settings_exit_btn_cancel);
    }

    private void setListeners() {
        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void onCancelClick(View view) {
        ActivityUtils.finishWithSlideBottom(MoreExitActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_exit_btn_cancel:
                onCancelClick(view);
                break;
            case R.id.settings_exit_btn_exit:
                onExitClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_exit);
        findViews();
        setListeners();
    }

    /**
     * The slide-bottom close of this screen comes first, then finishAll.
     */
    public void onExitClick(View view) {
        ActivityUtils.finishWithSlideBottom(MoreExitActivity.this);
        ActivityUtils.finishAll();
    }
}
