/*
 * Edits the play schedule of one program held in pageLayout's program model: whether it plays by
 * count or by duration, plus an optional date range, time-of-day range and weekday mask. Views are
 * built once in onCreateView through initViews, setupViews and bindAllListeners. On each onStart,
 * loadPartitionProperties copies the model into the views. The shared suppressEvents flag is
 * raised while code writes to views, so listeners do not echo those writes back into the model.
 * Each accepted user edit goes straight into the model and is followed by
 * pageLayout.setOpacity(1); a start after its end is refused with a dialog that restores the
 * picker.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.DatePicker;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.StringUtils;

/**
 * suppressEvents, pageLayout, programActivity, rootView, nameInput and ready are not declared here
 * and come from the base class; this subclass adds only the schedule controls.
 */
public class PropertyProgramFragment extends PropertyPartitionFragmentBase {

    /**
     * The two check boxes act as a radio pair: setCountModeUi and setLongModeUi always check one
     * and uncheck the other, and only the edit beside the checked box is enabled.
     */
    private CheckBox playCountCheckBox;
    private EditText playCountEdit;
    private CheckBox playLongCheckBox;
    private EditText playLongEdit;

    /**
     * Each schedule section pairs a SwitchView that sets a model flag with a layout whose
     * background is white when on and the background_color resource when off.
     */
    private SwitchView playDateSwitch;
    private LinearLayout playDateLayout;
    private DatePicker startDatePicker;
    private DatePicker endDatePicker;

    private SwitchView playTimeSwitch;
    private LinearLayout playTimeLayout;
    private TimePickerWithSecond startTimePicker;
    private TimePickerWithSecond endTimePicker;

    private SwitchView weekSwitch;
    protected LinearLayout weekLayout;

    /**
     * Created on the first week-layout click made while the week flag is on, then kept and reused.
     */
    private SelectorDialog weekSelectorDialog = null;

    /**
     * Rebuilds the whole weekday mask from the selected items, so an empty selection stores 0.
     * Item value i sets bit 6 - i, so values 0 and 6 give 64 | 1 = 65. With at most seven items
     * the mask fits in the low seven bits of the byte.
     */
    private SelectorDialog.SelectedItemsListener weekSelectorListener = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList arr) {
            // Muted during loadPartitionProperties like every other listener here.
            if (suppressEvents) return;

            byte weeks = 0;
            for (int i = 0; i < arr.size(); i++) {
                int num = 6 - ((SelectorItemModel)arr.get(i)).getValue();
                weeks |= (1 << num);
            }
            pageLayout.getProgramModel().setWeekValue(weeks);
            pageLayout.setOpacity(1);
        }
    };

    /**
     * Fills arr with one item per weekday string resource, suffixed 1 to 7, with value i from 0 to
     * 6. An item is marked selected when bit 6 - i is set in the model's mask, mirroring
     * weekSelectorListener. If a resource is missing the loop stops, so the list can hold fewer
     * than seven items.
     */
    private void loadWeekItems(ArrayList arr) {
        byte weeks = pageLayout.getProgramModel().getWeekValue();
        SelectorItemModel m;
        int i = 0;
        int j;
        int itemIdentifier;
        int weekDigit;
        while (i < 7) {
            // getIdentifier returns 0 when no string resource has that name.
            itemIdentifier = getResources().getIdentifier("program_property_common_play_week_item" + (i + 1), "string", programActivity.getPackageName());
            if (itemIdentifier == 0)
                break;

            m = new SelectorItemModel();
            m.setName(getString(itemIdentifier));
            m.setValue(i);
            j = 6 - i;
            weekDigit = 1 << j;
            if ((weeks & weekDigit) == weekDigit) {
                m.setSelected(true);
            } else {
                m.setSelected(false);
            }
            arr.add(m);

            i++;
        }
    }

    /**
     * Switches to play-by-count; setPlayMode(true) is read back as count mode in
     * loadPartitionProperties. Events are muted around the UI update and the previous flag value
     * is restored rather than cleared, so a caller that had already muted events stays muted.
     */
    private View.OnClickListener playCountModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (suppressEvents) return;
            if (pageLayout == null) return;

            pageLayout.getProgramModel().setPlayMode(true);
            boolean bSavedSuppress = suppressEvents;
            suppressEvents = true;
            setCountModeUi();
            suppressEvents = bSavedSuppress;

            pageLayout.setOpacity(1);
        }
    };

    /**
     * Mirror of playCountModeListener for play-by-duration, storing setPlayMode(false).
     */
    private View.OnClickListener playLongModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (suppressEvents) return;
            if (pageLayout == null) return;

            pageLayout.getProgramModel().setPlayMode(false);
            boolean bSavedSuppress = suppressEvents;
            suppressEvents = true;
            setLongModeUi();
            suppressEvents = bSavedSuppress;

            pageLayout.setOpacity(1);
        }
    };

    /**
     * Focus moves to the enabled edit so the user can type at once; the disabled edit is greyed
     * out.
     */
    private void setCountModeUi() {
        playCountCheckBox.setChecked(true);
        playCountEdit.setEnabled(true);
        playCountEdit.setTextColor(Color.BLACK);
        playCountEdit.requestFocus();
        playCountEdit.setCursorVisible(true);
        playLongCheckBox.setChecked(false);
        playLongEdit.setEnabled(false);
        playLongEdit.setTextColor(Color.GRAY);
    }

    private void setLongModeUi() {
        playCountCheckBox.setChecked(false);
        playCountEdit.setEnabled(false);
        playCountEdit.setTextColor(Color.GRAY);
        playLongCheckBox.setChecked(true);
        playLongEdit.setEnabled(true);
        playLongEdit.setTextColor(Color.BLACK);
        playLongEdit.requestFocus();
        playLongEdit.setCursorVisible(true);
    }

    /**
     * Stores the date flag and enables or disables both pickers; the stored dates themselves are
     * not touched here.
     */
    private SwitchView.CheckedChangeListener playDateSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents) return;
            if (pageLayout == null) return;

            pageLayout.getProgramModel().setPlayDateFlag(isChecked);

            if (isChecked) {
                playDateLayout.setBackgroundColor(Color.WHITE);
                startDatePicker.setEditEnable(true);
                endDatePicker.setEditEnable(true);
            } else {
                playDateLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
                startDatePicker.setEditEnable(false);
                endDatePicker.setEditEnable(false);
            }

            pageLayout.setOpacity(1);
        }
    };

    private SwitchView.CheckedChangeListener playTimeSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents) return;
            if (pageLayout == null) return;

            pageLayout.getProgramModel().setPlayTimeFlag(isChecked);

            if (isChecked) {
                playTimeLayout.setBackgroundColor(Color.WHITE);
                startTimePicker.setEditEnable(true);
                endTimePicker.setEditEnable(true);

                // A start or end time still at 0 is seeded from what the picker shows, so turning
                // the range on stores real times. formatTime("HHmmss") for 08:30:15 gives
                // "083015", which parses to 83015.
                if (pageLayout.getProgramModel().getStartTime() == 0)
                    pageLayout.getProgramModel().setStartTime(Integer.parseInt(startTimePicker.formatTime("HHmmss")));
                if (pageLayout.getProgramModel().getEndTime() == 0)
                    pageLayout.getProgramModel().setEndTime(Integer.parseInt(endTimePicker.formatTime("HHmmss")));
            } else {
                playTimeLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
                startTimePicker.setEditEnable(false);
                endTimePicker.setEditEnable(false);
            }

            pageLayout.setOpacity(1);
        }
    };

    /**
     * Only the flag and background change here; the mask is edited in the dialog opened from
     * onClick, which also requires this flag.
     */
    private SwitchView.CheckedChangeListener weekSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents) return;
            if (pageLayout == null) return;

            pageLayout.getProgramModel().setWeekFlag(isChecked);
            if (isChecked) {
                weekLayout.setBackgroundColor(Color.WHITE);
            } else {
                weekLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
            }

            pageLayout.setOpacity(1);
        }
    };

    @Override
    protected void bindAllListeners() {
        // The base class binds its own listeners first. The text watchers below do all their work
        // in afterTextChanged.
        super.bindAllListeners();

        playCountCheckBox.setOnClickListener(playCountModeListener);
        playLongCheckBox.setOnClickListener(playLongModeListener);
        playCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) return;
                if (pageLayout == null) return;
                // Unlike the duration watcher, this one also ignores edits while the fragment is
                // not visible.
                if (!isVisible()) return;

                String str = s.toString().trim();
                // An empty box is left alone so the user can clear it and type a new number; the
                // model keeps its last value.
                if (str.isEmpty()) return;

                int v = Integer.parseInt(str);
                // Clamps to 1..65535. setText re-enters this watcher with the clamped text, which
                // stores it. Back in the outer call the model then equals v, and the early return
                // below stops a second write. Typing 70000 therefore stores 65535 once.
                if (v < 1) {
                    playCountEdit.setText("1");
                    v = 1;
                } else if (v > 65535) {
                    playCountEdit.setText("65535");
                    v = 65535;
                }

                int playFreq = pageLayout.getProgramModel().getPlayFreq();
                // Skipping an unchanged value keeps setOpacity(1) from firing when only the text
                // was rewritten.
                if (playFreq == v)
                    return;

                pageLayout.getProgramModel().setPlayFreq(v);
                pageLayout.setOpacity(1);
            }
        });
        playLongEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same clamping and change check as the play-count watcher, applied to the play
                // duration.
                if (suppressEvents) return;
                if (pageLayout == null) return;

                String str = s.toString().trim();
                if (str.isEmpty()) return;

                int v = Integer.parseInt(str);
                if (v < 1) {
                    playLongEdit.setText("1");
                    v = 1;
                } else if (v > 65535) {
                    playLongEdit.setText("65535");
                    v = 65535;
                }

                int playTime = pageLayout.getProgramModel().getPlayTime();
                if (playTime == v)
                    return;

                pageLayout.getProgramModel().setPlayTime(v);
                pageLayout.setOpacity(1);
            }
        });

        // The date pickers report their text through the same TextWatcher interface used for the
        // edits.
        playDateSwitch.setOnCheckedChangeListener(playDateSwitchListener);
        startDatePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) return;
                if (pageLayout == null) return;

                // The picker's text is in the device's medium date format, so it is parsed with
                // that format and re-encoded as yyyyMMdd, the form the model stores.
                java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getContext());
                Date dt;
                try {
                    dt = df.parse(s.toString());
                } catch (ParseException e) {//Unparsable date.
                    return;
                }
                String sDate = new SimpleDateFormat("yyyyMMdd").format(dt);
                if (pageLayout.getProgramModel().getStartDate().equals(sDate))
                    return;

                // yyyyMMdd puts year, month and day in falling order of weight, so comparing the
                // parsed ints matches calendar order.
                int day = Integer.parseInt(sDate);
                // Check the end date valid or not.
                String endDate = pageLayout.getProgramModel().getEndDate();
                // With no stored end date, the end picker's shown date is used for the comparison.
                int end = Integer.parseInt(endDate.isEmpty() ? endDatePicker.formatDate("yyyyMMdd") : endDate);

                // A start after the end is not stored. The dialog's OK button puts the picker back
                // to the model's start date.
                if (day > end) {
                    // The start date is after the end date.
                    ConfirmDialog.newInstance(2, programActivity.getString(R.string.program_msg_program_date_error), "")
                            .setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder holder, final BaseDialog dialog) {
                                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Muted so setDate does not run this watcher again.
                                            // The stored string is split into year, zero-based
                                            // month and day, so month digits "07" become 6.
                                            suppressEvents = true;
                                            int year = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(0, 4));
                                            int month = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(4, 6)) - 1;
                                            int day = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(6, 8));

                                            startDatePicker.setDate(year, month, day);
                                            suppressEvents = false;
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0)
                            .showDialog(programActivity.getSupportFragmentManager());
                } else {
                    // Only a start on or before the end reaches the model.
                    pageLayout.getProgramModel().setStartDate(sDate);
                    pageLayout.setOpacity(1);
                }
            }
        });
        endDatePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) return;
                if (pageLayout == null) return;

                java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getContext());
                Date dt;
                try {
                    dt = df.parse(s.toString());
                } catch (ParseException e) {
                    return;
                }
                String sDate = new SimpleDateFormat("yyyyMMdd").format(dt);
                if (pageLayout.getProgramModel().getEndDate().equals(sDate))
                    return;

                int day = Integer.parseInt(sDate);
                // Check the start date valid or not.
                String startDate = pageLayout.getProgramModel().getStartDate();
                int start = Integer.parseInt(startDate.isEmpty() ? startDatePicker.formatDate("yyyyMMdd") : startDate);
                // A start that parses to 0 skips both the range check and the store.
                if (start == 0)
                    return;

                // An end before the start is refused, and on OK the picker is reset from the
                // stored end date, as for the start date.
                if (start > day) {
                    // The end date is invalid.
                    ConfirmDialog.newInstance(2, programActivity.getString(R.string.program_msg_program_date_error), "")
                            .setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder holder, final BaseDialog dialog) {
                                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            suppressEvents = true;
                                            int year = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(0, 4));
                                            int month = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(4, 6)) - 1;
                                            int day = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(6, 8));

                                            endDatePicker.setDate(year, month, day);
                                            suppressEvents = false;
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0)
                            .showDialog(programActivity.getSupportFragmentManager());
                } else {
                    pageLayout.getProgramModel().setEndDate(sDate);
                    pageLayout.setOpacity(1);
                }
            }
        });

        playTimeSwitch.setOnCheckedChangeListener(playTimeSwitchListener);
        startTimePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) return;
                if (pageLayout == null) return;

                // The picker text has colons; removing them gives HHmmss as an int, so 08:30:15
                // becomes 83015, and such ints compare in time order.
                int time = Integer.parseInt(s.toString().replace(":", ""));
                if (pageLayout.getProgramModel().getStartTime() == time)
                    return;

                int end = pageLayout.getProgramModel().getEndTime();
                // While the stored end time is 0, a start edit is stored without validation.
                if (end == 0) {
                    pageLayout.getProgramModel().setStartTime(time);
                    pageLayout.setOpacity(1);
                    return;
                }

                // A start after the end is refused, and OK resets the picker from the stored
                // start.
                if (time > end) {
                    // The start time is after the end time.
                    ConfirmDialog.newInstance(2, programActivity.getString(R.string.program_msg_program_time_error), "")
                            .setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder holder, final BaseDialog dialog) {
                                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            suppressEvents = true;
                                            // Splits HHmmss back apart: 83015 / 10000 = 8, (83015
                                            // - 80000) / 100 = 30, 83015 - 80000 - 3000 = 15.
                                            int hour = pageLayout.getProgramModel().getStartTime() / 10000;
                                            int minute = (pageLayout.getProgramModel().getStartTime() - hour * 10000) / 100;
                                            int second = pageLayout.getProgramModel().getStartTime() - hour * 10000 - minute * 100;

                                            startTimePicker.setTime(hour, minute, second);
                                            suppressEvents = false;
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0)
                            .showDialog(programActivity.getSupportFragmentManager());
                } else {
                    pageLayout.getProgramModel().setStartTime(time);
                    pageLayout.setOpacity(1);
                }
            }
        });
        endTimePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bSuppress = suppressEvents;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressEvents) return;
                if (pageLayout == null) return;

                int time = Integer.parseInt(s.toString().replace(":", ""));
                if (pageLayout.getProgramModel().getEndTime() == time)
                    return;

                // Check the end time against the start time.
                int start = pageLayout.getProgramModel().getStartTime();
                // A stored start of 0 accepts any end, since the parsed time is never below 0.
                if (start > time) {
                    // The end time is invalid.
                    ConfirmDialog.newInstance(2, programActivity.getString(R.string.program_msg_program_time_error), "")
                            .setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder holder, final BaseDialog dialog) {
                                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            suppressEvents = true;
                                            int hour = pageLayout.getProgramModel().getEndTime() / 10000;
                                            int minute = (pageLayout.getProgramModel().getEndTime() - hour * 10000) / 100;
                                            int second = pageLayout.getProgramModel().getEndTime() - hour * 10000 - minute * 100;

                                            endTimePicker.setTime(hour, minute, second);
                                            suppressEvents = false;
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0)
                            .showDialog(programActivity.getSupportFragmentManager());
                } else {
                    pageLayout.getProgramModel().setEndTime(time);
                    pageLayout.setOpacity(1);
                }
            }
        });

        weekSwitch.setOnCheckedChangeListener(weekSwitchListener);
        // Clicks on the week layout reach this class's onClick, which opens the weekday dialog.
        weekLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // The base class finds its own views first; nameInput is a base-class field filled here.
        super.initViews();

        nameInput = rootView.findViewById(R.id.property_common_name);
        playCountCheckBox = rootView.findViewById(R.id.property_common_play_count_cb);
        playCountEdit = rootView.findViewById(R.id.property_common_play_count);
        playLongCheckBox = rootView.findViewById(R.id.property_common_play_long_cb);
        playLongEdit = rootView.findViewById(R.id.property_common_play_long);

        playDateSwitch = rootView.findViewById(R.id.program_property_common_play_date_cb);
        playDateLayout = rootView.findViewById(R.id.program_property_common_play_date);
        startDatePicker = rootView.findViewById(R.id.program_property_common_play_date_dp_start);
        endDatePicker = rootView.findViewById(R.id.program_property_common_play_date_dp_end);

        playTimeSwitch = rootView.findViewById(R.id.program_property_common_play_time_cb);
        playTimeLayout = rootView.findViewById(R.id.program_property_common_play_time);
        startTimePicker = rootView.findViewById(R.id.program_property_common_play_time_tp_start);
        endTimePicker = rootView.findViewById(R.id.program_property_common_play_time_tp_end);

        weekSwitch = rootView.findViewById(R.id.program_property_common_play_week_cb);
        weekLayout = rootView.findViewById(R.id.program_property_common_play_week);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view hierarchy is built only once and kept in rootView.
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.property_program, viewGroup, false);
            initViews();
            setupViews();
            bindAllListeners();
        } else {
            // On later calls the kept view may still be attached to the old container. It is
            // detached because Android rejects adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Set after views exist so loadPartitionProperties, which touches every field, is a no-op before
        // the first onCreateView.
        ready = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so the views show the model as it is at that moment.
        loadPartitionProperties();
    }

    @Override
    public void loadPartitionProperties() {
        // Returns before the first onCreateView, while the view fields are still null.
        if (!ready) return;
        // Mutes listeners so the setText, setChecked, setDate and setTime calls below do not write
        // back into the model or raise dialogs.
        suppressEvents = true;

        super.loadPartitionProperties();

        nameInput.setText(pageLayout.getProgramModel().getPartitionName());
        playCountEdit.setText("" + pageLayout.getProgramModel().getPlayFreq());
        playLongEdit.setText("" + pageLayout.getProgramModel().getPlayTime());
        if (pageLayout.getProgramModel().getPlayMode()) {
            setCountModeUi();
        } else {
            setLongModeUi();
        }

        // With the date range on, only missing dates are filled from the pickers, and each fill
        // counts as a change, so setOpacity(1) is called. With it off, both stored dates are
        // overwritten by what the pickers show, without setOpacity.
        boolean flag = pageLayout.getProgramModel().getPlayDateFlag();
        playDateSwitch.setChecked(flag);
        if (flag) {
            playDateLayout.setBackgroundColor(Color.WHITE);
            startDatePicker.setEditEnable(true);
            endDatePicker.setEditEnable(true);
            if (StringUtils.isNullOrEmpty(pageLayout.getProgramModel().getStartDate())) {
                pageLayout.getProgramModel().setStartDate(startDatePicker.formatDate("yyyyMMdd"));
                pageLayout.setOpacity(1);
            }
            if (StringUtils.isNullOrEmpty(pageLayout.getProgramModel().getEndDate())) {
                pageLayout.getProgramModel().setEndDate(endDatePicker.formatDate("yyyyMMdd"));
                pageLayout.setOpacity(1);
            }
        } else {
            playDateLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
            startDatePicker.setEditEnable(false);
            endDatePicker.setEditEnable(false);
            pageLayout.getProgramModel().setStartDate(startDatePicker.formatDate("yyyyMMdd"));
            pageLayout.getProgramModel().setEndDate(endDatePicker.formatDate("yyyyMMdd"));
        }

        suppressEvents = true;
        // Both stored dates are now yyyyMMdd strings; each is split for setDate with a zero-based
        // month.
        int year = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(0, 4));
        int month = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(4, 6)) - 1;
        int day = Integer.parseInt(pageLayout.getProgramModel().getStartDate().substring(6, 8));
        startDatePicker.setDate(year, month, day);
        year = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(0, 4));
        month = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(4, 6)) - 1;
        day = Integer.parseInt(pageLayout.getProgramModel().getEndDate().substring(6, 8));
        endDatePicker.setDate(year, month, day);

        flag = pageLayout.getProgramModel().getPlayTimeFlag();
        playTimeSwitch.setChecked(flag);
        if (flag) {
            playTimeLayout.setBackgroundColor(Color.WHITE);
            startTimePicker.setEditEnable(true);
            endTimePicker.setEditEnable(true);
        } else {
            playTimeLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
            startTimePicker.setEditEnable(false);
            endTimePicker.setEditEnable(false);
        }
        // Times are split the same way as in the time watchers; a stored 0 sets the picker to 0,
        // 0, 0.
        int hour = pageLayout.getProgramModel().getStartTime() / 10000;
        int minute = (pageLayout.getProgramModel().getStartTime() - hour * 10000) / 100;
        int second = pageLayout.getProgramModel().getStartTime() - hour * 10000 - minute * 100;
        startTimePicker.setTime(hour, minute, second);
        hour = pageLayout.getProgramModel().getEndTime() / 10000;
        minute = (pageLayout.getProgramModel().getEndTime() - hour * 10000) / 100;
        second = pageLayout.getProgramModel().getEndTime() - hour * 10000 - minute * 100;
        endTimePicker.setTime(hour, minute, second);

        // The mask itself is not shown here; loadWeekItems reads it when the dialog opens.
        if (pageLayout.getProgramModel().getWeekFlag()) {
            weekSwitch.setChecked(true);
            weekLayout.setBackgroundColor(Color.WHITE);
        } else {
            weekSwitch.setChecked(false);
            weekLayout.setBackgroundColor(ContextCompat.getColor(programActivity, R.color.background_color));
        }

        // This is the only place loadPartitionProperties clears the flag. An exception above would leave
        // all listeners muted.
        suppressEvents = false;
    }

    @Override
    public byte getPageType() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first; the weekday dialog opens only for the week layout and only
        // while the week flag is on.
        super.onClick(v);

        int rid = v.getId();
        if (rid == R.id.program_property_common_play_week) {
            if (pageLayout.getProgramModel().getWeekFlag()) {
                // Week day selection.
                ArrayList<SelectorItemModel> clockModes = new ArrayList<>();
                // The items are rebuilt from the model on every click, so the dialog opens with
                // the stored mask.
                loadWeekItems(clockModes);
                // The dialog is built once. Later clicks reuse the same instance, and the item
                // list is refreshed from the model before each show.
                if (weekSelectorDialog == null) {
                    weekSelectorDialog = new SelectorDialog();
                    weekSelectorDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    weekSelectorDialog.setDismissOnSelect(false);
                    weekSelectorDialog.setSingleChoice(false);
                    weekSelectorDialog.setResultListener(weekSelectorListener);
                }

                // A second click while the dialog is already showing does nothing.
                if (weekSelectorDialog.isVisible())
                    return;
                weekSelectorDialog.setItems(clockModes);
                weekSelectorDialog.showOrAdd(programActivity.getSupportFragmentManager());
            }
        }
    }
}
