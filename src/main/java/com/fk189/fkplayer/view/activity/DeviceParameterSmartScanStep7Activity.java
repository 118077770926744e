/*
 * Lets the user number the cells of a grid, sized ModuleWidth columns by ControlRow rows, in tap
 * order, and after each change sends a scan command through SendActivity under request code 23.
 * UISmartStepModel carries all shared state: the numbered cells, the empty dots, the break rows
 * and filled rows, and the COMStatus flag. COMStatus is set before each send and cleared when
 * request 23 returns, and most actions refuse to run while it is set. Once BreakRow × ModuleWidth
 * cells are numbered, further taps fill whole rows by copying numbers from a nearby row. On
 * completion, a background task waits for the last send and then offers to return the model.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SmartTable.SmartCell;
import com.fk189.fkplayer.view.user.SmartTable.SmartTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * Finishes with RESULT_OK and a "returnType" extra: 1 returns the model and device after clearing
 * the cell lists, 2 asks the caller to recover, and 3 returns the model with its cell and
 * empty-dot lists kept.
 */
public class DeviceParameterSmartScanStep7Activity extends BaseActivity implements View.OnClickListener {
    private TextView title_tv_title, title_tv_left;
    private ImageView title_iv_left;
    private TextView title_tv_back, smart_reset, title_tv_auto, title_tv_empty, smart_smart;
    private RelativeLayout layout_smart_empty;
    private CheckBox smart_empty_cb;
    private TextView smart_empty;
    private TextView empty_text;
    private SmartTable smart_table;
    private LinearLayout preview_step, cancel;

    /**
     * Device passed in from the previous step; it is forwarded to every SendActivity launch and
     * returned with returnType 1.
     */
    private DeviceModel deviceModel = null;
    /**
     * Shared working state for the whole screen; it is also saved and restored through the
     * instance-state bundle.
     */
    private UISmartStepModel smartStepModel = null;
    /**
     * While true, sendScan and sendScanWithFlag return without sending, so taps and undo only
     * change the grid; autoScanMode toggles it.
     */
    private boolean isAutoScan = false;
    /**
     * Each entry is the number of cells that one user action numbered; backSmartScan pops the last
     * entry and removes that many cells from the end of CellArrayList.
     */
    private List<Integer> mBackStepList = new ArrayList<>();//用来进行回退记录
    /**
     * Counts the cells numbered during the current tap or smartScan run; a run that numbers
     * nothing pushes nothing onto mBackStepList.
     */
    private int mBackStepCount = 0;//在mBackStepCount为0时，不需要添加到返回列表中
    /**
     * Last count chosen in the picker, kept in step with NullDoc so the picker can tell whether
     * the value really changed.
     */
    private int mEmptyCount = 0;

    /**
     * Restores the grid from the bundle after recreation; otherwise reads the "map" extra and
     * starts scanning, either with command 8 plus a confirm dialog or with a plain first scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_parameter_smart_scan_step7);
        // 初始化控件
        findViews();
        // 初始化事件
        initListener();
        // 获取传递过来的参数

        if (savedInstanceState != null) {
            // Restored models already hold tableData from onSaveInstanceState, so no scan is sent
            // on this path.
            this.smartStepModel = (UISmartStepModel) savedInstanceState.getSerializable("SmartModel");
            this.deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");

            // Derived counts are recomputed from BreakRow, ModuleWidth and ControlRow because
            // resetModel may have zeroed them before the save.
            this.refreshSizes();
            this.restoreTableData();
        } else {
            Intent intent = getIntent();
            Serializable serializable = intent.getSerializableExtra("map");
            Map<String, Object> map = (Map<String, Object>) serializable;

            deviceModel = (DeviceModel) map.get("DeviceModel");

            this.smartStepModel = (UISmartStepModel) map.get("SmartModel");
            // Cleared so that a flag left set by an earlier screen cannot block every action here.
            this.smartStepModel.COMStatus = false;
            this.refreshSizes();

            // The command-8 path is taken only when NullDoc is zero and the previous result
            // reports FPGA data support; any other case falls back to a first scan.
            if (smartStepModel.NullDoc == 0) {
                SmartScanResult smartScanResult = this.smartStepModel.mSmartScanResult;
                if (smartScanResult != null && smartScanResult.isSupportFpgaData()) {
                    //尝试智能扫描
                    startScanCommand8();
                    // UseScanData stays false unless the user accepts. The scan code is built from
                    // ModuleWidth, ControlRow and the row count per break, so ControlRow 16 with
                    // BreakRow 4 passes 4.
                    this.smartStepModel.UseScanData = false;
                    this.smartStepModel.ScanDataString = ModuleEditor.buildScanCode(this.smartStepModel.ModuleWidth,
                            this.smartStepModel.ControlRow, smartStepModel.ControlRow / smartStepModel.BreakRow);

                    // Fills the grid with the map that ModuleEditor builds for this model, so the
                    // user can judge it while the dialog is open.
                    this.showSmartScanData();
                    ConfirmDialog.newInstance(1, "",
                            getString(R.string.parameter_smart_scan_message)).setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder v, final BaseDialog dialog) {
                            v.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting marks the scan data as used and finishes with
                                    // returnType 3, keeping CellArrayList.
                                    smartStepModel.UseScanData = true;
                                    returnWithSmartModel();
                                    dialog.dismiss();
                                }
                            });
                            v.setClickListener(R.id.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //重置后重新扫描
                                    resetSmartScan(true, false);
                                    // Rejecting clears everything and sends a first scan
                                    // (isFirstSendScan true) so the user can number the cells by
                                    // hand.
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).setShowPosition(0).showDialog(getSupportFragmentManager());
                } else {
                    // The grid is drawn from whatever tableData the passed model holds.
                    sendScan(true);
                    this.restoreTableData();
                }
            } else {
                sendScan(true);
                this.restoreTableData();
            }
        }

        // 初始化数据
        initTitles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the live grid in tableData so that onCreate can redraw it through
        // restoreTableData.
        if (this.smartStepModel != null) {
            //取到数据
            SmartCell[][] data = this.smart_table.getData();
            //将数据保存到smartStepModel中
            this.smartStepModel.tableData = data;
            outState.putSerializable("SmartModel", this.smartStepModel);
            outState.putSerializable("DeviceModel", this.deviceModel);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Redraws the grid each time the activity becomes visible.
        this.smart_table.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a send is in progress the key is swallowed. Otherwise the model is returned with
        // returnType 1 and the event still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //通讯中不响应返回键
            if (true == smartStepModel.COMStatus)
                return true;
            returnWithModel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every scan command uses request code 23, so this is the single place where COMStatus
        // goes back to false.
        super.onActivityResult(requestCode, resultCode, data);
        // COMStatus is cleared whenever request 23 returns, whatever its result.
        if (resultCode != RESULT_OK) {
            if (requestCode == 23)
                smartStepModel.COMStatus = false;
            return;
        }
        switch (requestCode) {
            case 23:
                //发送扫描命令返回结果
                smartStepModel.COMStatus = false;
                // Only a non-null result replaces mSmartScanResult; the stored result then goes
                // out as Param3 on later sends.
                if (data != null && data.hasExtra("SmartScanResult")) {
                    SmartScanResult sr = (SmartScanResult) data.getSerializableExtra("SmartScanResult");
                    if (sr != null)
                        smartStepModel.mSmartScanResult = sr;
                }
                break;
        }
    }

    /**
     * Binds the title bar, toolbar, empty-dot controls and grid views from the step-7 layout.
     */
    private void findViews() {
        title_tv_title = (TextView) findViewById(R.id.title_tv_title);
        title_tv_left = (TextView) findViewById(R.id.title_tv_left);
        title_iv_left = (ImageView) findViewById(R.id.title_iv_left);
        title_tv_back = (TextView) findViewById(R.id.title_tv_back);
        smart_reset = (TextView) findViewById(R.id.smart_reset);
        title_tv_auto = (TextView) findViewById(R.id.title_tv_auto);
        title_tv_empty = (TextView) findViewById(R.id.title_tv_empty);
        smart_smart = (TextView) findViewById(R.id.smart_smart);
        empty_text = (TextView) findViewById(R.id.empty_text);
        smart_table = (SmartTable) findViewById(R.id.smart_table);
        smart_empty_cb = (CheckBox) findViewById(R.id.smart_empty_cb);
        layout_smart_empty = (RelativeLayout) findViewById(R.id.smart_empty_layout);
        smart_empty = (TextView) findViewById(R.id.smart_empty);
        preview_step = (LinearLayout) findViewById(R.id.preview_step);
        cancel = (LinearLayout) findViewById(R.id.cancel);
    }

    /**
     * Routes all button clicks to onClick; the checkbox and the grid get their own listeners.
     */
    private void initListener() {
        this.title_tv_left.setOnClickListener(this);
        this.title_iv_left.setOnClickListener(this);
        this.title_tv_back.setOnClickListener(this);
        this.smart_reset.setOnClickListener(this);
        this.title_tv_auto.setOnClickListener(this);
        this.title_tv_empty.setOnClickListener(this);
        this.smart_smart.setOnClickListener(this);

        this.layout_smart_empty.setOnClickListener(this);
        this.smart_empty.setOnClickListener(this);
        // The checkbox alone enables the empty-dot count controls; initTitles starts them disabled
        // and grey.
        this.smart_empty_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                layout_smart_empty.setEnabled(isChecked);
                smart_empty.setEnabled(isChecked);
                if (isChecked)
                    smart_empty.setTextColor(Color.BLACK);
                else
                    smart_empty.setTextColor(Color.GRAY);
            }
        });

        this.preview_step.setOnClickListener(this);
        this.cancel.setOnClickListener(this);
        this.smart_table.setListener(new SmartTable.OnCellClickListener() {
            @Override
            public void onCellClick(int row, int column) {
                // One tap is one undo step. The counter is reset, selectCell raises it for each
                // newly numbered cell, and only a non-zero count is pushed. A row fill or a
                // rejected tap therefore adds no undo entry.
                mBackStepCount = 0;
                selectCell(row, column, true);
                if (mBackStepCount != 0)
                    mBackStepList.add(mBackStepCount);

                mBackStepCount = 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every action except opening the picker returns early while COMStatus is true.
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
            case R.id.cancel:
                if (true == smartStepModel.COMStatus)
                    return;
                returnWithRecover();
                break;

            case R.id.preview_step:
                //保存设置，返回上一界面
                if (true == smartStepModel.COMStatus)
                    return;
                returnWithModel();
                break;

            case R.id.smart_reset:
                if (true == smartStepModel.COMStatus)
                    return;
                resetSmartScan(false, false);
                break;

            case R.id.title_tv_back:
                if (true == smartStepModel.COMStatus)
                    return;
                backSmartScan();
                break;

            case R.id.title_tv_auto:
                if (true == smartStepModel.COMStatus)
                    return;
                //切换自动/手动省略
                autoScanMode();
                break;

            case R.id.title_tv_empty:
                //添加黑点
                if (true == smartStepModel.COMStatus)
                    return;
                addEmptyDot();
                break;

            // Opening the picker is not blocked during a send.
            case R.id.smart_empty:
            case R.id.smart_empty_layout:
                //黑点 触发添加Picker
                this.showNullDocPicker();
                break;

            case R.id.smart_smart:
                //智能识别
                if (true == smartStepModel.COMStatus)
                    return;
                smartScan();
                break;
        }
    }

    /**
     * Sets the title texts and shows or hides the empty-dot counter to match NullDoc.
     */
    private void initTitles() {
        this.title_tv_title.setText(getString(R.string.settings_parameter_smart_scan_step7));
        this.title_tv_left.setText(getString(R.string.settings_parameter_title));

        this.smart_empty.setEnabled(false);
        this.smart_empty.setTextColor(Color.GRAY);

        this.showNullDocCount();
    }

    /**
     * Unlike the other exits, this one keeps CellArrayList and EmptyDotArrayList in the returned
     * model and sends no DeviceModel.
     */
    private void returnWithSmartModel() {
        this.resetModel();

        Intent intent = new Intent();
        intent.putExtra("returnType", 3);
        intent.putExtra("SmartModel", this.smartStepModel);
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Clears the numbered cells and empty dots, then returns the model and device with returnType
     * 1.
     */
    private void returnWithModel() {
        this.smartStepModel.CellArrayList.clear();
        this.smartStepModel.EmptyDotArrayList.clear();
        this.resetModel();

        Intent intent = new Intent();
        intent.putExtra("returnType", 1);
        intent.putExtra("SmartModel", this.smartStepModel);
        intent.putExtra("DeviceModel", this.deviceModel);
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Clears the working lists and returns only returnType 2 with Recover set, without any model.
     */
    private void returnWithRecover() {
        this.smartStepModel.CellArrayList.clear();
        this.smartStepModel.EmptyDotArrayList.clear();
        this.resetModel();

        Intent intent = new Intent();
        intent.putExtra("returnType", 2);
        intent.putExtra("Recover", true);
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Returns false when a tap is rejected: a send is running, or a point or empty dot is still
     * needed outside a break row. Returns true otherwise, including when nothing changes.
     * sendScanCode controls whether one tap sends at once; smartScan passes false and sends once
     * at the end of its run.
     */
    private boolean selectCell(final int row, final int column, boolean sendScanCode) {
        // During a send, cells that are not already numbered lose the selection and colour the
        // grid gave them on tap.
        if (true == this.smartStepModel.COMStatus) {
            //通讯中，禁止屏幕响应
            if (!this.smartStepModel.CellArrayList.contains(row + "," + column)) {
                this.smart_table.setCellSelected(row, column, false);
                this.smart_table.setCellColored(row, column, false);
            }

            return false;
        }

        //记录BreakRow行
        if (this.smartStepModel.mBreakRowRecodeList.size() < this.smartStepModel.BreakRow) {
            if (!this.smartStepModel.mBreakRowRecodeList.contains(row + ""))
                this.smartStepModel.mBreakRowRecodeList.add(row + "");
        }

        //需要点的点数未满，但是这个点不在BreakRow行内
        if (this.smartStepModel.CellArrayList.size() < this.smartStepModel.mPointCount && !this.smartStepModel.mBreakRowRecodeList.contains(row + "")) {
            //需要将选中状态去除
            this.smart_table.setCellSelected(row, column, false);
            // While numbered cells are fewer than mPointCount, a tap outside the break rows is
            // undone and a dialog explains why.
            this.smart_table.setCellColored(row, column, false);
            //显示提示框
            ActivityUtils.showConfirmDialog(this.getSupportFragmentManager(), getString(R.string.settings_parameter_smart_scan_err_msg4));
            return false;
        }

        //需要黑点的点数未满，但是这个点不在BreakRow行内
        if (this.smartStepModel.EmptyDotArrayList.size() < this.smartStepModel.NullDoc && !this.smartStepModel.mBreakRowRecodeList.contains(row + "")) {
            // Same rule for empty dots: while fewer than NullDoc have been added, a tap outside
            // the break rows is undone with a toast.
            this.smart_table.setCellSelected(row, column, false);
            this.smart_table.setCellColored(row, column, false);
            //显示提示
            ActivityUtils.showLongToast(this, getString(R.string.settings_parameter_smart_scan_err_msg8));
            return false;
        }

        // Selection is always cleared; numbered cells show through their colour, value and name
        // instead.
        this.smart_table.setCellSelected(row, column, false);

        //如果已选择中
        if (this.smartStepModel.CellArrayList.contains(row + "," + column))
            return true;

        // Point phase: a cell gets its 1-based order, so the third cell gets value 3 and name "3".
        // It is stored as "row,column" in CellArrayList, the form parsePoint reads back.
        if (this.smartStepModel.CellArrayList.size() < this.smartStepModel.mPointCount) {
            //如果点数未满 只能选择点
            SmartCell cell = this.smart_table.getCell(row, column);
            cell.value = this.smartStepModel.CellArrayList.size() + 1;
            cell.name = "" + (this.smartStepModel.CellArrayList.size() + 1);
            this.smart_table.setCellColored(row, column, true);
            this.smartStepModel.CellArrayList.add(row + "," + column);
            this.mBackStepCount++;

            //在选中一个点后，相当于break一个点，所以需要记录BreakRow
            if (this.smartStepModel.mBreakRowRecodeCount.containsKey(row)) {
                int breakCount = this.smartStepModel.mBreakRowRecodeCount.get(row);
                breakCount++;    //当前break次数加1

                this.smartStepModel.mBreakRowRecodeCount.put(row, breakCount);
            } else {
                this.smartStepModel.mBreakRowRecodeCount.put(row, 1);
            }

            if (sendScanCode) {
                //向单片机发送扫描信息
                sendScan(false);
            }

            // When every cell of the grid has been numbered by hand, the wait task shows the final
            // dialog after the send just started has finished.
            if (this.smartStepModel.CellArrayList.size() == this.smartStepModel.mTotalCount) {
                new SmartScanWaitTask().execute();
            }
        } else {
            //如果点数满了 进行全亮行填充
            if (this.smartStepModel.mAllLightRowRecodeList.contains(row + ""))   //如果选中的这一点在全亮行中
                return true;

            //获取需要全亮的行
            ArrayList<Integer> rawList = collectLightRows(row, false);
            // Row-fill phase. If no numbered row exists to copy from, the tapped cell is blanked
            // and the tap counts for nothing.
            if (!lightEmptyRows(rawList)) {
                SmartCell cell = this.smart_table.getCell(row, column);
                this.smart_table.setCellColored(row, column, false);

                cell.selected = false;
                cell.value = 0;
                cell.name = "";
                return true;
            }

            // Counts successful fills; it sets the range that sendScanCommand sends and is reduced
            // by undo.
            this.smartStepModel.mAllLightClickCount++;

            if (sendScanCode) {
                sendScan(false);
            }

            //全亮行达到最大值或者已经选中了所有的点(包括全亮行)时，等待通讯结束后提示
            if (this.smartStepModel.mAllLightClickCount == this.smartStepModel.mScanRow - 1 ||
                    this.smartStepModel.mTotalCount == (this.smartStepModel.CellArrayList.size() + this.smartStepModel.mAllLightRowRecodeList.size() * this.smart_table.getColumnCount())) {
                // Finishes after mScanRow − 1 fills, or when numbered cells plus filled rows ×
                // columns cover the grid. With ModuleWidth 32, ControlRow 16 and BreakRow 2, that
                // is 64 points, and each fill adds two rows, so 64 + 7 × 64 = 512 after 7 fills.
                new SmartScanWaitTask().execute();
            }
        }

        return true;
    }

    /**
     * Builds a module from the model and device through SmartScanHelper and draws its scan map on
     * the grid, without touching CellArrayList.
     */
    private void showSmartScanData() {
        SmartScanModel smartScanModel = new SmartScanModel();
        SmartScanHelper smartScanHelper = new SmartScanHelper(smartScanModel);
        ModuleModel moduleModel = smartScanHelper.createModule(this, this.smartStepModel, this.deviceModel);

        //新创建一个Editor用于自定义数据的填充
        ModuleEditor editor = new ModuleEditor(this, moduleModel);
        int[] scanData = editor.buildScanMap();
        this.smart_table.setScanData(scanData, this.smartStepModel.ModuleWidth, this.smartStepModel.ControlRow);

    }

    //使用保存的表格数据刷新表格
    private void restoreTableData() {
        // Redraws the grid from the saved cells; after resetModel, tableData is null.
        this.smart_table.setData(this.smartStepModel.tableData, this.smartStepModel.ModuleWidth, this.smartStepModel.ControlRow);
    }

    /**
     * Example: BreakRow 2, ModuleWidth 32 and ControlRow 16 give mPointCount 64, mScanRow 8 and
     * mTotalCount 512. If ControlRow is less than BreakRow, the division gives 0, so mScanRow is
     * raised to 1.
     */
    private void refreshSizes() {
        //只有数据不为null的情况下才能设置pointCount和scanRow
        if (this.smartStepModel == null)
            return;

        this.smartStepModel.mPointCount = this.smartStepModel.BreakRow * this.smartStepModel.ModuleWidth;
        this.smartStepModel.mScanRow = this.smartStepModel.ControlRow / this.smartStepModel.BreakRow;
        this.smartStepModel.mTotalCount = this.smartStepModel.ControlRow * this.smartStepModel.ModuleWidth;
        if (this.smartStepModel.mScanRow == 0)
            this.smartStepModel.mScanRow = 1;
    }

    /**
     * Clears only derived counts and row records; callers decide whether CellArrayList and
     * EmptyDotArrayList are also cleared, and refreshSizes must follow before the grid is used
     * again.
     */
    private void resetModel() {
        this.smartStepModel.tableData = null;
        this.smartStepModel.mScanRow = 1;
        this.smartStepModel.mPointCount = 0;
        this.smartStepModel.mTotalCount = 0;
        this.smartStepModel.mAllLightClickCount = 0;
        this.smartStepModel.mBreakRowRecodeList.clear();
        this.smartStepModel.mAllLightRowRecodeList.clear();
        this.smartStepModel.mBreakRowRecodeCount.clear();
    }

    /**
     * Extends the numbered sequence automatically. With no cell it numbers (0,0); with one it
     * numbers a horizontal neighbour; with more it repeats the step between successive cells.
     * Every exit pushes the run's count as a single undo step, redraws and sends one scan.
     */
    private void smartScan() {
        if (true == this.smartStepModel.COMStatus)
            return;

        //当前已选中的点超过了需要点的点的数量
        if (this.smartStepModel.CellArrayList.size() > this.smartStepModel.mPointCount) {
            return;
        }

        // Every cell numbered in this run counts toward one undo step.
        this.mBackStepCount = 0;

        // With nothing numbered, the top-left cell becomes point 1.
        if (this.smartStepModel.CellArrayList.size() == 0) {
            //随意点一个点
            selectCell(0, 0, false);
            if (this.mBackStepCount != 0)
                mBackStepList.add(this.mBackStepCount);

            this.smart_table.refresh();
            sendScan(false);
            return;
        } else if (this.smartStepModel.CellArrayList.size() == 1) {
            //根据该点进行推断要点的点
            Point point = parsePoint(this.smartStepModel.CellArrayList.get(0).toString());
            int row = point.y;
            int column = point.x;
            // The second point goes one column to the right, or one to the left if the first sits
            // in the last column: column 31 of a 32-wide module gives column 30.
            if (column == this.smartStepModel.ModuleWidth - 1)
                column--;
            else
                column++;

            selectCell(row, column, false);
            if (this.mBackStepCount != 0)
                mBackStepList.add(this.mBackStepCount);

            this.smart_table.refresh();
            sendScan(false);
            return;
        } else {
            // Each pass takes the step from cell index to cell index + 1 and applies it to the
            // last cell, which grows the list by one. Cells (0,0) and (0,1) add (0,2), then (0,3),
            // and so on until the column passes ModuleWidth, mPointCount is reached, or selectCell
            // adds nothing.
            for (int index = 0; index < this.smartStepModel.CellArrayList.size(); index++) {
                if (index == this.smartStepModel.CellArrayList.size() - 1) {
                    if (this.mBackStepCount != 0)
                        mBackStepList.add(this.mBackStepCount);
                    this.smart_table.refresh();
                    sendScan(false);
                    return;
                }
                if (this.smartStepModel.CellArrayList.size() >= this.smartStepModel.mPointCount) {
                    if (this.mBackStepCount != 0)
                        mBackStepList.add(this.mBackStepCount);
                    this.smart_table.refresh();
                    sendScan(false);
                    return;
                }
                Point point = parsePoint(this.smartStepModel.CellArrayList.get(index).toString());
                Point nextPoint = parsePoint(this.smartStepModel.CellArrayList.get(index + 1).toString());

                //按相邻两点的方向，从最后选中的点进行延伸
                Point newPoint = parsePoint(this.smartStepModel.CellArrayList.get(this.smartStepModel.CellArrayList.size() - 1).toString());
                int newRow = newPoint.y;
                int newColumn = newPoint.x;
                // For each direction the step is the signed difference between the two cells, so
                // Left moves by the same amount as the gap between them. Diagonal cases apply both
                // row and column steps, checking each bound in turn.
                Orientation orientation = getOrientation(point.x, point.y, nextPoint.x, nextPoint.y);
                boolean result = false;
                switch (orientation) {
                    case Left:
                        newColumn -= (point.x - nextPoint.x);
                        // Each bound check ends the run exactly like the other exits: it pushes
                        // the undo count, redraws, and sends a single scan.
                        if (newColumn < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }

                        break;

                    case Right:
                        newColumn += (nextPoint.x - point.x);
                        if (newColumn >= this.smartStepModel.ModuleWidth) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case Top:
                        newRow -= (point.y - nextPoint.y);
                        if (newRow < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case Bottom:
                        newRow += (nextPoint.y - point.y);
                        if (newRow >= this.smartStepModel.ControlRow) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case LeftTop:
                        newRow -= (point.y - nextPoint.y);
                        if (newRow < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        newColumn -= (point.x - nextPoint.x);
                        if (newColumn < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case RightTop:
                        newRow -= (point.y - nextPoint.y);
                        if (newRow < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        newColumn += (nextPoint.x - point.x);
                        if (newColumn >= this.smartStepModel.ModuleWidth) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case LeftBottom:
                        newColumn -= (point.x - nextPoint.x);
                        if (newColumn < 0) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        newRow += (nextPoint.y - point.y);
                        if (newRow >= this.smartStepModel.ControlRow) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;

                    case RightBottom:
                        newRow += (nextPoint.y - point.y);
                        if (newRow >= this.smartStepModel.ControlRow) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        newColumn += (nextPoint.x - point.x);
                        if (newColumn >= this.smartStepModel.ModuleWidth) {
                            //在智能要点范围越界后，向单片机发送扫描命令
                            if (mBackStepCount != 0)
                                mBackStepList.add(mBackStepCount);

                            this.smart_table.refresh();
                            sendScan(false);
                            return;
                        }
                        break;
                }

                // sendScanCode is false so the run sends one scan at its end; a rejected cell also
                // ends the run.
                result = selectCell(newRow, newColumn, false);
                if (!result) {
                    if (mBackStepCount != 0)
                        mBackStepList.add(mBackStepCount);

                    this.smart_table.refresh();
                    sendScan(false);
                    return;
                }
            }
        }
    }

    /**
     * Uses screen coordinates, where a larger y means lower. Two equal points fall into the first
     * branch and give Left.
     */
    private Orientation getOrientation(int x1, int y1, int x2, int y2) {
        if (y1 == y2) {
            if (x2 > x1)
                return Orientation.Right;
            else
                return Orientation.Left;
        } else if (x1 == x2) {
            if (y2 > y1)
                return Orientation.Bottom;
            else
                return Orientation.Top;
        } else {
            if (y2 > y1) {
                if (x2 > x1)
                    return Orientation.RightBottom;
                else
                    return Orientation.LeftBottom;
            } else {
                if (x2 > x1)
                    return Orientation.RightTop;
                else
                    return Orientation.LeftTop;
            }
        }
    }

    /**
     * Reads a "row,column" entry into a Point with x = column and y = row; Integer.parseInt throws
     * NumberFormatException on a malformed entry.
     */
    private Point parsePoint(String pointString) {
        String[] values = pointString.split(",");
        int row = Integer.parseInt(values[0]);
        int column = Integer.parseInt(values[1]);
        Point point = new Point(column, row);
        return point;
    }

    /**
     * Judges a row by the name of its column-0 cell. It searches upward from row − 1 first, then
     * downward from row + 1, and returns -1 if no named row exists. For row 5 with rows 2 and 9
     * named, it returns 2.
     */
    private int findPrevNamedRow(int row) {
        int newRow = row - 1;
        boolean findName = false;
        while (newRow >= 0) {
            SmartCell cell = this.smart_table.getCell(newRow, 0);
            if (cell == null || cell.name == "") {
                newRow--;
                continue;
            }

            findName = true;
            break;
        }

        if (findName)
            return newRow;

        //如果在行数小于这行中未找到，则在行数大于这行的范围中查找
        newRow = row + 1;
        while (newRow < this.smart_table.getRowCount()) {
            SmartCell cell = this.smart_table.getCell(newRow, 0);
            if (cell == null || cell.name == "") {
                newRow++;
                continue;
            }

            findName = true;
            break;
        }

        if (findName)
            return newRow;

        return -1;
    }

    /**
     * Collects rows spaced mScanRow apart around row, up to BreakRow steps each way, in ascending
     * order. Break rows are skipped, and filled rows are skipped unless skipLit is set. With
     * BreakRow 2, mScanRow 8 and ControlRow 16, row 3 gives [3, 11].
     */
    private ArrayList<Integer> collectLightRows(int row, boolean skipLit) {
        ArrayList<Integer> lightRows = new ArrayList<>();
        //生成当前行对应的BreakRow行
        for (int iBreak = this.smartStepModel.BreakRow; iBreak >= 1; iBreak--) {
            int newRow = row - (iBreak - 1) * this.smartStepModel.mScanRow;
            if (newRow < 0)
                continue;
            if (!skipLit && this.smartStepModel.mAllLightRowRecodeList.contains(newRow + ""))
                continue;
            if (this.smartStepModel.mBreakRowRecodeList.contains(newRow + ""))
                continue;

            lightRows.add(newRow);
        }

        for (int iBreak = 1; iBreak <= this.smartStepModel.BreakRow; iBreak++) {
            int newRow = row + (iBreak - 1) * this.smartStepModel.mScanRow;
            if (newRow < 0 || newRow >= this.smartStepModel.ControlRow)
                continue;
            if (!skipLit && this.smartStepModel.mAllLightRowRecodeList.contains(newRow + ""))
                continue;
            if (this.smartStepModel.mBreakRowRecodeList.contains(newRow + ""))
                continue;
            if (lightRows.contains(newRow))
                continue;

            lightRows.add(newRow);
        }

        return lightRows;
    }

    /**
     * Fills each row with the numbers of the nearest named row plus CellArrayList.size(): with 64
     * points, a source value of 5 becomes 69. On the first row with no named neighbour it shows a
     * dialog and returns false, leaving earlier rows filled and recorded.
     */
    private boolean lightEmptyRows(ArrayList<Integer> rowIntegers) {
        for (int iList = 0; iList < rowIntegers.size(); iList++) {
            int recodeRow = Integer.parseInt(rowIntegers.get(iList) + "");
            //获取当前行附近有存值的最近一行
            int prevRow = this.findPrevNamedRow(recodeRow);
            if (prevRow == -1) {
                //如果矩阵中没有任何点选择，则提示错误
                ActivityUtils.showConfirmDialog(this.getSupportFragmentManager(), getString(R.string.settings_parameter_smart_scan_err_msg6));
                return false;
            }
            if (!this.smartStepModel.mAllLightRowRecodeList.contains(recodeRow + ""))
                this.smartStepModel.mAllLightRowRecodeList.add(recodeRow + "");

            for (int i = 0; i < this.smart_table.getColumnCount(); i++) {
                SmartCell source_cell = this.smart_table.getCell(prevRow, i);
                SmartCell target_cell = this.smart_table.getCell(recodeRow, i);
                target_cell.colored = true;
                target_cell.value = source_cell.value + this.smartStepModel.CellArrayList.size();
                target_cell.name = target_cell.value + "";
            }

            this.smart_table.refresh();
        }

        return true;
    }

    /**
     * Removes each row from the filled-row record and blanks its cells, except for break rows,
     * whose numbered cells are kept.
     */
    private void clearLightRows(final ArrayList<Integer> lightRows) {
        if (lightRows.size() == 0)
            return;
        for (int index = 0; index < lightRows.size(); index++) {
            Integer row = lightRows.get(index);
            this.smartStepModel.mAllLightRowRecodeList.remove(row + "");

            //这一行在BreakRow记录中，则跳过
            if (!this.smartStepModel.mBreakRowRecodeList.contains(row + "")) {
                for (int i = 0; i < this.smart_table.getColumnCount(); i++) {
                    SmartCell cell = this.smart_table.getCell(row, i);
                    cell.selected = false;
                    cell.name = "";
                    cell.value = 0;
                    cell.colored = false;
                }
                this.smart_table.refresh();
            }
        }
    }

    /*
    重置智能扫描，清空CellArrayList、EmptyDotArrayList等信息
    */
    private void resetSmartScan(boolean isSendScan, boolean isResetSendScan) {
        // Both the grid and the model are cleared, so the next tap starts again at point 1.
        this.smart_table.setStyle(1);
        this.smart_table.clear();
        this.smart_table.refresh();

        this.smartStepModel.CellArrayList.clear();
        this.smartStepModel.EmptyDotArrayList.clear();
        this.mBackStepList.clear();

        // Keeps the picker's change check in step with the current NullDoc.
        this.mEmptyCount = this.smartStepModel.NullDoc;
        this.smart_empty.setText(this.mEmptyCount + "");

        if (this.smartStepModel.NullDoc != 0) {
            String formatString = getString(R.string.settings_parameter_smart_scan_step7_empty_text);
            empty_text.setText(String.format(Locale.US, formatString, this.smartStepModel.NullDoc, this.smartStepModel.EmptyDotArrayList.size()));
        }

        this.mBackStepList.clear();
        // resetModel zeroes the derived counts, so refreshSizes must run before the send reads
        // mPointCount; restoreTableData then draws the now-null table.
        this.resetModel();
        this.refreshSizes();
        this.restoreTableData();
        this.sendScanWithFlag(isSendScan, isResetSendScan);
    }

    /**
     * Toggles isAutoScan. Turning it on sends command 6 through sendManualScan, which ignores the
     * flag; turning it off sends command 5. When NullDoc is non-zero a dialog asks first, and
     * cancelling flips the flag back.
     */
    private void autoScanMode() {
        if (true == this.smartStepModel.COMStatus)
            return;

        this.isAutoScan = !isAutoScan;
        if (this.isAutoScan) {
            if (this.smartStepModel.NullDoc != 0) {
                ConfirmDialog.newInstance(1, "", getString(R.string.nulldoc_message)).setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder v, final BaseDialog dialog) {
                        v.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                title_tv_auto.setText(getString(R.string.settings_parameter_smart_scan_step7_manual));
                                sendManualScan(false);
                                dialog.dismiss();
                            }
                        });
                        v.setClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undoes the toggle made before the dialog, so the label and the
                                // flag stay in agreement.
                                isAutoScan = !isAutoScan;
                                dialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(this.getSupportFragmentManager());
            } else {
                this.title_tv_auto.setText(getString(R.string.settings_parameter_smart_scan_step7_manual));
                this.sendManualScan(false);
            }
        } else {
            this.title_tv_auto.setText(getString(R.string.settings_parameter_smart_scan_step7_auto));
            this.sendScan(false);
        }
    }

    /**
     * Undo order: the most recent filled rows first; then the last empty dot, if it was the latest
     * item; then the last group of numbered cells from mBackStepList.
     */
    private void backSmartScan() {
        if (true == this.smartStepModel.COMStatus)
            return;
        //自动省略模式，需要去除全亮行
        if (this.smartStepModel.mAllLightRowRecodeList.size() > 0) {
            // Collects again with skipLit true so that rows already recorded as filled are
            // included and cleared. The fill count drops by one and is forced to 0 when no filled
            // rows remain.
            int lastLightRow = Integer.parseInt("" + this.smartStepModel.mAllLightRowRecodeList.get(this.smartStepModel.mAllLightRowRecodeList.size() - 1));
            clearLightRows(collectLightRows(lastLightRow, true));
            this.smartStepModel.mAllLightClickCount--;
            if (this.smartStepModel.mAllLightRowRecodeList.size() == 0)
                this.smartStepModel.mAllLightClickCount = 0;
            this.sendScan(false);
        } else {
            this.smartStepModel.mAllLightClickCount = 0;

            //取当前的黑点数量，在黑点数量不为0的情况下进行返回智能省略上一步操作
            if (this.smartStepModel.EmptyDotArrayList.size() > 0) {
                //如果最后一步是添加黑点，则撤销该黑点
                int lastEmptyRow = (Integer) this.smartStepModel.EmptyDotArrayList.get(this.smartStepModel.EmptyDotArrayList.size() - 1);
                // A dot stores its position in the combined sequence when added, so it is the
                // latest item only if that position equals cells + dots − 1. With 5 cells and a
                // dot stored at 5, lastIndex is 5 and the dot is removed.
                int lastIndex = (this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size()) - 1;

                if (lastIndex == lastEmptyRow) {
                    this.smartStepModel.EmptyDotArrayList.remove(this.smartStepModel.EmptyDotArrayList.size() - 1);
                    String formatString = getString(R.string.settings_parameter_smart_scan_step7_empty_text);
                    empty_text.setText(String.format(Locale.US, formatString, this.smartStepModel.NullDoc, this.smartStepModel.EmptyDotArrayList.size()));

                    this.sendScan(false);
                    return;
                }
            }

            if (this.smartStepModel.CellArrayList.size() == 0)
                return;

            if (this.mBackStepList.size() == 0)
                return;

            // Removes as many cells from the end as the last action numbered, so one smartScan run
            // is undone in one step.
            int backCount = this.mBackStepList.get(this.mBackStepList.size() - 1);
            this.mBackStepList.remove(this.mBackStepList.size() - 1);
            for (int index = 0; index < backCount; index++) {
                int lastIndex = this.smartStepModel.CellArrayList.size() - 1;
                String value = this.smartStepModel.CellArrayList.get(lastIndex) + "";
                String[] values = value.split(",");
                int row = Integer.parseInt(values[0]);
                int column = Integer.parseInt(values[1]);
                SmartCell cell = this.smart_table.getCell(row, column);
                cell.value = 0;
                cell.name = "";
                this.smart_table.setCellColored(row, column, false);

                //移除最后选中的点
                this.smartStepModel.CellArrayList.remove(lastIndex);

                // When a row's count of numbered cells reaches 0, it is no longer a break row, and
                // a later tap can record a new one.
                if (this.smartStepModel.mBreakRowRecodeCount.containsKey(row)) {
                    int colorCount = this.smartStepModel.mBreakRowRecodeCount.get(row);
                    colorCount--;
                    this.smartStepModel.mBreakRowRecodeCount.put(row, colorCount);
                    if (this.smartStepModel.mBreakRowRecodeCount.get(row) == 0)
                        this.smartStepModel.mBreakRowRecodeList.remove(row + "");
                }
            }

            this.sendScan(false);
        }
    }

    /**
     * Records the dot's position in the combined sequence: after 10 cells and 1 dot, the new dot
     * stores 11. Only NullDoc dots can be added.
     */
    private void addEmptyDot() {
        if (this.smartStepModel.COMStatus)
            return;

        if (this.smartStepModel.NullDoc == 0)
            return;

        if (this.smartStepModel.EmptyDotArrayList.size() < this.smartStepModel.NullDoc) {
            int emptySeq = this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size();

            this.smartStepModel.EmptyDotArrayList.add(emptySeq);

            String formatString = getString(R.string.settings_parameter_smart_scan_step7_empty_text);
            empty_text.setText(String.format(Locale.US, formatString, this.smartStepModel.NullDoc, this.smartStepModel.EmptyDotArrayList.size()));
            this.sendScan(false);
        }
    }

    /**
     * Hides the empty-dot button and text when NullDoc is 0; otherwise shows NullDoc and the
     * number of dots added.
     */
    private void showNullDocCount() {
        if (this.smartStepModel.NullDoc == 0) {
            this.title_tv_empty.setVisibility(View.GONE);
            this.empty_text.setVisibility(View.GONE);
        } else {
            this.title_tv_empty.setVisibility(View.VISIBLE);
            this.empty_text.setVisibility(View.VISIBLE);
            String formatString = getString(R.string.settings_parameter_smart_scan_step7_empty_text);
            empty_text.setText(String.format(Locale.US, formatString, this.smartStepModel.NullDoc, this.smartStepModel.EmptyDotArrayList.size()));
        }
    }

    /**
     * Offers counts from 0 to 255. If the existing dots still fit the new count, a send with the
     * reset flag follows; otherwise a full reset runs. Both pass (true, true).
     */
    private void showNullDocPicker() {
        final List<Integer> nullDocList = new ArrayList<>();
        for (int i = 0; i < 256; i++) {
            nullDocList.add(i);
        }

        final pickerview.OptionsPicker picker = new pickerbuilder.PickerBuilder(this, new pickerlistener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                int newValue = nullDocList.get(option1);
                smart_empty.setText(newValue + "");

                if (newValue != mEmptyCount) {  //值发生改变
                    mEmptyCount = newValue;
                    smartStepModel.NullDoc = mEmptyCount;
                    if (smartStepModel.EmptyDotArrayList.size() <= smartStepModel.NullDoc) {
                        String formatString = getString(R.string.settings_parameter_smart_scan_step7_empty_text);
                        empty_text.setText(String.format(Locale.US, formatString, smartStepModel.NullDoc, smartStepModel.EmptyDotArrayList.size()));

                        sendScanWithFlag(true, true);
                    } else {
                        //黑点数量少于已添加的黑点时，需要重置扫描
                        resetSmartScan(true, true);
                    }
                }

                showNullDocCount();
            }
        }).setTitleText(getString(R.string.parameter_module_empty_title))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(true).build();
        picker.setPicker(nullDocList, null, null);
        picker.show();
    }

    /**
     * Shown after the wait task. OK returns the model with returnType 3, unless more than 512
     * cells are numbered, in which case a message formatted with 512 is shown and the screen stays
     * open.
     */
    private void showErrorDialog() {
        ConfirmDialog errorDialog = ConfirmDialog.newInstance(1,
                getString(R.string.settings_parameter_smart_scan_err_msg5), "");
        errorDialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder v, final BaseDialog dialog) {
                v.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (smartStepModel.CellArrayList != null && smartStepModel.CellArrayList.size() > 512) {
                            //如果点数大于512
                            String message = String.format(getString(R.string.settings_parameter_smart_scan_err_msg7), 512);
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message);
                        } else {
                            returnWithSmartModel();
                        }
                    }
                });
            }
        });
        errorDialog.setShowPosition(0).showDialog(this.getSupportFragmentManager());
    }

    /**
     * Sends command 6 whatever isAutoScan holds, so autoScanMode can send it while the flag is on.
     */
    private void sendManualScan(boolean isFirstSendScan) {
        this.smartStepModel.COMStatus = true;
        this.sendScanCommand(6, isFirstSendScan);
    }

    //需要发送命令
    private void sendScan(boolean isFirstSendScan) {
        //手动省略模式时，是不能发送扫描信息的
        if (this.isAutoScan)
            return;

        // Set before the launch; onActivityResult clears it for request 23, and the wait task
        // polls it.
        this.smartStepModel.COMStatus = true;
        this.sendScanCommand(5, isFirstSendScan);
    }

    private void sendScanWithFlag(boolean isFirstSendScan, boolean isResetSendScan) {
        if (this.isAutoScan)
            return;

        this.smartStepModel.COMStatus = true;
        this.sendScanCommandWithParam4(5, isFirstSendScan, isResetSendScan);
    }

    /**
     * While points or dots are still needed and nothing is filled, both params equal cells + dots:
     * 5 cells and 1 dot send 6 and 6. Otherwise the range covers block (fills + 1): with
     * mPointCount 64, NullDoc 0 and 2 fills, that is 192 to 255.
     */
    private void sendScanCommand(int manual, boolean isFirstSendScan) {
        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(manual);
        helper.applyStep(this.smartStepModel);

        //点或黑点未点完的情况下，发送当前点的数量
        if (smartStepModel.mAllLightClickCount == 0 &&
                (smartStepModel.CellArrayList.size() < smartStepModel.mPointCount || smartStepModel.EmptyDotArrayList.size() < smartStepModel.NullDoc)) {
            scanModel.setCmdParam1(this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size());
            scanModel.setCmdParam2(this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size());
        } else {
            scanModel.setCmdParam1((smartStepModel.mAllLightClickCount + 1) * (smartStepModel.mPointCount + smartStepModel.NullDoc));
            scanModel.setCmdParam2(scanModel.getCmdParam1() + smartStepModel.mPointCount - 1 + smartStepModel.NullDoc);
        }

        // The map is the contract with SendActivity; Param3 is added only when a previous result
        // exists.
        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", scanModel);
        map.put("Param2", isFirstSendScan);
        if (this.smartStepModel.mSmartScanResult != null)
            map.put("Param3", this.smartStepModel.mSmartScanResult);
        map.put("DeviceModel", this.deviceModel);
        map.put("CloseDelay", 300);
        map.put("IsCheckSSID", false);

        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, map, 23);
    }

    /**
     * Computes the same command range as sendScanCommand and adds the reset flag as Param4.
     */
    private void sendScanCommandWithParam4(int manual, boolean isFirstSendScan, boolean isResetSendScan) {
        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(manual);
        helper.applyStep(this.smartStepModel);

        //点或黑点未点完的情况下，发送当前点的数量
        if (smartStepModel.mAllLightClickCount == 0 &&
                (smartStepModel.CellArrayList.size() < smartStepModel.mPointCount || smartStepModel.EmptyDotArrayList.size() < smartStepModel.NullDoc)) {
            scanModel.setCmdParam1(this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size());
            scanModel.setCmdParam2(this.smartStepModel.CellArrayList.size() + this.smartStepModel.EmptyDotArrayList.size());
        } else {
            scanModel.setCmdParam1((smartStepModel.mAllLightClickCount + 1) * (smartStepModel.mPointCount + smartStepModel.NullDoc));
            scanModel.setCmdParam2(scanModel.getCmdParam1() + smartStepModel.mPointCount - 1 + smartStepModel.NullDoc);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", scanModel);
        map.put("Param2", isFirstSendScan);
        if (this.smartStepModel.mSmartScanResult != null)
            map.put("Param3", this.smartStepModel.mSmartScanResult);
        map.put("Param4", isResetSendScan);
        map.put("DeviceModel", this.deviceModel);
        map.put("CloseDelay", 300);
        map.put("IsCheckSSID", false);

        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, map, 23);
    }

    /**
     * Sends command 8 as a first send with no command range and a 1000 ms close delay; its result
     * arrives through request 23 like the others.
     */
    private void startScanCommand8() {
        this.smartStepModel.COMStatus = true;
        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(8);
        helper.applyStep(this.smartStepModel);

        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", scanModel);
        map.put("Param2", true);
        if (this.smartStepModel.mSmartScanResult != null)
            map.put("Param3", this.smartStepModel.mSmartScanResult);
        map.put("DeviceModel", this.deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);

        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, map, 23);
    }

    /**
     * Direction from the first point to the second in getOrientation, with y growing downward.
     */
    public enum Orientation {
        Left,
        Right,
        Top,
        Bottom,
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom,
    }

    /**
     * Holds a non-cancelable progress dialog while a background thread polls COMStatus every 150
     * ms. It then shows showErrorDialog on the UI thread. It has no timeout, so it waits until
     * request 23 returns.
     */
    private class SmartScanWaitTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                while (true == smartStepModel.COMStatus) {
                    try {
                        Thread.sleep(150);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissWaitDialog();

            //显示提示框
            showErrorDialog();
        }

        @Override
        protected void onCancelled() {
            dismissWaitDialog();
            super.onCancelled();
        }

        /**
         * Creates the dialog on first use; dismissWaitDialog nulls it, so each show after a
         * dismiss creates a new one.
         */
        private void showWaitDialog() {
            if (this.mProgressDialog == null) {
                this.mProgressDialog = new CommonProgressDialog(DeviceParameterSmartScanStep7Activity.this);
                this.mProgressDialog.setCancelable(false);
                this.mProgressDialog.setMessage("");
            }
            this.mProgressDialog.show();
        }

        /**
         * Exceptions from dismiss are ignored so that onPostExecute still goes on to show the
         * result dialog.
         */
        private void dismissWaitDialog() {
            if (this.mProgressDialog != null) {
                try {
                    this.mProgressDialog.dismiss();
                } catch (Exception ex) {
                    //Ignore
                }
                this.mProgressDialog = null;
            }
        }
    }
}
