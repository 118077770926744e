/*
 * Upgrades FPGA firmware on sending cards, using the same base flow as the receive card fragment.
 * filterUpgradeItems keeps the items of every config entry except receive cards (type 2) whose
 * card id matches one of the selected CardModels, and it flags the files already present locally.
 * Choosing a file in the bin dialog calls startUpgrade. startUpgrade copies that file into the
 * firmware directory, builds an UpgradeModel with card type 1 and upgrade type 8, and opens
 * SendActivity with command 129.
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
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.FpgaUpgradeConfigModel;
import com.fk189.fkplayer.model.UpgradeItemModel;
import com.fk189.fkplayer.model.UpgradeModel;
import com.fk189.fkplayer.view.adapter.DeviceFpgaSendAdapter;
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

public class DeviceFirmwareFpgaSendCardUpgradeFragment extends DeviceFirmwareFpgaUpgradeFragmentBase {

    private LinearLayout firmwareStepLayout;
    private ListView cardListView;

    /**
     * Holds CardModel objects; it must be set before onCreateView, because both initCardAdapter
     * and filterUpgradeItems read it.
     */
    private List selectedCards;
    private DeviceFpgaSendAdapter cardAdapter;

    public void setSelectedCards(List selectedCards) {
        this.selectedCards = selectedCards;
    }

    /**
     * Builds a new single-item UpgradeModel and copies into it the chosen item's file name,
     * checksum and version fields. The card id is the device's id written as a decimal string.
     */
    private UpgradeModel buildUpgradeModel(UpgradeItemModel selectedItem) {
        UpgradeModel upgradeInfo = new UpgradeModel();
        upgradeInfo.setCardId("" + device.getDeviceModel().getCardID());
        upgradeInfo.setCardType(1);
        upgradeInfo.setUpgradeType(8);

        List items = new ArrayList();
        UpgradeItemModel upgradeItem = new UpgradeItemModel();
        upgradeItem.setUpgradeType(8);
        upgradeItem.setFileName(selectedItem.getFileName());
        upgradeItem.setChecksum(selectedItem.getChecksum());
        upgradeItem.setReqHardVer(selectedItem.getReqHardVer());
        upgradeItem.setReqSoftVer(selectedItem.getReqSoftVer());
        upgradeItem.setSoftVer(selectedItem.getSoftVer());

        items.add(upgradeItem);

        upgradeInfo.setUpgradeItems(items);

        return upgradeInfo;
    }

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
     * Unlike the receive card fragment, this does not preselect an item when none is selected.
     */
    private void showBinFileDialog(List upgradeItems) {
        SelectBinFileDialog dialog = new SelectBinFileDialog();
        dialog.setCallback(binFileListener);
        dialog.setItems(upgradeItems);
        if (dialog.isVisible()) {
            return;
        }
        dialog.showDialog(getParentFragmentManager());
    }

    @Override
    protected List filterUpgradeItems(FpgaUpgradeConfigModel upgradeCfg) {
        List filteredUpgradeItems = new ArrayList();
        if (upgradeCfg == null || upgradeCfg.getUpgradeItems() == null)
            return filteredUpgradeItems;
        //过滤接收卡
        Iterator iter = upgradeCfg.getUpgradeItems().iterator();
        while (iter.hasNext()) {
            UpgradeModel upgradeInfo = (UpgradeModel)iter.next();
            if (upgradeInfo.getCardType() != 2) {
                Iterator cardIter = selectedCards.iterator();
                while (cardIter.hasNext()) {
                    CardModel card = (CardModel)cardIter.next();
                    // Config ids are strings, compared with the decimal form of the card id.
                    // Example: id 1234 matches "1234" but not "01234". The break adds an entry's
                    // items only once, even when several selected cards share that id.
                    if (upgradeInfo.getCardId().equals("" + card.getCardID())) {
                        filteredUpgradeItems.addAll(upgradeInfo.getUpgradeItems());
                        break;
                    }
                }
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
        cardAdapter = new DeviceFpgaSendAdapter(getContext(), selectedCards, device);
        cardListView.setAdapter(cardAdapter);
    }

    @Override
    protected void prepareView() {
        super.prepareView();
    }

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
     * There is no empty-selection check here; the dialog opens on every press.
     */
    @Override
    protected void onUpgradeClicked() {
        List upgradeItems = getSelectedCards();
        showBinFileDialog(upgradeItems);
    }

    protected void setupTitleBar() {
        titleView.setText(getString(R.string.settings_firmware_title));
        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.settings_parameter_firmware_receive_upgrade));
        rightIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Emptying the firmware directory leaves only the copied file there. If the local file is
     * missing, FileUtils.copyFile throws, the exception is printed and no activity is started.
     */
    protected void startUpgrade(UpgradeItemModel upgradeItem) {
        try {
            String fpgaFileName = getLocalFilePath(upgradeItem.getFileName());
            String firmwareDir = getFirmwareDir();
            String firmwareFilePath = getFirmwareFilePath();

            if (!FileHelper.pathExists(firmwareDir)) {
                FileHelper.makeDirs(firmwareDir);
            } else {
                FileHelper.deleteDirContents(firmwareDir);
            }

            FileUtils.copyFile(new File(fpgaFileName), new File(firmwareFilePath));

            Map map = new HashMap();
            map.put("CommandType", 129);
            map.put("DeviceModel", device.getDeviceModel());
            UpgradeModel upgradeInfo = buildUpgradeModel(upgradeItem);
            map.put("FirmwareInfo", upgradeInfo);
            map.put("FirmwareFile", firmwareFilePath);
            map.put("ReturnData", true);

            ActivityUtils.startActivityNoAnimation(getActivity(), SendActivity.class, map);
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
     * rootView is reused across view recreation and detached from any old parent before it is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_firmware_fpga_send_card_upgrade, container, false);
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
