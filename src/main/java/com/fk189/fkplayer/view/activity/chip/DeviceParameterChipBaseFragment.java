/*
 * Base class for the chip register pages. It keeps the host activity, a cached root view, and the
 * register list that the activity passes in through setRegisterList. Subclasses build the view and
 * override refresh and handleActivityResult.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;

import java.util.ArrayList;
import java.util.List;

public class DeviceParameterChipBaseFragment extends Fragment implements View.OnClickListener {
    DeviceParameterChipBaseActivity activity;
    protected View view;
    protected List<ChipRegisterModel> registerList = new ArrayList<>();
    protected boolean initialized = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a DeviceParameterChipBaseActivity.
        activity = (DeviceParameterChipBaseActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Returns the cached view, which stays null unless a subclass has set it.
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    protected void refresh() {}

    /**
     * Adds one item for each integer from start to end inclusive, named by its decimal text. For
     * example, 0..3 with value 2 adds "0" to "3" with "2" selected; if start > end, nothing is
     * added.
     */
    protected void fillSelectorItems(int start, int end, int value, ArrayList itemList) {
        for (int i = start; i <= end; ++i) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(i + "");
            item.setValue(i);

            if (i == value) {
                item.setSelected(true);
            }

            itemList.add(item);
        }
    }

    /**
     * Returns bits 8 to 15 of w; for example, 0x1234 gives 0x12.
     */
    protected int getHighByte(int w) {
        return ((w & 0xff00) >> 8);
    }

    /**
     * Returns the first register whose red register high byte equals reg, or null if none matches.
     */
    protected ChipRegisterModel findRegisterModel(int reg) {
        ChipRegisterModel model = null;
        for (int i = 0; i < registerList.size(); ++i) {
            if (reg == getHighByte(((ChipRegisterModel)registerList.get(i)).getRedReg())) {
                model = (ChipRegisterModel)registerList.get(i);
                break;
            }
        }

        return model;
    }

    public void setRegisterList(List list) {
        // Keeps the caller's list reference, so every page given the same list sees the same
        // entries.
        registerList = list;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}
}
