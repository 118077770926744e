/*
 * Walks the user through updating a device's firmware in three gated steps: detect the control
 * card, download a version file and firmware package, then pass the package to SendActivity.
 * Detection runs through a CommuController whose events come back via onResult. Downloads run in
 * FirmwareTask on a background thread and report back through messageHandler. The flags
 * cardInfoValid and serverInfoValid record which steps are unlocked; they are saved with the two
 * version models and restored on recreation. When the activity finishes, the downloaded files in
 * the fw directory are cleared.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.UIFWModel;
import com.fk189.fkplayer.model.UpgradeModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.NoWifiDialog;
import com.fk189.fkplayer.view.dialog.SetLocationDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;

import app.commu.core.CommuController;
import app.commu.core.ControlMessage;
import app.net.Logger;
import app.net.WifiHelper;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.BoolTextParser;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.util.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Receives communicator events through onResult and every step-row tap through onClick. Disabled
 * rows do not deliver touch clicks, so the setEnabled calls throughout are what keep steps 2 and 3
 * unusable until their conditions hold.
 */
public class DeviceFirmwareApkActivity extends BaseActivity implements CommuController.ResultListener, View.OnClickListener {
    /**
     * Built from the intent or from saved state before any view work. Its card ID names every
     * local file and URL below, so the path methods must not run while this is null.
     */
    private Device device = null;
    /**
     * Set only in showCardInfo, and reused as the card-type label for the server column.
     */
    private String cardName = "";
    /**
     * cardInfo holds what the card reported during detection; serverInfo holds the fields parsed
     * from the downloaded info file.
     */
    private UIFWModel cardInfo = null, serverInfo = null;

    /**
     * Re-initialized and given this activity as listener on every detection run.
     */
    private CommuController cardCommunicator = new CommuController();

    private TextView titleText, leftText;
    private ImageView leftIcon;
    private TextView deviceNameText,deviceInfoText,cardTypeText,hardwareDateText,hardwareVersionText,softwareVersionText;
    private TextView serverCardTypeText,serverHardwareDateText,serverHardwareVersionText,serverSoftwareVersionText;
    private LinearLayout detectCardLayout,connectCardLayout,connectInternetLayout,connectCard1Layout,getPackageLayout,updateLayout;
    private LinearLayout step2Layout,step3Layout;

    /**
     * A new task is created for each run. onDestroy cancels only detectTask.
     */
    private FirmwareTask detectTask = null,downloadTask = null;

    /**
     * 1 means the step is unlocked: cardInfoValid for step 2 (download), serverInfoValid for step
     * 3 (send). Both are saved in onSaveInstanceState so a recreated activity re-enables the same
     * rows.
     */
    private int cardInfoValid = 0,serverInfoValid = 0;

    /**
     * Must run after setContentView; resetUi, showCardInfo and every handler write to these
     * fields.
     */
    private void initViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);

        deviceNameText = findViewById(R.id.settings_device_name);
        deviceInfoText = findViewById(R.id.settings_device_info);

        detectCardLayout = findViewById(R.id.settings_firmware_card_detect);
        connectCardLayout = findViewById(R.id.settings_firmware_connect_card);
        connectCard1Layout = findViewById(R.id.settings_firmware_connect_card1);
        connectInternetLayout = findViewById(R.id.settings_firmware_connect_internet);
        getPackageLayout = findViewById(R.id.settings_firmware_get_package);
        updateLayout = findViewById(R.id.settings_firmware_update);

        cardTypeText = findViewById(R.id.settings_firmware_card_type);
        hardwareDateText = findViewById(R.id.settings_firmware_card_hardware_date);
        hardwareVersionText = findViewById(R.id.settings_firmware_card_hardware_version);
        softwareVersionText = findViewById(R.id.settings_firmware_card_software_version);

        serverCardTypeText = findViewById(R.id.settings_firmware_server_card_type);
        serverHardwareDateText = findViewById(R.id.settings_firmware_server_hardware_date);
        serverHardwareVersionText = findViewById(R.id.settings_firmware_server_hardware_version);
        serverSoftwareVersionText = findViewById(R.id.settings_firmware_card_software_version);
        serverSoftwareVersionText = findViewById(R.id.settings_firmware_server_software_version);

        step2Layout = findViewById(R.id.settings_firmware_step2);
        step3Layout = findViewById(R.id.settings_firmware_step3);
    }

    /**
     * Local target of the firmware download, for example card ID 12 gives <filesDir>/fw/12.bin.
     * loadUpgradePackage reads this same file as a zip archive, and sendFirmwareToCard copies it.
     */
    private String getFirmwarePath(){
        return getFilesDir().getAbsolutePath() + File.separator + "fw" + File.separator + device.getDeviceModel().getCardID() + ".bin";
    }

    /**
     * Remote counterpart of getFirmwarePath, using the same card-ID file name.
     */
    private String getFirmwareUrl(){
        return "http://www.vendor.example/uploads/fullcolor/fw" + File.separator + device.getDeviceModel().getCardID() + ".bin";
    }

    /**
     * Returns null unless the downloaded package unzips and passes its checks. The archive must
     * have at least two root entries. Every entry examined up to the first .json must carry one of
     * the five accepted extensions. The first .json found is parsed with Gson, and its card ID
     * must resolve to a known card. Any exception also yields null. The scratch directory is
     * emptied on every exit.
     */
    private UpgradeModel loadUpgradePackage() {
        UpgradeModel upgradeModel = new UpgradeModel();
        String decompressDir = null;
        String updateInfoFile = "";
        try {
            String sourceFile = getFirmwarePath();
            // A random UUID gives each call its own scratch directory under fw; any existing
            // contents are cleared before extraction.
            decompressDir = this.getFilesDir().getAbsolutePath() + File.separator + "fw" + File.separator + UUID.randomUUID().toString();
            if (FileHelper.pathExists(decompressDir)) {
                FileHelper.deleteDirContents(decompressDir);
            }
            FileHelper.makeDir(decompressDir);
            boolean unzipResult = ZipUtils.extractZipStream(sourceFile, decompressDir);
            if (!unzipResult)
                return null;
            File rootDir = new File(decompressDir);
            File[] rootFiles = rootDir.listFiles();
            // A package with a single root entry, for example only the JSON file, is rejected.
            if(rootFiles==null || rootFiles.length<2)
                return null;
            for (int i = 0; i < rootFiles.length; i++) {
                String fileExt = rootFiles[i].getAbsolutePath().trim();
                // Takes the text after the last dot and upper-cases it, so ".../Update.json"
                // yields "JSON". A name without a dot yields the whole path, which fails the test
                // below and rejects the package.
                fileExt = fileExt.substring(fileExt.lastIndexOf('.') + 1).toUpperCase();
                // The scan stops at the first JSON entry. Entries listed after it are not checked,
                // and File.listFiles gives no guaranteed order.
                if (fileExt.equals("JSON") || fileExt.equals("BIN") || fileExt.equals("BFU") || fileExt.equals("APK") || fileExt.equals("ZIP")) {
                    if (fileExt.equals("JSON")) {
                        updateInfoFile = rootFiles[i].getAbsolutePath().trim();
                        break;
                    }
                } else {
                    return null;
                }
            }
            if (StringUtils.isNullOrEmpty(updateInfoFile))
                return null;
            String jsonString = FileUtils.readFileToString(new File(updateInfoFile), "UTF-8");
            Gson gson = new Gson();
            upgradeModel = gson.fromJson(jsonString, UpgradeModel.class);
            if (upgradeModel == null)
                return null;
            // A non-numeric card ID throws NumberFormatException, which the catch below turns into
            // a null result.
            CardInfo cardInfo = new CardInfo(this, Integer.parseInt(upgradeModel.getCardId()));
            if (cardInfo.getCard() == null)
                return null;
            return upgradeModel;
        }catch (Exception e){
        }finally {
            // A finally block also runs after the early returns above, so extracted files are
            // removed on success and on failure alike.
            if(!StringUtils.isNullOrEmpty(decompressDir) && FileHelper.pathExists(decompressDir)){
                FileHelper.deleteDirContents(decompressDir);
            }
        }
        return null;
    }

    /**
     * Local copy of the version info file, <filesDir>/fw/<cardID>.txt. checkFirmwareUpdate reads
     * it as semicolon-separated fields.
     */
    private String getInfoFilePath(){
        return getFilesDir().getAbsolutePath() + File.separator + "fw" + File.separator + device.getDeviceModel().getCardID() + ".txt";
    }

    /**
     * Remote counterpart of getInfoFilePath, downloaded in FirmwareTask mode 1.
     */
    private String getInfoUrl(){
        return "http://www.vendor.example/uploads/fullcolor/fw" + File.separator + device.getDeviceModel().getCardID() + ".txt";
    }

    /**
     * Locks steps 2 and 3 by disabling their rows and greying their step backgrounds. The detect
     * and connect-card rows stay enabled. Called on creation and again after a successful send, so
     * the user must start again from detection.
     */
    private void resetUi(){
        titleText.setText(getString(R.string.settings_firmware_title));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.device_title));
        leftIcon.setVisibility(View.VISIBLE);

        connectInternetLayout.setEnabled(false);
        getPackageLayout.setEnabled(false);
        updateLayout.setEnabled(false);
        connectCard1Layout.setEnabled(false);
        step2Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
        step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
    }

    /**
     * Skipped when onCreate already restored the device from saved state. Otherwise the launching
     * intent must carry a serializable "map" extra with a "DeviceModel" entry.
     */
    private void loadDevice(){
        if (device != null)
            return;
        Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("map");
        DeviceModel deviceModel = (DeviceModel) map.get("DeviceModel");
        device = new Device(this, deviceModel);
    }

    /**
     * Rebuilds the on-screen state after recreation from the restored models. Steps are re-enabled
     * from the saved flags, not by re-checking the card type as onCardInfoLoaded does. Server
     * fields are filled only when a server model was restored as well.
     */
    private void showCardInfo(){
        if(cardInfo==null)
            return;

        CardInfo info = new CardInfo(this, Integer.parseInt(cardInfo.getCardType()));
        cardName = info.getCard().getCardName();
        cardTypeText.setText(cardName);
        hardwareVersionText.setText(cardInfo.getHWVersion());
        softwareVersionText.setText(cardInfo.getSWVersion());
        hardwareDateText.setText(cardInfo.getDateTime());
        if(cardInfoValid==1) {
            connectInternetLayout.setEnabled(true);
            getPackageLayout.setEnabled(true);
            step2Layout.setBackgroundColor(Color.WHITE);
         }

        if(serverInfo==null)
            return;
        serverCardTypeText.setText(cardName);
        // Reformats the compact eight-digit date from the info file into dash-separated form.
        serverHardwareDateText.setText(BoolTextParser.convertDate(serverInfo.getDateTime(),"yyyyMMdd","yyyy-MM-dd"));
        serverHardwareVersionText.setText(serverInfo.getHWVersion());
        serverSoftwareVersionText.setText(serverInfo.getSWVersion());
        if(serverInfoValid==1) {
            connectCard1Layout.setEnabled(true);
            updateLayout.setEnabled(true);
            step3Layout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Clears earlier results and both flags so stale data cannot unlock a step. The listener is
     * attached before the task starts, so no reply is missed. The 96 passed here is the code
     * handleCommuResult matches. The mode 3 task only calls resetState; the card's reply arrives
     * later through onResult.
     */
    private void startCardDetection(){
        cardInfo = null;
        serverInfo = null;
        cardInfoValid = 0;
        serverInfoValid = 0;
        cardCommunicator.initialize(this, 96, device.getDeviceModel(), null);
        cardCommunicator.setResultListener(this);
        cardCommunicator.setSyncEnabled(false);
        detectTask = new FirmwareTask();
        detectTask.mode = 3;
        detectTask.execute();
    }

    /**
     * The header shows the device name plus the size text supplied by Device.
     */
    private void showDeviceInfo(){
        String text = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceNameText.setText(text);
        deviceInfoText.setText(device.getUiSizeText());
    }

    /**
     * Every row routes to onClick, which dispatches on the view ID.
     */
    private void bindClickListeners(){
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        detectCardLayout.setOnClickListener(this);
        connectCardLayout.setOnClickListener(this);
        connectInternetLayout.setOnClickListener(this);
        getPackageLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        connectCard1Layout.setOnClickListener(this);
    }

    /**
     * OK starts detection even without a Wi-Fi name; Cancel only dismisses.
     */
    private void showNoWifiDialog(){
        NoWifiDialog dialog = NoWifiDialog.newInstance(getString(R.string.message_no_wifi),"");
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder viewHolder, BaseDialog bDialog) {
                viewHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                        startCardDetection();
                    }
                });
                viewHolder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * OK opens the system location settings without detecting. Cancel goes ahead with detection
     * anyway.
     */
    private void showLocationDialog(){
        SetLocationDialog dialog = SetLocationDialog.newInstance(getString(R.string.message_set_location),"");
        dialog.setConvertListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder viewHolder, BaseDialog bDialog) {
                viewHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                viewHolder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                        startCardDetection();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Checks run in this order: a known SSID starts detection at once; otherwise location being
     * off takes priority over the no-Wi-Fi prompt. Each branch returns, so only one dialog or
     * action results.
     */
    private void checkEnvironment(){
        String ssid = NetworkUtils.getSsid(this);
        if (!StringUtils.isNullOrEmpty(ssid)) {
            startCardDetection();
            return;
        }
        if(!NetworkUtils.isLocationEnabled(this)){
            showLocationDialog();
            return;
        }
        showNoWifiDialog();
    }

    /**
     * Only the OK button is wired; it opens the system Wi-Fi settings.
     */
    private void showWifiDialog(){
        ConfirmDialog dialog = ConfirmDialog.newInstance(1,getString(R.string.message_set_wifi),"");
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder viewHolder, BaseDialog bDialog) {
                viewHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Entry point of the detect row. Disabled Wi-Fi stops here with a prompt. Enabled but
     * unconnected Wi-Fi starts NetworkWaitTask, which calls checkEnvironment when done. A
     * connected phone goes straight to checkEnvironment.
     */
    private void checkWifiState(){
        WifiHelper wifiHelper = new WifiHelper(this);
        wifiHelper.startScan();
        int state = wifiHelper.getWifiState();
        if(state==WifiManager.WIFI_STATE_DISABLED) {
            showWifiDialog();
            return;
        }
        boolean connected = NetworkUtils.isWifiConnected(this);
        if(connected==false){
            new NetworkWaitTask().execute(0);
        }
        else
            checkEnvironment();
    }

    /**
     * Runs on the main thread via messageHandler. Returns false when the caller should lock steps
     * 2 and 3. Checks go in order: error codes on channel 7, then extras 20 and 23 on any channel,
     * then replies with code 96. Any exception returns false. A message matching none of the cases
     * returns true and leaves the UI untouched.
     */
    private boolean handleCommuResult(ControlMessage msg){
        try{
            if(msg.getChannel()==7) {
                int code = msg.getExtra();
                if (code == 6) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_sending));
                    return false;
                } else if (code == 11) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_cmd_invalid));
                    return false;
                } else if (code == 14) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_cardtype_diff));
                    return false;
                }
            }
            if(msg.getExtra()==20) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_connect_failed));
                return false;
            }
            if(msg.getExtra()==23) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_muchmore_card));
                return false;
            }
            // 96: reply to the card configuration query sent by startCardDetection
            if(msg.getCode()==96){
                int channel = msg.getChannel();
                if(channel==7){
                    // Posting null also makes onCardInfoLoaded lock both steps and clear the card
                    // flag.
                    this.sendCardInfoMessage(null);
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.string_commu_card_detectfailed));
                    return false;
                }
                else if(channel==8){
                    // The success dialog is shown before the payload is validated, so a failure
                    // dialog may follow it.
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.string_commu_card_detectok));
                    ConfigureModel configInfo = (ConfigureModel) msg.getPayload();
                    if (configInfo == null){
                        this.sendCardInfoMessage(null);
                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.string_commu_card_detectfailed));
                        // Returns true because the null posted above already locks the steps
                        // through onCardInfoLoaded.
                        return true;
                    }
                    CardInfo info = new CardInfo(this,configInfo.getCardID());
                    if(info.getCard()==null){
                        this.sendCardInfoMessage(null);
                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.string_commu_sts_not_support_cardtype));
                        return true;
                    }
                    UIFWModel newFWModel = new UIFWModel();
                    // The card ID is stored as a decimal string so onCardInfoLoaded can compare it
                    // with the device's card ID, for example 12 becomes "12".
                    newFWModel.setCardType(String.format(Locale.US,"%d",configInfo.getCardID()));
                    // trim strips every leading and trailing character up to U+0020, which
                    // includes NUL padding as well as spaces.
                    newFWModel.setDateTime(new String(configInfo.getProductDate()).trim());
                    newFWModel.setHWVersion(StringUtils.formatVersion(configInfo.getHardVer()));
                    newFWModel.setSWVersion(StringUtils.formatVersion(configInfo.getServiceVer()));
                    this.sendCardInfoMessage(newFWModel);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread after the info file downloads. The file must hold at least three
     * fields, hardware;software;date. Fewer fields throw, and messageHandler turns that into a
     * download failure. Versions are compared after removing dots, for example card software
     * "1.2.3" gives 123 and server "1.3.0" gives 130. cardInfo must be set, which holds whenever
     * step 2 is enabled.
     */
    private void checkFirmwareUpdate(){
        String information = FileHelper.readTextFile(getInfoFilePath(),"");
        String[] priceDevs = information.split(";");
        serverInfo = new UIFWModel();
        serverInfo.setHWVersion(priceDevs[0]);
        serverInfo.setSWVersion(priceDevs[1]);
        serverInfo.setDateTime(priceDevs[2]);
        serverCardTypeText.setText(cardName);
        serverHardwareDateText.setText(BoolTextParser.convertDate(serverInfo.getDateTime(),"yyyyMMdd","yyyy-MM-dd"));
        serverHardwareVersionText.setText(serverInfo.getHWVersion());
        serverSoftwareVersionText.setText(serverInfo.getSWVersion());

        int swVersion1 = Integer.parseInt(cardInfo.getSWVersion().replace(".",""));
        int swVersion2 = Integer.parseInt(serverInfo.getSWVersion().replace(".",""));
        int hwVersion1 = Integer.parseInt(cardInfo.getHWVersion().replace(".",""));
        int hwVersion2 = Integer.parseInt(serverInfo.getHWVersion().replace(".",""));

        // download only a newer software version built for the same hardware version
        if(swVersion2>swVersion1 && hwVersion2==hwVersion1){
            // Mode 2 downloads the firmware package into getFirmwarePath and reports through
            // messageHandler.
            downloadTask = new FirmwareTask();
            downloadTask.mode = 2;
            downloadTask.execute();
        }
        else{
            // With no newer version, step 3 stays locked and serverInfoValid remains 0 as set in
            // fetchFirmwarePackage.
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_firmware_wifi_no_update));
            connectCard1Layout.setEnabled(false);
            updateLayout.setEnabled(false);
            step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
        }
    }

    /**
     * Unlocks step 3 and records it in serverInfoValid so a recreated activity keeps the send row
     * enabled.
     */
    private void onDownloadSuccess(){
        connectCard1Layout.setEnabled(true);
        updateLayout.setEnabled(true);
        step3Layout.setBackgroundColor(Color.WHITE);
        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_dialog_download_success));
        serverInfoValid = 1;
    }

    /**
     * Clears earlier server results first, so a failed attempt cannot leave step 3 unlocked. With
     * no usable active network it only shows a message. On Wi-Fi, an SSID accepted by
     * isLocalOrKnownDevice gets the same no-network message. Other Wi-Fi networks download at
     * once, and non-Wi-Fi networks need confirmation first.
     */
    private void fetchFirmwarePackage(){
        serverInfoValid = 0;
        serverInfo = null;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info==null || !info.isAvailable()) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_no_network));
            return;
        }
        int type = info.getType();
        if(type==ConnectivityManager.TYPE_WIFI){
            String ssid = NetworkUtils.getSsid(this);
            if(BitmapUtils.isLocalOrKnownDevice(ssid)){
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_no_network));
                return;
            }
            downloadTask = new FirmwareTask();
            downloadTask.mode = 1;
            downloadTask.execute();
            return;
        }
    // Reached only for an active network that is not Wi-Fi; the download starts only after OK is
    // pressed.
    ConfirmDialog dialog = ConfirmDialog.newInstance(1,getString(R.string.message_firmware_wifi_network_type_no_wifi),"");
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder viewHolder, BaseDialog bDialog) {
                viewHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bDialog.dismiss();
                        downloadTask = new FirmwareTask();
                        downloadTask.mode = 1;
                        downloadTask.execute();
                        return;
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Validates the package before anything is copied, so an invalid package never reaches
     * SendActivity. The upgrade directory is created or emptied so it holds only the fresh copy
     * named upgrade.bin. SendActivity is started with request code 1, which onActivityResult
     * checks. Exceptions are only printed, with no dialog.
     */
    private void sendFirmwareToCard(){
        try{
            UpgradeModel upgradeModel = loadUpgradePackage();
            if (upgradeModel == null) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_firmware_wifi_invalid_package));
                return;
            }
            String firmwarePath = getFirmwarePath();
            if(!FileHelper.pathExists(getUpgradeDirPath()))
                FileHelper.makeDirs(getUpgradeDirPath());
            else
                FileHelper.deleteDirContents(getUpgradeDirPath());
            FileUtils.copyFile(new File(firmwarePath),new File(getUpgradeFilePath()));

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("CommandType", 129);
            map.put("DeviceModel", this.device.getDeviceModel());
            map.put("FirmwareInfo", upgradeModel);
            map.put("FirmwareFile", getUpgradeFilePath());
            map.put("ReturnData", true);
            // "ReturnData" set to true goes with the FirmwareUpdateStatus extra read back in
            // onActivityResult.
            ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 1);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread via uiHandler. The flag is cleared first, so every exit except a
     * matching card type leaves step 2 locked. A match compares the reported type string with the
     * device's card ID, for example "12" against 12. A mismatch also shows a warning and locks
     * step 3.
     */
    public void onCardInfoLoaded(UIFWModel uiFwModel) {
        cardInfoValid = 0;
        if(uiFwModel==null){
            connectInternetLayout.setEnabled(false);
            getPackageLayout.setEnabled(false);
            step2Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
            connectCard1Layout.setEnabled(false);
            updateLayout.setEnabled(false);
            step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
            return;
        }
        cardInfo = uiFwModel;
        // getCard is not null here because handleCommuResult posts a model only after the same
        // lookup succeeded.
        CardInfo info = new CardInfo(this, Integer.parseInt(uiFwModel.getCardType()));
        CardModel card = info.getCard();
        cardTypeText.setText(card.getCardName());
        hardwareVersionText.setText(uiFwModel.getHWVersion());
        softwareVersionText.setText(uiFwModel.getSWVersion());
        hardwareDateText.setText(uiFwModel.getDateTime());
        if (uiFwModel.getCardType().equals("" + this.device.getDeviceModel().getCardID())) {
            connectInternetLayout.setEnabled(true);
            getPackageLayout.setEnabled(true);
            step2Layout.setBackgroundColor(Color.WHITE);
            cardInfoValid = 1;
        } else {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_card_type_not_consistent));
            connectInternetLayout.setEnabled(false);
            getPackageLayout.setEnabled(false);
            step2Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
            connectCard1Layout.setEnabled(false);
            updateLayout.setEnabled(false);
            step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
        }
    }

    /**
     * Defers the card-info UI update to uiHandler as what 1, so it runs on a later main-loop pass
     * even when called from the main thread.
     */
    public void sendCardInfoMessage(UIFWModel uiFwModel) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = uiFwModel;
        uiHandler.sendMessage(msg);
    }

    /**
     * mode selects the work: 1 downloads the info file, 2 downloads the firmware, 3 resets the
     * communicator. It must be set before execute, because onPreExecute reads it to choose the
     * progress text. Modes 1 and 2 report to messageHandler with what 1 for success or 2 for
     * failure.
     */
    private class FirmwareTask extends AsyncTask<Integer, Integer, Integer> {
        public int mode;

        private com.fk189.fkplayer.view.dialog.CommonProgressDialog progressDialog = null;

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new com.fk189.fkplayer.view.dialog.CommonProgressDialog(DeviceFirmwareApkActivity.this);
                progressDialog.setCancelable(false);
                String text = "";
                if(mode==3)
                   text = getString(R.string.string_commu_card_detecting);
                else
                    text = getString(R.string.message_dialog_download);
                progressDialog.setMessage(text);
            }
            progressDialog.show();
        }

        /**
         * Runs on the background thread and always returns null. Results travel by message, and
         * the mode 3 reply comes later through onResult.
         */
        protected Integer doWork(Integer... params) {
            try {
                switch (mode){
                    case 1:{
                        boolean result = FileHelper.downloadFile(getInfoUrl(),getInfoFilePath());
                        Message msg = new Message();
                        if (result==true)
                            msg.what = 1;
                        else
                            msg.what = 2;
                        // The mode travels in obj so the handler can tell an info-file success,
                        // which needs parsing, from a firmware success.
                        msg.obj = mode;
                        messageHandler.sendMessage(msg);
                        return null;
                    }
                    case 2:{
                        boolean result = FileHelper.downloadFile(getFirmwareUrl(),getFirmwarePath());
                        Message msg = new Message();
                        if (result==true)
                            msg.what = 1;
                        else
                            msg.what = 2;
                        msg.obj = mode;
                        messageHandler.sendMessage(msg);
                        return null;
                    }
                    case 3: {
                        cardCommunicator.resetState();
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only closes the progress dialog; the outcome was already posted to messageHandler from
         * doWork.
         */
        protected void finishTask(Integer result) {
            dismissProgress();
        }

        /**
         * Public so onDestroy can close the dialog. Clearing the field lets a later showProgress
         * build a fresh dialog.
         */
        public void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        protected Integer doInBackground(Integer... params) {
            return doWork(params);
        }

        /**
         * After cancel, onPostExecute is not called, so the dialog must be dismissed here.
         */
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        protected void onPostExecute(Integer result) {
            finishTask(result);
        }

        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Gives a just-enabled Wi-Fi a short time to connect, then hands over to checkEnvironment
     * whatever the result.
     */
    private class NetworkWaitTask extends AsyncTask<Integer, Integer, Integer> {

        private com.fk189.fkplayer.view.dialog.CommonProgressDialog progressDialog = null;

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new com.fk189.fkplayer.view.dialog.CommonProgressDialog(DeviceFirmwareApkActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.string_commu_card_detecting));
            }
            progressDialog.show();
        }

        // polls up to 50 times, 100 ms apart, for a Wi-Fi connection
        protected Integer doWork(Integer... params){
            int count = 0;
            do{
                boolean connected = NetworkUtils.isWifiConnected(DeviceFirmwareApkActivity.this);
                // After connecting it still pauses 100 ms before returning, which adds a small
                // delay before the SSID is read.
                if(connected){
                    try {
                        Thread.sleep(100);
                    }catch (Exception ex){
                    }
                    return null;
                }
                try {
                    Thread.sleep(100);
                }catch (Exception ex){
                }
                count++;
            }while(count!=50);
            return null;
        }

       /**
        * checkEnvironment runs whether or not Wi-Fi connected; its dialogs deal with a
        * still-missing SSID.
        */
       protected void finishTask(Integer result) {
            dismissProgress();
            checkEnvironment();
        }

        public void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        protected Integer doInBackground(Integer... params) {
            return doWork(params);
        }

        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        protected void onPostExecute(Integer result) {
            finishTask(result);
        }

        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Fixed name, so each send replaces the previous copy in the upgrade directory.
     */
    protected String getUpgradeFilePath() {
        String upgradeFilePath = getUpgradeDirPath() + File.separator + "upgrade.bin";
        return upgradeFilePath;
    }

    protected String getUpgradeDirPath() {
        return this.getFilesDir().getAbsolutePath() + File.separator + "upgrade";
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it; this field is set up
     * with the activity, so messages run on the main thread. Only what 1, card info, is handled.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    UIFWModel uiFwModel = (UIFWModel) msg.obj;
                    onCardInfoLoaded(uiFwModel);
                    break;
            }
        }
    };

    /**
     * Gathers results onto the main thread: what 1 is a download success with its mode, what 3 is
     * a communicator event, and any other value is a download failure that locks step 3.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            if(code==1){
                int mode = (int) msg.obj;
                if (mode==1){
                    // an info file that cannot be read is a failed download
                    try {
                        checkFirmwareUpdate();
                    } catch (Exception e) {
                        // Re-enters this handler later through the failure branch, so an
                        // unreadable info file is reported like a failed download.
                        sendEmptyMessage(2);
                    }
                }
                else if(mode==2) {
                    onDownloadSuccess();
                }
            }
            else if (code==3) {
                // A false result locks both steps, while handleCommuResult has already shown the
                // reason.
                boolean result = handleCommuResult((ControlMessage) msg.obj);
                if(!result) {
                    connectInternetLayout.setEnabled(false);
                    getPackageLayout.setEnabled(false);
                    step2Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
                    connectCard1Layout.setEnabled(false);
                    updateLayout.setEnabled(false);
                    step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
                }
            }
            else{
                connectCard1Layout.setEnabled(false);
                updateLayout.setEnabled(false);
                step3Layout.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.background_color));
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_dialog_download_failure));
            }
        }
    };

    /**
     * Forwards every communicator event as what 3, so handleCommuResult runs through
     * messageHandler on the main thread rather than wherever the controller calls back.
     */
    @Override
    public void onResult(ControlMessage eventMessage) {
        Logger.logInfo("OnEventHandler");
        Message msg = new Message();
        msg.what = 3;
        msg.obj = eventMessage;
        messageHandler.sendMessage(msg);
    }

    /**
     * Request code 1 is the SendActivity launch. A true FirmwareUpdateStatus clears both flags and
     * resets the UI, since the card's firmware has changed and detection must be run again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(data != null && data.hasExtra("FirmwareUpdateStatus")) {
                boolean sendStatus = (Boolean) data.getSerializableExtra("FirmwareUpdateStatus");
                if(sendStatus==true) {
                    cardInfoValid = 0;
                    serverInfoValid = 0;
                    resetUi();
                }
            }
        }
    }

    /**
     * The three connect rows all open the system Wi-Fi settings, so the user can switch between
     * the card's network and an internet connection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_iv_left:
            case R.id.title_tv_left: {
                ActivityUtils.finishWithSlideRight(this);
                break;
            }
            case R.id.settings_firmware_card_detect:{
                checkWifiState();
                break;
            }
            case R.id.settings_firmware_connect_card:
            case R.id.settings_firmware_connect_card1:
            case R.id.settings_firmware_connect_internet:{
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            }
            case R.id.settings_firmware_get_package:{
                fetchFirmwarePackage();
                break;
            }
            case R.id.settings_firmware_update:{
                sendFirmwareToCard();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saved state is restored before loadDevice so that the intent is read only on first launch.
     * The UI is then locked by resetUi and selectively re-enabled by showCardInfo from the
     * restored flags, which is why that call must come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            DeviceModel deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
            if (deviceModel != null)
                device = new Device(this, deviceModel);
            cardInfo = (UIFWModel) savedInstanceState.getSerializable("UIFWModelByCard");
            cardInfoValid = (Integer) savedInstanceState.getSerializable("First");
            serverInfo = (UIFWModel) savedInstanceState.getSerializable("UIFWModelByUrl");
            serverInfoValid = (Integer) savedInstanceState.getSerializable("Second");
        }
        this.loadDevice();
        setContentView(R.layout.device_firmware_apk);
        initViews();
        resetUi();
        bindClickListeners();
        this.showDeviceInfo();
        this.showCardInfo();
    }

    /**
     * Only a detection still in progress is cancelled, with its dialog closed first. The fw
     * directory is emptied only when the activity is finishing, not on a configuration change, so
     * the downloaded firmware stays on disk for a restored step 3.
     */
    @Override
    protected void onDestroy() {
        if (detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED){
            detectTask.dismissProgress();
            detectTask.cancel(true);
        }
        super.onDestroy();
        if (isFinishing())
            FileHelper.deleteDirContents(getFilesDir().getAbsolutePath() + File.separator + "fw");
    }

    /**
     * Nothing is saved when no device was loaded. The keys "First" and "Second" hold the two step
     * flags that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (device!=null){
            outState.putSerializable("DeviceModel", device.getDeviceModel());
            outState.putSerializable("UIFWModelByCard",cardInfo);
            outState.putSerializable("First",cardInfoValid);
            outState.putSerializable("UIFWModelByUrl",serverInfo);
            outState.putSerializable("Second",serverInfoValid);
        }
        super.onSaveInstanceState(outState);
    }
}
