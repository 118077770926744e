/*
 * Startup screen: it prepares the database, locale, font and resources, then decides where the
 * user goes next. onCreate copies the bundled database and upgrades it, removes leftover update
 * APKs and extracts resources. onStart shows the privacy dialog until both the privacy and
 * registered flags are stored; otherwise it opens the main screen after 3 seconds. Accepting the
 * dialog routes, after the same delay, to either the main or the login screen depending on
 * needsLogin.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.DatabaseUpgrader;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmPrivacyDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Locale;

import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.LocaleManager;

public class StartActivity extends FragmentActivity {
    FkPlayerApp app = null;
    private DisplayManager controller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The bundled database is copied into the app's database directory before the upgrader
        // runs, so the upgrade has a file to work on.
        FileHelper.copyAssetFile(getResources().getAssets(),
                "fkplayer.db", "db", getDatabasePath("fkplayer.db").getParent(), "fkplayer.db");
        DatabaseUpgrader databaseUpgrader = new DatabaseUpgrader(this);
        databaseUpgrader.checkAndUpgrade();

        initLocale();

        app = (FkPlayerApp) this.getApplication();
        app.getFont();

        initPlaceholder();

        // Deletes any downloaded update package left in the cache and the external downloads
        // folder.
        String apkPath = getCacheDir().getPath() + File.separator + "fkplayer.apk";
        File file = new File(apkPath);

        if (file.exists()) {
            FileHelper.deleteRecursively(file);
        }

        // The external files directory can be unavailable; the resulting exception is swallowed
        // and startup continues.
        try {
            apkPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "fkplayer.apk";
            file = new File(apkPath);

            if (file.exists()) {
                FileHelper.deleteRecursively(file);
            }
        } catch (Exception exception)
        {

        }

        controller = new DisplayManager(this);
        controller.extractResources();
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        String privacyFlag = FileHelper.getPrivacyFlag(this);
        // The dialog appears again on each start until both flags are non-empty.
        if (privacyFlag.equals("")) {
            showPrivacyDialog();
        } else {
            String registeredFlag = FileHelper.getRegisteredFlag(this);
            if (registeredFlag.equals("")) {
                showPrivacyDialog();
            } else {
                goToMainDelayed();
            }
        }
    }

    private void showPrivacyDialog() {
        ConfirmPrivacyDialog.newInstance().setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder viewFinder, final BaseDialog dialog) {
                final CheckBox privacyCheckBox = (CheckBox) viewFinder.findView(R.id.privacy_selected);
                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only works with the checkbox ticked; otherwise a toast asks for
                        // consent and the dialog stays open.
                        if (privacyCheckBox.isChecked()) {
                            dialog.dismiss();
                            FileHelper.setPrivacyFlag(StartActivity.this, "true");
                            routeAfterDelay();
                        } else {
                            String msg = getString(R.string.message_privacy);
                            ActivityUtils.showLongToast(StartActivity.this, msg);
                        }
                    }
                });
                viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Refusing the terms closes the start screen without routing anywhere.
                        finish();
                    }
                });
            }
        }).setMargin(0).showDialog(getSupportFragmentManager());
    }

    /**
     * 根据区域判断是否需要登录
     */
    private boolean needsLogin() {
        // A locale country of "CN" returns false. Otherwise, a SIM outside China returns true, and
        // with a Chinese SIM the result is true only when register info is stored.
        if (LocaleManager.getInstance().getLocale().getCountry().equals("CN")) {
            return false;
        }

        if (!LocaleManager.isSimCardInChina(this)) {
            return true;
        }
        String registerInfo = FileHelper.getRegisterInfo(this);
        return !registerInfo.equals("");
    }


    /**
     * 初始化语言设置
     */
    private void initLocale() {
        // Records the first system locale, turns automatic language on, then applies the stored
        // language setting.
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        LocaleManager.getInstance().setSystemLocale(locale);
        LocaleManager.getInstance().setAutoLanguage(true);

        int language = FileHelper.getLanguage(this);
        LocaleManager.getInstance().setLanguage(this, language);
    }

    private void initPlaceholder() {
    }

    private void goToMainDelayed() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startActivityWithSlide(StartActivity.this, MainActivity.class, null);
                finish();
            }
        };
        // The start screen stays 3000 ms before the main screen opens and this activity finishes.
        handler.postDelayed(runnable, 3 * 1000);
    }

    private void routeAfterDelay() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A true result opens MainActivity; false opens LoginActivity. Either way this
                // activity finishes.
                if (needsLogin()) {
                    ActivityUtils.startActivityWithSlide(StartActivity.this, MainActivity.class, null);
                    finish();
                } else {
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        handler.postDelayed(runnable, 3 * 1000);
    }

}
