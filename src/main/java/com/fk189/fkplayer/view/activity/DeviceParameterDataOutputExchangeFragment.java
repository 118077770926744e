/*
 * Lets the user rebuild the device's output exchange mapping on an OutputExchangeTable. Cells are
 * loaded from the device's exchange array and tapped in order to assign them to consecutive set
 * numbers, and the assignments can be undone, skipped, cleared or reloaded from initial values.
 * setDevice, then setModule, must be called before the view is created, because onCreateView reads
 * the device to fill the labels and table and then sends a smart output payload to the device by
 * IP. When the view is destroyed, a table whose cell list covers every cell is written back into
 * the exchange array and saved, and a background task sends the payload again.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.Logger;
import app.commu.core.CommuController;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.SmartOutputModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.OutputExchangeCell;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.DataOutputExchangeShowDialog;
import com.fk189.fkplayer.view.dialog.FKFragmentDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.OutputExchange.OutputExchangeTable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DeviceParameterDataOutputExchangeFragment extends FKFragmentDialog
        implements View.OnClickListener {

    private View rootView;
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private TextView resetGroupText;
    private TextView groupBackText;
    private TextView emptyGroupText;
    private TextView initialValueText;
    private TextView totalText;
    private TextView currentText;
    private OutputExchangeTable table;

    /**
     * One list instance for the fragment's lifetime. loadCellsFromDevice clears it, refills it and
     * hands it to the table, and its size decides whether exiting asks for confirmation and
     * whether saving writes the array.
     */
    List cells = new ArrayList();
    private Device device = null;
    private ModuleModel module = null;

    /**
     * Set from the host activity in onAttach. It stays null when the activity does not implement
     * ExchangeCloseListener, because the failed cast is caught and ignored.
     */
    private ExchangeCloseListener closeListener = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.closeListener = (ExchangeCloseListener) getActivity();
        } catch (Exception e) {
        }
    }
    public interface ExchangeCloseListener {
        void onDialogClosed();
    }

    private void initViewState() {
        titleText.setText(getString(R.string.settings_parameter_output_exchange));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);
        // The total label shows the device's channel count. Undo and empty-group start disabled
        // until a cell is tapped.
        totalText.setText(String.format(getString(R.string.settings_parameter_output_exchange_data_count), device.getChannelCount()));
        currentText.setText("");
        groupBackText.setEnabled(false);
        emptyGroupText.setEnabled(false);
    }

    private void confirmExit() {
        // A cell list shorter than rows × columns counts as unfinished, so the user must confirm,
        // and OK closes both the prompt and this dialog. Example: a 4 × 8 table with 20 cells asks
        // first, while 32 cells close it at once.
        if (cells.size() < table.getRowCount() * table.getColumnCount()) {
            ConfirmDialog cd = ConfirmDialog.newInstance(1, getString(R.string.settings_parameter_output_exchange_msg_not_finished), "");
            cd.setListener(new ViewConvertListener() {
                @Override
                public void convert(final ViewFinder holder, final BaseDialog dialog) {
                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DeviceParameterDataOutputExchangeFragment.this.dismiss();
                        }
                    });
                }
            }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
        } else {
            dismiss();
        }
    }

    private void showCellEditDialog(final OutputExchangeCell cell) {
        DataOutputExchangeShowDialog showDialog = DataOutputExchangeShowDialog.newInstance(getString(R.string.settings_parameter_box), cell.value);
        showDialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input just closes the editor and keeps the old value. Input that
                        // does not parse returns before dismiss, which leaves the editor open. A
                        // parsed number is stored in the cell, and the table is invalidated so it
                        // redraws with the new value.
                        String str = holder.getText2(R.id.number_edit);
                        if (!StringUtils.isNullOrEmpty(str)) {
                            int num;
                            try {
                                num = Integer.parseInt(str);
                            } catch (NumberFormatException ex) {
                                return;
                            }
                            cell.value = num;
                            table.invalidate();
                        }
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
    }

    private void confirmClearTable() {
        ConfirmDialog cd = ConfirmDialog.newInstance(1, getString(R.string.settings_parameter_output_exchange_msg_delete), "");
        cd.setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // After the reset there is nothing to undo, so undo is disabled,
                        // empty-group stays available and the count label is refreshed.
                        table.reset();
                        groupBackText.setEnabled(false);
                        emptyGroupText.setEnabled(true);
                        updateCountText();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
    }

    private void bindListeners() {
        // 注册各种点击事件
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        resetGroupText.setOnClickListener(this);
        groupBackText.setOnClickListener(this);
        emptyGroupText.setOnClickListener(this);
        initialValueText.setOnClickListener(this);
        // onCellTapped adds the cell under the current set number only while that number does not
        // exceed the channel count. With 8 channels, set number 9 shows the limit warning instead.
        // onCellReselected opens the value editor for that cell.
        table.setListener(new OutputExchangeTable.TableListener() {
            @Override
            public void onCellTapped(OutputExchangeCell cell, int x, int y) {
                int cascade = table.getSetNo();
                if (cascade <= device.getChannelCount()) {
                    table.addCell(cell, x, y);
                    updateCountText();
                    groupBackText.setEnabled(true);
                    emptyGroupText.setEnabled(true);
                } else {
                    ConfirmDialog.newInstance(2, getString(R.string.settings_parameter_output_exchange_msg_group), "")
                            .setShowPosition(0)
                            .showDialog(getActivity().getSupportFragmentManager());
                }
            }

            @Override
            public void onCellReselected(OutputExchangeCell cell) {
                showCellEditDialog(cell);
            }
        });
    }

    private void updateCountText() {
        int setNo = table.getSetNo();
        currentText.setText(String.format(getString(R.string.settings_parameter_output_exchange_current_count), setNo));
    }

    private void updateGroupBackState() {
        // The back button stays enabled only while undoLastCell returns true; the count label is
        // refreshed in both cases.
        if (table.undoLastCell()) {
            groupBackText.setEnabled(true);
        } else {
            groupBackText.setEnabled(false);
        }
        updateCountText();
    }

    private void resetToInitialValues() {
        // Asks the device to rebuild its exchange array from initial values, then reloads the
        // table from it. The current count label is blanked rather than recomputed.
        device.updateOutputExchange(true);
        loadCellsFromDevice();
        currentText.setText("");
    }

    private void clearGroup() {
        // Moves on to the next set number without assigning a cell. It uses the same channel-count
        // limit as a tap; past that limit the empty-group warning shows instead.
        int setNo =table.getSetNo();
        if (setNo <= device.getChannelCount()) {
            table.nextSetNo();
        } else {
            ConfirmDialog.newInstance(2, getString(R.string.settings_parameter_output_exchange_msg_empty), "")
                    .setShowPosition(0)
                    .showDialog(getActivity().getSupportFragmentManager());
        }
        updateCountText();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                confirmExit();
                break;
            case R.id.settings_parameter_reset_group:
                confirmClearTable();
                break;
            case R.id.settings_parameter_group_back:
                updateGroupBackState();
                break;
            case R.id.settings_parameter_empty_group:
                clearGroup();
                break;
            case R.id.settings_parameter_initial_value:
                resetToInitialValues();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_parameter_data_output_exchange, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        findViews();
        bindListeners();
        initViewState();
        loadCellsFromDevice();
        sendSmartOutput();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Saving runs before the superclass tears the view down, while the table and cells are
        // still usable; the close listener is told last.
        saveTableToDevice();
        super.onDestroyView();
        if (this.closeListener != null) {
            this.closeListener.onDialogClosed();
        }
    }

    /**
     * Sends the smart output payload off the UI thread. A non-cancelable progress dialog is shown
     * in onPreExecute and dismissed in onPostExecute or onCancelled.
     */
    private class SendOutputTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog progressDlg = null;

        protected Integer sendInBackground(Integer... params) {
            try {
                // The payload is the Gson JSON of a SmartOutputModel built by a second Device over
                // the result of copyDeviceModel.
                DeviceModel deviceModel = device.copyDeviceModel();
                Device smartDevice = new Device(device.getContext(), deviceModel);
                SmartOutputModel smartOutputModel = smartDevice.buildSmartOutput();
                String payload = new Gson().toJson(smartOutputModel);
                // Polls every 100 ms until the communication driver is no longer busy before
                // initialising it, so this send waits for any transfer already running. Any
                // exception, including an interrupt during the sleep, is printed, and the task
                // still returns null.
                while (CommuController.getInstance().isDriverBusy()) {
                    Logger.logDebug("================exit smart output wait commu finish");
                    Thread.sleep(100);
                }
                Logger.logDebug("================exit smart output");
                CommuController.getInstance().initialize(device.getContext(), 2061, device.getDeviceModel(), null);
                CommuController.getInstance().sendRecvByIp(device, payload);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onSendFinished(Integer result) {
            dismissProgress();
        }

        private void showProgress() {
            if (this.progressDlg == null) {
                this.progressDlg = new CommonProgressDialog(DeviceParameterDataOutputExchangeFragment.this.getContext());
                this.progressDlg.setCancelable(false);
                String msg = DeviceParameterDataOutputExchangeFragment.this.getString(R.string.string_commu_scnctrl_sending);
                this.progressDlg.setMessage(msg);
            }
            this.progressDlg.show();
        }

        public void dismissProgress() {
            // Dismiss failures are swallowed and the field is cleared either way, so a later
            // showProgress builds a new dialog.
            Dialog dialog = this.progressDlg;
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {

                }
                this.progressDlg = null;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return sendInBackground(params);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSendFinished(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    private void sendSmartOutput() {
        // Runs synchronously on the UI thread during onCreateView. The controller is initialised
        // with the copied model, and the module is set on both the controller and the temporary
        // device before sending.
        DeviceModel deviceModel = device.copyDeviceModel();
        Device smartDevice = new Device(device.getContext(), deviceModel);
        SmartOutputModel smartOutputModel = smartDevice.buildSmartOutput();
        String payload = new Gson().toJson(smartOutputModel);
        CommuController.getInstance().initialize(device.getContext(), 2061, deviceModel, null);
        CommuController.getInstance().setModuleModel(module);
        smartDevice.setModuleModel(module);
        CommuController.getInstance().sendToDeviceByIp(smartDevice, payload);
    }

    private void saveTableToDevice() {
        // Writes back only when the cell list covers the whole table; otherwise the array is left
        // unchanged. The send task below runs in both cases.
        if (cells.size() >= table.getRowCount() * table.getColumnCount()) {
            int[] oeArray = device.getOutputExchangeArray();
            int index = 0;
            // Every slot starts as 255, the value loadCellsFromDevice skips, so slots without a
            // cell produce no cell on the next load.
            for (index = 0; index < oeArray.length; index++) {
                oeArray[index] = 255;
            }
            int cascade = device.getMaxCascade() / device.getGroupCount();
            int width = device.getGroupCount();
            for (Object obj : cells) {
                OutputExchangeCell cell = (OutputExchangeCell) obj;
                // Row-major index with groupCount columns: with 4 groups, row 2 column 1 lands in
                // slot 9. Cells whose index falls outside the array are dropped.
                index = cell.row * width + cell.column;
                if (index < oeArray.length && index >= 0) {
                    oeArray[index] = cell.value;
                }
            }

            // The array is joined through StringUtils.joinInts and stored on the device model
            // before saveDisplayParam is called.
            device.getDeviceModel().setOutputExchange(StringUtils.joinInts(oeArray));
            device.saveDisplayParam();
        }
        SendOutputTask task = new SendOutputTask();
        task.execute(Integer.valueOf(1));
    }

    private void findViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_tv_title);
        leftText = (TextView) rootView.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) rootView.findViewById(R.id.title_iv_left);
        resetGroupText = (TextView) rootView.findViewById(R.id.settings_parameter_reset_group);
        groupBackText = (TextView) rootView.findViewById(R.id.settings_parameter_group_back);
        emptyGroupText = (TextView) rootView.findViewById(R.id.settings_parameter_empty_group);
        initialValueText = (TextView) rootView.findViewById(R.id.settings_parameter_initial_value);
        table = (OutputExchangeTable) rootView.findViewById(R.id.receive_table);
        totalText = (TextView) rootView.findViewById(R.id.total_group);
        currentText = (TextView) rootView.findViewById(R.id.current_group);
    }

    private void loadCellsFromDevice() {
        // Reads the first channelCount slots, so the array must hold at least that many, and
        // groupCount must be non-zero or the divisions throw ArithmeticException. Each slot other
        // than 0xFF becomes a cell built from (index / groupCount, index % groupCount); with 4
        // groups, slot 9 gives (2, 1).
        cells.clear();
        int[] oeArray = device.getOutputExchangeArray();
        int width = device.getGroupCount();
        int cascade = device.getMaxCascade() / device.getGroupCount();
        for (int index = 0; index < device.getChannelCount(); index++) {
            int val = oeArray[index];
            if (val != 0xFF) {
                int x = index / width;
                int y = index % width;
                OutputExchangeCell cell = new OutputExchangeCell(x, y, val);
                cells.add(cell);
            }
        }
        // The table gets groupCount as its width and maxCascade / groupCount as its second size.
        // For example, a maxCascade of 32 with 4 groups gives 8.
        table.setData(cells, width, cascade);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Dereferences device, so setDevice must come first. The module is also kept here for
     * sendSmartOutput.
     */
    public void setModule(ModuleModel module) {
        this.device.setModuleModel(module);
        this.module = module;
    }
}
