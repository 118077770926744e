/*
 * Keeps in-memory lists of displays and devices and keeps them in step with database rows when
 * entries are added, loaded or reordered. Each method that touches storage gets the shared
 * DatabaseManager, opens it, works through a DAO and closes it in finally. The adding methods also
 * wrap their writes in a transaction that is marked successful only when every step before it ran.
 * moveDisplay treats a display's stored order value n as its position n-1 in the list.
 * extractResources separately unpacks the bundled res.zip asset into the app's files directory
 * when the installed copy is older.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.database.DisplayDao;
import app.net.Logger;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DisplayModel;
import app.util.FileHelper;
import app.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DisplayManager {

    /**
     * Holds DisplayManager2 objects in a raw list, so readers cast each element.
     */
    private List displays = null;
    private DisplayManager2 selectedDisplay = null;
    private List devices = null;
    private Device selectedDevice = null;
    private Context context;
    private boolean selectMode = false;
    public DisplayManager(Context context) {
        this.context = context;
        displays = new ArrayList();
        devices = new ArrayList();
    }

    /**
     * Reads the selected flag from each display's model rather than from selectedDisplay, so it
     * reflects the flags loaded from the database.
     */
    public boolean hasSelectedDisplay() {
        if (displays == null || displays.size() == 0) return false;
        for (int i = 0; i < displays.size(); i++) {
            DisplayManager2 display = (DisplayManager2) displays.get(i);
            if (display.getDisplayModel().getSelected()) return true;
        }
        return false;
    }

    public Device addDevice(DeviceModel dm) {
        Device dmo = null;
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            dbm.beginTransaction();

            // The new order value is one past the current count: with three devices loaded, the
            // new one gets 4. The object is still placed at the front of the list, so for devices
            // list position and order value differ.
            if (this.devices == null || this.devices.size() == 0)
                dm.setOrderBy(1);
            else
                dm.setOrderBy(this.devices.size()+1);

            dmo = new Device(context, dm);
            dmo.addDevice(dbm.getDatabase());
            this.devices.add(0, dmo);
            // Marking success here lets endTransaction in finally commit. If any earlier step
            // throws, this line is skipped and the transaction ends without being marked
            // successful.
            dbm.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addDisplay:----" + ex.getStackTrace());
        } finally {
            if (dbm != null) {
                dbm.endTransaction();
                dbm.close();
            }
        }
        return dmo;
    }

    public Device addDeviceById(String deviceId) {
        Device dmo = null;
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            dbm.beginTransaction();

            // Builds a fresh model from only the id, with color type 4 and module id "100001" as
            // fixed defaults. It then follows the same order and insert steps as addDevice.
            DeviceModel dm = new DeviceModel();
            dm.setDeviceID(deviceId);
            dm.setColorType((byte) 4);
            dm.setModuleID("100001");
            if (this.devices == null || this.devices.size() == 0)
                dm.setOrderBy(1);
            else
                dm.setOrderBy(this.devices.size()+1);

            dmo = new Device(context, dm);
            dmo.addDevice(dbm.getDatabase());
            this.devices.add(0, dmo);
            dbm.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addDisplay:----" + ex.getStackTrace());
        } finally {
            if (dbm != null) {
                dbm.endTransaction();
                dbm.close();
            }
        }
        return dmo;
    }

    public void addDisplay(String deviceId, String name, int width, int height, int sizeType, int rorataType) {
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            dbm.beginTransaction();
            DisplayModel dm = new DisplayModel();
            dm.setDisplayID(deviceId);
            dm.setDisplayName(name);
            dm.setSelected(true);
            dm.setWidth(width);
            dm.setHeight(height);
            dm.setShowSizeType(sizeType);
            dm.setShowRotationType(rorataType);
            if (this.displays == null || this.displays.size() == 0)
                dm.setOrderBy(1);
            else
                dm.setOrderBy(this.displays.size()+1);

            DisplayManager2 dmo = new DisplayManager2(context, dm);
            // Clears the stored selection before the new display is inserted with its selected
            // flag set, so after commit the new display is the one saved as selected.
            saveDisplays(dbm.getDatabase());
            dmo.insertDisplay(dbm.getDatabase());
            this.displays.add(dmo);
            this.selectedDisplay = dmo;
            dbm.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addDisplay:----" + ex.getStackTrace());
        } finally {
            if (dbm != null) {
                dbm.endTransaction();
                dbm.close();
            }
        }
    }

    public void extractResources() {
        String resPath = context.getFilesDir().getAbsolutePath()+ File.separator + "res";
        String resFile = resPath+ File.separator + "res.json";
        // Extraction is the default. Only a readable res.json whose version is at least the
        // bundled one turns it off; a missing folder or file, or JSON that fails to parse, leaves
        // it on.
        boolean isUpdate = true;
        if (FileHelper.pathExists(resPath) && FileHelper.pathExists(resFile)) {
            String content = FileHelper.readTextFile(resFile, "");
            try {
                JSONObject json = new JSONObject(content);
                String jVersion = json.getString("version");
                // version of the bundled res.zip
                String cVersion = "1.0.2";
                // Dots are stripped and the digits compared as integers. An installed "1.0.1"
                // becomes 101, below the bundled 102, and triggers an update, while an equal or
                // higher version skips it.
                jVersion = jVersion.replace(".", "");
                cVersion = cVersion.replace(".", "");
                int installedVersion = Integer.parseInt(jVersion);
                int bundledVersion = Integer.parseInt(cVersion);
                if (bundledVersion <= installedVersion) {
                    isUpdate = false;
                }
            } catch (Exception ex) {
            }
        }
        if (isUpdate) {
            try {
                String sourceFile = context.getFilesDir().getAbsolutePath() + File.separator + "res.zip";
                // Copies the asset to res.zip in the files directory, then unpacks it into the res
                // folder. Failures are swallowed, so the method returns normally.
                if (FileHelper.copyAssetFile(
                        this.context.getResources().getAssets(),
                        "res.zip",
                        "res",
                        this.context.getFilesDir().getAbsolutePath(),
                        "res.zip")) {
                    if (FileHelper.pathExists(sourceFile)) {
                        ZipUtils.extractZipStream(sourceFile, resPath);
                    }
                }
            }
            catch (Exception ex) {
            }
            finally {
                // The copied zip is deleted after success or failure alike, leaving only the
                // extracted folder.
                File file = new File(context.getFilesDir().getAbsolutePath()+File.separator + "res.zip");
                FileHelper.deleteRecursively(file);
            }
        }
    }

    /**
     * Linear scan by device id. Returns null when no device matches.
     */
    public Device findDevice(String deviceId) {
        for (Object obj : devices) {
            if (((Device)obj).getDeviceModel().getDeviceID().equals(deviceId))
                return (Device)obj;
        }
        return null;
    }

    public void setSelectMode(boolean flag) {
        selectMode = flag;
    }

    public List getDevices() {
        return devices;
    }

    public List getDisplays() {
        return displays;
    }

    /**
     * Rebuilds the list from the stored displays, loading each one's programs with the same open
     * database before adding it. The list is cleared first, so a failure part way leaves only the
     * displays read so far.
     */
    public void loadDisplays(boolean synchronizing) {
        displays.clear();
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);

            DisplayDao dao = new DisplayDao(dbm.getDatabase());
            List list = dao.getAll();
            if (list != null) {
                for(Object obj : list) {
                    DisplayManager2 dm = new DisplayManager2(context, (DisplayModel)obj);
                    dm.loadPrograms(synchronizing, dbm.getDatabase(), false);
                    displays.add(dm);
                }
            }
        }
         catch (Exception ex) {
             Logger.logDebug(ex.getStackTrace().toString());
        }
        finally {
            if (dbm != null)
                dbm.close();
        }
    }

    /**
     * Same rebuild for devices, without loading anything further for each device.
     */
    public void loadDevices() {
        devices.clear();
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);

            DeviceDao dao = new DeviceDao(dbm.getDatabase());
            List list = dao.listDevices();
            if (list != null) {
                for(Object obj : list) {
                    Device dm = new Device(context, (DeviceModel)obj);
                    devices.add(dm);
                }
            }
        }
        catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        }
        finally {
            if (dbm != null)
                dbm.close();
        }
    }

    /**
     * orderType 1 swaps the display with the previous entry and 2 with the next; other values
     * change nothing. oldOrderBy is the display's 1-based order value. For type 1 with oldOrderBy
     * 3, the display at index 1 (order 2) gets order 3, and the moved display gets 2 and is
     * reinserted at index 1.
     */
    public void moveDisplay(DisplayManager2 display, int orderType, int oldOrderBy) {
        if (displays == null || displays.size() == 0) return;
        DatabaseManager dbm = null;
        try {
            dbm = DatabaseManager.getInstance();
            dbm.open(context);
            switch (orderType) {
                case 1:
                    // Already first. The return still runs finally, which closes the database.
                    if (oldOrderBy == 1) return;
                    DisplayModel model = ((DisplayManager2)displays.get(oldOrderBy - 2)).getDisplayModel();
                    model.setOrderBy(oldOrderBy);
                    ((DisplayManager2)displays.get(oldOrderBy - 2)).updateDisplay(dbm.getDatabase());

                    model = display.getDisplayModel();
                    model.setOrderBy(oldOrderBy - 1);
                    display.updateDisplay(dbm.getDatabase());
                    displays.remove(display);
                    displays.add(oldOrderBy - 2, display);
                    break;
                case 2:
                    // Already last. With oldOrderBy 2, the display at index 2 takes order 2, and
                    // the moved one takes 3 and goes to index 2.
                    if (oldOrderBy == displays.size()) return;
                    model = ((DisplayManager2)displays.get(oldOrderBy)).getDisplayModel();
                    model.setOrderBy(oldOrderBy);
                    ((DisplayManager2)displays.get(oldOrderBy)).updateDisplay(dbm.getDatabase());

                    model = display.getDisplayModel();
                    model.setOrderBy(oldOrderBy + 1);
                    display.updateDisplay(dbm.getDatabase());
                    displays.remove(display);
                    displays.add(oldOrderBy, display);
                    break;
            }
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (dbm != null) {
                dbm.close();
            }
        }
    }

    /**
     * Only clears the stored selection flag through the DAO; nothing from the in-memory list is
     * written.
     */
    public void saveDisplays(SQLiteDatabase db) {
        new DisplayDao(db).clearSelection();
    }

}
