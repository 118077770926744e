/*
 * Upgrades FPGA firmware on the receive cards passed in by the receive card activity. onCreateView
 * reuses or inflates the root view and then calls findViews, setupTitleBar, prepareView,
 * initCardAdapter and loadData in order. filterUpgradeItems keeps the config entries for card type
 * 2 whose name equals cardName and flags the files already present locally. Pressing upgrade opens
 * a bin file dialog, and choosing a file calls startUpgrade. startUpgrade unpacks the nested
 * archive into the temp directory and opens SendActivity with command 2052, the selected cards and
 * the extracted file.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.FpgaUpgradeConfigModel;
import com.fk189.fkplayer.model.UpgradeItemModel;
import com.fk189.fkplayer.model.UpgradeModel;
import com.fk189.fkplayer.view.adapter.ReceiveCardFpgaAdapter;
import com.fk189.fkplayer.view.dialog.SelectBinFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import app.commu.core.ControlMessage;
import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.StringUtils;
import app.util.ZipUtils;

public class DeviceFirmwareFpgaReceiveCardUpgradeFragment extends DeviceFirmwareFpgaUpgradeFragmentBase {

    private LinearLayout firmwareStepLayout;
    private ListView cardListView;

    /**
     * Set by the activity before the fragment is shown; it must be set before onCreateView,
     * because initCardAdapter hands it to the adapter.
     */
    private List selectedCards;
    private ReceiveCardFpgaAdapter cardAdapter;

    public void setSelectedCards(List selectedCards) {
        this.selectedCards = selectedCards;
    }

    /**
     * Copies the downloaded package into the temp path and unzips it into "upgrade". It takes the
     * first listed file with a bin suffix there and unzips that file again into "bin". Example:
     * package → upgrade/a.bin (an archive) → bin/b.bin, and the path of b.bin is returned. It
     * returns "" when either stage finds no bin file or when any step throws.
     */
    private String extractFpgaBinFile(String fileName) {
        String result = "";
        try {
            // The temp tree is emptied first so that files left by an earlier upgrade can't be
            // taken as the first bin match.
            if (!FileHelper.pathExists(getTempDir())) {
                FileHelper.makeDirs(getTempDir());
            } else {
                FileHelper.deleteDirContents(getTempDir());
            }
            FileUtils.copyFile(new File(fileName), new File(getTempFilePath()));

            String innerZipDirPath = getTempDir() + File.separator + "upgrade";
            String innerBinDirPath = getTempDir() + File.separator + "bin";

            if (!FileHelper.pathExists(innerZipDirPath)) {
                FileHelper.makeDirs(innerZipDirPath);
            } else {
                FileHelper.deleteDirContents(innerZipDirPath);
            }

            if (!FileHelper.pathExists(innerBinDirPath)) {
                FileHelper.makeDirs(innerBinDirPath);
            } else {
                FileHelper.deleteDirContents(innerBinDirPath);
            }

            ZipUtils.extractZipFile(getTempFilePath(), innerZipDirPath);

            List files = FileHelper.listFilesBySuffixes(new File(innerZipDirPath), "bin");

            if (files == null || files.size() == 0) {
                return "";
            }

            // Only the first listed match is unpacked; any other bin files in the package are
            // ignored.
            ZipUtils.extractZipFile(((File)files.get(0)).getAbsolutePath(), innerBinDirPath);
            files = FileHelper.listFilesBySuffixes(new File(innerBinDirPath), "bin");

            if (files == null || files.size() == 0) {
                return "";
            }

            result = ((File)files.get(0)).getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A null item keeps the dialog open and shows a re-download warning; a real item closes the
     * dialog before the upgrade starts.
     */
    SelectBinFileDialog.OnBinFileSelectedListener binFileListener = new SelectBinFileDialog.OnBinFileSelectedListener() {
        @Override
        public void onBinFileSelected(UpgradeItemModel upgradeItem, SelectBinFileDialog dialog) {
            if (upgradeItem == null) {
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(),
                        getString(R.string.settings_parameter_firmware_fpga_redownload_warnning));
            } else {
                dialog.dismiss();
                startUpgrade(upgradeItem);
            }
        }
    };

    /**
     * Ensures that exactly one choice starts out selected when nothing is selected yet: the first
     * item is flagged. An empty list is passed through unchanged.
     */
    private void showBinFileDialog(List upgradeItems) {
        SelectBinFileDialog dialog = new SelectBinFileDialog();
        dialog.setCallback(binFileListener);
        if (upgradeItems.size() > 0) {
            boolean selected = false;
            for (int i = 0; i < upgradeItems.size(); i++) {
                UpgradeItemModel item = (UpgradeItemModel)upgradeItems.get(i);
                if (item.getSelected()) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                UpgradeItemModel item = (UpgradeItemModel)upgradeItems.get(0);
                item.setSelected(true);
            }
        }
        dialog.setItems(upgradeItems);
        if (dialog.isVisible()) {
            return;
        }
        dialog.showDialog(getParentFragmentManager());
    }

    /**
     * The card name must match exactly, and when cardName is null no entry is kept. The downloaded
     * flag is only ever set to true here, never cleared.
     */
    @Override
    protected List filterUpgradeItems(FpgaUpgradeConfigModel upgradeCfg) {
        List filteredUpgradeItems = new ArrayList();
        if (upgradeCfg == null || upgradeCfg.getUpgradeItems() == null)
            return filteredUpgradeItems;
        //过滤发送卡
        Iterator iter = upgradeCfg.getUpgradeItems().iterator();
        while (iter.hasNext()) {
            UpgradeModel upgradeInfo = (UpgradeModel)iter.next();
            if (upgradeInfo.getCardType() == 2 && upgradeInfo.getCardName().equals(cardName)) {
                filteredUpgradeItems.addAll(upgradeInfo.getUpgradeItems());
            }
        }

        //判断是不是已下载
        iter = filteredUpgradeItems.iterator();
        while (iter.hasNext()) {
            UpgradeItemModel upgradeItem = (UpgradeItemModel)iter.next();
            if (FileHelper.pathExists(getLocalFilePath(upgradeItem.getFileName()))) {
                upgradeItem.setDownloaded(true);
            }
        }

        return filteredUpgradeItems;
    }

    @Override
    protected void initCardAdapter() {
        super.initCardAdapter();
        // The adapter shows only the cards passed in by the activity, not every detected card.
        cardAdapter = new ReceiveCardFpgaAdapter(getContext(), selectedCards);
        cardListView.setAdapter(cardAdapter);
    }

    @Override
    protected void prepareView() {
        super.prepareView();
    }

    /**
     * Relies on findViews and initCardAdapter having set firmwareStepLayout and cardAdapter.
     */
    @Override
    protected void applyBackground(boolean useDeviceBackground) {
        super.applyBackground(useDeviceBackground);
        if (useDeviceBackground) {
            firmwareStepLayout.setBackground(getResources().getDrawable(R.drawable.background_device));
        } else {
            firmwareStepLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplication(), R.color.background_color));
        }

        cardAdapter.setUseDeviceBackground(useDeviceBackground);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * The selection is taken from this fragment's adapter, so cards can be deselected here after
     * the activity opened the fragment.
     */
    @Override
    protected void onUpgradeClicked() {
        List selectedCards = cardAdapter.getSelectedCards();
        if (selectedCards == null || selectedCards.size() == 0) {
            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_select_receive_card));
        } else {
            List upgradeItems = getSelectedCards();
            showBinFileDialog(upgradeItems);
        }
    }

    protected void setupTitleBar() {
        titleView.setText(getString(R.string.settings_firmware_title));
        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.settings_parameter_firmware_receive_upgrade));
        rightIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the local path of the chosen item and extracts the inner bin from it. Nothing is
     * launched when extraction returns "" or the file is gone. Otherwise SendActivity gets command
     * 2052 with the device, the cards selected here, SelectAll false and the extracted file.
     * Exceptions are printed and swallowed.
     */
    protected void startUpgrade(UpgradeItemModel upgradeItem) {
        try {
            List cards = cardAdapter.getSelectedCards();
            String fpgaFileName = getLocalFilePath(upgradeItem.getFileName());
            fpgaFileName = extractFpgaBinFile(fpgaFileName);

            if (StringUtils.isNullOrEmpty(fpgaFileName)) {
                ;
            } else {
                if (!FileHelper.pathExists(fpgaFileName)) {
                    ;
                } else {
                    Map newMap = new HashMap();
                    newMap.put("CommandType", 2052);
                    newMap.put("DeviceModel", device.getDeviceModel());
                    newMap.put("RecvCards", cards);
                    newMap.put("SelectAll", false);
                    newMap.put("FpgaFirmwareFile", fpgaFileName);
                    ActivityUtils.startActivityNoAnimation(getActivity(), SendActivity.class, newMap);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(ControlMessage msg) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * rootView survives the fragment's view being recreated. It is detached from its old parent
     * before being returned, because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_firmware_fpga_receive_card_upgrade, container, false);
        }
        else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        findViews();

        setupTitleBar();
        prepareView();
        initCardAdapter();
        loadData();

        return rootView;
    }

    @Override
    protected void findViews() {
        super.findViews();
        cardListView = (ListView)rootView.findViewById(R.id.card_listView);
        firmwareStepLayout = (LinearLayout)rootView.findViewById(R.id.settings_firmware_step2);
    }
}
