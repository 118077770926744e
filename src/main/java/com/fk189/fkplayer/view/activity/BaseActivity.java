/*
 * Acts as the parent of the app's activities. When automatic language is on, it applies the locale
 * wrapper to the base context. It also registers each activity with ActivityUtils from onCreate
 * and removes it in onDestroy.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.ActivityUtils;
import app.util.LocaleManager;

public class BaseActivity extends AppCompatActivity {

    static {
        // Runs once for the class and lets vector drawables from resources load through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping has to happen here, before the activity uses its context, so that resources
        // resolve in the locale chosen by LocaleManager.
        if (LocaleManager.getInstance().isAutoLanguage()) {
            super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
        }
        else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(this);
    }

}
