/*
 * Lets the user browse the module parameter records kept in the local database, grouped by
 * manufacturer, and hand the chosen one back to the calling screen as the "SelectedItem" result.
 * onCreate binds views and listeners, then initData reads the DeviceModel from the "map" intent
 * extra and fills the factory label and module list through loadFactories and loadModules. Two
 * selections are kept: selectedModule for the per-factory list and searchSelectedModule for search
 * results, and searchMode decides which one clicks, the OK button and getSelectedPosition use.
 * Downloads run in ModuleDownloadTask and report back through messageHandler, while import and
 * export go through the system document picker and return in onActivityResult.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import app.database.DatabaseManager;
import app.database.ModuleDao;
import app.database.ModuleFactoryDao;
import app.popup.CommonPopup;
import app.popup.PopupItem;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.ModuleSaver;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleFactoryModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.adapter.ModuleAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog1;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发送卡参数 模组参数
 */

public class DeviceParameterModuleActivity extends BaseActivity implements View.OnClickListener, DeviceParameterModuleEditFragment.ModuleEditListener {
    private TextView titleText;     // 标题文字
    private TextView leftText;      // 标题左侧文字
    private ImageView leftIcon;     // 标题左侧图标
    private ImageView rightIcon;     // 标题右侧图标
    private TextView rightText;     // 标题右侧按钮
    private ListView paramListView; // 参数ListView控件
    private ModuleAdapter adapter;  // ListView数据适配器

    private TextView downloadText; // 下载文字
    private TextView importText; // 导入文字
    private TextView exportText; // 导出文字
    private TextView okText; // 确定文字

    private DeviceParameterModuleEditFragment editFragment; // 编辑模组参数

    /**
     * Request code for the import picker. onActivityResult tells results apart by request code, so
     * this must differ from exportRequestCode and from 3 and 5, which are forwarded to the edit
     * fragment.
     */
    private int importRequestCode = 10000;
    int exportRequestCode = 10001;
    LinearLayout factoryLayout; // 模组厂商选择

    private SearchView searchView;
    private TextView factoryText; // 厂商选择

    /**
     * Set once by initData from the launch intent. A non-null value makes initData return at once,
     * and many later reloads read its module ID.
     */
    private DeviceModel deviceModel = null;
    private Device device = null;

    CommonPopup factoryPopup = null;
    /**
     * Keys are the list indexes 0..n-1 assigned in loadFactories, not factory IDs.
     * fillFactoryPopup adds items in key order, so a popup position selected in
     * factorySelectListener is also the key for that factory here.
     */
    private Map factoryMap = new HashMap();
    /**
     * Rows for the currently chosen factory. initAdapter gives the adapter this same list object,
     * and loadModules clears and refills it in place rather than replacing it.
     */
    private List moduleList = new ArrayList();
    ModuleFactoryModel selectedFactory = null;
    ModuleModel selectedModule = null;
    /**
     * Holds the JSON built when an export name is confirmed. The document picker returns later in
     * onActivityResult, which writes this string to the chosen file, so the field carries the data
     * between the two calls.
     */
    String exportJson = "";

    /**
     * Handles a plain list-row tap. It updates whichever selection is active (search or factory
     * view) and redraws the adapter's current list with that module ID highlighted; no dialog is
     * opened here.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String moduleID;

            if (searchMode) {
                searchSelectedModule = (ModuleModel)searchResultList.get(position);
                moduleID = searchSelectedModule.getModuleID();
            }
            else  {
                selectedModule = (ModuleModel) moduleList.get(position);
                moduleID = selectedModule.getModuleID();
            }
            adapter.updateList(adapter.getList(), moduleID);
        }
    };

    // 处理下载/加载完成消息
    private android.os.Handler messageHandler = new android.os.Handler() {
        // Runs on the main thread, because the activity and this field are created there, so
        // ModuleDownloadTask can post from its worker thread and the UI work happens here. what 1
        // and 2 report the vendor/module list download, and 3 and 4 report a single module file.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                        getString(R.string.parameter_module_update_success));
                // Reloads from the database that the import just changed. The factory of the
                // current module is preferred, and modules are then reselected by the device's
                // module ID, so the highlight falls back to that device's module, or to the first
                // row when that module is not in the chosen factory.
                loadFactories(selectedModule != null ? selectedModule.getFactoryID() : selectedFactory.getId());
                loadModules(selectedFactory.getId(), deviceModel.getModuleID());
            } else if (msg.what == 2) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                        getString(R.string.parameter_module_update_failure));
            }
            else if (msg.what == 3) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                        getString(R.string.message_dialog_download_success));
                loadFactories(selectedModule != null ? selectedModule.getFactoryID() : selectedFactory.getId());
                loadModules(selectedFactory.getId(), deviceModel.getModuleID());
            } else if (msg.what == 4) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                        getString(R.string.parameter_module_download_message));
            }
        }
    };

    private String downloadUrl = "http://www.vendor.example/uploads/fullcolor/modules/";
    /**
     * These cache paths stay empty until the end of onCreate, which builds them under the app's
     * files directory. They are only read by downloads, which start after the screen is up.
     */
    private String tmpDir = "";
    private String modulesDir = "";
    private String vendorsFile = "";
    private String modulesFile = "";

    /**
     * Every later setup step in onCreate dereferences these views, so this must run first.
     */
    private void bindViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        rightIcon = findViewById(R.id.title_module_right);
        rightText = findViewById(R.id.title_tv_right3);

        paramListView = findViewById(R.id.settings_param_listview);
        searchView = findViewById(R.id.txt_search);

        factoryText = findViewById(R.id.settings_param_tv_module_factory);
        factoryLayout = findViewById(R.id.settings_param_module_factory_layout);

        downloadText = findViewById(R.id.download);
        importText = findViewById(R.id.settings_parameter_import);
        exportText = findViewById(R.id.settings_parameter_export);
        okText = findViewById(R.id.settings_parameter_ok);

    }

    /**
     * Returns -1 when selectedModule is null. Otherwise it returns the index of the row whose ID
     * matches the active selection in the list shown, or 0 when nothing matches. Example:
     * moduleList IDs [a, b, c] with b selected returns 1, and the caller scrolls to it with
     * setSelection.
     */
    private int getSelectedPosition() {
        if (selectedModule == null)
            return -1;
        if (searchMode) {
            for(int i=0; i<searchResultList.size(); i++){
                ModuleModel m = (ModuleModel) searchResultList.get(i);
                if (m.getModuleID().equals(searchSelectedModule.getModuleID()))
                    return i;
            }
        } else {
            for (int i = 0; i < moduleList.size(); i++) {
                ModuleModel m = (ModuleModel) moduleList.get(i);
                if (m.getModuleID().equals(selectedModule.getModuleID()))
                    return i;
            }
        }

        return 0;
    }

    /**
     * Rebuilds the popup before each show and walks factoryMap by integer keys 0..size-1, so item
     * positions line up with map keys. The entry whose ID equals selectedFactory is added as
     * checked and all others unchecked.
     */
    private void fillFactoryPopup(){
        factoryPopup.clearItems();
        for(int i=0; i< factoryMap.size(); i++){
            if (selectedFactory.getId().equals(((ModuleFactoryModel)factoryMap.get(i)).getId()))
                factoryPopup.addItem(new PopupItem(this, ((ModuleFactoryModel)factoryMap.get(i)).
                            getName(), true));
            else
                factoryPopup.addItem(new PopupItem(this, ((ModuleFactoryModel)factoryMap.get(i)).
                        getName(), false));
        }

    }

    /**
     * The right icon turns on delete mode and the right text turns it off (see onClick). The
     * factory popup is also created here, so this must run before any fillFactoryPopup call.
     */
    private void initTitleBar() {
        titleText.setText(getString(R.string.settings_parameter_module_common));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.title_module_right_label).setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.common_delete_icon);
        rightText.setText(getString(R.string.displays_title_Ok));

        factoryPopup = new CommonPopup(this, 1,
                getString(R.string.settings_parameter_chip_serial_select));
        factoryPopup.setListener(factorySelectListener);

    }

    // 初始化数据
    @SuppressWarnings("unchecked")
    private void initData() {
        // Makes repeated calls harmless: once deviceModel is set, the intent is not read again.
        if (deviceModel != null)
            return;
        // The caller must put a Map with a "DeviceModel" entry under the "map" extra. Without it,
        // this line or the next one fails.
        Map<String,Object> map = (Map<String,Object>) this.getIntent().getSerializableExtra("map");
        deviceModel = (DeviceModel)map.get("DeviceModel");

        device = new Device(this, deviceModel);

        // The device's current module decides the first factory shown, through its factory ID.
        selectedModule = device.loadModule(deviceModel.getModuleID());

        loadFactories(selectedModule.getFactoryID());

        // selectedFactory is only valid after loadFactories, so these two calls must stay in this
        // order.
        loadModules(selectedFactory.getId(), deviceModel.getModuleID());
    }

    // 加载所有模组
    final void loadModules(String factoryID, String moduleID){
        // Reads the factory's modules, then closes the database before any UI work. It refills
        // moduleList and selects the row whose ID equals moduleID, falling back to the first row.
        // Example: rows [x, y] with moduleID z select x, and an empty factory leaves
        // selectedModule null with an empty list.
        ModuleModel module;

        DatabaseManager dbManager = DatabaseManager.getInstance();

        dbManager.open(this);
        ModuleDao moduleDao = new ModuleDao(dbManager.getDatabase());

        List<ModuleModel> tmpData = moduleDao.listByFactory(factoryID);

        dbManager.close();

        moduleList.clear();
        // Cleared first so that a module from the previously shown factory cannot stay selected
        // when the new list lacks it.
        selectedModule = null;

        for(int i=0; i<tmpData.size(); i++){
            module = tmpData.get(i);
            moduleList.add(module);
            if (module.getModuleID().equals(moduleID))
                selectedModule = module;
        }

        // The fallback only applies when there are rows, so selectedModule can stay null, and
        // getSelectedPosition then returns -1 and no scroll happens.
        if (selectedModule == null && moduleList.size() > 0)
            selectedModule = (ModuleModel) moduleList.get(0);

        String moduleUUID = "";
        if (selectedModule != null)
            moduleUUID = selectedModule.getModuleID();

        // The adapter is told which ID to highlight. That is separate from the scroll position set
        // just below.
        adapter.updateList(moduleList, moduleUUID);
        int pos = getSelectedPosition();
        if (pos != -1)
            paramListView.setSelection(pos);
    }

    // 加载所有模组厂商
    final void loadFactories(String moduleFactoryID){
        // Loads all factories and prefers a localized display name taken from a string resource
        // named settings_parameter_module_factory_item plus the factory's orderNo. Example:
        // orderNo 3 looks up settings_parameter_module_factory_item3, and a resID of 0 means no
        // such resource, so the stored name is kept.
        ModuleFactoryModel factory;

        DatabaseManager dbManager = DatabaseManager.getInstance();

        dbManager.open(this);
        ModuleFactoryDao factoryDao = new ModuleFactoryDao(dbManager.getDatabase());

        List<ModuleFactoryModel> factoryData = factoryDao.listAll();
        dbManager.close();

        selectedFactory = null;
        for(int i=0; i<factoryData.size(); i++){
            factory = factoryData.get(i);
            int resID = getResources().getIdentifier("settings_parameter_module_factory_item"+
                    factory.getOrderNo(), "string", this.getPackageName());
            if (resID != 0)
                factory.setName(getString(resID));
            // Each reload writes entries under the same index keys again, so key i always refers
            // to the i-th factory of the latest query.
            factoryMap.put(i, factory);

            if (factory.getId().equals(moduleFactoryID))
                selectedFactory = factory;
        }

        // When no factory matches the requested ID, the first one loaded becomes the selection,
        // and the label below shows its name.
        if (selectedFactory == null)
            selectedFactory = (ModuleFactoryModel) factoryMap.get(0);

        factoryText.setText(selectedFactory.getName());
    }

    /**
     * Mode 0 downloads the vendor and module list files, and any other mode downloads one module
     * file. setMode and setModule must be called before execute. The return value is always null:
     * the outcome goes to messageHandler, and the progress dialog opens in onPreExecute and closes
     * in onPostExecute or onCancelled.
     */
    private class ModuleDownloadTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog progressDialog = null;
        private ModuleModel module;
        private int mode = 0;

        private void showProgress() {
            // 加载中
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(DeviceParameterModuleActivity.this);
                // Not cancelable, so the user cannot dismiss the progress dialog while the
                // download is running.
                progressDialog.setCancelable(false);

                String labelStr = getString(R.string.message_dialog_download);
                progressDialog.setMessage(labelStr);
            }

            progressDialog.show();
        }

        /**
         * Any exception from dismiss is ignored, and the reference is cleared either way, so a
         * later showProgress builds a new dialog.
         */
        private void hideProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                android.os.Message msg = new android.os.Message();

                // Mode 0 sends its own message and returns early, so the single-module branch
                // below only runs for other modes.
                if (mode == 0) {
                    if (downloadConfigFiles())
                        msg.what = 1;
                    else
                        msg.what = 2;
                    // Posting to messageHandler moves the result to the main thread. This method
                    // runs on a worker thread and must not touch views directly.
                    messageHandler.sendMessage(msg);
                    return null;
                }
                if (downloadModuleFile(module))
                    msg.what = 3;
                else
                    msg.what = 4;
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                // If an exception escapes here, no message is sent, so the user sees the progress
                // dialog close with no result dialog.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onDownloadDone(integer);
        }

        protected void onDownloadDone(Integer state) {
            hideProgress();
        }

        public void setModule(ModuleModel module) {
            this.module = module;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Deletes tmpDir and everything in it first, including any cached module files, then downloads
     * the vendor file and then the module list file. The database import runs only when both
     * downloads succeed, and everything here runs on the task's worker thread.
     */
    private boolean downloadConfigFiles() {
        boolean ret;

        // 删除文件目录及内容
        if (FileHelper.pathExists(tmpDir))
            FileHelper.deleteDir(tmpDir);

        ret = FileHelper.downloadFile(downloadUrl + "vendors.fkgv", vendorsFile);
        if (ret) {
            ret = FileHelper.downloadFile(downloadUrl + "modules.fkgm", modulesFile);
            if (ret) {
                importCachedData();
                return true;
            }
        }

        return false;
    }

    /**
     * Clears modulesDir, then stores the module file as modulesDir/<factoryID>/<moduleID>.fkm.
     * importModuleFromCache rebuilds exactly that path, so the two path expressions must be
     * changed together. Example: factory F and module M give tmp/modules/F/M.fkm.
     */
    private boolean downloadModuleFile(ModuleModel module) {
        boolean ret;

        // 删除文件目录及内容
        if (FileHelper.pathExists(modulesDir))
            FileHelper.deleteDir(modulesDir);

        ret = FileHelper.downloadFile(downloadUrl + File.separator + module.getModuleID() + ".fkm",
                modulesDir + File.separator + module.getFactoryID() + File.separator +
                        module.getModuleID() + ".fkm");
        if (ret) {
            importModuleFromCache(module);
            return true;
        }

        return false;
    }

    /**
     * Parses the cached file into one ModuleModel, marks it as downloaded, and saves it through
     * ModuleEditor as selected and unlocked. A missing or empty file is skipped, and any parse or
     * save exception is swallowed, so failures are silent here.
     */
    private void importModuleFromCache(ModuleModel m) {
        ModuleModel module;
        String fileContent;

        try {
            String fileName = modulesDir + File.separator + m.getFactoryID() + File.separator +
                    m.getModuleID() + ".fkm";
            if (FileHelper.fileExists(fileName)) {
                fileContent = FileHelper.readTextFile(fileName, "");
                if (!StringUtils.isNullOrEmpty(fileContent)) {
                    Gson gson = new Gson();
                    module = gson.fromJson(fileContent, ModuleModel.class);
                    module.setDownloadFlag(true);
                    ModuleEditor editor = new ModuleEditor(module);
                    editor.setSelected(true);
                    editor.setLocked(false);
                    editor.saveModule();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Saves every record from the module list file with sysFlag and downloadFlag cleared. A
     * single-module import from cache sets downloadFlag to true instead.
     */
    private void importModulesFromCache() {
        String fileContent;
        List<ModuleModel> moduleList;

        try {
            if (FileHelper.fileExists(modulesFile)) {
                fileContent = FileHelper.readTextFile(modulesFile, "");
                if (!StringUtils.isNullOrEmpty(fileContent)) {
                    Gson gson = new Gson();
                    moduleList = gson.fromJson(fileContent,
                            new TypeToken<List<ModuleModel>>() {
                            }.getType());
                    for (ModuleModel module : moduleList) {
                        module.setSysFlag(false);
                        module.setDownloadFlag(false);
                        ModuleEditor editor = new ModuleEditor(module);
                        editor.setSelected(true);
                        editor.setLocked(false);
                        editor.saveModule();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Every downloaded vendor gets orderNo and orderBy 10000. Because loadFactories looks up
     * display names by orderNo, these vendors keep their own names unless a resource with suffix
     * 10000 exists.
     */
    private void importVendorsFromCache() {
        String fileContent;
        List<ModuleFactoryModel> vendorList;

        try {
            if (FileHelper.fileExists(vendorsFile)) {
                fileContent = FileHelper.readTextFile(vendorsFile, "");
                if (!StringUtils.isNullOrEmpty(fileContent)) {
                    Gson gson = new Gson();
                    vendorList = gson.fromJson(fileContent,
                            new TypeToken<List<ModuleFactoryModel>>() {
                            }.getType());
                    for (ModuleFactoryModel vendor : vendorList) {
                        vendor.setOrderNo(10000);
                        vendor.setOrderBy(10000);
                        ModuleSaver saver = new ModuleSaver(vendor);
                        saver.save();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Vendors are saved before modules. Exceptions inside each step are swallowed, so
     * downloadConfigFiles reports success once the files are on disk.
     */
    private void importCachedData() {
        importVendorsFromCache();
        importModulesFromCache();
    }

    /**
     * Kept across searches. When a new result set contains the same module ID, searchModules swaps
     * in that fresh record so edits show up.
     */
    private ModuleModel searchSelectedModule;
    private List searchResultList = new ArrayList();

    /**
     * Hides the factory selector because the name search runs across all factories. It rebuilds
     * searchResultList, keeps the earlier search selection by ID, or takes the first hit when
     * nothing was selected, and highlights and scrolls to it.
     */
    private void searchModules(String key) {
        factoryLayout.setVisibility(View.GONE);
        
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.open(this);
        ModuleDao moduleDao = new ModuleDao(dbManager.getDatabase());

        List<ModuleModel> tmpData = moduleDao.searchByName(key);

        dbManager.close();

        searchResultList.clear();
        for(int i=0; i<tmpData.size(); i++) {
            ModuleModel m = tmpData.get(i);
            if (searchSelectedModule != null && searchSelectedModule.getModuleID().equals(m.getModuleID()))
                searchSelectedModule = m;
            searchResultList.add(m);
        }

        if (searchSelectedModule == null && searchResultList.size() > 0)
            searchSelectedModule = (ModuleModel) searchResultList.get(0);

        String moduleUUID = "";
        if (searchSelectedModule != null)
            moduleUUID = searchSelectedModule.getModuleID();

        adapter.updateList(searchResultList, moduleUUID);
        int pos = getSelectedPosition();
        if (pos != -1)
            paramListView.setSelection(pos);
    }

    /**
     * True while the search box holds a non-empty query. It decides which list and which selection
     * every click handler, the OK button and getSelectedPosition use.
     */
    boolean searchMode = false;
    /**
     * A null or empty key leaves search mode and shows moduleList again with selectedModule
     * highlighted, the same reset the search close listener performs. Any other key runs a fresh
     * database search.
     */
    private void filterModules(String key){
        if (StringUtils.isNullOrEmpty(key)) {
            searchMode = false;
            factoryLayout.setVisibility(View.VISIBLE);
            String moduleUUID = "";
            if (selectedModule != null)
                moduleUUID = selectedModule.getModuleID();
            adapter.updateList(moduleList, moduleUUID);
            int pos = getSelectedPosition();
            if (pos != -1)
                paramListView.setSelection(pos);
            return;
        }

        searchMode = true;
        searchModules(key);
    }

    /**
     * The adapter starts on the shared moduleList with nothing highlighted, and initData fills it
     * later. A tap opens the edit fragment for the chosen row, and a long press starts a
     * single-module download (mode 1).
     */
    private void initAdapter() {
        adapter = new ModuleAdapter(this, moduleList, "");
        adapter.setSelectable(true);
        paramListView.setAdapter(adapter);
        adapter.setOnModuleClickListener(new ModuleAdapter.OnModuleClickListener() {
            @Override
            public void onModuleClick(int position, View view) {
                List itemList = new ArrayList();
                ModuleModel module = null;
                String moduleUUID;

                if (searchMode) {
                    searchSelectedModule = (ModuleModel)searchResultList.get(position);
                    module = searchSelectedModule;
                    itemList = searchResultList;
                }
                else  {
                    selectedModule = (ModuleModel) moduleList.get(position);
                    module = selectedModule;
                    itemList = moduleList;
                }
                moduleUUID = "";
                if (module != null)
                    moduleUUID = module.getModuleID();
                adapter.updateList(itemList, moduleUUID);                    

                // One fragment instance is reused. The model is handed over even when the fragment
                // is already showing, and in that case show is skipped so the fragment is not
                // added twice.
                if (editFragment == null)
                    editFragment = new DeviceParameterModuleEditFragment();

                editFragment.setModuleModel(module);

                if (editFragment != null && editFragment.isVisible()) {
                    return;
                }

                editFragment.show(getSupportFragmentManager());

            }
        });

        adapter.setOnModuleLongClickListener(new ModuleAdapter.OnModuleLongClickListener() {
            @Override
            public void onModuleLongClick(int position, View view) {
                List itemList = new ArrayList();
                ModuleModel module = null;
                String moduleUUID;

                if (searchMode) {
                    searchSelectedModule = (ModuleModel)searchResultList.get(position);
                    module = searchSelectedModule;
                    itemList = searchResultList;
                }
                else  {
                    selectedModule = (ModuleModel) moduleList.get(position);
                    module = selectedModule;
                    itemList = moduleList;
                }
                moduleUUID = "";
                if (module != null)
                    moduleUUID = module.getModuleID();
                adapter.updateList(itemList, moduleUUID);                    

                // Mode 1 makes ModuleDownloadTask download only this module's file instead of the
                // full lists.
                checkNetworkAndDownload(1, module);
            }
        });
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        paramListView.setOnItemClickListener(itemClickListener);
        factoryLayout.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        importText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        okText.setOnClickListener(this);

        rightIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fires on every keystroke, so each change reruns the database search. Returning
                // false leaves the default handling in place.
                filterModules(newText);

                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Expands the search field when any part of the view is clicked, not only the
                // icon.
                searchView.setIconified(false);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Resets to the factory view in the same way as an empty query in filterModules.
                searchMode = false;
                factoryLayout.setVisibility(View.VISIBLE);
                String moduleUUID = "";
                if (selectedModule != null)
                    moduleUUID = selectedModule.getModuleID();
                adapter.updateList(moduleList, moduleUUID);
                int pos = getSelectedPosition();
                if (pos != -1)
                    paramListView.setSelection(pos);

                return false;
            }
        });
    }

    /**
     * A new task is built on each confirm because an AsyncTask instance can run only once. The 0
     * passed to execute is not read by doInBackground.
     */
    private void showDownloadConfirm(int mode, ModuleModel module) {
        ConfirmDialog.newInstance(1,
                        getString(R.string.message_dialog_download_module), "")
            .setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder v, final BaseDialog dialog) {
                    v.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ModuleDownloadTask downloadTask = new ModuleDownloadTask();
                            downloadTask.setMode(mode);
                            downloadTask.setModule(module);
                            downloadTask.execute(0);

                            dialog.dismiss();
                        }
                    });
                }
            })
            .setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Shown when the active network is not Wi-Fi. Confirming starts the same download as
     * showDownloadConfirm.
     */
    private void showWifiWarning(int mode, ModuleModel module) {
        ConfirmDialog.newInstance(1, getString(R.string.message_module_network_type_no_wifi), "")
            .setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder v, final BaseDialog dialog) {
                    v.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ModuleDownloadTask downloadTask = new ModuleDownloadTask();
                            downloadTask.setMode(mode);
                            downloadTask.setModule(module);
                            downloadTask.execute(0);

                            dialog.dismiss();
                        }
                    });
                }
            })
            .setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Shown when there is no usable network. OK opens the system Wi-Fi settings screen and starts
     * no download.
     */
    private void showNetworkSettingsDialog() {
        ConfirmDialog.newInstance(1, getString(R.string.message_set_network), "")
            .setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder v, final BaseDialog dialog) {
                    v.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(wifiSettingsIntent);

                            dialog.dismiss();
                        }
                    });
                }
            })
            .setShowPosition(0).showDialog(getSupportFragmentManager());
    }
	
    /**
     * Checks the network before any download: with no available network it offers settings, on a
     * non-Wi-Fi network it warns and lets the user continue, and when
     * BitmapUtils.isLocalOrKnownDevice is true for the current SSID it shows a no-network message
     * and stops. Only in the remaining case does the plain download confirmation appear.
     */
    private void checkNetworkAndDownload(int mode, ModuleModel module) {
        String ssid;

        ConnectivityManager connectivityManager = 
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        if (networkInfo == null || !networkInfo.isAvailable()) {
            showNetworkSettingsDialog();
            return;
        }

        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            showWifiWarning(mode, module);
            return;
        }

        ssid = NetworkUtils.getWifiSsid(this);
        if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                    getString(R.string.message_no_network));
            return;
        }

        showDownloadConfirm(mode, module);
    }
	
	@Override
	public void onClick(View v) {
		// Resolved once per click from the active view, so OK, export and back all act on the
		// highlighted row of whichever list is shown.
		final ModuleModel module = searchMode ? searchSelectedModule : selectedModule;

        switch (v.getId()){
            case R.id.settings_param_module_factory_layout: {
                // 选择参数
                fillFactoryPopup();
                // The popup is filled again right before showing, so its check mark follows the
                // current selectedFactory.
                factoryPopup.showBelowAnchor(factoryText);
                break;
            }
            case R.id.download: {
                checkNetworkAndDownload(0, null);
                break;
            }
            case R.id.settings_parameter_import: {
                // 导入
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/*");

                startActivityForResult(intent, importRequestCode);
                break;
            }
            case R.id.settings_parameter_ok: {

                // Index in the list currently shown, which is the search results when in search
                // mode. The module extra can be null here, unlike the back button, which refuses
                // that case.
                int pos = getSelectedPosition();

                // 点确定时，返回当前选择的模块数据
                Intent intent = new Intent();
                intent.putExtra("SelectedItem", module);
                intent.putExtra("Position", pos);
                DeviceParameterModuleActivity.this.setResult(Activity.RESULT_OK, intent);

                ActivityUtils.finishWithSlideRight(DeviceParameterModuleActivity.this);
                break;
            }
            case R.id.settings_parameter_export: {
                //导出
                if (module == null)
                    return;

                String fileName = module.getModuleName();
                fileName = fileName.replace("\u25B3", "U_");
                fileName = fileName.replace("*", "x");
                fileName += ".fkm";
                EditDialog.newInstance(2, getString(R.string.parameter_module_import_title),
                                "", fileName, false)
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder v, final BaseDialog dialog) {
                            v.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String name = v.getText2(R.id.edit);
                                    // An empty name or one longer than 100 characters only shows a
                                    // message and keeps the dialog open, so the user can correct
                                    // the name.
                                    if (name.isEmpty()) {
                                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                                                getString(R.string.parameter_module_file_name_empty));
                                        return;
                                    }
                                    if(name.length() > 100) {
                                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                                                getString(R.string.parameter_module_file_name_max));
                                        return;
                                    }

                                    Gson gson = new Gson();
                                    // The module is serialized now, but the file is written only
                                    // after the create-document picker returns in
                                    // onActivityResult.
                                    exportJson = gson.toJson(module, ModuleModel.class);

                                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                    intent.setType("application/*");
                                    intent.putExtra(Intent.EXTRA_TITLE, name);

                                    startActivityForResult(intent, exportRequestCode);

                                    dialog.dismiss();
                                }
                            });
                            v.setClickListener(R.id.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    })
                    .setShowPosition(0).showDialog(getSupportFragmentManager());


                break;
            }
            case R.id.title_iv_left:
            case R.id.title_tv_left: {
                // Leaving without a selection is refused, so the caller never gets a null
                // SelectedItem from the back button.
                if (module == null) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                            getString(R.string.settings_parameter_module_message));
                    return;
                }

                // 点返回时，返回当前选择的模块数据
                Intent intent = new Intent();
                intent.putExtra("SelectedItem", module);
                DeviceParameterModuleActivity.this.setResult(Activity.RESULT_OK, intent);

                ActivityUtils.finishWithSlideRight(DeviceParameterModuleActivity.this);
                break;
            }
            case R.id.title_module_right: {
                // The delete icon switches the adapter into delete mode and swaps in the
                // right-hand text button, and the next case reverses both.
                adapter.enterDeleteMode();
                rightIcon.setVisibility(View.GONE);
                findViewById(R.id.title_module_right_label).setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.title_tv_right3: {
                adapter.exitDeleteMode();
                rightIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.title_module_right_label).setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            }
        }
	}
	
    // 模组厂商选择
    private CommonPopup.CommonPopupListener factorySelectListener = new CommonPopup.CommonPopupListener() {
        // The position equals the factoryMap key because fillFactoryPopup adds items in key order.
        // Picking the factory already shown does nothing. Otherwise the list reloads and tries to
        // reselect the device's module.
        @Override
        public void onItemSelected(PopupItem item, int position) {
            ModuleFactoryModel factory = (ModuleFactoryModel)factoryMap.get(position);

            if (selectedFactory != null && selectedFactory.getId().equals(factory.getId()))
                return;

            selectedFactory = factory;

            factoryText.setText(selectedFactory.getName());

            loadModules(selectedFactory.getId(), deviceModel.getModuleID());
        }
    };

    /**
     * Any result other than RESULT_OK is ignored. Export writes the stored exportJson, import
     * parses the chosen file and asks how to store it, and request codes 3 and 5 go to the edit
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        String fileContent;
        ModuleModel module;

        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == exportRequestCode) {
            // 模组关键参数
            Uri uri = resultData.getData();
            if(uri == null){
                return;
            }
            // Writes the JSON captured when the export name was confirmed to the document the user
            // created.
            FileHelper.writeUriText(this, exportJson, uri);
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                    getString(R.string.parameter_export_success));
        }
        else if(requestCode == importRequestCode) {
            // 模组关键参数
            Uri uri = resultData.getData();
            if(uri == null){
                ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                return;
            }

            fileContent = FileHelper.readUriText(this, uri);
            if (StringUtils.isNullOrEmpty(fileContent)) {
                ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                return;
            }

            Gson gson = new Gson();
            module = gson.fromJson(fileContent, ModuleModel.class);

            // Gson gives null for content such as a bare JSON null, and this branch reports that
            // case as an empty file.
            if (module == null) {
                ActivityUtils.showLongToast(this, getString(R.string.parameter_module_file_import_null));
                return;
            }

            // Used only to check whether a module with the imported ID already exists, which
            // decides which dialog follows.
            ModuleEditor editor = new ModuleEditor(this, module);

            // 是否已存在当前导入的模组，存在，则需要提示
            ModuleModel existModule = editor.loadModule(module.getModuleID());
            if (existModule != null) {
                // For an existing ID the user chooses: update merges the file into the stored
                // record, and add saves it as a new deletable copy under a fresh ID. Either way
                // the lists reload with the imported module selected.
                ConfirmDialog1.newInstance(1,
                    String.format(getString(R.string.parameter_module_file_import_msg), module.getModuleName(),
                            module.getModuleName()), "")
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder v, final BaseDialog dialog) {
                                v.setClickListener(R.id.update, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        ModuleEditor editor = new ModuleEditor(module);
                                        editor.mergeAndUpdateModule();
                                        // The imported object becomes the selection, so the reload
                                        // below picks its factory and highlights it.
                                        selectedModule = module;
                                        loadFactories(selectedModule.getFactoryID());
                                        loadModules(selectedFactory.getId(), selectedModule.getModuleID());
                                        searchMode = false;
                                        factoryLayout.setVisibility(View.VISIBLE);
                                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                                                getString(R.string.parameter_import_success));
                                    }
                                });
                                v.setClickListener(R.id.add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // A random UUID without hyphens gives a 32-character ID,
                                        // so the copy never collides with the existing record.
                                        String newUUID = UUID.randomUUID().toString().replace("-", "");
                                        module.setModuleID(newUUID);
                                        if (StringUtils.isNullOrEmpty(module.getFactoryID()))
                                            module.setFactoryID("100002");
                                        module.setCanDeleteFlag(true);
                                        ModuleEditor editor = new ModuleEditor(module);
                                        editor.saveModule();
                                        selectedModule = module;
                                        loadFactories(selectedModule.getFactoryID());
                                        loadModules(selectedFactory.getId(), selectedModule.getModuleID());
                                        searchMode = false;
                                        factoryLayout.setVisibility(View.VISIBLE);
                                        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                                                getString(R.string.parameter_import_success));
                                    }
                                });
                            }
                        })
                        .setShowPosition(0).showDialog(getSupportFragmentManager());
            }
            else {
                ConfirmDialog.newInstance(1, String.format(getString(R.string.parameter_module_file_import_msg1), module.getModuleName()), "")
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder v, final BaseDialog dialog) {
                            v.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Same store-as-new path as the add choice above, but this
                                    // dialog confirms a module whose ID is not stored yet. It also
                                    // assigns a fresh ID and shows no success message.
                                    String newUUID = UUID.randomUUID().toString().replace("-", "");
                                    module.setModuleID(newUUID);
                                    if (StringUtils.isNullOrEmpty(module.getFactoryID()))
                                        module.setFactoryID("100002");
                                    module.setCanDeleteFlag(true);
                                    ModuleEditor editor = new ModuleEditor(module);
                                    editor.saveModule();
                                    selectedModule = module;
                                    factoryLayout.setVisibility(View.VISIBLE);
                                    searchMode = false;
                                    // searchMode is already false at this point, and loadModules
                                    // refreshes the adapter with moduleList, so the factory view
                                    // is shown again after import.
                                    loadFactories(selectedModule.getFactoryID());
                                    loadModules(selectedFactory.getId(), selectedModule.getModuleID());
                                }
                            });
                        }
                    })
                .setShowPosition(0).showDialog(getSupportFragmentManager());
            }
        }
        else if ((requestCode == 3) || (requestCode == 5)) {
            // Results for requests 3 and 5 come from screens the edit fragment starts, so they are
            // passed on to it. They are dropped when no fragment has been created yet.
            if (editFragment != null)
                editFragment.handleChipResult(requestCode, resultData);
    	}
    }

    // 修改完成回调
    @Override
    public void onEditFinished() {

        // In search mode the current query is run again, so the edited record replaces the old one
        // in the results. Otherwise the factory and module lists reload around the edited module,
        // which may have moved to another factory.
        if (searchMode) {
            searchSelectedModule = editFragment.getModuleModel();
            filterModules(searchView.getQuery().toString().trim());
        }
        else {
            selectedModule = editFragment.getModuleModel();
            loadFactories(selectedModule.getFactoryID());
            loadModules(selectedFactory.getId(), selectedModule.getModuleID());
        }
    }
    
    /**
     * Order matters: views must be bound before listeners, the title bar creates the factory
     * popup, and the adapter must exist before initData because loadModules calls
     * adapter.updateList. The cache paths are set last, and only later download actions use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_parameter_module);

        bindViews();
        bindListeners();
        initTitleBar();
        initAdapter();
        initData();

        tmpDir = getFilesDir().getAbsolutePath() + File.separator + "tmp";
        modulesDir = tmpDir + File.separator + "modules";
        vendorsFile = tmpDir + File.separator + "vendors.fkgv";
        modulesFile = tmpDir + File.separator + "modules.fkgm";
        
    }
}
