/*
 * Shows a screen for picking a decoding chip and returns the chosen ChipModel to the caller under
 * the "ChipModel" extra with RESULT_OK. The incoming "map" extra carries a packed DecodeIcType
 * whose upper bits pick a chip serial. Serials and that serial's chips are read from the database,
 * and the list marks the current chip. A serial popup reloads the list, and typing in the search
 * view swaps in name-search results. onCreate's order matters: initAdapter must run before
 * loadDecodeParams calls adapter.setData, and loadSerials must set selectedSerial before
 * initDialogs reads it.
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

import app.popup.CommonPopup;
import app.popup.PopupItem;

import app.database.ChipDao2;
import app.database.ChipSerialDao2;
import app.database.DatabaseManager;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class DeviceParameterDecodeChipActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private TextView cardSerialText;
    private LinearLayout chipSerialLayout;

    private ListView listView;
    private ChipAdapter adapter;

    private LinearLayout serialView;
    private SearchView searchView;

    CommonPopup serialDialog = null;
    CommonPopup chipTypeDialog = null;

    /**
     * Keys are consecutive Integers from 0 that loadSerials assigns, so the map works like a list
     * indexed by popup position.
     */
    private Map chipSerialMap = new HashMap();
    private List chipList = new ArrayList();
    ChipSerialModel selectedSerial = null;
    /**
     * The chip of the current serial that matches the incoming value, or the first chip if none
     * matches; the back paths return this one.
     */
    ChipModel selectedChip = null;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            ChipModel chipModel = null;
            // The position is into whichever list the adapter currently shows, so the search flag
            // decides which list it indexes.
            if (searching) {
                chipModel = (ChipModel)searchResultList.get(position);
            } else {
                chipModel = (ChipModel)chipList.get(position);
            }
            intent.putExtra("ChipModel", chipModel);
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(DeviceParameterDecodeChipActivity.this);
        }
    };

    private CommonPopup.CommonPopupListener serialSelectListener = new CommonPopup.CommonPopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            // The int position autoboxes to an Integer key, which matches the keys loadSerials
            // stores.
            ChipSerialModel serialModel = (ChipSerialModel)chipSerialMap.get(position);
            // Picking the serial that is already selected does nothing, so the list is not
            // reloaded.
            if (selectedSerial != null && selectedSerial.getValue() == serialModel.getValue()) {
                return;
            }
            selectedSerial = serialModel;
            cardSerialText.setText(selectedSerial.getName());
            // Passing 0 as the value means the first chip of the new serial becomes selected,
            // unless a chip there has value 0.
            loadChips(selectedSerial.getValue(), 0);
        }
    };

    private CommonPopup.CommonPopupListener chipSelectListener = new CommonPopup.CommonPopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            ChipModel chipModel = (ChipModel)chipList.get(position);
            if (selectedChip.getValue() == chipModel.getValue()) {
                return;
            }
            selectedChip = chipModel;
            Intent intent = new Intent();
            intent.putExtra("ChipModel", selectedChip);
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(DeviceParameterDecodeChipActivity.this);
        }
    };

    private List searchResultList = new ArrayList();

    /**
     * True while the query text is non-empty; it decides which list positions and lookups refer
     * to.
     */
    private boolean searching = false;

    /**
     * Kept apart from selectedChip, so clearing the search restores the earlier highlight. It is
     * never reset, so it carries over between searches.
     */
    private ChipModel searchSelectedChip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter_chip);

        initViews();
        bindListeners();
        initAdapter();
        loadDecodeParams();
        initDialogs();
    }

    private void initViews(){
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        cardSerialText = findViewById(R.id.settings_param_tv_card_serial);
        chipSerialLayout = findViewById(R.id.settings_param_chip_serial_layout);
        serialView = findViewById(R.id.serial_view);
        listView = findViewById(R.id.settings_param_listview);
        searchView = findViewById(R.id.txt_search);
    }

    /**
     * Returns -1 only when selectedChip is null. Otherwise it returns the matching index in the
     * shown list, or 0 when nothing matches. In search mode it compares against
     * searchSelectedChip, though the null check looks at selectedChip.
     */
    private int findSelectedChipIndex() {
        if (selectedChip == null) {
            return -1;
        }
        int selectedIndex = 0;
        if (searching) {
            for (int i = 0; i < searchResultList.size(); i++) {
                if (((ChipModel) searchResultList.get(i)).getValue() == searchSelectedChip.getValue()) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < chipList.size(); i++) {
                if (((ChipModel) chipList.get(i)).getValue() == selectedChip.getValue()) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Rebuilds the popup items on every open, marking the current serial as checked. Looping
     * 0..size-1 relies on the map keys being contiguous.
     */
    private void showSerialDialog() {
        serialDialog.clearItems();
        for (int i = 0; i < chipSerialMap.size(); i++) {
            if (selectedSerial.getValue() == ((ChipSerialModel)chipSerialMap.get(i)).getValue()) {
                serialDialog.addItem(new PopupItem(this, ((ChipSerialModel)chipSerialMap.get(i)).getName(), true));
            } else {
                serialDialog.addItem(new PopupItem(this, ((ChipSerialModel)chipSerialMap.get(i)).getName(), false));
            }
        }
    }

    private void initDialogs() {
        titleText.setText(getString(R.string.settings_parameter_chip_type));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);

        // For example, orderNo 3 gives "settings_parameter_chip_serial_item3". getIdentifier
        // returns 0 when no such string exists, and the text is then left unchanged.
        String name = "settings_parameter_chip_serial_item" + selectedSerial.getOrderNo();
        int strId = getResources().getIdentifier(name, "string", getPackageName());
        if (strId != 0) {
            cardSerialText.setText(getString(strId));
        }

        serialDialog = new CommonPopup(this, 1, getString(R.string.settings_parameter_chip_serial_select));
        serialDialog.setListener(serialSelectListener);
        chipTypeDialog = new CommonPopup(this, 1, getString(R.string.settings_parameter_chip_type_select));
        chipTypeDialog.setListener(chipSelectListener);
    }

    private void loadDecodeParams() {
        Intent intent = getIntent();
        Map map = (Map) intent.getSerializableExtra("map");
        // Unboxing requires the map to hold an Integer under "DecodeIcType".
        int chipTypeValue = (Integer) map.get("DecodeIcType");
        // the upper 16 bits hold the chip serial
        int serialTypeValue = chipTypeValue >> 16;
        loadSerials(serialTypeValue);
        loadChips(serialTypeValue, chipTypeValue);
    }

    /**
     * chipTypeBlock picks which chips the DAO returns, and chipTypeValue is compared against each
     * chip's full value to find the selection. The database is opened only for the duration of the
     * query.
     */
    private void loadChips(int chipTypeBlock, int chipTypeValue) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.open(this);

        ChipDao2 chipDao = new ChipDao2(databaseManager.getDatabase());
        List list = chipDao.getByValueBlock(chipTypeBlock);
        databaseManager.close();

        chipList.clear();
        // Reset so that a chip from a previously loaded serial cannot stay selected.
        selectedChip = null;
        for (int i = 0; i < list.size(); i++) {
            ChipModel chipModel = (ChipModel)list.get(i);
            // The display name is replaced by a localized string keyed by orderNo when one exists;
            // otherwise the stored name is kept.
            String name = "settings_parameter_smart_scan_line_decoding_item" + chipModel.getOrderNo();
            int strId = getResources().getIdentifier(name, "string", getPackageName());
            if (strId != 0) {
                chipModel.setName(getString(strId));
            }
            chipList.add(chipModel);

            if (chipModel.getValue() == chipTypeValue) {
                selectedChip = chipModel;
            }
        }
        if (selectedChip == null) {
            selectedChip = (ChipModel)chipList.get(0);
        }
        String selectedValue = "";
        if (selectedChip != null) {
            selectedValue = String.valueOf(selectedChip.getValue());
        }
        // The adapter receives the selection as a decimal string of the chip value.
        adapter.setData(chipList, selectedValue);
    }

    private void loadSerials(int serialTypeValue) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.open(this);

        ChipSerialDao2 chipSerialDao = new ChipSerialDao2(databaseManager.getDatabase());
        List list = chipSerialDao.getAll();
        databaseManager.close();

        for (int i = 0; i < list.size(); i++) {
            ChipSerialModel chipSerialModel = (ChipSerialModel)list.get(i);
            if (chipSerialModel.getValue() == 5) {
                // Skipped serials get no key, so the keys stay contiguous.
                continue;
            }
            String name = "settings_parameter_decode_chip_serial_item" + chipSerialModel.getOrderNo();
            int strId = getResources().getIdentifier(name, "string", getPackageName());
            if (strId != 0) {
                chipSerialModel.setName(getString(strId));
            }
            // Using the current size as the key gives 0, 1, 2, and so on, in query order.
            chipSerialMap.put(chipSerialMap.size(), chipSerialModel);
        }

        // Defaults to the first listed serial, and a serial with a matching value overrides it.
        selectedSerial = (ChipSerialModel)chipSerialMap.get(0);
        for (Object value : chipSerialMap.values()) {
            if (((ChipSerialModel)value).getValue() == serialTypeValue) {
                selectedSerial = (ChipSerialModel)value;
                break;
            }
        }
    }

    /**
     * The serial row is hidden because the name query takes only the text, not the selected
     * serial.
     */
    private void searchChips(String searchText) {
        serialView.setVisibility(View.GONE);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.open(this);

        ChipDao2 chipDao = new ChipDao2(databaseManager.getDatabase());
        List list = chipDao.searchByName(searchText);
        databaseManager.close();

        searchResultList.clear();
        for (int i = 0; i < list.size(); i++) {
            ChipModel chipModel = (ChipModel) list.get(i);
            // Rebinds to the fresh instance with the same value, so the selection refers to an
            // object in the current results.
            if (searchSelectedChip != null && (searchSelectedChip.getValue() == chipModel.getValue())) {
                searchSelectedChip = chipModel;
            }
            searchResultList.add(chipModel);
        }

        // If nothing was chosen in search yet, the first result is used; with no results the
        // selected value stays "".
        if (searchSelectedChip == null && searchResultList.size() > 0) {
            searchSelectedChip = (ChipModel)searchResultList.get(0);
        }

        String selectedValue = "";
        if (searchSelectedChip != null) {
            selectedValue = String.valueOf(searchSelectedChip.getValue());
        }
        adapter.setData(searchResultList, selectedValue);
        int selectedIndex = findSelectedChipIndex();
        if (selectedIndex != -1) {
            listView.setSelection(selectedIndex);
        }
    }

    /**
     * Runs on every text change. Null or empty text restores the serial's chip list and its
     * original selection.
     */
    private void filterChips(String searchText) {
        if (StringUtils.isNullOrEmpty(searchText)) {
            searching = false;
            serialView.setVisibility(View.VISIBLE);
            String selectedValue = "";
            if (selectedChip != null) {
                selectedValue = String.valueOf(selectedChip.getValue());
            }
            adapter.setData(chipList, selectedValue);
            int selectedIndex = findSelectedChipIndex();
            if (selectedIndex != -1) {
                listView.setSelection(selectedIndex);
            }
        } else {
            searching = true;
            searchChips(searchText);
        }
    }

    private void initAdapter() {
        adapter = new ChipAdapter(this, chipList, "");
        listView.setAdapter(adapter);
    }

    private void bindListeners(){
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        chipSerialLayout.setOnClickListener(this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterChips(newText);
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expands the search field when the collapsed view is tapped.
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Same restore as the empty-text branch of filterChips, so closing the search
                // brings back the serial's chip list.
                searching = false;
                serialView.setVisibility(View.VISIBLE);
                String selectedValue = "";
                if (selectedChip != null) {
                    selectedValue = String.valueOf(selectedChip.getValue());
                }
                adapter.setData(chipList, selectedValue);
                int selectedIndex = findSelectedChipIndex();
                if (selectedIndex != -1) {
                    listView.setSelection(selectedIndex);
                }
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                // Returns selectedChip, not searchSelectedChip, so a highlight made only in search
                // results is not returned here.
                intent.putExtra("ChipModel", selectedChip);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_param_chip_serial_layout:
                showSerialDialog();
                serialDialog.showBelowAnchor(cardSerialText);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the current selection instead of cancelling, then still passes the
        // event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("ChipModel", selectedChip);
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(this);
        }

        return super.onKeyDown(keyCode, event);
    }
}
