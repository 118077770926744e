/*
 * Base fragment dialog for the FPGA upgrade pages. It wires the title bar and the upgrade button
 * to onClick, which either dismisses or calls the subclass's onUpgradeClicked. loadData reads the
 * upgrade list on a worker thread and hands it to filterUpgradeItems on the main thread. It then
 * fetches the missing files on a second worker thread and finally calls applyBackground.
 * upgradeItems is replaced only on the main thread, and the file paths all sit under the app's
 * files directory.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.FpgaUpgradeConfigModel;
import com.fk189.fkplayer.model.UpgradeItemModel;
import com.fk189.fkplayer.view.dialog.FKFragmentDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.commu.core.ControlMessage;
import app.util.FileHelper;

/**
 * Common part of the FPGA upgrade pages (send card, receive cards): the title bar, the firmware
 * list and files. loadData fetches the upgrade list (upgrade.json, an FpgaUpgradeConfigModel) and
 * each listed file from the firmware host into files/fpga/, falling back to what is already
 * there; the subclass keeps the entries for its cards (filterUpgradeItems). getSelectedCards
 * returns those upgrade items.
 */
public abstract class DeviceFirmwareFpgaUpgradeFragmentBase extends FKFragmentDialog implements View.OnClickListener {
    /** Where the upgrade list and the firmware files are published. */
    protected static final String FIRMWARE_URL = "http://www.vendor.example/uploads/fullcolor/fpga/";
    /**
     * Stored under the same name in files/fpga/, so a failed download leaves the last copy in
     * place to be read.
     */
    protected static final String CONFIG_FILE_NAME = "upgrade.json";

    protected View rootView;
    protected TextView titleView;
    protected TextView leftTitleView;
    protected ImageView leftIconView;
    protected ImageView rightIconView;
    protected View upgradeView;
    protected Device device;
    protected String cardName = "";
    /**
     * Raw list of UpgradeItemModel. It is replaced as a whole by loadData on the main thread, and
     * getSelectedCards returns it as it stands.
     */
    private List upgradeItems = new ArrayList();

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setTitle(String title) {
        this.cardName = title;
    }

    public void showDialog(FragmentManager manager) {
        show(manager);
    }

    /**
     * Receives null when the list could not be read or parsed (Gson also gives null for empty
     * text), so subclasses must handle null. What they return becomes upgradeItems.
     */
    protected abstract List filterUpgradeItems(FpgaUpgradeConfigModel upgradeCfg);

    protected abstract void onUpgradeClicked();

    public abstract void onDataChanged(ControlMessage msg);

    /**
     * rootView must be inflated before this call; the ids are shared title-bar ids of the page
     * layouts.
     */
    protected void findViews() {
        titleView = rootView.findViewById(R.id.title_tv_title);
        leftTitleView = rootView.findViewById(R.id.title_tv_left);
        leftIconView = rootView.findViewById(R.id.title_iv_left);
        rightIconView = rootView.findViewById(R.id.title_iv_right1);
        upgradeView = rootView.findViewById(R.id.settings_firmware_update);
    }

    protected void prepareView() {
        // leftTitleView and rightIconView are used without null checks, so every layout must have
        // them; the left icon and the upgrade row are optional.
        leftTitleView.setOnClickListener(this);
        if (leftIconView != null) {
            leftIconView.setOnClickListener(this);
        }
        rightIconView.setOnClickListener(this);
        if (upgradeView != null) {
            upgradeView.setOnClickListener(this);
        }
    }

    /**
     * Empty hook that subclasses can override to set up their card list.
     */
    protected void initCardAdapter() {
    }

    /**
     * Empty hook, called with true once at least one upgrade item is kept.
     */
    protected void applyBackground(boolean useDeviceBackground) {
    }

    /** The upgrade items kept for the selected cards, as last loaded. */
    protected List getSelectedCards() {
        return upgradeItems;
    }

    protected void loadData() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String configPath = getLocalFilePath(CONFIG_FILE_NAME);
            // The download result is ignored on purpose, because the read below falls back to the
            // file already on disk.
            FileHelper.downloadFile(FIRMWARE_URL + CONFIG_FILE_NAME, configPath);
            FpgaUpgradeConfigModel config = null;
            try {
                String json = FileHelper.readTextFile(configPath, "");
                // A read or parse failure is only printed and leaves config null, which is then
                // passed to filterUpgradeItems.
                config = new Gson().fromJson(json, FpgaUpgradeConfigModel.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final FpgaUpgradeConfigModel loaded = config;
            handler.post(() -> {
                // The worker can finish after the dialog is gone, and a detached fragment has no
                // context to build paths from, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // Must be assigned before downloadFiles, which reads upgradeItems.
                upgradeItems = filterUpgradeItems(loaded);
                downloadFiles(handler);
            });
        }).start();
    }

    /** Fetches the files of the kept items that are not here yet, then shows the result. */
    private void downloadFiles(final Handler handler) {
        // A local copy of the reference, so the worker keeps looping the list it started with even
        // if loadData replaces upgradeItems meanwhile.
        final List items = upgradeItems;
        // Resolved on the main thread while the fragment is attached, before the worker starts.
        final String cacheDir = getCacheDir();
        new Thread(() -> {
            for (Object o : items) {
                UpgradeItemModel item = (UpgradeItemModel) o;
                // Items already marked downloaded skip the network. A failed download leaves the
                // flag false, so the next loadData tries that file again.
                if (!item.getDownloaded()
                        && FileHelper.downloadFile(FIRMWARE_URL + item.getFileName(), cacheDir + File.separator + item.getFileName())) {
                    item.setDownloaded(true);
                }
            }
            handler.post(() -> {
                if (isAdded()) {
                    // Passes true whenever any item was kept, whether or not its file downloaded.
                    applyBackground(items.size() > 0);
                }
            });
        }).start();
    }

    protected String getCacheDir() {
        // All firmware paths use the app's private files directory, which needs an attached
        // fragment for requireContext.
        return requireContext().getFilesDir().getAbsolutePath() + File.separator + "fpga";
    }

    protected String getLocalFilePath(String name) {
        return getCacheDir() + File.separator + name;
    }

    protected String getTempDir() {
        return requireContext().getFilesDir().getAbsolutePath() + File.separator + "fpga_tmp";
    }

    protected String getTempFilePath() {
        // Upgrade archives are staged as fpga_tmp/upgrade.zip and the firmware image as
        // upgrade/upgrade.bin, each with one fixed name, so a new file replaces the last one.
        return getTempDir() + File.separator + "upgrade.zip";
    }

    protected String getFirmwareDir() {
        return requireContext().getFilesDir().getAbsolutePath() + File.separator + "upgrade";
    }

    protected String getFirmwareFilePath() {
        return getFirmwareDir() + File.separator + "upgrade.bin";
    }

    @Override
    public void onClick(View v) {
        // The text and the icon of the title bar's left side both close the dialog, and the right
        // icon and the upgrade row both start an upgrade.
        int id = v.getId();
        if (id == R.id.title_tv_left || id == R.id.title_iv_left) {
            dismiss();
        } else if (id == R.id.title_iv_right1 || id == R.id.settings_firmware_update) {
            onUpgradeClicked();
        }
    }
}
