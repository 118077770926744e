/*
 * About screen with a title bar and back controls that shows the app's version name. The version
 * is read from PackageManager while findViews runs. Either back control closes the screen with a
 * slide-right animation.
 */
package com.fk189.fkplayer.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import app.util.ActivityUtils;

public class MoreAboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvLeft;
    private ImageView mIvleft;
    private TextView mTvCurrentVersion;


    private void findViews() {
        mTvTitle = (TextView) findViewById(R.id.title_tv_title);
        mTvLeft = (TextView) findViewById(R.id.title_tv_left);
        mIvleft = (ImageView) findViewById(R.id.title_iv_left);
        mTvCurrentVersion = (TextView) findViewById(R.id.more_about_current_version);
        // The version text is set here, at the time the views are looked up in onCreate.
        mTvCurrentVersion.setText(getVersionName());
    }


    /**
     * Looks up this app's own package info. If the lookup throws, the stack trace is printed and
     * null is returned.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    private String getVersionName() {
        // Reads versionName directly from the result of getPackageInfo.
        String versionName = getPackageInfo().versionName;
        return versionName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                ActivityUtils.finishWithSlideRight(MoreAboutActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the back text and arrow, which are then wired to onClick by setListeners.
     */
    private void SetData() {
        mTvTitle.setText(getString(R.string.more_about));
        mTvLeft.setVisibility(View.VISIBLE);
        mTvLeft.setText(getString(R.string.more_title));
        mIvleft.setVisibility(View.VISIBLE);
    }


    private void setListeners() {
        mTvLeft.setOnClickListener(this);
        mIvleft.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_about);
        findViews();
        SetData();
        setListeners();
    }
}
