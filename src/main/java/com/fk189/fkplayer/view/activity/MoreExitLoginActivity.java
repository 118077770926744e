/*
 * Logout confirmation screen. Cancel just closes it with a slide-bottom animation. Confirming
 * closes this screen, calls ActivityUtils.finishAll, and deletes two files from the app's files
 * directory. It then starts LoginActivity. The cancel button uses the same view id as on the plain
 * exit screen.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;

import java.io.File;

import app.util.ActivityUtils;
import app.util.FileHelper;

public class MoreExitLoginActivity extends FragmentActivity implements View.OnClickListener {


    private TextView exitLoginButton;
    private TextView cancelButton;

    private void findViews() {
        exitLoginButton = (TextView) findViewById(R.id.settings_exit_login_btn_exit);
        // The cancel id is the same one used by MoreExitActivity.
        cancelButton = (TextView) findViewById(R.id.settings_exit_btn_cancel);
    }

    private void setListeners() {
        exitLoginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void onCancelClick(View view) {
        ActivityUtils.finishWithSlideBottom(MoreExitLoginActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_exit_btn_cancel:
                onCancelClick(view);
                break;
            case R.id.settings_exit_login_btn_exit:
                onExitLoginClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_exit_login);
        findViews();
        setListeners();
    }

    /**
     * Closes this screen and calls finishAll first. It then removes registerInfo.txt and
     * registeredFlag.txt from getFilesDir() through FileHelper.deleteRecursively. The new
     * LoginActivity is started last, after finishAll has already run.
     */
    public void onExitLoginClick(View view) {
        ActivityUtils.finishWithSlideBottom(MoreExitLoginActivity.this);
        ActivityUtils.finishAll();

        FileHelper.deleteRecursively(new File(getBaseContext().getFilesDir().getAbsolutePath()
                + File.separator + "registerInfo.txt"));

        FileHelper.deleteRecursively(new File(getBaseContext().getFilesDir().getAbsolutePath()
                + File.separator + "registeredFlag.txt"));

        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(intent);
    }

}
