/*
 * Lets the user pick a chip type for a device parameter and returns the choice to the caller as a
 * "ChipModel" extra with RESULT_OK. The chip serials and the chips of the current serial are
 * loaded from the database. The starting serial and chip come from the "IcTypeID" value in the
 * incoming "map" extra. A serial popup reloads the chip list, and a search box swaps in
 * name-search results. The isSearched flag chooses which list, and which selection, the click,
 * back and index code act on. onCreate must create the adapter before initData, because loading
 * chips writes into it.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ChipSerialModel;
import com.fk189.fkplayer.view.adapter.ChipAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.ChipDao;
import app.database.ChipSerialDao;
import app.database.DatabaseManager;

import app.popup.CommonPopup;
import app.popup.PopupItem;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class DeviceParameterChipModuleActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText;
    private TextView leftText;
    private ImageView leftImg;
    private TextView chipSerialText;

    private LinearLayout chipSerialLayout;
    private LinearLayout chipSerialListView;
    private ListView listView;
    private SearchView search;
    private ChipAdapter adapter;
    /**
     * Selection within search results, kept apart from selectedChipModel so that leaving search
     * restores the list selection unchanged.
     */
    private ChipModel selectedSearchChipModel;

    CommonPopup chipSerialDialog = null;
    CommonPopup chipDialog = null;
    /**
     * Keyed by list position 0..n-1 from loadChipSerialModels, so popup indexes and loop counters
     * can be used directly as keys.
     */
    private Map<Integer, ChipSerialModel> chipSerialModels = new HashMap<Integer, ChipSerialModel>();
    private List<ChipModel> chipModels = new ArrayList<ChipModel>();

    ChipSerialModel selectedSerialModel= null;
    ChipModel selectedChipModel = null;


    private void initView() {
        titleText = (TextView) findViewById(R.id.title_tv_title);
        leftText = (TextView) findViewById(R.id.title_tv_left);
        leftImg = (ImageView) findViewById(R.id.title_iv_left);

        chipSerialText = (TextView) findViewById(R.id.settings_param_tv_card_serial);
        chipSerialLayout = (LinearLayout) findViewById(R.id.settings_param_chip_serial_layout);
        chipSerialListView = (LinearLayout) findViewById(R.id.serial_view);
        listView = (ListView) findViewById(R.id.settings_param_listview);
        search = (SearchView) findViewById(R.id.txt_search);
    }


    // Returns the index of the selected chip in the shown list, 0 if it is not there, -1 if none is selected
    private int findSelectedChipIndex(){
        // Null only before any chip is loaded, or when the loaded serial has no chips.
        if(selectedChipModel == null){
            return -1;
        }
        int index = 0;
        if(isSearched){
            for(index = 0; index < searchResultChips.size(); index++){
                ChipModel chip = (ChipModel) searchResultChips.get(index);
                if(chip.getValue() == selectedSearchChipModel.getValue()){
                    return index;
                }
            }
        }else{
            for(index = 0; index < chipModels.size(); index++){
                ChipModel chip = (ChipModel) chipModels.get(index);
                if(chip.getValue() == selectedChipModel.getValue()){
                    return index;
                }
            }
        }

        return 0;
    }

    /**
     * Rebuilds the popup items on each open so that only the current serial is checked. The loop
     * reads keys 0..size-1, which matches how loadChipSerialModels fills the map.
     */
    private void quickSetChipSerialDialog(){
        chipSerialDialog.clearItems();
        for(int i = 0; i < chipSerialModels.size(); i++){
            if(selectedSerialModel.getValue() == chipSerialModels.get(i).getValue()){
                chipSerialDialog.addItem(new PopupItem(this, chipSerialModels.get(i).getName(), true));
            }else {
                chipSerialDialog.addItem(new PopupItem(this, chipSerialModels.get(i).getName(), false));
            }

        }
    }

    private void initUi() {
        titleText.setText(getString(R.string.settings_parameter_chip_type));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftImg.setVisibility(View.VISIBLE);

        // The label comes from a string resource named by order number, for example order 3 looks
        // up "settings_parameter_chip_serial_item3". getIdentifier gives 0 when no such resource
        // exists, and the text is then left as the layout set it.
        int cardSerialID = getResources().getIdentifier("settings_parameter_chip_serial_item" + selectedSerialModel.getOrderNo(), "string", getPackageName());
        if(cardSerialID != 0){
            chipSerialText.setText(getString(cardSerialID));
        }

        chipSerialDialog = new CommonPopup(this,  1, getString(R.string.settings_parameter_chip_serial_select));
        chipSerialDialog.setListener(serialSelectListener);
        chipDialog = new CommonPopup(this, 1,  getString(R.string.settings_parameter_chip_type_select));
        chipDialog.setListener(chipSelectListener);
    }

    /**
     * Replaces chipModels with the chips returned for this serial. It marks the one whose value
     * equals param, or else the first one. The adapter gets the selected value as a string, or ""
     * when the list is empty.
     */
    private void loadChipModels(int serial, int param){
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.open(this);
        ChipDao chipDao = new ChipDao(dbManager.getDatabase());
        List models = chipDao.findByValueRange(serial);
        dbManager.close();

        chipModels.clear();
        selectedChipModel = null;
        for(int i = 0; i < models.size(); i++){
            ChipModel model = (ChipModel) models.get(i);
            // A name from resources overrides the database name only when a string for this order
            // number exists.
            int id = getResources().getIdentifier("settings_parameter_chip_type_item" + model.getOrderNo(), "string", getPackageName());
            if(id != 0){
                model.setName(getString(id));
            }
            chipModels.add(model);
            if(model.getValue() == param){
                selectedChipModel = model;
            }
        }

        // When nothing matches param, the first chip is selected. This is what happens when a new
        // serial is picked, since that path passes param 0.
        if(selectedChipModel == null && chipModels.size() > 0){
            selectedChipModel = chipModels.get(0);
        }

        String ds = "";
        if(selectedChipModel != null){
            ds = String.valueOf(selectedChipModel.getValue());
        }

        adapter.setData(chipModels, ds);
    }

    /**
     * Fills chipSerialModels from the database and localises each name the same way as the chips.
     * Then it picks the serial matching code, using the fallback described below.
     */
    private void loadChipSerialModels(int code){
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.open(this);
        ChipSerialDao chipSerialDao = new ChipSerialDao(dbManager.getDatabase());
        List models = chipSerialDao.listAll();
        dbManager.close();
        for(int i = 0; i < models.size(); i++){
            ChipSerialModel model = (ChipSerialModel) models.get(i);
            int id = getResources().getIdentifier("settings_parameter_chip_serial_item" + model.getOrderNo(), "string", getPackageName());
            if(id != 0){
                model.setName(getString(id));
            }
            chipSerialModels.put(i, model);
        }

        // Keys are list positions, not serial values, so the serial whose value equals the code is
        // searched for. If none matches, the first loaded serial is used.
        selectedSerialModel = chipSerialModels.get(0);
        for(ChipSerialModel serialModel : chipSerialModels.values()){
            if(serialModel.getValue() == code){
                selectedSerialModel = serialModel;
            }
        }
    }

    private void initData(){
        // Assumes the caller put a Serializable Map holding an Integer under "IcTypeID". A missing
        // key fails on unboxing.
        Map cardMap = (Map)getIntent().getSerializableExtra("map");
        int chipTypeID = (Integer) cardMap.get("IcTypeID");
        // The upper 16 bits of the chip type id hold the chip serial
        int code = chipTypeID >> 16;

        loadChipSerialModels(code);
        loadChipModels(code, chipTypeID);
    }

    /**
     * Holds the latest name-search results. It is shown in place of chipModels while isSearched is
     * true.
     */
    private List searchResultChips = new ArrayList();
    private boolean isSearched = false;

    /**
     * Hides the serial row while searching and queries chips by name across the database. It then
     * keeps the previous search selection by value when that chip reappears, swapping in the fresh
     * instance.
     */
    private void doSearch(String name){
        chipSerialListView.setVisibility(View.GONE);
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.open(this);
        ChipDao chipCodeDao = new ChipDao(dbManager.getDatabase());
        List models = chipCodeDao.findByName(name);
        dbManager.close();
        searchResultChips.clear();

        for(int i = 0; i < models.size(); i++){
            ChipModel model = (ChipModel) models.get(i);
            if(selectedSearchChipModel != null){
                if(selectedSearchChipModel.getValue() == model.getValue()){
                    selectedSearchChipModel = model;
                }
            }
            searchResultChips.add(model);
        }

        // The first result becomes the search selection only when none has been made yet. An
        // earlier selection that is missing from the new results stays set.
        if(selectedSearchChipModel == null && searchResultChips.size() > 0){
            selectedSearchChipModel = (ChipModel) searchResultChips.get(0);
        }

        String ds = "";
        if(selectedSearchChipModel != null){
            ds = String.valueOf(selectedSearchChipModel.getValue());
        }
        adapter.setData(searchResultChips, ds);
        // Scrolls the list so the selected chip is visible. -1 means nothing to show.
        int selectIdx = findSelectedChipIndex();
        if(selectIdx != -1) {
            listView.setSelection(selectIdx);
        }
    }

    /**
     * Starts with the empty chipModels list. loadChipModels fills it later through setData.
     */
    private void initAdapter(){
        adapter = new ChipAdapter(this, chipModels, "");
        listView.setAdapter(adapter);
    }

    private void initListener(){
        leftText.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        chipSerialLayout.setOnClickListener(this);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query leaves search mode and brings back the serial row and the full
                // chip list, scrolled to the list selection.
                if(StringUtils.isNullOrEmpty(s)){
                    isSearched = false;
                    chipSerialListView.setVisibility(View.VISIBLE);
                    String ds = "";
                    if(selectedChipModel != null){
                        ds = String.valueOf(selectedChipModel.getValue());
                    }
                    adapter.setData(chipModels, ds);
                    int selectIdx = findSelectedChipIndex();
                    if(selectIdx != -1) {
                        listView.setSelection(selectIdx);
                    }
                }else {
                    isSearched = true;
                    doSearch(s);
                }

                // Returning false lets SearchView do its default handling of the query.
                return false;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking anywhere on the collapsed search view expands it for typing.
                search.setIconified(false);
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view restores the same state as clearing the query.
                isSearched = false;
                chipSerialListView.setVisibility(View.VISIBLE);
                String ds = "";
                if(selectedChipModel != null){
                    ds = String.valueOf(selectedChipModel.getValue());
                }
                adapter.setData(chipModels, ds);
                int selectIdx = findSelectedChipIndex();
                if(selectIdx != -1) {
                    listView.setSelection(selectIdx);
                }
                // False lets SearchView go on to collapse itself.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The order matters: views before listeners, the adapter before initData fills it, and
    	// initUi last because it reads selectedSerialModel.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.device_parameter_chip);

    	initView();
    	initListener();
		initAdapter();
		initData();
    	initUi();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position indexes whichever list is currently shown, so isSearched picks the
            // matching source. The tapped chip is returned at once.
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            if(isSearched){
                intent.putExtra("ChipModel", (ChipModel) searchResultChips.get(position));
            }else {
                intent.putExtra("ChipModel", (ChipModel) chipModels.get(position));
            }
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(DeviceParameterChipModuleActivity.this);
        }
    };

    /**
     * Tied to chipDialog. Picking the chip that is already selected does nothing and leaves the
     * screen open. Any other pick is returned and closes the screen.
     */
    private CommonPopup.CommonPopupListener chipSelectListener = new CommonPopup.CommonPopupListener() {

        @Override
        public void onItemSelected(PopupItem item, int index) {
            ChipModel model = (ChipModel) chipModels.get(index);
            if(selectedChipModel.getValue() == model.getValue()){
                return;
            }
            selectedChipModel = model;
            Intent intent = new Intent();
            intent.putExtra("ChipModel", selectedChipModel);
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(DeviceParameterChipModuleActivity.this);
        }
    };

    /**
     * The popup index is a map key, matching the order used in quickSetChipSerialDialog. A new
     * serial reloads the chips with param 0, so the first chip becomes selected.
     */
    private CommonPopup.CommonPopupListener serialSelectListener = new CommonPopup.CommonPopupListener() {

        @Override
        public void onItemSelected(PopupItem item, int index) {
            ChipSerialModel model =  chipSerialModels.get(index);
            if(selectedSerialModel != null && selectedSerialModel.getValue() == model.getValue()){
                return;
            }
            selectedSerialModel = model;
            chipSerialText.setText(selectedSerialModel.getName());

            loadChipModels(selectedSerialModel.getValue(), 0);
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                // In search mode the search selection is returned instead of the list selection.
                ChipModel model = selectedChipModel;
                if(isSearched){
                    model = selectedSearchChipModel;
                }
                if(model == null){
                    // With nothing selected, the user is asked to choose a chip and the screen
                    // stays open.
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_chip_type_select));
                }else {
                    intent.putExtra("ChipModel", model);
                    setResult(RESULT_OK, intent);
                    ActivityUtils.finishWithSlideRight(this);
                }
                break;
            case R.id.settings_param_chip_serial_layout:
                // Items are rebuilt before each showing so the check mark follows the latest
                // serial choice.
                quickSetChipSerialDialog();
                chipSerialDialog.showBelowAnchor(chipSerialText);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            // The back key always returns the list selection, even in search mode, when there is
            // one. The event is still passed on to super.
            if(selectedChipModel != null){
                intent.putExtra("ChipModel", selectedChipModel);
                setResult(RESULT_OK, intent);
            }
            // When nothing is selected, the screen closes without setting a result.
            ActivityUtils.finishWithSlideRight(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
