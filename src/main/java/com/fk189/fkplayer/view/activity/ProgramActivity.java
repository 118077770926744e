/*
 * Runs the editor screen for one stored program. It loads the program's partitions and objects
 * from the database, shows them in a ProgramFrame canvas and two lists, and routes toolbar, list
 * and floating-menu actions to ProgramPartition, Partition and FkObject calls. Edits do not
 * restart playback directly. They set pending values (opacity on partitions and the program, frame
 * index on objects), and a 50 ms timer task folds these into delay or display-mode values and then
 * restarts the affected threads. Saving, deleting and device discovery run in AsyncTasks that wait
 * for playback threads or Wi-Fi on a worker thread and finish on the UI thread. Sending ends by
 * starting SendActivity with the chosen device and the program ID.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.control.Animation;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Movie;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.control.Refreshable;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.model.ProgramModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.ObjectListAdapter;
import com.fk189.fkplayer.view.adapter.PartitionListAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.FKDialog;
import com.fk189.fkplayer.view.dialog.SelectDeviceDialog;
import com.fk189.fkplayer.view.dialog.SetLocationDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.VectorCompatTextView;
import com.fk189.fkplayer.view.user.fabsMenu.FABsMenu;
import com.fk189.fkplayer.view.user.fabsMenu.FabsMenuListener;
import com.fk189.fkplayer.view.user.fabsMenu.TitleFAB;
import com.fk189.fkplayer.view.user.programView.ProgramFrame;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.net.Logger;
import app.net.WifiHelper;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.GlideImageEngine;
import app.util.LocaleManager;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is handed as callback to the ProgramFrame and to every loaded or newly created
 * FkObject. Toolbar buttons come back through onClick, partition selection and geometry changes
 * come back through onPartitionChanged, onReset and onRefresh, and refresh() lets callers on any
 * thread ask for a scene-text update.
 */
public class ProgramActivity extends AppCompatActivity implements
                                                          PartitionListener,
                                                          View.OnClickListener,
                                                          Refreshable {
    /**
     * Taken from the "DisplayID" entry of the launching intent in loadProgram. It is read only
     * when a device is chosen for sending, to build the DisplayManager2 whose display model goes
     * into the send parameters.
     */
    String displayId = "";

    /**
     * Built in loadProgram from the intent's ProgramModel. It holds the partition list, each
     * partition's objects and the current partition selection. Most handlers read the selection
     * from here rather than from the list views, so it must be updated before the adapters are.
     */
    ProgramPartition program = null;
    /**
     * Raw map from a boxed Byte object type to a lazily created property fragment.
     * initObjectPropertyFragments seeds keys 0 to 3 with null, getObjectPropertyFragment adds an
     * entry on first use, and dismissPropertyDialogs empties the map. Lookups must use Byte keys:
     * an Integer with the same value is a different key and would miss.
     */
    private Map objectPropertyFragments = new HashMap();
    /**
     * Cached by getPartitionPropertyFragment for type 0 (program settings). It is not cleared by
     * dismissPropertyDialogs, so onDestroy can still release it.
     */
    private PropertyPartitionFragmentBase programPropertyFragment = null;
    /**
     * Cached by getPartitionPropertyFragment for type 1, the fragment opened by tapping an
     * already-selected partition row.
     */
    private PropertyPartitionFragmentBase partitionPropertyFragment = null;
    /**
     * The add-object dialog while it is open. showAddObjectDialog uses it to avoid stacking a
     * second dialog, and every button handler and picker helper dismisses it and sets it back to
     * null.
     */
    private FKDialog addDialog = null;

    private FABsMenu partitionFabMenu;
    private TitleFAB upPartitionButton;
    private TitleFAB downPartitionButton;
    // A plain button: material's floating button cannot be used here (its resources are not built).
    private View addPartitionButton;
    private TitleFAB removePartitionButton;
    private FABsMenu objectFabMenu;
    private TitleFAB removeObjectButton;
    private TitleFAB upObjectButton;
    private TitleFAB downObjectButton;
    private TitleFAB addObjectButton;
    private ListView partitionList;
    private PartitionListAdapter partitionAdapter;
    private ListView objectList;
    private ObjectListAdapter objectAdapter;
    private ProgramFrame programFrame;
    private RelativeLayout objectView;
    private ImageView backButton;
    private VectorCompatTextView settingsButton;
    private VectorCompatTextView sendButton;
    private VectorCompatTextView previewButton;
    private TextView partitionNumText;
    private TextView objectNumText;
    private ImageView fillHorizontalButton;
    private ImageView fillVerticalButton;
    private ImageView fillAllButton;
    private ImageView alignLeftButton;
    private ImageView alignRightButton;
    private ImageView alignTopButton;
    private ImageView alignBottomButton;
    private ImageView normalSizeButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView zoomLevelText;
    private ImageView pageStartButton;
    private ImageView pagePreviousButton;
    private ImageView pageNextButton;
    private ImageView pageEndButton;
    private TextView pageText;
    private TextView locationText;
    private TextView areaText;
    private LinearLayout programBottomLayout ;
    private LinearLayout objectBottomLayout;
    private LinearLayout positionBottomLayout;
    private RelativeLayout webViewLayout;

    /**
     * Set true in onCreate and false in onStop. onStart reads it, but both of its branches start
     * the refresh timer.
     */
    private boolean activityCreated = false;
    private boolean refreshEnabled = true;
    /**
     * The task that the current refreshTimer runs. stopRefreshTimer cancels and nulls it together
     * with the timer.
     */
    private TimerTask refreshTask;

    public  ProgramPartition getProgram() { return program; }
    public  RelativeLayout getWebViewLayout() { return webViewLayout; }

    /**
     * Created and loaded at the end of onCreate. SearchCardTask reads and changes its devices from
     * a worker thread, and collectDevices, selectActiveDevice and the device-selection listener
     * read the results afterwards.
     */
    DisplayManager deviceManager = null;

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so
        // vector drawables referenced from resources can be resolved by AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The window flag and the no-title feature must be set before
        // setContentView, as the platform requires. bindViews must run before setupProgramView and
        // bindListeners, which dereference the bound views. loadProgram must run before
        // setupProgramView, which needs program to be non-null.
        super.onCreate(savedInstanceState);
        activityCreated = true;

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.program_activity);
        bindViews();
        loadProgram();

        setupProgramView();
        bindListeners();

        deviceManager = new DisplayManager(this);
        deviceManager.loadDevices();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context returned by LocaleManager.wrapContext becomes the activity's base context,
        // so every getString and resource lookup in this class goes through it.
        super.attachBaseContext(LocaleManager.getInstance().wrapContext(context));
    }

    @Override
    protected void onDestroy() {
        // Releases the cached property fragments first and then tears down the web views held in
        // webViewLayout.
        super.onDestroy();

        // The map is keyed by Byte object types, so its values are walked rather than looked up by
        // int index.
        for (Object fragment : objectPropertyFragments.values()) {
            if (fragment != null)
                ((PropertyObjectFragmentBase) fragment).release();
        }

        if (programPropertyFragment != null)
            programPropertyFragment.release();

        if (partitionPropertyFragment != null)
            partitionPropertyFragment.release();

        // Every child is cast to WebView, so webViewLayout must contain only WebViews. Each one
        // has its cache, history and form data cleared before destroy, and removeAllViews then
        // detaches the destroyed views.
        for (int index = 0; index < webViewLayout.getChildCount(); index ++) {
            WebView webView = (WebView) webViewLayout.getChildAt(index);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy ();
        }

        webViewLayout.removeAllViews();
    }

    /**
     *绑定view
     */
    private void bindViews() {
        // Each cast must match the view class declared for that id in program_activity, or the
        // lookup fails with a ClassCastException during onCreate.
        programFrame = (ProgramFrame) findViewById(R.id.programFrame);
        partitionNumText = (TextView) findViewById(R.id.partition_num);
        objectNumText = (TextView) findViewById(R.id.object_num);
        backButton = (ImageView) findViewById(R.id.back);
        settingsButton = (VectorCompatTextView) findViewById(R.id.settings);
        sendButton = (VectorCompatTextView) findViewById(R.id.send);
        previewButton = (VectorCompatTextView) findViewById(R.id.preview);
        addPartitionButton = findViewById(R.id.add_partition);
        programBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_program);
        objectBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_object);
        positionBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_position);
        partitionList = (ListView) findViewById(R.id.partition_list);
        objectList = (ListView) findViewById(R.id.object_list);
        objectView = (RelativeLayout) findViewById(R.id.object_view);
        fillHorizontalButton = (ImageView) findViewById(R.id.action_fill_horizontal);
        fillVerticalButton = (ImageView) findViewById(R.id.action_fill_vertical);
        fillAllButton = (ImageView) findViewById(R.id.action_fill_all);
        alignLeftButton = (ImageView) findViewById(R.id.action_alignment_left);
        alignRightButton = (ImageView) findViewById(R.id.action_alignment_right);
        alignTopButton = (ImageView) findViewById(R.id.action_alignment_top);
        alignBottomButton = (ImageView) findViewById(R.id.action_alignment_bottom);
        pageStartButton = (ImageView) findViewById(R.id.action_page_start);
        pagePreviousButton = (ImageView) findViewById(R.id.action_page_previous);
        pageNextButton = (ImageView) findViewById(R.id.action_page_next);
        pageEndButton = (ImageView) findViewById(R.id.action_page_end);
        pageText = (TextView) findViewById(R.id.page_text);
        normalSizeButton = (ImageView) findViewById(R.id.action_normal_size);
        zoomInButton = (ImageView) findViewById(R.id.action_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.action_zoom_out);
        zoomLevelText = (TextView) findViewById(R.id.zoom_level_value);
        partitionFabMenu = (FABsMenu) findViewById(R.id.partition_fab_menu);
        removePartitionButton = (TitleFAB) findViewById(R.id.remove_partition);
        upPartitionButton = (TitleFAB) findViewById(R.id.up_partition);
        downPartitionButton = (TitleFAB) findViewById(R.id.down_partition);
        locationText = (TextView) findViewById(R.id.location_text);
        areaText = (TextView) findViewById(R.id.area_text);
        objectFabMenu = (FABsMenu) findViewById(R.id.object_fab_menu);
        addObjectButton = (TitleFAB) findViewById(R.id.add_object);
        removeObjectButton = (TitleFAB) findViewById(R.id.remove_object);
        upObjectButton = (TitleFAB) findViewById(R.id.up_object);
        downObjectButton = (TitleFAB) findViewById(R.id.down_object);
        webViewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
    }

    private void setupProgramView() {
        // Clears the selection first, so the frame starts with no partition selected. This matches
        // showBottomLayout(0), which shows the program-level bottom bar.
        program.setSelectedPartition(null);
        programFrame.setProgram(program);
        programFrame.initialize();
        programFrame.setCallback(this);
        // The partition count is written once here. The add and delete paths rewrite it themselves
        // after changing the list.
        partitionNumText.setText("" + program.getPartitions().size());
        partitionFabMenu.setMenuButtonIcon(R.drawable.ic_pencil_32dp);
        objectFabMenu.setMenuButtonIcon(R.drawable.ic_pencil_32dp);
        objectFabMenu.setExpandDirection(2);
        // Reseeds keys 0 to 3 with null on every call, including reloads through reloadHandler.
        // Fragments stored under higher type keys are kept.
        initObjectPropertyFragments();
        setupAdapters();
        showBottomLayout(0);
        updateZoomText();
    }

    private void setupAdapters() {
        // Both adapters get the same program object. The code below drives them only through
        // setSelectedPosition and getSelectedPosition after structural changes.
        partitionAdapter = new PartitionListAdapter(this, program);
        partitionList.setAdapter(partitionAdapter);

        objectAdapter = new ObjectListAdapter(this, program);
        objectList.setAdapter(objectAdapter);
    }

    private void initObjectPropertyFragments() {
        // The byte counter autoboxes to Byte keys 0, 1, 2 and 3, the same key type that
        // getObjectPropertyFragment and onActivityResult use.
        for (byte type = 0; type < 4; type ++)
            objectPropertyFragments.put(type, null);
    }

    /**
     * 绑定响应事件
     */
    private void bindListeners() {
        // Buttons that go through the activity's onClick are dispatched by view id there. The
        // floating-menu items below get their own listeners instead.
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        addPartitionButton.setOnClickListener(this);
        fillHorizontalButton.setOnClickListener(this);
        fillVerticalButton.setOnClickListener(this);
        fillAllButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignTopButton.setOnClickListener(this);
        alignBottomButton.setOnClickListener(this);
        normalSizeButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        pageStartButton.setOnClickListener(this);
        pageEndButton.setOnClickListener(this);
        pageNextButton.setOnClickListener(this);
        pagePreviousButton.setOnClickListener(this);

        partitionList.setOnItemClickListener(partitionClickListener);
        objectList.setOnItemClickListener(objectClickListener);

        programFrame.setZoomLevelChangeListener(new ProgramFrame.ZoomLevelListener() {
        });

        // Opens the add-object dialog, which adds to the currently selected partition through
        // addObject.
        addObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddObjectDialog();
            }
        });

        removePartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A partition must be selected; otherwise a message is shown and no confirmation
                // is asked.
                if (program.getSelectedPartition() == null){
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                            getString(R.string.program_msg_delete_program_error));
                    return;
                }
                // Nothing is deleted until OK is pressed. deletePartition then starts a
                // DeleteItemTask, which stops the partition's threads before it removes the
                // partition.
                ConfirmDialog.newInstance(1, getString(R.string.program_msg_delete_partition), "").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder holder, BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePartition();
                                dialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(getSupportFragmentManager());
            }
        });
        upPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePartitionUp();
            }
        });
        downPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePartitionDown();
            }
        });
        removeObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check uses the partition at the partition adapter's selected position
                // rather than program.getSelectedPartition(). An empty partition gets a message
                // instead of the confirmation dialog.
                if (((Partition) program.getPartitions().get(partitionAdapter.getSelectedPosition())).getObjects().size() == 0){
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                            getString(R.string.program_msg_delete_program_object));
                    return;
                }
                // As with partitions, the object is removed only after OK, through a
                // DeleteItemTask in mode 1 that first waits for the selected object to stop.
                ConfirmDialog.newInstance(1, getString(R.string.program_msg_delete_object),"").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder holder, BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteObject();
                                dialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(getSupportFragmentManager());
            }
        });
        upObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveObjectUp();
            }
        });
        downObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveObjectDown();
            }
        });

        // Calls super first so the base listener's handling still runs, then closes the partition
        // menu whenever the object menu changes state.
        objectFabMenu.setMenuListener(new FabsMenuListener() {
            @Override
            public void onMenuChanged(FABsMenu menu) {
                super.onMenuChanged(menu);

                partitionFabMenu.close();
            }
        });
    }

    /**
     * 取消响应事件
     */
    private void clearClickListeners() {
        // Called only from SaveProgramTask.onSaveFinished on the exit path, just before the
        // activity finishes, so further taps on these views start no new work. The floating-menu
        // and alignment buttons keep their listeners.
        backButton.setOnClickListener(null);
        settingsButton.setOnClickListener(null);
        sendButton.setOnClickListener(null);
        previewButton.setOnClickListener(null);

        addPartitionButton.setOnClickListener(null);

        partitionList.setOnItemClickListener(null);
        objectList.setOnItemClickListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no option items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button takes the same save-then-finish path as the back button, and the
        // superclass still receives the item.
        if (id == android.R.id.home) {
            exitProgram();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only RESULT_OK results are routed. The request code chooses the cached fragment by Byte
        // key: 0 goes to the video fragment (key 1), 1 to the HDMI input fragment (key 16), and
        // 203 to the picture fragment (key 2). The fragment is cast straight from the map, so it
        // must already have been created by getObjectPropertyFragment.
        super.onActivityResult( requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    ((PropertyVideoFragment) objectPropertyFragments.get((byte) 1)).onCropResult(requestCode, intent);
                    break;
                case 1:
                    ((PropertyHdmiInFragment) objectPropertyFragments.get((byte) 16)).applyCropResult(requestCode, intent);
                    break;
                case 203:
                    ((PropertyPictureFragment) objectPropertyFragments.get((byte) 2)).onCropResult(requestCode, intent);
                    break;
            }
        }
    }

    /**
     * 界面响应事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Every click closes both floating menus before it is dispatched, so a menu never stays
        // open over the result of another action.
        partitionFabMenu.close();
        objectFabMenu.close();

        switch(view.getId()) {
            case R.id.back:
                exitProgram();
                break;

            case R.id.settings:
                // Type 0 selects the program settings fragment in getPartitionPropertyFragment.
                showPartitionProperty((byte) 0);
                break;

            case R.id.send:
                // When there is no SSID the program is sent at once. The return here has the same
                // effect as break, because nothing follows the switch.
                String ssid = NetworkUtils.getSsid(this);
                if(StringUtils.isNullOrEmpty(ssid)){
                    sendProgramToDevice();
                    return;
                }

                //是否局域网
                boolean isWifiDirect = BitmapUtils.isLocalOrKnownDevice(ssid);
                if (isWifiDirect)
                {
                    sendProgramToDevice();
                    break;
                }

                //若果是公网设置，局域网发送提至
                ConfirmDialog.newInstance(1, getString(R.string.message_device_send_in_lan), "").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder holder, BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sendProgramToDevice();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(getSupportFragmentManager());
                break;

            case R.id.preview:
                previewProgram();
                break;

            case R.id.add_partition:
                // The new partition is already selected by addPartition, so the add-object dialog
                // opened from this OK button adds to it.
                addPartition();

                // 提示加默认对象
                ConfirmDialog.newInstance(1, getString(R.string.message_add_default_object), "").setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder holder, BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                showAddObjectDialog();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(getSupportFragmentManager());
                break;

            //适应宽
            case R.id.action_fill_horizontal:
                // The program changes the selected partition's geometry. markPartitionFilled then
                // leaves a pending value for the refresh timer, and reselecting the partition
                // makes the frame show its new bounds.
                if (program != null) {
                    program.fitHorizontally();
                    markPartitionFilled();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;
            //适应高
            case R.id.action_fill_vertical:
                if (program != null) {
                    program.fitVertically();
                    markPartitionFilled();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;
            //全屏
            case R.id.action_fill_all:
                if (program != null) {
                    program.stretchAll();
                    markPartitionFilled();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;
            //向左延伸
            case R.id.action_alignment_left:
                // The stretch actions use markPartitionChanged rather than markPartitionFilled,
                // which also sets a pending frame index on each of the partition's objects.
                if (program != null) {
                    program.stretchLeft();
                    markPartitionChanged();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;

            //向右延伸
            case R.id.action_alignment_right:
                if (program != null) {
                    program.stretchRight();
                    markPartitionChanged();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;

            //向上延伸
            case R.id.action_alignment_top:
                if (program != null) {
                    program.stretchUp();
                    markPartitionChanged();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;

            //向下延伸
            case R.id.action_alignment_bottom:
                if (program != null) {
                    program.stretchDown();
                    markPartitionChanged();
                    programFrame.selectPartition(program.getSelectedPartition());
                }
                break;

            case R.id.action_normal_size:
                if (program != null) {
                    // The text is set to "100%" directly instead of being read back through
                    // updateZoomText.
                    programFrame.normalSize();
                    zoomLevelText.setText("100%");
                }
                break;

            case R.id.action_zoom_in:
                if (program != null) {
                    // The frame changes its own scale, and updateZoomText then reads the new value
                    // back.
                    programFrame.zoomIn();
                    updateZoomText();
                }
                break;

            case R.id.action_zoom_out:
                if (program != null) {
                    programFrame.zoomOut();
                    updateZoomText();
                }
                break;

            case R.id.action_page_start:
                // The page handlers change the selected object's scale value, and updateSceneText
                // shows the new value next to the object's rotation value.
                firstPage();
                updateSceneText();
                break;

            case R.id.action_page_previous:
                previousPage();
                updateSceneText();
                break;

            case R.id.action_page_next:
                nextPage();
                updateSceneText();
                break;

            case R.id.action_page_end:
                gotoLastPage();
                updateSceneText();
                break;
        }
    }

    /**
     * handler背景更新视图
     */
    private Handler reloadHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case 1:
                    setupProgramView();
                    bindListeners();
                    break;
            }
        }

    };

    /**
     * 对象被選中返回事件列表
     *      对象的响应事件
     */
    private AdapterView.OnItemClickListener objectClickListener = new AdapterView.OnItemClickListener() {

        // A tap on the row that is already selected opens that object's property fragment. The
        // check runs before showPartition changes the selection. For example, a first tap on row 2
        // only selects it, and a second tap on row 2 also opens its properties.
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            partitionFabMenu.close();
            objectFabMenu.close();

            // The adapter row is marked here, and showPartition then sets it again from the
            // object's index in the partition.
            objectAdapter.setSelectedPosition(position);

            Partition partition = program.getSelectedPartition();
            FkObject object = (FkObject) partition.getObjects().get(position);

            if (object == partition.getSelectedObject())
                showObjectProperty(program.getSelectedPartition().getSelectedObject().getModel().getObjectType());
            showPartition(partition, object);

        }
    };

    /**
     * 更新场景文本
     */
    public void updateSceneText() {
        // Locale.US keeps the digits plain whatever the app language. Nothing is written when no
        // partition or object is selected, so the old text stays.
        String format = getString(R.string.program_view_scene_format);
        if (pageText != null && program.getSelectedPartition() != null && program.getSelectedPartition().getSelectedObject() != null) {
            pageText.setText(String.format(Locale.US, format,
                    Integer.valueOf(program.getSelectedPartition().getSelectedObject().getScale()),
                    Integer.valueOf(program.getSelectedPartition().getSelectedObject().getRotation())));
        }
    }

    /**
     * 显示对象
     * @param partition
     * @param object
     */
    private void showPartition(Partition partition, FkObject object) {
        // Selects the partition and moves the model's selected flag from the old object to the new
        // one. When object is null, the first object is used. For example, a partition with 3
        // objects and a null argument selects object 0 and adapter row 0, while an empty partition
        // leaves row -1 and a null selected object.
        setPartitionSelected(partition);

        if (partition.getSelectedObject() != null)
            partition.getSelectedObject().getModel().setSelected(false);

        objectNumText.setText(partition.getObjects().size() + "");

        if (object == null && partition.getObjects().size() > 0)
            object = (FkObject) partition.getObjects().get(0);

        if (object != null){
            object.getModel().setSelected(true);
            objectAdapter.setSelectedPosition(partition.getObjects().indexOf(object));
        }
        else
            objectAdapter.setSelectedPosition(-1);

        // The selection is set on the partition before the frame is told, so
        // programFrame.selectPartition sees the new selected object.
        partition.setSelectedObject(object);
        programFrame.selectPartition(partition);

        updateSceneText();
    }

    /**
     * 刷新移动状态
     */
    private void markPartitionChanged() {
        // Does nothing unless a partition is selected and its partition type is non-zero.
        // Otherwise it sets the partition's opacity value to 1 and each object's frame index to 1.
        // For example, with two objects the next timer tick turns these into a new delay and two
        // new display modes and restarts all three.
        if (program == null)
            return;
        Partition partition = program.getSelectedPartition();
        if (partition == null)
            return;
        if (partition.getModel().getPartitionType() == 0)              // 如果不在一个分区上，不需要标识区域修改
            return;

        partition.setOpacity(1);
        if (partition.getObjects() == null || partition.getObjects().size() == 0)
            return;

        for (int index = 0; index < partition.getObjects().size(); index ++) {
            FkObject object = (FkObject) partition.getObjects().get(index);
            object.setFrameIndex(1);
        }
    }

    /**
     * 刷新填充状态
     */
    private void markPartitionFilled() {
        // Under the same type check as markPartitionChanged, it sets the partition's pending
        // opacity value to 65535 and calls applyFullOpacity. The objects' frame indices are left
        // unchanged.
        if (program == null)
            return;
        Partition partition = program.getSelectedPartition();
        if (partition == null)
            return;
        if (partition.getModel().getPartitionType() == 0)              // 如果不在一个分区上，不需要标识区域修改
            return;

        partition.setOpacity(65535);
        partition.applyFullOpacity();
    }

    /**
     * 把节目、分区和对象上挂起的更新标志交给各自的线程处理
     */
    private synchronized void applyPendingUpdates() {
        // Synchronized on the activity because the timer thread calls it every 50 ms and
        // stopRefreshTimer calls it on the UI thread. The program is processed first, then each
        // partition in list order, and each partition then processes its own objects.
        if (program == null)
            return;
        applyProgramUpdate(program);
        if (program.getPartitions() != null && program.getPartitions().size() > 0) {
            for (int index = 0; index < program.getPartitions().size(); index ++)
                applyPartitionUpdate((Partition) program.getPartitions().get(index));
        }
    }

    private void applyObjectUpdate(FkObject object) {
        // A frame index of 0 means nothing is pending.
        int frameIndex = object.getFrameIndex();
        if (frameIndex == 0)
            return;

        // For a stopped object the pending value is ORed into the current display mode; otherwise
        // it replaces it. For example, a stopped object with display mode 2 and pending 1 gets 3,
        // while a running one gets 1.
        if (object.isStopped())
            object.setDisplayMode(frameIndex | object.getDisplayMode());
        else
            object.setDisplayMode(frameIndex);
        // The pending value is cleared before the restart, so the next tick does not apply it
        // again. A stopped object gets stop(true) before start().
        object.setFrameIndex(0);
        if (object.isStopped())
            object.stop(true);
        object.start();
    }

    private void applyPartitionUpdate(Partition partition) {
        if (partition == null)
            return;
        // Applies the same pattern as applyObjectUpdate to the partition: a non-zero opacity value
        // is the pending change. If the thread is idle it is ORed into the delay; otherwise it
        // replaces the delay. For example, idle with delay 4 and opacity 1 gives 5. The value is
        // then cleared and the thread restarted.
        int opacity = partition.getOpacity();
        if (opacity != 0) {
            if (partition.isThreadIdle())
                partition.setDelay(opacity | partition.getDelay());
            else
                partition.setDelay(opacity);
            partition.setOpacity(0);
            if (partition.isThreadIdle())
                partition.stopThread(true);
            partition.startThread();
        }
        // The objects are processed whether or not the partition itself had a pending value.
        for (int index = 0; index < partition.getObjects().size(); index ++)
            applyObjectUpdate((FkObject) partition.getObjects().get(index));
    }

    private void applyProgramUpdate(ProgramPartition programPartition) {
        if (programPartition == null)
            return;
        // Applies the same opacity-to-delay pattern as applyPartitionUpdate to the program's own
        // thread. The program's objects live in its partitions, so nothing else is walked here.
        int opacity = programPartition.getOpacity();
        if (opacity != 0) {
            if (programPartition.isThreadIdle())
                programPartition.setDelay(opacity | programPartition.getDelay());
            else
                programPartition.setDelay(opacity);
            programPartition.setOpacity(0);
            if (programPartition.isThreadIdle())
                programPartition.stopThread(true);
            programPartition.startThread();
        }
    }

    /**
     * 退出节目界面
     */
    private void exitProgram() {
        // Mode 0 makes SaveProgramTask finish the activity once the program reports finished.
        SaveProgramTask task = new SaveProgramTask();
        task.mode = 0;
        task.execute();
    }

    /**
     * 发送节目
     */
    private void sendProgramToDevice() {
        // Media type 1 shows message_file_deleted and type 2 shows message_content_empty, and
        // neither sends. Any other value saves in mode 1 and then searches for devices.
        switch (program.getMediaType()) {
            case 1:
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_file_deleted));
                break;

            case 2:
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_content_empty));
                break;

            default: {
                SaveProgramTask task = new SaveProgramTask();
                task.mode = 1;
                task.execute();
            }
            break;
        }
    }

    public void previewProgram() {
        programFrame.preview();
    }

    public void refreshProgramFrame() {
        programFrame.refresh();
    }

    public void selectCurrentPartition() {
        programFrame.selectPartition(program.getSelectedPartition());
    }

    /**
     * 保存节目，并展示加载条
     */
    private class SaveProgramTask  extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read by onSaveFinished: 0 finishes the activity and 1 starts the device search.
         */
        public  int mode;          // 0,请求退出界面 1，发送节目
        private CommonProgressDialog progressDialog = null;

        @Override
        protected void	onPreExecute() {
            showSaveProgress();
        }

        /**
         * The dialog cannot be cancelled by the user, so it stays until dismissSaveProgress runs
         * from onSaveFinished or onCancelled.
         */
        private void showSaveProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(ProgramActivity.this);
                progressDialog.setCancelable(false);
                String text = getString(R.string.message_dialog_saving);
                progressDialog.setMessage(text);
            }
            progressDialog.show();
        }

        /**
         * Any exception from dismiss is ignored. The field is nulled either way, so a later show
         * builds a new dialog.
         */
        private void dismissSaveProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                }
                catch (Exception exp) {

                }
                finally {
                    progressDialog = null;
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Polls program.isFinished every 500 ms with no time limit. An interrupt or any other
            // exception ends the wait early. The returned value is null on every path and is not
            // inspected by onSaveFinished.
            try {
                while (true) {
                    if (program.isFinished())
                        break;

                    Thread.sleep(500);
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the wait, so the dialogs and activity calls in
            // onSaveFinished are made there.
            onSaveFinished(result);
        }

        @Override
        protected void onCancelled() {
            dismissSaveProgress();
            super.onCancelled();
        }

        /**
         * On exit, the listeners are removed first, then dismissPropertyDialogs saves and closes
         * the open property fragments, and only then does the activity finish with the slide-right
         * transition.
         */
        protected void onSaveFinished(Integer result) {
            dismissSaveProgress();
            if (mode == 1)          // 发送节目
                searchCards();
            else {
                clearClickListeners();
                dismissPropertyDialogs();
                ActivityUtils.finishWithSlideRight(ProgramActivity.this);
            }
        }
    }

    private void searchCards() {
        // A new task is built on each call, because an AsyncTask instance can execute only once.
        SearchCardTask task = new SearchCardTask();
        task.execute();
    }

    /**
     * Finds control cards and ends by offering the connected ones in a selection dialog.
     * onPreExecute checks that Wi-Fi is on. doInBackground waits for Wi-Fi, requires an SSID,
     * clears every device's connected flag and runs discovery. onSearchFinished either handles an
     * abort or lists the devices.
     */
    private class SearchCardTask  extends AsyncTask<Integer, Integer, Integer> {
        /**
         * True by default. The retries started from retrySearch and from the location dialog's
         * Cancel button set it to false, which skips both the Wi-Fi wait and the SSID check.
         */
        private boolean waitForWifi = true;
        /**
         * Only meaningful when abortSearch is true: 1 means Wi-Fi was off in onPreExecute, 2 means
         * no SSID was found after waiting.
         */
        public  int resultCode = 1;     // 1. Wifi被关闭; 2. 定位被关闭
        /**
         * Written in onPreExecute on the UI thread and in doInBackground on the worker, then read
         * in onSearchFinished. AsyncTask runs these three in that order.
         */
        public  boolean abortSearch = false;
        private CommonProgressDialog progressDialog = null;

        @Override
        protected void	onPreExecute() {
            showSearchProgress();

            // The scan is started before the state is read. A disabled radio opens the Wi-Fi
            // prompt and aborts with code 1, which onSearchFinished leaves without a retry.
            abortSearch = false;
            WifiHelper wifiHelper = new WifiHelper(ProgramActivity.this);
            wifiHelper.startScan();

            int wifiState = wifiHelper.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                promptWifiSettings();
                abortSearch = true;
                resultCode = 1;
            }
        }

        private void promptWifiSettings() {

            // 提示打开wifi对话框
            ConfirmDialog.newInstance(1, getString(R.string.message_set_wifi),"").setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder holder, final BaseDialog dialog) {
                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system Wi-Fi settings screen. The search is not restarted
                            // here, so the user has to press send again.
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
            }).setShowPosition(0).showDialog(getSupportFragmentManager());
        }

        private void showSearchProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(ProgramActivity.this);
                progressDialog.setCancelable(false);

                progressDialog.setMessage(getString(R.string.message_search_device));
            }
            progressDialog.show();
        }


        public void dismissSearchProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                }
                catch (Exception exp) {

                }
                finally {
                    progressDialog = null;
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // An abort decided in onPreExecute skips all background work, but onSearchFinished
            // still runs.
            if (abortSearch)
                return null;

            try {
                if (waitForWifi) {
                    // Waits for Wi-Fi. If Wi-Fi is enabled, the loop sleeps 100 ms once and
                    // breaks. While it is disabled, each pass sleeps 100 ms and counts, and the
                    // loop gives up after 50 passes, about 5 seconds. If Wi-Fi comes on midway,
                    // the next pass takes the enabled branch and breaks.
                    int totalSleep = 0;
                    while (true) {
                        if (NetworkUtils.isWifiEnabled(ProgramActivity.this)) {
                            try {
                                Thread.sleep(100);
                            }
                            catch (Exception exp) {

                            }
                        }
                        else {
                            try {
                                Thread.sleep(100);
                            }
                            catch (Exception exp) {

                            }
                            totalSleep ++;
                            if (totalSleep != 50)
                                continue;
                        }
                        break;
                    }

                    // An empty SSID after the wait aborts with code 2, which onSearchFinished
                    // routes to the location-settings check.
                    String wSSID = NetworkUtils.getSsid(ProgramActivity.this);
                    if (StringUtils.isNullOrEmpty(wSSID)) {
                        abortSearch = true;
                        resultCode = 2;
                        return null;
                    }
                }

                // A cancelled task stops here, before any device flags are touched.
                if (isCancelled())
                    return null;

                // Clears every known device's connected flag, so only devices found or detected in
                // this search count as connected afterwards.
                for (int index = 0; index < deviceManager.getDevices().size(); index ++)
                    ((Device) deviceManager.getDevices().get(index)).setConnected(false);


                //判断公网设置还是局域网设置
                boolean isWifiDirect = BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getSsid(ProgramActivity.this));
                if (isWifiDirect)
                    discoverCards(true, 5000);
                else
                    searchLanDevices();

                // Runs even when discovery returned nothing, so exactly one device ends up enabled
                // whenever the list is not empty.
                selectActiveDevice();
            }
            catch (Exception exp) {
                // Exceptions are printed and swallowed, and onSearchFinished then works with
                // whatever connected flags were set before the failure.
                exp.printStackTrace();
            }
            return null;
        }

        /**
         * 局域网设置搜索
         */
        private void searchLanDevices() {
            // Starts per-device detection with 5000 - 2000 = 3000 as its argument, then runs a
            // 5000 ms discovery. A device that is connected but was not returned by discovery gets
            // the current Wi-Fi mode recorded and is saved. Flags were cleared before this point,
            // so such a device got its flag outside discoverCards. Detection is cancelled for
            // every device at the end.
            for (int index = 0; index < deviceManager.getDevices().size(); index ++)
                ((Device) deviceManager.getDevices().get(index)).startDetectCard(5000 - 2000);


            ArrayList connectedDevices = discoverCards(false, 5000);
            for (int index = 0; index < deviceManager.getDevices().size(); index ++) {
                Device device = (Device) deviceManager.getDevices().get(index);
                if (connectedDevices.contains(device) == false && device.isConnected()){
                    if (isWifiDirect()) {
                        device.getDeviceModel().setWiFiSelectMode(true);
                        device.getDeviceModel().setWiFiCardWiFiName(NetworkUtils.getSsid(ProgramActivity.this.getBaseContext()));
                    } else
                        device.getDeviceModel().setWiFiSelectMode(false);
                    device.saveDeviceToDatabase();
                }

            }

            for (int index = 0; index < deviceManager.getDevices().size(); index ++)
                ((Device) deviceManager.getDevices().get(index)).cancelDetect();

        }

        /**
         * Reads the SSID again on each call, so the result follows the current network rather than
         * the one seen when the task started.
         */
        private boolean isWifiDirect() {
            String ssid = NetworkUtils.getSsid(ProgramActivity.this);
            //是否局域网
            boolean isWifiDirect = BitmapUtils.isLocalOrKnownDevice(ssid);
            return isWifiDirect ;
        }

        /**
         * Passes the IDs of all known devices, the path flag and the time budget to
         * CommuController.searchControlCards. Each result with device info is matched to a stored
         * device by ID, or added when missing, and marked connected. Its address, port, card ID,
         * product date, sizes and current type are then copied, and the device is saved. Results
         * without DeviceInfo, and IDs that addDeviceById cannot turn into a device, are skipped.
         */
        private ArrayList discoverCards(boolean isWifiDirding, int costTime) {
            ArrayList result = new ArrayList();

            ArrayList connectedDeviceIds = getConnectedDeviceIds();

            ArrayList<CardDiscoverResult> discoverCards = (ArrayList<CardDiscoverResult>) CommuController.getInstance().searchControlCards(connectedDeviceIds, isWifiDirding, costTime, true);
            for (CardDiscoverResult discoverCard : discoverCards) {
                if (discoverCard.DeviceInfo == null)
                    continue;

                // Marks a device added in this pass. Only such a device receives the card's
                // returned parameters below.
                boolean load = false;
                Device device = deviceManager.findDevice(discoverCard.DeviceInfo.getDeviceId());
                if (device == null) {
                    load = true;
                    device = deviceManager.addDeviceById(discoverCard.DeviceInfo.getDeviceId());
                }
                if (device == null)
                    continue;
                result.add(device);
                device.setConnected(true);

                device.getDeviceModel().setWiFiFixedCardIP(discoverCard.RemoteIP);
                device.getDeviceModel().setWiFiFixedPort(discoverCard.RemotePort);
                device.getDeviceModel().setCardID(discoverCard.DeviceInfo.getCardId());
                device.getDeviceModel().setCreateDate(discoverCard.DeviceInfo.getProductDate());
                device.getDeviceModel().setDisplayWidth(discoverCard.DeviceInfo.getDisplayWidth());
                device.getDeviceModel().setDisplayHeight(discoverCard.DeviceInfo.getDisplayHeight());
                // Keeps the low 8 bits before narrowing to byte. For example, 300 (0x12C) becomes
                // 0x2C, which is 44.
                device.getDeviceModel().setCurrentType((byte) (discoverCard.DeviceInfo.getCurrentType() & 0xff));

                // If either UI dimension is 0, both fall back to the physical display size. For
                // example, UI 0 x 64 with display 128 x 64 stores 128 x 64.
                if (discoverCard.DeviceInfo.getUIDisplayWidth() == 0 || discoverCard.DeviceInfo.getUIDisplayHeight() == 0) {
                    device.getDeviceModel().setUiDisplayWidth(discoverCard.DeviceInfo.getDisplayWidth());
                    device.getDeviceModel().setUiDisplayHeight(discoverCard.DeviceInfo.getDisplayHeight());
                } else {
                    device.getDeviceModel().setUiDisplayWidth(discoverCard.DeviceInfo.getUIDisplayWidth());
                    device.getDeviceModel().setUiDisplayHeight(discoverCard.DeviceInfo.getUIDisplayHeight());
                }

                // A device without a name gets the card name from CardInfo plus "_" plus the last
                // 8 characters of its device ID. The name is left empty when CardInfo has no card
                // for the card ID.
                if (StringUtils.isNullOrEmpty(device.getDeviceModel().getDeviceName())) {
                    CardInfo cardInfo = new CardInfo(ProgramActivity.this, device.getDeviceModel().getCardID());
                    if (cardInfo.getCard() != null) {
                        int length = device.getDeviceModel().getDeviceID().length();
                        String deviceName = cardInfo.getCard().getCardName() + "_" + device.getDeviceModel().getDeviceID().substring(length - 8, length);
                        device.getDeviceModel().setDeviceName(deviceName);
                    }
                }

                // Direct mode also stores the current SSID as the card's Wi-Fi name; LAN mode only
                // clears the selection flag.
                if (isWifiDirect()) {
                    device.getDeviceModel().setWiFiSelectMode(true);
                    device.getDeviceModel().setWiFiCardWiFiName(NetworkUtils.getSsid(getBaseContext()));
                } else
                    device.getDeviceModel().setWiFiSelectMode(false);

                // Devices that were already stored keep their saved parameters. Only a device
                // added in this pass takes the parameters returned with the result, and only when
                // they are present.
                if (load) {
                    CardDeviceParamAllAX deviceParams = discoverCard.DeviceParams;
                    if (deviceParams != null)	               // 接收端返回新设备参数
                        device.applyCardParam(deviceParams);
                }

                device.saveDeviceToDatabase();
            }

            return result;
        }

        /**
         * Collects the ID of every known device that has a model, whatever its connected flag.
         * Devices with a null model are skipped.
         */
        private ArrayList getConnectedDeviceIds() {
            ArrayList result = new ArrayList();
            for (int index = 0; index < deviceManager.getDevices().size(); index ++) {
                if (((Device) deviceManager.getDevices().get(index)).getDeviceModel() == null)
                    continue;
                String deviceId = ((Device) deviceManager.getDevices().get(index)).getDeviceModel().getDeviceID();
                result.add(deviceId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so the dialogs opened in onSearchFinished are shown from
            // there.
            onSearchFinished(result);
        }

        @Override
        protected void onCancelled() {
            dismissSearchProgress();
            super.onCancelled();
        }

        /**
         * The progress dialog is closed first on every path. Code 2 with location off opens the
         * location prompt, and code 2 with location on retries without the Wi-Fi wait. Code 1 ends
         * here, because the Wi-Fi prompt was already shown in onPreExecute.
         */
        protected void onSearchFinished(Integer result) {
            dismissSearchProgress();

            if (abortSearch) {
                if (resultCode == 2) {             // 定位未开启
                    if (NetworkUtils.isLocationEnabled(ProgramActivity.this) == false) {
                        promptLocationSettings();
                    }
                    else {
                        retrySearch();
                    }
                }
                return;
            }

            // With no connected device the user sees message_device_no_select instead of an empty
            // selection dialog.
            ArrayList availDevices = collectDevices();
            if (availDevices.size() > 0)
                showSelectDeviceDialog(availDevices);
            else
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_no_select));
        }

        /**
         * A fresh task is needed because this instance has already run. Setting waitForWifi to
         * false also skips the SSID check, so the retry cannot abort with code 2 again.
         */
        private void retrySearch() {
            SearchCardTask task = new SearchCardTask();
            task.waitForWifi = false;
            task.execute();
        }

        /**
         * OK opens the system location settings without restarting the search. Cancel starts a new
         * search that skips the Wi-Fi wait and SSID check.
         */
        private void promptLocationSettings() {
            SetLocationDialog.newInstance(getString(R.string.message_set_location), "").setConvertListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder holder, final BaseDialog dialog) {
                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);

                        }
                    });

                    holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            SearchCardTask task = new SearchCardTask();
                            task.waitForWifi = false;
                            task.execute();
                        }
                    });
                }
            }).setShowPosition(0).showDialog(getSupportFragmentManager());
        }
    }

    /**
     * 收集已连接的设备作为可选项
     */
    private ArrayList collectDevices() {
        // Builds one SelectorItemModel per connected device, with its name, ID, address in
        // parentheses and UI size text. The flag is set when the program is wider or taller than
        // the device's UI size. For example, a 128 x 64 program on a 96 x 64 device is flagged.
        // The first item is preselected.
        ArrayList availDevices = new ArrayList();
        for (int index = 0; index < deviceManager.getDevices().size(); index ++) {
            Device device = (Device) deviceManager.getDevices().get(index);
            SelectorItemModel item = new SelectorItemModel();
            if (device.isConnected()) {
                item.setName(device.getDeviceModel().getDeviceName());
                item.setValue1(device.getDeviceModel().getDeviceID());
                item.setValue2("(" + device.getDeviceModel().getWiFiFixedCardIP() + ")");
                item.setSubName(device.getUiSizeText());
                if (program.getProgramModel().getWidth() > device.getDeviceModel().getUiDisplayWidth()
                        || program.getProgramModel().getHeight() > device.getDeviceModel().getUiDisplayHeight())
                    item.setFlag(true);
                availDevices.add(item);
            }
        }
        if (availDevices.size() > 0)
            ((SelectorItemModel) availDevices.get(0)).setSelected(true);
        return availDevices;
    }

    /**
     * 请递选择连接的设备
     */
    private void showSelectDeviceDialog(ArrayList availDevices) {
        // A new dialog is built on each call and receives deviceSelectListener and the item list
        // before it is shown.
        SelectDeviceDialog dialog = new SelectDeviceDialog();
        dialog.setCallback(deviceSelectListener);
        dialog.setDevices(availDevices);
        if (dialog.isVisible() == false)
            dialog.showOrAdd(getSupportFragmentManager());
    }

    /**
     * 发送中显示对话框视图完成监听
     */
    SelectDeviceDialog.OnDeviceSelectedListener deviceSelectListener = new SelectDeviceDialog.OnDeviceSelectedListener() {

        @Override
        public void onDeviceSelected(String deviceID, boolean adaptive, boolean clear) {
            // The chosen ID must belong to a device known to deviceManager, since its model is
            // read without a null check. A card with no CardInfo entry, or an empty
            // unsupported-MIME string, sends at once.
            DeviceModel selDevice = deviceManager.findDevice(deviceID).getDeviceModel();
            DisplayManager2 displayManager = new DisplayManager2(getBaseContext(), displayId);

            CardInfo cardInfo = new CardInfo(ProgramActivity.this, selDevice.getCardID());
            String mime = cardInfo.getCard() == null ? "" : cardInfo.getCard().getUnsupportMime();

            if (StringUtils.isNullOrEmpty(mime)){
                sendProgramToDisplay(displayManager, selDevice, adaptive, clear);
                return;
            }

            // If no object in the program matches the card's unsupported MIME string, the program
            // is sent without a question. Otherwise the message_device_remove_mime confirmation is
            // shown first.
            boolean matching = program.hasMatchingObject(mime);
            if (matching == false) {
                sendProgramToDisplay(displayManager, selDevice, adaptive, clear);
                return;
            }

            ConfirmDialog.newInstance(1, getString(R.string.message_device_remove_mime),"").setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder holder, final BaseDialog dialog) {
                    holder.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // After OK, the media type is checked again with the same rules as
                            // sendProgramToDevice, so a file deleted or content emptied in the
                            // meantime still blocks the send.
                            byte mediaType = program.getMediaType();
                            switch (mediaType) {
                                case 1:
                                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_file_deleted));
                                    break;
                                case 2:
                                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_content_empty));
                                    break;
                                default:
                                    sendProgramToDisplay(displayManager, selDevice, adaptive, clear);
                                    break;
                            }
                        }
                    });
                }
            }).setShowPosition(0).showDialog(getSupportFragmentManager());
        }
    };

    final void sendProgramToDisplay(DisplayManager2 displayManager, DeviceModel selDevice, boolean adaptive, boolean clear) {
        // Packs the send request into a map for SendActivity, which is started without a
        // transition. IsWifiDirect is recomputed from the SSID at send time, and IsCheckSSID is
        // always false from this path.
        Map params = new HashMap();
        boolean isWifiDirect = BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getSsid(ProgramActivity.this));
        params.put("CommandType", 131088);
        params.put("Display", displayManager.getDisplayModel());
        params.put("DeviceModel", selDevice);
        params.put("IsAdaptive", adaptive);
        params.put("IsClear", clear);
        params.put("IsWifiDirect", isWifiDirect);
        params.put("ProgramID",program.getProgramModel().getProgramID());
        params.put("IsCheckSSID", Boolean.FALSE);
        ActivityUtils.startActivityNoAnimation(ProgramActivity.this, SendActivity.class, params);
    }

    /**
     * Disables every device, then enables the first connected one. If none is connected, the first
     * device in the list is enabled. For example, A not connected, B and C connected leaves only B
     * enabled; with no device at all, nothing is enabled.
     */
    private void selectActiveDevice() {
        for (int index = 0; index < deviceManager.getDevices().size(); index ++) {
            ((Device) deviceManager.getDevices().get(index)).setEnabled(false);
        }
        for (int index = 0; index < deviceManager.getDevices().size(); index ++) {
            if (((Device) deviceManager.getDevices().get(index)).isConnected()) {
                ((Device) deviceManager.getDevices().get(index)).setEnabled(true);
                return;
            }
        }

        if (deviceManager.getDevices().size() > 0)
            ((Device) deviceManager.getDevices().get(0)).setEnabled(true);
    }

    @Override
    protected void onStart() {
        // Both branches start the refresh timer, so it runs whenever the activity is visible.
        // onStop cancels it.
        super.onStart();
        if (activityCreated) {
            startRefreshTimer();
            return;
        }

        startRefreshTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stopRefreshTimer applies any pending updates before cancelling. activityCreated is then
        // cleared for the next onStart.
        stopRefreshTimer();
        activityCreated = false;
    }

    /**
     * Bound to the looper of the thread that builds the activity, so refresh() can be called from
     * other threads and the text is still set on that looper.
     */
    Handler sceneTextHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case 1:
                    updateSceneText();
                    break;
            }
        }
    };

    private Timer refreshTimer = null;
    /**
     * Creates a daemon Timer that runs applyPendingUpdates immediately and then every 50 ms. Each
     * call creates a new timer and overwrites the fields, so a start should be paired with
     * stopRefreshTimer.
     */
    public void startRefreshTimer() {
        refreshTimer = new Timer(true);

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                applyPendingUpdates();
            }
        };

        refreshTimer.schedule(refreshTask, 0, 50);
    }

    @Override
    public void refresh() {
        // Posts what == 1 to sceneTextHandler instead of calling updateSceneText directly, so the
        // text view is touched only on the handler's thread.
        Message message = new Message();
        message.what = 1;
        sceneTextHandler.sendMessage(message);
    }

    public void stopRefreshTimer() {
        // Applies pending values once on the calling thread before cancelling, so edits made since
        // the last tick are not left waiting.
        applyPendingUpdates();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * 加载节目
     */
    private void loadProgram() {
        // The launching intent must carry a Serializable Map under "map" with a ProgramModel under
        // "Program" and a String under "DisplayID". A missing map makes params null and stops
        // onCreate.
        Map params = (Map) getIntent().getSerializableExtra("map");
        ProgramModel programModel = (ProgramModel) params.get("Program");
        displayId = (String) params.get("DisplayID");

        program = new ProgramPartition(this, programModel);

        // Loads the partitions, then each partition's objects, and sets this activity as every
        // object's callback. The database is closed in finally. An exception is logged and loading
        // stops, leaving the partitions loaded so far.
        DatabaseManager databaseManager = null;
        try {
            databaseManager = DatabaseManager.getInstance();
            databaseManager.open(this);
            program.loadPartitions(databaseManager.getDatabase(), false);
            for (int index = 0; index < program.getPartitions().size(); index ++) {
                Partition partition = (Partition) program.getPartitions().get(index);
                partition.loadObjects(databaseManager.getDatabase());
                if (partition.getObjects() != null) {
                    for (int objectIndex = 0; objectIndex < partition.getObjects().size(); objectIndex ++)
                        ((FkObject) partition.getObjects().get(objectIndex)).setCallback(this);
                }
            }
        }
        catch (Exception exp) {
            Logger.logInfo(exp.getStackTrace().toString());
        }
        finally {
            if (databaseManager != null)
                databaseManager.close();
        }
    }

    /**
     * 添加分区
     */
    private void addPartition() {
        // The new partition is shown with no chosen object, so it starts with adapter row -1. The
        // count is rewritten, and the list is scrolled using the new size as position.
        showPartition(program.addPartition(), null);
        partitionNumText.setText("" + program.getPartitions().size());
        partitionList.setSelection(program.getPartitions().size());
    }

    private void movePartitionUp() {
        Partition partition = program.getSelectedPartition();
        if (partition != null) {
            // Direction code 1 is passed for up and 2 for down. The adapter row is set from the
            // partition's new index, so the highlight follows the moved partition.
            program.movePartition(partition, 1);
            partitionAdapter.setSelectedPosition(program.getPartitions().indexOf(partition));
        } else
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.partition_up_alert));
    }

    private void movePartitionDown() {
        Partition partition = program.getSelectedPartition();
        if (partition != null) {
            program.movePartition(partition, 2);
            partitionAdapter.setSelectedPosition(program.getPartitions().indexOf(partition));
        } else {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.partition_down_alert));
        }
    }

    @Override
    public void onReset() {
        // The frame reports a reset. The pending partition and object values are set, and the
        // position text is refreshed.
        markPartitionChanged();
        updateLocationText();
    }

    @Override
    public void onRefresh() {
        // The frame's refresh marks the partition as filled, which leaves the objects' frame
        // indices unchanged, and the position text is refreshed.
        markPartitionFilled();
        updateLocationText();
    }

    @Override
    public void onPartitionChanged(Partition partition) {
        // A null partition returns the screen to program mode. Otherwise the partition is shown
        // with its first object, or with none when it is empty.
        partitionFabMenu.close();
        objectFabMenu.close();

        if (partition == null)
            setPartitionSelected(null);
        else
            showPartition(partition, partition.getObjects().size() > 0 ? (FkObject) partition.getObjects().get(0) : null);
    }

    /**
     * 设置节目选中分区
     */
    private void setPartitionSelected(Partition partition) {
        // A selected partition switches to partition mode. The object and position bars and the
        // frame's selection view are shown, the settings and send buttons are hidden, and the
        // object view is made visible. A null partition reverses each of these and clears the
        // program's selection.
        if (partition != null) {
            showBottomLayout(1);
            programFrame.setShowSelectionView(true);
            settingsButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            objectView.setVisibility(View.VISIBLE);

            program.setSelectedPartition(partition);
            partitionAdapter.setSelectedPosition(program.getPartitions().indexOf(partition));

            updateLocationText();
        }
        else {
            showBottomLayout(0);
            programFrame.setShowSelectionView(false);
            settingsButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            objectView.setVisibility(View.INVISIBLE);

            program.setSelectedPartition(null);
        }

        updateSceneText();
    }

    /**
     * 定位文本数据
     */
    public void updateLocationText() {
        // Does nothing in program mode. For example, a partition at 16,0 sized 64 x 32 shows
        // "16,0" and "64,32".
        if (program.getSelectedPartition() == null)
            return;
        locationText.setText(program.getSelectedPartition().getModel().getX() + "," +
                program.getSelectedPartition().getModel().getY());
        areaText.setText(program.getSelectedPartition().getModel().getWidth() + "," +
                program.getSelectedPartition().getModel().getHeight());
    }

    /**
     * 不同选项布局
     * @param index         0 : 选中节目  1 : 选中分区
     */
    private void showBottomLayout(int index){
        // 0 shows the program bar. Any other value shows both the object bar and the position bar.
        if (index == 0){
            programBottomLayout.setVisibility(View.VISIBLE);
            objectBottomLayout.setVisibility(View.GONE);
            positionBottomLayout.setVisibility(View.GONE);
        }else{
            programBottomLayout.setVisibility(View.GONE);
            objectBottomLayout.setVisibility(View.VISIBLE);
            positionBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener partitionClickListener = new AdapterView.OnItemClickListener() {

        // The chosen partition is marked in the adapter and its object count is written before the
        // selection changes. A tap on the partition that is already selected also opens the type 1
        // property fragment. showPartition then selects the first object.
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            partitionFabMenu.close();
            objectFabMenu.close();

            Partition partition = (Partition) program.getPartitions().get(position);
            partitionAdapter.setSelectedPosition(position);
            objectNumText.setText(partition.getObjects().size()+"");

            if (partition == program.getSelectedPartition())
                showPartitionProperty((byte) 1);
            showPartition(partition, null);
        }
    };

    /**
     * 显示分区属性，对话场景中，
     */
    private void showPartitionProperty(byte partitionType) {
        // Only types 0 and 1 produce a fragment. A fragment that is already visible is not shown a
        // second time.
        if (program == null)
            return;

        PropertyPartitionFragmentBase fragment = getPartitionPropertyFragment(partitionType);
        if (fragment != null && fragment.isVisible())
            return;

        fragment.showOrAdd(getSupportFragmentManager());
    }


    private void deletePartition() {
        DeleteItemTask task = new DeleteItemTask();
        task.mode = 0;
        task.execute();
    }

    /**
     * 删除分区或对象
     */
    private class DeleteItemTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read in doInBackground and onDeleteFinished: 0 removes the selected partition, 1 removes
         * that partition's selected object.
         */
        public  int mode = 0;          // 0,删除分区 1，删除对象

        private CommonProgressDialog progressDialog = null;

        @Override
        protected void	onPreExecute() {
            showDeleteProgress();
        }

        private void showDeleteProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(ProgramActivity.this);
                progressDialog.setCancelable(false);
                String text = getString(R.string.message_dialog_delete);
                progressDialog.setMessage(text);
            }
            progressDialog.show();
        }

        private void dismissDeleteProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                }
                catch (Exception exp) {

                }
                finally {
                    progressDialog = null;
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // In mode 0, the partition thread and every object are told to stop with false, and
            // the partition is then polled every 100 ms until isFinished. Mode 1 does the same for
            // the selected object alone, and returns at once when none is selected. There is no
            // time limit, and exceptions are printed and then ignored.
            try {
                if (mode == 0) {
                    program.getSelectedPartition().stopThread(false);
                    for (int index = 0; index < program.getSelectedPartition().getObjects().size(); index ++) {
                        FkObject object = (FkObject) program.getSelectedPartition().getObjects().get(index);
                        object.stop(false);
                    }

                    while (true) {
                        if (program.getSelectedPartition().isFinished())
                            break;
                        Thread.sleep(100);
                    }
                }
                else {
                    FkObject object = program.getSelectedPartition().getSelectedObject();
                    if (object == null)
                        return null;

                    object.stop(false);
                    while (true) {
                        if (object.isFinished())
                            break;
                        Thread.sleep(100);
                    }
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDeleteFinished(result);
        }

        @Override
        protected void onCancelled() {
            dismissDeleteProgress();
            super.onCancelled();
        }

        /**
         * The new focus is the item before the deleted one, computed before deletion. For example,
         * deleting b from [a, b, c] focuses a, and deleting a gives -1, which becomes 0 and
         * focuses b once the list is [b, c]. Deleting the only item leaves -1 and clears the
         * selection.
         */
        protected void onDeleteFinished(Integer result) {
            dismissDeleteProgress();

            Partition partition = program.getSelectedPartition();
            if (mode == 1)          // 删除对象
            {
                if (partition != null) {
                    FkObject object = partition.getSelectedObject();
                    int focusIndex = partition.getObjects().indexOf(object) - 1;

                    if (object != null){
                        // The true flag is handed to Partition.deleteObject, which does the actual
                        // removal.
                        partition.deleteObject(object, true);
                    } else
                        focusIndex = -1;

                    if (focusIndex == -1)
                        if (partition.getObjects().size() > 0)
                            focusIndex = 0;

                    if (focusIndex == -1) {
                        objectAdapter.setSelectedPosition(-1);
                        // selectObject with null sets adapter row -1 and leaves the scene text as
                        // it was.
                        selectObject(partition, null);
                        objectNumText.setText("0");
                    }
                    else {
                        selectObject(partition, (FkObject) partition.getObjects().get(focusIndex));
                        objectNumText.setText(partition.getObjects().size() + "");
                        objectList.setSelection(focusIndex);
                    }
                }
            }
            else {
                // Uses the same previous-item rule as for objects. For example, deleting P2 from
                // [P0, P1, P2] selects P1, and deleting P0 selects the new first partition.
                int selectedIndex = program.getPartitions().indexOf(partition) - 1;

                if (partition != null)
                    program.deletePartition(partition, true);

                if (selectedIndex == -1)
                    if (program.getPartitions().size() > 0)
                        selectedIndex = 0;

                FkObject selectedObject = null;
                if (selectedIndex == -1) {
                    partitionAdapter.setSelectedPosition(-1);
                    setPartitionSelected(null);
                    partitionNumText.setText("0");
                }
                else {
                    // The partition chosen after deletion is shown with its first object and
                    // scrolled into view. Both counters are rewritten from the updated lists.
                    Partition selectedPartition = (Partition) program.getPartitions().get(selectedIndex);
                    if (selectedPartition.getObjects().size() > 0)
                        selectedObject = (FkObject) selectedPartition.getObjects().get(0);
                    showPartition(selectedPartition, selectedObject);
                    partitionList.setSelection(selectedIndex);
                    partitionNumText.setText(program.getPartitions().size()+"");
                    objectNumText.setText(((Partition) program.getPartitions().get(selectedIndex)).getObjects().size()+"");
                }
            }
        }
    }

    public void updateZoomText() {
        // The cast truncates. For example, a scale of 1.25 shows "125%" and 0.999 shows "99%".
        int zoomLevel = (int) (programFrame.getScale() * 100);
        zoomLevelText.setText(zoomLevel + "%");
    }

    private void gotoLastPage() {
        if (program.getSelectedPartition() == null || program.getSelectedPartition().getSelectedObject() == null)
            return;
        // Sets the selected object's scale to its getRotation value, which nextPage also uses as
        // the upper limit.
        program.getSelectedPartition().getSelectedObject().setScale(program.getSelectedPartition().getSelectedObject().getRotation());
    }

    private void nextPage() {
        if (program.getSelectedPartition() == null || program.getSelectedPartition().getSelectedObject() == null)
            return;

        // Steps up by one and stops at the getRotation value. For example, scale 3 with limit 5
        // becomes 4, and scale 5 stays 5.
        int scale = program.getSelectedPartition().getSelectedObject().getScale();
        int maxScale = program.getSelectedPartition().getSelectedObject().getRotation();
        if (scale < maxScale)
            program.getSelectedPartition().getSelectedObject().setScale(scale + 1);
        else
            program.getSelectedPartition().getSelectedObject().setScale(maxScale);
    }

    private void previousPage() {
        if (program.getSelectedPartition() == null || program.getSelectedPartition().getSelectedObject() == null)
            return;

        // Steps down by one and never goes below 1. For example, 2 becomes 1, and 1 or 0 becomes
        // 1.
        int currentPage = program.getSelectedPartition().getSelectedObject().getScale();
        if (currentPage > 1)
            program.getSelectedPartition().getSelectedObject().setScale(currentPage - 1);
        else
            program.getSelectedPartition().getSelectedObject().setScale(1);
    }

    private void firstPage() {
        if (program.getSelectedPartition() == null || program.getSelectedPartition().getSelectedObject() == null)
            return;

        // Like the other page helpers, it does nothing when no partition or object is selected.
        program.getSelectedPartition().getSelectedObject().setScale(1);
    }

    private void deleteObject() {
        DeleteItemTask task = new DeleteItemTask();
        task.mode = 1;
        task.execute();
    }


    private void moveObjectUp() {
        Partition partition = program.getSelectedPartition();
        if (partition != null) {
            FkObject object = partition.getSelectedObject();
            if (object != null) {
                // Code 1 moves the object up and 2 moves it down, as for partitions. The adapter
                // row is then set from the object's new index.
                partition.moveObject(object, 1);
                objectAdapter.setSelectedPosition(partition.getObjects().indexOf(object));
            } else {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.partition_down_alert));
            }
        } else {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.object_up_alert));
        }
    }

    private void moveObjectDown() {
        Partition partition = program.getSelectedPartition();
        if (partition != null) {
            FkObject object = partition.getSelectedObject();
            if (object != null) {
                partition.moveObject(object, 2);
                objectAdapter.setSelectedPosition(partition.getObjects().indexOf(object));
            } else {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.partition_down_alert));
            }
        } else {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.partition_down_alert));
        }
    }

    private void addObject(byte objectType) {
        // Needs a selected partition. A null from createObject ends the call with nothing shown.
        Partition partition = program.getSelectedPartition();
        if (partition == null)
            return;

        FkObject object = partition.createObject(objectType);
        if (object == null)
            return;
        // New objects get this activity as callback, the same as objects loaded in loadProgram.
        object.setCallback(this);
        showPartition(partition, object);

        // Reads the partition through the adapter's selected row, which showPartition has just set
        // to this partition through setPartitionSelected.
        Partition current = (Partition) program.getPartitions().get(partitionAdapter.getSelectedPosition());
        objectNumText.setText("" + current.getObjects().size());
        objectList.setSelection(((Partition) program.getPartitions().get(partitionAdapter.getSelectedPosition())).getObjects().size());
    }

    /**
     * 显示对象属性
     */
    private void showObjectProperty(byte objectType) {
        // Looks up, or creates, the fragment for this object type. A type with no fragment returns
        // null.
        PropertyObjectFragmentBase fragment = getObjectPropertyFragment(objectType);
        if (fragment != null && fragment.isVisible())
            return;

        fragment.showOrAdd(getSupportFragmentManager());
    }

    /**
     * 获取对象属性PropertyFragment
     * @param index             根据对象的类型
     * @return
     */
    private PropertyObjectFragmentBase getObjectPropertyFragment(Byte index) {
        // Creates each fragment on first use and keeps it under the same Byte key. The types with
        // a fragment are 1 to 12, 14, 16 and 17; any other type, such as 0, 13 or 15, returns
        // null. Dim amount 0.3 and show position 2 are applied again on every call.
        PropertyObjectFragmentBase base;
        switch (index) {
            case 1:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyVideoFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 2:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyPictureFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 3:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyAnimationFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 4:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertySubtitleFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 5:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyTextFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 6:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyCoolFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 7:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyClockFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 8:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyDateFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 9:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyTableFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 10:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyTimeFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 11:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyTemperatureFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 12:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyHumidityFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 14:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyWeatherFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 16:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyHdmiInFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            case 17:
                base = (PropertyObjectFragmentBase) objectPropertyFragments.get(index);
                if (base == null) {
                    base = new PropertyHtmlFragment();
                    objectPropertyFragments.put(index, base);
                }
                break;

            default:
                base = null;
                break;
        }

        if (base != null) {
            base.setDimAmount(0.3F);
            base.setShowPosition(2);
        }
        return base;
    }

    /**
     * Type 0 gives the program settings fragment, type 1 gives the partition fragment, and each is
     * created once and cached in its field. Any other type returns null.
     */
    private PropertyPartitionFragmentBase getPartitionPropertyFragment(byte type) {
        PropertyPartitionFragmentBase base;
        if (type == 0) {
            base = programPropertyFragment;
            if (base == null) {
                base = new PropertyProgramFragment();
                programPropertyFragment = base;
            }
        }
        else if (type == 1) {
            base = partitionPropertyFragment;
            if (base == null) {
                base = new PropertyPartitionFragment();
                partitionPropertyFragment = base;
            }
        }
        else
            base = null;

        if (base != null) {
            base.setDimAmount(0.3F);
            base.setShowPosition(2);
        }
        return base;
    }

    public void showAddObjectDialog() {
        // Blocks the dialog once the program has 256 or more partitions: with 256, the check 255
        // >= 255 shows message_partition_max.
        if (program.getPartitions().size() - 1 >= 255) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_partition_max));
            return;
        }
        // A visible dialog is left open, and no second one is built.
        if (addDialog != null && addDialog.isVisible())
            return;

        addDialog = FKDialog.newInstance();
        addDialog.setLayoutId(R.layout.add_partition);
        addDialog.setListener(new ViewConvertListener() {
            @Override
            protected void convert(ViewFinder holder, BaseDialog dialog) {
                holder.setTextView(R.id.title, getString(R.string.add_object));
                // The weather button is visible only when the app locale's country is CN or TW.
                // INVISIBLE keeps its place in the layout.
                String country = LocaleManager.getInstance().getLocale().getCountry().toUpperCase();
                if (!country.equals("CN") && !country.equals("TW"))
                    holder.setVisibility2(R.id.weather, View.INVISIBLE);
                else
                    holder.setVisibility2(R.id.weather, View.VISIBLE);

                holder.setClickListener(R.id.movie, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the read-storage check fails, a confirmation explains the need first,
                        // and its OK button calls the same picker as the granted path.
                        if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofVideo(), getBaseContext())) {
                            ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage), "").setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder permissionHolder, BaseDialog permissionDialog) {
                                    permissionHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickVideoFiles();
                                            permissionDialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0).showDialog(getSupportFragmentManager());
                        }
                        else
                            pickVideoFiles();
                    }
                });
                holder.setClickListener(R.id.picture, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofImage(), getBaseContext())) {
                            ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage), "").setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder permissionHolder, BaseDialog permissionDialog) {
                                    permissionHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickPictureFiles();
                                            permissionDialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0).showDialog(getSupportFragmentManager());
                        }
                        else
                            pickPictureFiles();
                    }
                });
                holder.setClickListener(R.id.animation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofImage(), getBaseContext())) {
                            ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage), "").setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder permissionHolder, BaseDialog permissionDialog) {
                                    permissionHolder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickAnimationFiles();
                                            permissionDialog.dismiss();
                                        }
                                    });
                                }
                            }).setShowPosition(0).showDialog(getSupportFragmentManager());
                        }
                        else
                            pickAnimationFiles();
                    }
                });
                holder.setClickListener(R.id.subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These buttons add an object of the given type to the selected partition
                        // and close the dialog. No file picking is involved.
                        addObject((byte) 4);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 5);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.date, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 8);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.clock, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 7);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.cool, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 6);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.time, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 10);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.temperature, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 11);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.humidity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 12);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.weather, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 14);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.table, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 9);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.hdmi_in, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 节目中只允许一个HDMI输入对象
                        boolean hasHdmiIn = false;
                        // Scans every object in every partition for type 16. The break leaves only
                        // the inner loop, but the flag stays set. When one is found, the message
                        // is shown and the add dialog stays open.
                        Iterator iterator = program.getPartitions().iterator();
                        while (iterator.hasNext()) {
                            for (FkObject object : (List<FkObject>) ((Partition) iterator.next()).getObjects()) {
                                if (object.getModel().getObjectType() == 16) {
                                    hasHdmiIn = true;
                                    break;
                                }
                            }
                        }
                        if (hasHdmiIn) {
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.hdmi_in_support));
                            return;
                        }
                        addObject((byte) 16);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
                holder.setClickListener(R.id.html, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObject((byte) 17);
                        addDialog.dismiss();
                        addDialog = null;
                    }
                });
            }
        }).setDimAmount(0.3F).setShowPosition(2).showDialog(getSupportFragmentManager());
    }

    private void pickVideoFiles() {
        // The picker result arrives later, after the user chooses files. Before that, addObject
        // creates and selects a new type 1 object, and the callback fills whatever object is then
        // selected, cast to Movie.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideImageEngine.getInstance())
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        FkObject object = program.getSelectedPartition().getSelectedObject();
                        ArrayList videoList = new ArrayList<>();
                        for (int index = 0; index < result.size(); index ++) {
                            MovieContentModel contentModel = new MovieContentModel();

                            // Uses the real path when it is not empty, otherwise the path reported
                            // by the selector.
                            contentModel.setPath(StringUtils.isNullOrEmpty(result.get(index).getRealPath()) ?
                                    result.get(index).getPath() : result.get(index).getRealPath());
                            // setCover is given the media's MIME type string.
                            contentModel.setCover(result.get(index).getMimeType());
                            contentModel.setWidth(result.get(index).getWidth());
                            contentModel.setHeight(result.get(index).getHeight());
                            // When the selector reports a zero width or height, the size is
                            // measured from the file through Movie.getVideoSize.
                            if (result.get(index).getWidth() == 0 || result.get(index).getHeight() == 0) {
                                Rect rect = ((Movie)object).getVideoSize(contentModel.getPath());
                                contentModel.setWidth(rect.width());
                                contentModel.setHeight(rect.height());
                            }

                            contentModel.setDurationTime(result.get(index).getDuration());
                            contentModel.setType((byte)2);          // 文件类型
                            contentModel.setOrderBy(index);
                            videoList.add(contentModel);
                        }
                        Movie movie = (Movie) object;
                        // The list is serialized into the movie's file content and also set as its
                        // live content list.
                        movie.getModel3().setFileContent(movie.serializeContent(videoList));
                        movie.setContentList(videoList);

                        // applyObjectUpdate picks up frame index 3 on the next timer tick. A
                        // running object's display mode becomes 3, a stopped one has 3 ORed in,
                        // and the object is restarted.
                        object.setFrameIndex(3);              // 标识变化
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // Runs right after the picker is launched, so the new movie is the selected object by the
        // time the result arrives, unless the selection changes meanwhile.
        addObject((byte) 1);

        addDialog.dismiss();
        addDialog = null;
    }

    private void pickPictureFiles() {
        // Up to 50 images can be picked. Each becomes a ContentModel with file type 2, type 2,
        // frame number 1 and its pick order, serialized into the picture's file content.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxSelectNum(50)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        FkObject object = program.getSelectedPartition().getSelectedObject();
                        ArrayList pictureList = new ArrayList<>();
                        for (int index = 0; index < result.size(); index ++) {
                            ContentModel contentModel = new ContentModel();
                            contentModel.setPath(StringUtils.isNullOrEmpty(result.get(index).getRealPath()) ?
                                    result.get(index).getPath() : result.get(index).getRealPath());
                            contentModel.setFileType(2);
                            contentModel.setType((byte)2);
                            contentModel.setOrderBy(index);
                            contentModel.setFrameNumber(1);
                            pictureList.add(contentModel);
                        }
                        ((Picture) object).getModel4().setFileContent(object.toJson(pictureList));
                        ((Picture) object).setContentList(pictureList);

                        // Leaves the same frame-index-3 pending change as for movies, for the
                        // timer task.
                        object.setFrameIndex(3);              // 标识变化
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // As with video, the picture object is created and selected before the picker returns, and
        // the result fills it.
        addObject((byte) 2);
        addDialog.dismiss();
        addDialog = null;
    }

    private void pickAnimationFiles() {
        // GIFs are shown in the gallery. Files ending in ".gif" or ".GIF" get file type 0 and all
        // others get 2, so a mixed-case ".Gif" counts as a non-GIF.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .isGif(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        FkObject object = program.getSelectedPartition().getSelectedObject();
                        ArrayList scrollList = new ArrayList<>();
                        for (int index = 0; index < result.size(); index ++) {
                            ContentModel contentModel = new ContentModel();
                            contentModel.setPath(StringUtils.isNullOrEmpty(result.get(index).getRealPath()) ?
                                    result.get(index).getPath() : result.get(index).getRealPath());

                            // 判断是否是gif
                            if (contentModel.getPath().endsWith(".gif") || contentModel.getPath().endsWith(".GIF"))
                                contentModel.setFileType(0);
                            else
                                contentModel.setFileType(2);

                            contentModel.setType((byte)2);
                            contentModel.setOrderBy(index);
                            scrollList.add(contentModel);
                        }
                        ((Animation) object).getAnimationModel().setFileContent(object.toJson(scrollList));
                        ((Animation) object).setContentList(scrollList);

                        // Marks the animation for restart on the next timer tick, the same way as
                        // for movies and pictures.
                        object.setFrameIndex(3);              // 标识变化
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // As with the other pickers, the type 3 object is created and selected before the result
        // callback fills it.
        addObject((byte) 3);
        addDialog.dismiss();
        addDialog = null;
    }

    /**
     * Unlike showPartition, it does not touch the models' selected flags. A null object gives
     * adapter row -1, because indexOf finds no null entry, and leaves the scene text unchanged.
     */
    private void selectObject(Partition partition, FkObject object) {
        if (partition == null)
            return;
        partition.setSelectedObject(object);

        objectAdapter.setSelectedPosition(partition.getObjects().indexOf(object));
        if (object != null){
            updateSceneText();
        }
    }

    /**
     * 移除属性对话框视图
     */
    private void dismissPropertyDialogs() {
        // Each cached object fragment saves its changes and is dismissed, and the map is then
        // emptied. The program and partition fragments are saved and dismissed but stay cached for
        // onDestroy to release.
        for (Object fragment : objectPropertyFragments.values()) {
            if (fragment != null) {
                ((PropertyObjectFragmentBase) fragment).saveChanges();
                ((PropertyObjectFragmentBase) fragment).dismiss();
            }
        }
        objectPropertyFragments.clear();

        if (programPropertyFragment != null) {
            programPropertyFragment.savePartitionChanges();
            programPropertyFragment.dismiss();
        }

        if (partitionPropertyFragment != null) {
            partitionPropertyFragment.savePartitionChanges();
            partitionPropertyFragment.dismiss();
        }
    }

}
