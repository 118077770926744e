/*
 * Maps device settings between DeviceModel objects and rows of the SQLite table Device.
 * insertDevice and updateDevice build the same column-to-getter map in a ContentValues and add the
 * columns that BaseDao.fillBaseValues supplies; updateDevice also stamps ModifyDate and targets
 * rows by DeviceID. The read methods run a query, walk the Cursor and pass each row to
 * readModelFields. That method turns text columns back into booleans and bytes, then lets
 * readBaseFields fill the inherited part. All methods share the one SQLiteDatabase given to the
 * constructor, and each read method closes its cursor on both the found and the empty branch.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;
import app.util.StringUtils;

import com.fk189.fkplayer.model.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends BaseDao so that the columns handled by fillBaseValues and readBaseFields are written and
 * read there rather than listed here. A column added to Device has to be added in three places in
 * step: insertDevice, updateDevice and readModelFields.
 */
public class DeviceDao extends BaseDao {

    /**
     * The connection is handed in by the caller, and this class neither opens nor closes it, so
     * its lifetime belongs to whoever built the DAO.
     */
    private SQLiteDatabase db;

    /**
     * A null db is stored as is. Only getFirstDevice and findDevice test for it, and they return
     * null in that case.
     */
    public DeviceDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Inserts one new Device row built from the model and returns the row ID from
     * SQLiteDatabase.insert. That call reports a failure, such as a key naming no column or a
     * constraint clash, by returning -1 rather than throwing. Callers therefore have to check for
     * -1 to know whether the row was written.
     */
    public long insertDevice(DeviceModel model) {

        // Each key is the exact Device column name that readModelFields later looks up. These
        // strings are the only link between writing a field and reading it back, so a typo in one
        // place loses that field silently on the round trip.
        ContentValues values = new ContentValues();
        values.put("DeviceID", model.getDeviceID());
        values.put("CardID", model.getCardID());
        values.put("DeviceName", model.getDeviceName());
        values.put("DeviceAddr", model.getDeviceAddr());
        // Selected, ReCreate and the other flag columns are put straight from the model's getters.
        // readModelFields reads them back as text through BoolParser.parseBool, so the stored form
        // and that parser have to agree.
        values.put("Selected", model.getSelected());
        values.put("ReCreate", model.getReCreate());

        // ColorType is one of the byte-valued columns, along with CurrentType, LightMenuValue,
        // LightValue1 to LightValue4, WiFiConnectMode and HubType. On reading, its text goes
        // through Byte.parseByte, so the stored value has to be a whole number from -128 to 127.
        // For example, 3 is stored, comes back as the text "3" and parses to 3.
        values.put("ColorType", model.getColorType());
        values.put("Width", model.getWidth());
        values.put("Height", model.getHeight());
        values.put("GrayLevel", model.getGrayLevel());
        values.put("DisplayMode", model.getDisplayMode());

        values.put("RefreshRate", model.getRefreshRate());
        values.put("RefreshMultiple", model.getRefreshMultiple());
        values.put("ClockFreq", model.getClockFreq());
        values.put("BrightnessMode", model.getBrightnessMode());
        values.put("Brightness", model.getBrightness());

        values.put("GammaCorrection", model.getGammaCorrection());
        values.put("RedCorrection", model.getRedCorrection());
        values.put("BlueCorrection", model.getBlueCorrection());
        values.put("GreenCorrection", model.getGreenCorrection());
        values.put("UseGammaTab", model.getUseGammaTab());

        values.put("DataPolarity", model.getDataPolarity());
        values.put("OEPolarity", model.getOEPolarity());
        values.put("CurrentType", model.getCurrentType());
        values.put("RecvCardType", model.getRecvCardType());
        // The column is GammaTab while the model property is GammaTable; the Red, Blue, Green and
        // Dot correction columns follow the same Tab/Table split. Search by the column name when
        // tracing one of these tables through the code.
        values.put("GammaTab", model.getGammaTable());

        values.put("UseRedCorrectionTab", model.getUseRedCorrectionTab());
        values.put("UseBlueCorrectionTab", model.getUseBlueCorrectionTab());
        values.put("UseGreenCorrectionTab", model.getUseGreenCorrectionTab());
        values.put("UseDotCorrectionTab", model.getUseDotCorrectionTab());

        values.put("RedCorrectionTab", model.getRedCorrectionTable());
        values.put("BlueCorrectionTab", model.getBlueCorrectionTable());
        values.put("GreenCorrectionTab", model.getGreenCorrectionTable());
        values.put("DotCorrectionTab", model.getDotCorrectionTable());
        values.put("ModuleID", model.getModuleID());

        // The Power and Light schedules each have four numbered slots, and each slot is a select
        // flag plus two values. The digit in every key has to match the digit in its getter,
        // because a mismatch would store one slot's setting under another slot's column without
        // any error.
        values.put("PowerSelectMode", model.getPowerSelectMode());
        values.put("PowerStatus", model.getPowerStatus());
        values.put("PowerTimeSelect", model.getPowerTimeSelect());
        values.put("PowerTimeSelect1", model.getPowerTimeSelect1());
        values.put("PowerTimeOn1", model.getPowerTimeOn1());
        values.put("PowerTimeOff1", model.getPowerTimeOff1());
        values.put("PowerTimeSelect2", model.getPowerTimeSelect2());
        values.put("PowerTimeOn2", model.getPowerTimeOn2());
        values.put("PowerTimeOff2", model.getPowerTimeOff2());
        values.put("PowerTimeSelect3", model.getPowerTimeSelect3());
        values.put("PowerTimeOn3", model.getPowerTimeOn3());
        values.put("PowerTimeOff3", model.getPowerTimeOff3());
        values.put("PowerTimeSelect4", model.getPowerTimeSelect4());
        values.put("PowerTimeOn4", model.getPowerTimeOn4());
        values.put("PowerTimeOff4", model.getPowerTimeOff4());
        values.put("LightSelectMode", model.getLightSelectMode());
        values.put("LightMenuValue", model.getLightMenuValue());
        values.put("LightSelect1", model.getLightSelect1());
        values.put("LightTimeValue1", model.getLightTimeValue1());
        values.put("LightValue1", model.getLightValue1());
        values.put("LightSelect2", model.getLightSelect2());
        values.put("LightTimeValue2", model.getLightTimeValue2());
        values.put("LightValue2", model.getLightValue2());
        values.put("LightSelect3", model.getLightSelect3());
        values.put("LightTimeValue3", model.getLightTimeValue3());
        values.put("LightValue3", model.getLightValue3());
        values.put("LightSelect4", model.getLightSelect4());
        values.put("LightTimeValue4", model.getLightTimeValue4());
        values.put("LightValue4", model.getLightValue4());
        // WiFiCardWiFiName is also the one column that listWiFiNames selects, so renaming it means
        // changing that query as well.
        values.put("WiFiCardMac", model.getWiFiCardMac());
        values.put("WiFiSelectMode", model.getWiFiSelectMode());
        values.put("WiFiFixedCardIP", model.getWiFiFixedCardIP());
        values.put("WiFiFixedPort", model.getWiFiFixedPort());
        values.put("WiFiFixedDomainSelect", model.getWiFiFixedDomainSelect());
        values.put("WiFiFixedDomainName", model.getWiFiFixedDomainName());
        values.put("WiFiConnectMode", model.getWiFiConnectMode());
        values.put("WiFiCardWiFiName", model.getWiFiCardWiFiName());
        values.put("WiFiCardPwd", model.getWiFiCardPwd());
        values.put("WiFiSetRouterWiFiName", model.getWiFiSetRouterWiFiName());
        values.put("WiFiSetRouterPwd", model.getWiFiSetRouterPwd());
        values.put("WiFiSetCardIP", model.getWiFiSetCardIP());
        values.put("WiFiSetSubnetIP", model.getWiFiSetSubnetIP());
        values.put("WiFiSetGatewayIP", model.getWiFiSetGatewayIP());
        values.put("WiFiSetPort", model.getWiFiSetPort());
        values.put("WiFiSetServerSelect", model.getWiFiSetServerSelect());
        values.put("WiFiSetServerIP", model.getWiFiSetServerIP());

        values.put("WiFiSetServerDomainSelect", model.getWiFiSetServerDomainSelect());
        values.put("WiFiSetServerDomainName", model.getWiFiSetServerDomainName());
        values.put("WiFiSetServerPort", model.getWiFiSetServerPort());
        values.put("WiFiSetDnsServerIP", model.getWiFiSetDnsServerIP());
        values.put("WiFiSetServerCycle", model.getWiFiSetServerCycle());
        values.put("NetSetDhcp", model.getNetSetDhcp());
        values.put("NetSetCardIP", model.getNetSetCardIP());
        values.put("NetSetSubnetIP", model.getNetSetSubnetIP());
        values.put("NetSetGatewayIP", model.getNetSetGatewayIP());
        values.put("NetSetDnsAuto", model.getNetSetDnsAuto());
        values.put("NetSetDnsServerIP", model.getNetSetDnsServerIP());
        values.put("FpgaFile", model.getFpgaFile());
        values.put("HubType", model.getHubType());
        values.put("TimeOffset", model.getTimeOffset());
        values.put("MaxUsedEmmc", model.getMaxUsedEmmc());

        values.put("LeftEmmc", model.getLeftEmmc());
        values.put("DisplayWidth", model.getDisplayWidth());
        values.put("DisplayHeight", model.getDisplayHeight());
        values.put("RecvCardFlag", model.getRecvCardFlag());
        values.put("NetPacketDelay", model.getNetPacketDelay());

        values.put("NetPacketBytes", model.getNetPacketBytes());
        values.put("ConnectSetting", model.getConnectSetting());
        values.put("MulDisplaySync", model.getMulDisplaySync());
        values.put("SyncTimeType", model.getSyncTimeType());
        values.put("GclkFreq", model.getGclkFreq());

        values.put("BlankingTime", model.getBlankingTime());
        values.put("LineOffset", model.getLineOffset());
        values.put("LineChangeTime", model.getLineChangeTime());
        values.put("OutputDirection", model.getOutputDirection());
        values.put("OutputMode", model.getOutputMode());

        values.put("OutputCount", model.getOutputCount());
        values.put("OutputExchange", model.getOutputExchange());
        values.put("CorrectMode", model.getCorrectMode());
        values.put("DisplayDutyCycle", model.getDisplayDutyCycle());
        values.put("LowGrayAdd", model.getLowGrayAdd());

        values.put("AfterGlowControl", model.getAfterGlowControl());
        values.put("AfterGlowPolarity", model.getAfterGlowPolarity());
        values.put("LastNoSignalMode", model.getLastNoSignalMode());
        values.put("ExtendSetting", model.getExtendSetting());
        values.put("UiDisplayWidth", model.getUiDisplayWidth());
        values.put("UiDisplayHeight", model.getUiDisplayHeight());
        values.put("GammaMode", model.getGammaMode());
        values.put("GammaName", model.getGammaName());

        // Runs after all device-specific puts. If fillBaseValues puts a key that is already
        // present, its value replaces the earlier one, because a later put on the same key
        // overwrites.
        super.fillBaseValues(values, model);

        // The nullColumnHack argument can be null here because values is never empty at this
        // point: dozens of keys were put above.
        return db.insert("Device", null, values);
    }

    /**
     * Removes every row whose DeviceID equals the model's ID and returns how many rows were
     * deleted, which is 0 when none matched. No other field of the model is used.
     */
    public long deleteDevice(DeviceModel model) {

        // The ID is bound through the ? placeholder, so it reaches SQLite as a value and is never
        // spliced into the SQL text.
        long rv = db.delete("Device", "DeviceID=?", new String[]{String.valueOf(model.getDeviceID())});

        return rv;
    }

    /**
     * Loads every device as a raw List of DeviceModel, sorted by the OrderBy column ascending. An
     * empty table or a null cursor gives an empty list, so the result is never null.
     */
    public List listDevices() {
        List list = new ArrayList();

        String sql = "select * from Device order by OrderBy ASC";
        Cursor c = db.rawQuery(sql, null);

        if (c == null)
            return list;

        // moveToFirst returns false for an empty result, so the loop runs only when at least one
        // row exists. The cursor is closed on both branches.
        if (c.moveToFirst()) {

            // isAfterLast becomes true once moveToNext steps past the last row. With 3 rows, the
            // body runs at positions 0, 1 and 2 and stops when the position reaches 3.
            while (!c.isAfterLast()) {

                // A fresh model is made for each row because readModelFields overwrites fields in
                // place. Reusing one object would leave every list entry pointing at the values of
                // the last row.
                DeviceModel d = new DeviceModel();

                this.readModelFields(c, d);

                list.add(d);

                c.moveToNext();
            }
            c.close();
        }
        else {
            c.close();
        }

        return list;
    }

    /**
     * Returns only the WiFiCardWiFiName values, one entry per device, in the same OrderBy order as
     * listDevices. Index i here therefore matches index i there as long as the table does not
     * change between the two calls. Duplicates are kept: two devices with the same name give two
     * entries.
     */
    public List listWiFiNames() {
        List list = new ArrayList();

        // Only one column is selected, so readModelFields cannot be used here, since it looks up
        // every Device column by name.
        String sql = "select WiFiCardWiFiName from Device order by OrderBy ASC";
        Cursor c = db.rawQuery(sql, null);

        if (c == null)
            return list;

        if (c.moveToFirst()) {

            while (!c.isAfterLast()) {

                list.add(c.getString(c.getColumnIndex("WiFiCardWiFiName")));

                c.moveToNext();
            }
            c.close();
        }
        else {
            c.close();
        }

        return list;
    }

    /**
     * Returns the device with the lowest OrderBy value, which is the same row listDevices would
     * put at index 0. It returns null when db is null, when no cursor comes back, or when the
     * table is empty.
     */
    public DeviceModel getFirstDevice() {

        if (db == null)
            return null;

        String sql = "select * from Device order by OrderBy ASC";
        Cursor c = db.rawQuery(sql, null);

        if (c == null)
            return null;

        DeviceModel d = null;
        // Only the first row is converted; any further rows in the result are ignored and closed
        // with the cursor.
        if (c.moveToFirst()) {

            d = new DeviceModel();

            this.readModelFields(c, d);

            c.close();
        }
        else {
            c.close();
        }

        return d;
    }

    /**
     * Looks up a device by its DeviceID text. It returns null when db is null, when no cursor
     * comes back, or when no row matches. If several rows carry the same ID, only the first one
     * the cursor yields is returned, and with no ORDER BY, SQLite decides which that is.
     */
    public DeviceModel findDevice(String deviceID) {

        if (db == null)
            return null;

        String sql = "select * from Device where DeviceID=?";
        Cursor c = db.rawQuery(sql, new String[]{deviceID});

        if (c == null)
            return null;

        DeviceModel d = null;
        if (c.moveToFirst()) {

            d = new DeviceModel();

            this.readModelFields(c, d);

            c.close();
        }
        else {
            c.close();
        }

        return d;
    }

    /**
     * Copies the cursor's current row into d by looking up each column by name. Column order in
     * the table therefore does not matter, but every named column has to be in the result set,
     * because getColumnIndex gives -1 for an absent one. The cursor must already sit on a valid
     * row, which the callers ensure through moveToFirst and isAfterLast.
     */
    private void readModelFields(Cursor c, DeviceModel d) {
        d.setDeviceID(c.getString(c.getColumnIndex("DeviceID")));
        d.setCardID(c.getInt(c.getColumnIndex("CardID")));
        d.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
        d.setDeviceAddr(c.getString(c.getColumnIndex("DeviceAddr")));
        // Flag columns are fetched as text and converted by BoolParser.parseBool rather than read
        // with getInt.
        d.setSelected(BoolParser.parseBool(c.getString(c.getColumnIndex("Selected"))));
        d.setReCreate(BoolParser.parseBool(c.getString(c.getColumnIndex("ReCreate"))));

        // Byte.parseByte throws NumberFormatException for text that is not a number or lies
        // outside -128 to 127; for example, "200" fails. Nothing here catches it, so one such row
        // makes listDevices, getFirstDevice or findDevice throw instead of returning.
        d.setColorType(Byte.parseByte(c.getString(c.getColumnIndex("ColorType"))));
        d.setWidth(c.getInt(c.getColumnIndex("Width")));
        d.setHeight(c.getInt(c.getColumnIndex("Height")));
        d.setGrayLevel(c.getInt(c.getColumnIndex("GrayLevel")));
        d.setDisplayMode(c.getInt(c.getColumnIndex("DisplayMode")));

        d.setRefreshRate(c.getInt(c.getColumnIndex("RefreshRate")));
        d.setRefreshMultiple(c.getInt(c.getColumnIndex("RefreshMultiple")));
        d.setClockFreq(c.getInt(c.getColumnIndex("ClockFreq")));
        d.setBrightnessMode(c.getInt(c.getColumnIndex("BrightnessMode")));
        d.setBrightness(c.getInt(c.getColumnIndex("Brightness")));

        d.setGammaCorrection(c.getInt(c.getColumnIndex("GammaCorrection")));
        d.setRedCorrection(c.getInt(c.getColumnIndex("RedCorrection")));
        d.setBlueCorrection(c.getInt(c.getColumnIndex("BlueCorrection")));
        d.setGreenCorrection(c.getInt(c.getColumnIndex("GreenCorrection")));
        d.setUseGammaTab(BoolParser.parseBool(c.getString(c.getColumnIndex("UseGammaTab"))));

        d.setDataPolarity(BoolParser.parseBool(c.getString(c.getColumnIndex("DataPolarity"))));
        d.setOEPolarity(BoolParser.parseBool(c.getString(c.getColumnIndex("OEPolarity"))));
        d.setCurrentType(Byte.parseByte(c.getString(c.getColumnIndex("CurrentType"))));
        d.setRecvCardType(c.getInt(c.getColumnIndex("RecvCardType")));
        // The gamma and correction tables are kept as strings on the model; their content is not
        // parsed at this point.
        d.setGammaTable(c.getString(c.getColumnIndex("GammaTab")));

        d.setUseRedCorrectionTab(BoolParser.parseBool(c.getString(c.getColumnIndex("UseRedCorrectionTab"))));
        d.setUseBlueCorrectionTab(BoolParser.parseBool(c.getString(c.getColumnIndex("UseBlueCorrectionTab"))));
        d.setUseGreenCorrectionTab(BoolParser.parseBool(c.getString(c.getColumnIndex("UseGreenCorrectionTab"))));
        d.setUseDotCorrectionTab(BoolParser.parseBool(c.getString(c.getColumnIndex("UseDotCorrectionTab"))));
        d.setRedCorrectionTable(c.getString(c.getColumnIndex("RedCorrectionTab")));

        d.setBlueCorrectionTable(c.getString(c.getColumnIndex("BlueCorrectionTab")));
        d.setGreenCorrectionTable(c.getString(c.getColumnIndex("GreenCorrectionTab")));
        d.setDotCorrectionTable(c.getString(c.getColumnIndex("DotCorrectionTab")));
        d.setModuleID(c.getString(c.getColumnIndex("ModuleID")));

        d.setPowerSelectMode(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerSelectMode"))));
        d.setPowerStatus(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerStatus"))));
        d.setPowerTimeSelect(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerTimeSelect"))));
        d.setPowerTimeSelect1(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerTimeSelect1"))));
        d.setPowerTimeOn1(c.getInt(c.getColumnIndex("PowerTimeOn1")));
        d.setPowerTimeOff1(c.getInt(c.getColumnIndex("PowerTimeOff1")));

        d.setPowerTimeSelect2(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerTimeSelect2"))));
        d.setPowerTimeOn2(c.getInt(c.getColumnIndex("PowerTimeOn2")));
        d.setPowerTimeOff2(c.getInt(c.getColumnIndex("PowerTimeOff2")));
        d.setPowerTimeSelect3(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerTimeSelect3"))));
        d.setPowerTimeOn3(c.getInt(c.getColumnIndex("PowerTimeOn3")));

        d.setPowerTimeOff3(c.getInt(c.getColumnIndex("PowerTimeOff3")));
        d.setPowerTimeSelect4(BoolParser.parseBool(c.getString(c.getColumnIndex("PowerTimeSelect4"))));
        d.setPowerTimeOn4(c.getInt(c.getColumnIndex("PowerTimeOn4")));
        d.setPowerTimeOff4(c.getInt(c.getColumnIndex("PowerTimeOff4")));
        d.setLightSelectMode(BoolParser.parseBool(c.getString(c.getColumnIndex("LightSelectMode"))));
        d.setLightMenuValue(Byte.parseByte(c.getString(c.getColumnIndex("LightMenuValue"))));
        d.setLightSelect1(BoolParser.parseBool(c.getString(c.getColumnIndex("LightSelect1"))));
        d.setLightTimeValue1(c.getInt(c.getColumnIndex("LightTimeValue1")));
        d.setLightValue1(Byte.parseByte(c.getString(c.getColumnIndex("LightValue1"))));

        d.setLightSelect2(BoolParser.parseBool(c.getString(c.getColumnIndex("LightSelect2"))));
        d.setLightTimeValue2(c.getInt(c.getColumnIndex("LightTimeValue2")));
        d.setLightValue2(Byte.parseByte(c.getString(c.getColumnIndex("LightValue2"))));
        d.setLightSelect3(BoolParser.parseBool(c.getString(c.getColumnIndex("LightSelect3"))));
        d.setLightTimeValue3(c.getInt(c.getColumnIndex("LightTimeValue3")));

        d.setLightValue3(Byte.parseByte(c.getString(c.getColumnIndex("LightValue3"))));
        d.setLightSelect4(BoolParser.parseBool(c.getString(c.getColumnIndex("LightSelect4"))));
        d.setLightTimeValue4(c.getInt(c.getColumnIndex("LightTimeValue4")));
        d.setLightValue4(Byte.parseByte(c.getString(c.getColumnIndex("LightValue4"))));
        d.setWiFiCardMac(c.getString(c.getColumnIndex("WiFiCardMac")));
        d.setWiFiSelectMode(BoolParser.parseBool(c.getString(c.getColumnIndex("WiFiSelectMode"))));
        d.setWiFiFixedCardIP(c.getString(c.getColumnIndex("WiFiFixedCardIP")));
        d.setWiFiFixedPort(c.getInt(c.getColumnIndex("WiFiFixedPort")));
        d.setWiFiFixedDomainSelect(BoolParser.parseBool(c.getString(c.getColumnIndex("WiFiFixedDomainSelect"))));
        d.setWiFiFixedDomainName(c.getString(c.getColumnIndex("WiFiFixedDomainName")));
        d.setWiFiConnectMode(Byte.parseByte(c.getString(c.getColumnIndex("WiFiConnectMode"))));
        d.setWiFiCardWiFiName(c.getString(c.getColumnIndex("WiFiCardWiFiName")));
        d.setWiFiCardPwd(c.getString(c.getColumnIndex("WiFiCardPwd")));
        d.setWiFiSetRouterWiFiName(c.getString(c.getColumnIndex("WiFiSetRouterWiFiName")));
        d.setWiFiSetRouterPwd(c.getString(c.getColumnIndex("WiFiSetRouterPwd")));

        d.setWiFiSetCardIP(c.getString(c.getColumnIndex("WiFiSetCardIP")));
        d.setWiFiSetSubnetIP(c.getString(c.getColumnIndex("WiFiSetSubnetIP")));
        d.setWiFiSetGatewayIP(c.getString(c.getColumnIndex("WiFiSetGatewayIP")));
        d.setWiFiSetPort(c.getInt(c.getColumnIndex("WiFiSetPort")));
        d.setWiFiSetServerSelect(BoolParser.parseBool(c.getString(c.getColumnIndex("WiFiSetServerSelect"))));
        d.setWiFiSetServerIP(c.getString(c.getColumnIndex("WiFiSetServerIP")));

        d.setWiFiSetServerDomainSelect(BoolParser.parseBool(c.getString(c.getColumnIndex("WiFiSetServerDomainSelect"))));
        d.setWiFiSetServerDomainName(c.getString(c.getColumnIndex("WiFiSetServerDomainName")));
        d.setWiFiSetServerPort(c.getInt(c.getColumnIndex("WiFiSetServerPort")));
        d.setWiFiSetDnsServerIP(c.getString(c.getColumnIndex("WiFiSetDnsServerIP")));
        d.setWiFiSetServerCycle(c.getInt(c.getColumnIndex("WiFiSetServerCycle")));
        d.setNetSetDhcp(BoolParser.parseBool(c.getString(c.getColumnIndex("NetSetDhcp"))));
        d.setNetSetCardIP(c.getString(c.getColumnIndex("NetSetCardIP")));
        d.setNetSetSubnetIP(c.getString(c.getColumnIndex("NetSetSubnetIP")));
        d.setNetSetGatewayIP(c.getString(c.getColumnIndex("NetSetGatewayIP")));
        d.setNetSetDnsAuto(BoolParser.parseBool(c.getString(c.getColumnIndex("NetSetDnsAuto"))));

        d.setNetSetDnsServerIP(c.getString(c.getColumnIndex("NetSetDnsServerIP")));
        d.setFpgaFile(c.getString(c.getColumnIndex("FpgaFile")));
        d.setHubType(Byte.parseByte(c.getString(c.getColumnIndex("HubType"))));
        d.setTimeOffset(c.getInt(c.getColumnIndex("TimeOffset")));
        d.setMaxUsedEmmc(c.getInt(c.getColumnIndex("MaxUsedEmmc")));

        d.setLeftEmmc(c.getInt(c.getColumnIndex("LeftEmmc")));
        d.setDisplayWidth(c.getInt(c.getColumnIndex("DisplayWidth")));
        d.setDisplayHeight(c.getInt(c.getColumnIndex("DisplayHeight")));
        d.setRecvCardFlag(c.getInt(c.getColumnIndex("RecvCardFlag")));
        d.setNetPacketDelay(c.getInt(c.getColumnIndex("NetPacketDelay")));

        d.setNetPacketBytes(c.getInt(c.getColumnIndex("NetPacketBytes")));
        d.setConnectSetting(c.getString(c.getColumnIndex("ConnectSetting")));
        d.setMulDisplaySync(c.getInt(c.getColumnIndex("MulDisplaySync")));
        d.setSyncTimeType(c.getInt(c.getColumnIndex("SyncTimeType")));
        d.setGclkFreq(c.getInt(c.getColumnIndex("GclkFreq")));

        d.setBlankingTime(c.getInt(c.getColumnIndex("BlankingTime")));
        d.setLineOffset(c.getInt(c.getColumnIndex("LineOffset")));
        d.setLineChangeTime(c.getInt(c.getColumnIndex("LineChangeTime")));
        d.setOutputDirection(c.getInt(c.getColumnIndex("OutputDirection")));
        d.setOutputMode(c.getInt(c.getColumnIndex("OutputMode")));

        d.setOutputCount(c.getInt(c.getColumnIndex("OutputCount")));
        d.setOutputExchange(c.getString(c.getColumnIndex("OutputExchange")));
        d.setCorrectMode(c.getInt(c.getColumnIndex("CorrectMode")));
        d.setDisplayDutyCycle(c.getInt(c.getColumnIndex("DisplayDutyCycle")));
        d.setLowGrayAdd(c.getInt(c.getColumnIndex("LowGrayAdd")));

        d.setAfterGlowControl(c.getInt(c.getColumnIndex("AfterGlowControl")));
        d.setAfterGlowPolarity(c.getInt(c.getColumnIndex("AfterGlowPolarity")));
        d.setLastNoSignalMode(c.getInt(c.getColumnIndex("LastNoSignalMode")));
        d.setExtendSetting(c.getString(c.getColumnIndex("ExtendSetting")));

        d.setUiDisplayWidth(c.getInt(c.getColumnIndex("UiDisplayWidth")));
        d.setUiDisplayHeight(c.getInt(c.getColumnIndex("UiDisplayHeight")));
        d.setGammaMode(c.getInt(c.getColumnIndex("GammaMode")));
        d.setGammaName(c.getString(c.getColumnIndex("GammaName")));

        // The base fields are read after the device fields. That order matters for the two checks
        // below: they look at Dummy0 and Dummy1 only after readBaseFields has run, so whatever
        // that call leaves in them is what gets copied.
        super.readBaseFields(c, d);

        // When Dummy0 holds text, it becomes the PlayModeSetting. A null or empty Dummy0 leaves
        // PlayModeSetting as it was, rather than overwriting it with nothing.
        if (!StringUtils.isNullOrEmpty(d.getDummy0())) {
            d.setPlayModeSetting(d.getDummy0());
        }
        // Dummy1 is handled the same way for HdmiInConfig: it is copied only when non-empty.
        if (!StringUtils.isNullOrEmpty(d.getDummy1())) {
            d.setHdmiInConfig(d.getDummy1());
        }
    }

    /**
     * Writes every column of the model to the rows that have its DeviceID and returns the number
     * of rows changed. A result of 0 means no row had that ID, and nothing is inserted in that
     * case, so a device not yet stored has to go through insertDevice.
     */
    public long updateDevice(DeviceModel model) {

        // The puts mirror insertDevice key for key. A column added to only one of the two methods
        // would be set when a device is created but keep its old value on every later update, or
        // the other way round.
        ContentValues values = new ContentValues();
        // DeviceID is written too, with the same value used in the WHERE clause, so the row keeps
        // its key through the update.
        values.put("DeviceID", model.getDeviceID());
        values.put("CardID", model.getCardID());
        values.put("DeviceName", model.getDeviceName());
        values.put("DeviceAddr", model.getDeviceAddr());
        values.put("Selected", model.getSelected());
        values.put("ReCreate", model.getReCreate());

        values.put("ColorType", model.getColorType());
        values.put("Width", model.getWidth());
        values.put("Height", model.getHeight());
        values.put("GrayLevel", model.getGrayLevel());
        values.put("DisplayMode", model.getDisplayMode());

        values.put("RefreshRate", model.getRefreshRate());
        values.put("RefreshMultiple", model.getRefreshMultiple());
        values.put("ClockFreq", model.getClockFreq());
        values.put("BrightnessMode", model.getBrightnessMode());
        values.put("Brightness", model.getBrightness());

        values.put("GammaCorrection", model.getGammaCorrection());
        values.put("RedCorrection", model.getRedCorrection());
        values.put("BlueCorrection", model.getBlueCorrection());
        values.put("GreenCorrection", model.getGreenCorrection());
        values.put("UseGammaTab", model.getUseGammaTab());

        values.put("DataPolarity", model.getDataPolarity());
        values.put("OEPolarity", model.getOEPolarity());
        values.put("CurrentType", model.getCurrentType());
        values.put("RecvCardType", model.getRecvCardType());
        values.put("GammaTab", model.getGammaTable());

        values.put("UseRedCorrectionTab", model.getUseRedCorrectionTab());
        values.put("UseBlueCorrectionTab", model.getUseBlueCorrectionTab());
        values.put("UseGreenCorrectionTab", model.getUseGreenCorrectionTab());
        values.put("UseDotCorrectionTab", model.getUseDotCorrectionTab());

        values.put("RedCorrectionTab", model.getRedCorrectionTable());
        values.put("BlueCorrectionTab", model.getBlueCorrectionTable());
        values.put("GreenCorrectionTab", model.getGreenCorrectionTable());
        values.put("DotCorrectionTab", model.getDotCorrectionTable());
        values.put("ModuleID", model.getModuleID());

        values.put("PowerSelectMode", model.getPowerSelectMode());
        values.put("PowerStatus", model.getPowerStatus());
        values.put("PowerTimeSelect", model.getPowerTimeSelect());
        values.put("PowerTimeSelect1", model.getPowerTimeSelect1());
        values.put("PowerTimeOn1", model.getPowerTimeOn1());
        values.put("PowerTimeOff1", model.getPowerTimeOff1());
        values.put("PowerTimeSelect2", model.getPowerTimeSelect2());
        values.put("PowerTimeOn2", model.getPowerTimeOn2());
        values.put("PowerTimeOff2", model.getPowerTimeOff2());
        values.put("PowerTimeSelect3", model.getPowerTimeSelect3());
        values.put("PowerTimeOn3", model.getPowerTimeOn3());
        values.put("PowerTimeOff3", model.getPowerTimeOff3());
        values.put("PowerTimeSelect4", model.getPowerTimeSelect4());
        values.put("PowerTimeOn4", model.getPowerTimeOn4());
        values.put("PowerTimeOff4", model.getPowerTimeOff4());
        values.put("LightSelectMode", model.getLightSelectMode());
        values.put("LightMenuValue", model.getLightMenuValue());
        values.put("LightSelect1", model.getLightSelect1());
        values.put("LightTimeValue1", model.getLightTimeValue1());
        values.put("LightValue1", model.getLightValue1());
        values.put("LightSelect2", model.getLightSelect2());
        values.put("LightTimeValue2", model.getLightTimeValue2());
        values.put("LightValue2", model.getLightValue2());
        values.put("LightSelect3", model.getLightSelect3());
        values.put("LightTimeValue3", model.getLightTimeValue3());
        values.put("LightValue3", model.getLightValue3());
        values.put("LightSelect4", model.getLightSelect4());
        values.put("LightTimeValue4", model.getLightTimeValue4());
        values.put("LightValue4", model.getLightValue4());
        values.put("WiFiCardMac", model.getWiFiCardMac());
        values.put("WiFiSelectMode", model.getWiFiSelectMode());
        values.put("WiFiFixedCardIP", model.getWiFiFixedCardIP());
        values.put("WiFiFixedPort", model.getWiFiFixedPort());
        values.put("WiFiFixedDomainSelect", model.getWiFiFixedDomainSelect());
        values.put("WiFiFixedDomainName", model.getWiFiFixedDomainName());
        values.put("WiFiConnectMode", model.getWiFiConnectMode());
        values.put("WiFiCardWiFiName", model.getWiFiCardWiFiName());
        values.put("WiFiCardPwd", model.getWiFiCardPwd());
        values.put("WiFiSetRouterWiFiName", model.getWiFiSetRouterWiFiName());
        values.put("WiFiSetRouterPwd", model.getWiFiSetRouterPwd());
        values.put("WiFiSetCardIP", model.getWiFiSetCardIP());
        values.put("WiFiSetSubnetIP", model.getWiFiSetSubnetIP());
        values.put("WiFiSetGatewayIP", model.getWiFiSetGatewayIP());
        values.put("WiFiSetPort", model.getWiFiSetPort());
        values.put("WiFiSetServerSelect", model.getWiFiSetServerSelect());
        values.put("WiFiSetServerIP", model.getWiFiSetServerIP());

        values.put("WiFiSetServerDomainSelect", model.getWiFiSetServerDomainSelect());
        values.put("WiFiSetServerDomainName", model.getWiFiSetServerDomainName());
        values.put("WiFiSetServerPort", model.getWiFiSetServerPort());
        values.put("WiFiSetDnsServerIP", model.getWiFiSetDnsServerIP());
        values.put("WiFiSetServerCycle", model.getWiFiSetServerCycle());
        values.put("NetSetDhcp", model.getNetSetDhcp());
        values.put("NetSetCardIP", model.getNetSetCardIP());
        values.put("NetSetSubnetIP", model.getNetSetSubnetIP());
        values.put("NetSetGatewayIP", model.getNetSetGatewayIP());
        values.put("NetSetDnsAuto", model.getNetSetDnsAuto());
        values.put("NetSetDnsServerIP", model.getNetSetDnsServerIP());
        values.put("FpgaFile", model.getFpgaFile());
        values.put("HubType", model.getHubType());
        values.put("TimeOffset", model.getTimeOffset());
        values.put("MaxUsedEmmc", model.getMaxUsedEmmc());

        values.put("LeftEmmc", model.getLeftEmmc());
        values.put("DisplayWidth", model.getDisplayWidth());
        values.put("DisplayHeight", model.getDisplayHeight());
        values.put("RecvCardFlag", model.getRecvCardFlag());
        values.put("NetPacketDelay", model.getNetPacketDelay());

        values.put("NetPacketBytes", model.getNetPacketBytes());
        values.put("ConnectSetting", model.getConnectSetting());
        values.put("MulDisplaySync", model.getMulDisplaySync());
        values.put("SyncTimeType", model.getSyncTimeType());
        values.put("GclkFreq", model.getGclkFreq());

        values.put("BlankingTime", model.getBlankingTime());
        values.put("LineOffset", model.getLineOffset());
        values.put("LineChangeTime", model.getLineChangeTime());
        values.put("OutputDirection", model.getOutputDirection());
        values.put("OutputMode", model.getOutputMode());

        values.put("OutputCount", model.getOutputCount());
        values.put("OutputExchange", model.getOutputExchange());
        values.put("CorrectMode", model.getCorrectMode());
        values.put("DisplayDutyCycle", model.getDisplayDutyCycle());
        values.put("LowGrayAdd", model.getLowGrayAdd());

        values.put("AfterGlowControl", model.getAfterGlowControl());
        values.put("AfterGlowPolarity", model.getAfterGlowPolarity());
        values.put("LastNoSignalMode", model.getLastNoSignalMode());
        values.put("ExtendSetting", model.getExtendSetting());
        values.put("UiDisplayWidth", model.getUiDisplayWidth());
        values.put("UiDisplayHeight", model.getUiDisplayHeight());
        values.put("GammaMode", model.getGammaMode());
        values.put("GammaName", model.getGammaName());

        // This comes after the device puts and before ModifyDate. A key that fillBaseValues shares
        // with the lines above takes its value from fillBaseValues.
        super.fillBaseValues(values, model);

        // The format gives local time as 19 zero-padded characters on a 24-hour clock, for example
        // the pattern yyyy-MM-dd HH:mm:ss. Stamps in this form sort in time order as plain text. A
        // new SimpleDateFormat is created on each call because that class is not thread-safe and
        // should not be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(new Date());
        // This put comes after fillBaseValues, so this timestamp wins over any ModifyDate that
        // call may have added.
        values.put("ModifyDate", strDate);

        // Only rows whose DeviceID matches are touched, and the ID is bound as a selection
        // argument rather than concatenated into the clause.
        long rv = db.update("Device", values, "DeviceID=?", new String[]{String.valueOf(model.getDeviceID())});

        return rv;
    }
}
