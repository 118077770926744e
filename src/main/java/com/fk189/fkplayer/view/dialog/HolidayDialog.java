/*
 * Edits which holidays are selected for a DateObject and returns them as one encoded string. setup
 * must supply the context and DateObject before the view is created; onCreateView then inflates
 * once, loads the holiday list from the DateObject and ticks entries whose names appear in the
 * date model's stored content. The add button opens AddHolidayDialog, whose result is stored in
 * the DateObject and appended to the list. Confirming encodes the ticked entries, refuses an empty
 * result with a toast, and otherwise passes the string to the listener and dismisses.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DateObject;
import com.fk189.fkplayer.model.HolidayModel;
import com.fk189.fkplayer.view.adapter.HolidayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class HolidayDialog extends FKPropertyDialog implements View.OnClickListener {

    private TextView titleView, leftTitleView;
    private ImageView leftIcon;
    private ListView listView;
    private TextView addButton, okButton;
    private Context context;
    private DateObject settings;
    private HolidayAdapter adapter;

    private HolidaySelectListener selectListener;
    protected View rootView;

    private void showTitleBar() {
        titleView.setText(getString(R.string.nongli_holiday_edit));
        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.program_title));
        leftIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The back text, back icon and OK all come here, so none of them closes the dialog while
     * nothing is ticked.
     */
    private void confirmSelection() {
        String content = buildSelectedString();
        if (StringUtils.isNullOrEmpty(content)) {
            ActivityUtils.showLongToast(getContext(), getString(R.string.nongli_holiday_min));
            return;
        }

        if (selectListener != null) {
            selectListener.onHolidaysSelected(content);
        }
        dismiss();
    }

    private void loadHolidays() {
        // Stored content is comma-separated records of "type;month;day;name", the same format
        // buildSelectedString writes.
        String[] holidayString = settings.getDateModel().getNongliHolidaysContent().split(",");
        List<HolidayModel> holidays = settings.loadHolidays();
        // A null list from the DateObject is treated as empty.
        if (holidays == null) holidays = new ArrayList<>();
        if (holidayString.length > 0) {
            for (int i = 0; i < holidayString.length; i++) {
                String[] holidayArray = holidayString[i].split(";");
                // Only the fourth field is matched against holiday names; for "1;5;1;X,bad" the
                // holiday named X is ticked and "bad" is skipped for having too few fields.
                if (holidayArray.length < 4) continue;
                String name = holidayArray[3];
                for (int j = 0; j < holidays.size(); j++) {
                    if (name.equals(holidays.get(j).getName())) {
                        holidays.get(j).setSelected(true);
                        break;
                    }
                }
            }
        }

        adapter = new HolidayAdapter(context, holidays, settings.getDateModel().getPartitionID());
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        leftTitleView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        addButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private AddHolidayDialog addDialog = null;

    /**
     * Any add dialog still open is dismissed first, so at most one is tracked at a time.
     */
    private void showAddDialog() {
        if (addDialog != null) {
            addDialog.dismiss();
        }

        addDialog = new AddHolidayDialog();
        addDialog.setMode(0);
        addDialog.setConfirmListener(new AddHolidayDialog.HolidayConfirmListener() {
            @Override
            public void onConfirm() {
                HolidayModel data = addDialog.buildHoliday();
                // A newly added holiday starts unticked.
                data.setSelected(false);
                addHoliday(data);
                addDialog.dismiss();
                addDialog = null;
            }
        });
        addDialog.showOrAdd(getActivity().getSupportFragmentManager());
    }

    /**
     * A name the DateObject already holds shows a notice and adds nothing; otherwise the holiday
     * is marked editable, stored in the DateObject, appended to the list and scrolled into view as
     * the last row.
     */
    private void addHoliday(HolidayModel data) {
        if (settings.hasHoliday(data.getName())) {
            ActivityUtils.showConfirmDialog(getFragmentManager(), getString(R.string.nongli_holiday_exist));
            return;
        }

        data.setEditable(true);

        settings.addHoliday(data);
        List<HolidayModel> holidays = adapter.getItems();
        holidays.add(data);
        adapter.setItems(holidays);
        listView.setSelection(adapter.getCount() - 1);
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.title_tv_title);
        leftTitleView = rootView.findViewById(R.id.title_tv_left);
        leftIcon = rootView.findViewById(R.id.title_iv_left);

        listView = rootView.findViewById(R.id.holiday_listView);
        addButton = rootView.findViewById(R.id.add);
        okButton = rootView.findViewById(R.id.ok);
    }

    /**
     * Writes each ticked holiday as "type;month;day;name" joined by commas, so two ticked holidays
     * give "0;1;1;A,1;8;15;B". The trailing comma is dropped, and with nothing ticked the result
     * is empty.
     */
    private String buildSelectedString() {
        String s = "";
        List<HolidayModel> lists = adapter.getItems();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getSelected()) {
                s += (int)lists.get(i).getType() + ";";
                s += (int)lists.get(i).getMonth() + ";";
                s += (int)lists.get(i).getDay() + ";";
                s += lists.get(i).getName();
                s += ",";
            }
        }

        if (s.length() > 1) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Must be called before the view is created, since loadHolidays reads the DateObject and the
     * adapter uses this context.
     */
    public void setup(Context c, DateObject info) {
        this.context = c;
        this.settings = info;
    }

    public void setSelectListener(HolidaySelectListener sle) {
        selectListener = sle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
            case R.id.ok:
                confirmSelection();
                break;
            case R.id.add:
                showAddDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.holiday, container, false);

            bindViews();
            showTitleBar();
            loadHolidays();
            bindListeners();
        } else {
            // the view is reused: remove it from its previous parent
            // before it is returned again.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }

        setDimAmount(0.3f);
        setShowPosition(2);

        return rootView;
    }

    public interface HolidaySelectListener {
        void onHolidaysSelected(String content);
    }
}
