/*
 * Brings the app's SQLite data in line with the installed app version. checkAndUpgrade reads the
 * version last written to version.txt in the app's files directory and turns it into an integer.
 * It does the same with the package's versionName and, when the new number is higher, records it
 * and runs applyUpgrades. applyUpgrades picks a chain of steps from the stored version. Each step
 * opens the shared DatabaseManager, runs fixed SQL, closes it and reports failure as false, so the
 * context given to the constructor must be valid for every step.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.database.DatabaseManager;
import app.util.FileHelper;

import java.io.File;

public class DatabaseUpgrader {
    private Context context = null;
    private int oldVersion = 0;
    private int newVersion = 0;

    /**
     * Adds the GammaMode and GammaName columns to Device. The two statements run without a
     * transaction, so if the second one throws, the first column stays added and false is
     * returned.
     */
    private boolean alterDeviceTable(){
        try {
            DatabaseManager dm=DatabaseManager.getInstance();
            dm.open(context);
            dm.getDatabase().execSQL("alter table Device add [GammaMode] [int] default 0");
            dm.getDatabase().execSQL("alter table Device add [GammaName] [nvarchar](256)  DEFAULT ('')");
            dm.close();
            return true;
        }
        catch (Exception ex){

        }

        return false;
    }

    /**
     * Adds two fixed CardInfo rows with CardID 5 and 6. Both inserts share one open connection and
     * no transaction, so a failure on the second keeps the first row and returns false.
     */
    private boolean insertCardInfo(){
        try {
            DatabaseManager dm=DatabaseManager.getInstance();
            dm.open(context);
            // FK-C130
            String sql="insert into CardInfo (CardID,CardName,CardType,Version,Serial,SingleWidth,SingleHeight,SingleMaxWidth,SingleMaxHeight,SingleMaxTotalDot,ClusterWidth,ClusterHeight,ClusterMaxWidth,ClusterMaxHeight,MaxEMMC,CanUsedEMMC,MemoryDDR3,T75,OrderNo,Sensor0,Sensor1,Sensor2,Sensor3,Sensor4,Sensor5,Sensor6,Sensor7,FpgaInfo,UnsupportMime,OrderBy,DeleteFlag,Dummy0,Dummy1,Dummy2,Dummy3,Dummy4,Dummy5,ModifyDate,CreateDate)" +
                    "values (5,'FK-C130',1,1,'C',1024,640,1280,1024,1048576,1280,1024,8192,8192,16384,12000,1024,10,2,0,0,0,0,0,0,0,0,'[{\"decodeType\":\"\",\"icType\":\"\",\"name\":\"Fpga_Send_Klt_V1.0.rbf\",\"recvCardType\":\"131073,196609\"},{\"decodeType\":\"0,1\",\"icType\":\"0,257\",\"name\":\"Fpga_Show_Normal_V1.0.rbf\",\"recvCardType\":\"\"},{\"decodeType\":\"2\",\"icType\":\"0\",\"name\":\"Fpga_Show_Sm5266_V1.0.rbf\",\"recvCardType\":\"\"}]','',4,0,'2,1,1,1', '48x48,1920x1088','1','','','','','')";
            dm.getDatabase().execSQL(sql);
            // FK-C65
            sql="insert into CardInfo (CardID,CardName,CardType,Version,Serial,SingleWidth,SingleHeight,SingleMaxWidth,SingleMaxHeight,SingleMaxTotalDot,ClusterWidth,ClusterHeight,ClusterMaxWidth,ClusterMaxHeight,MaxEMMC,CanUsedEMMC,MemoryDDR3,T75,OrderNo,Sensor0,Sensor1,Sensor2,Sensor3,Sensor4,Sensor5,Sensor6,Sensor7,FpgaInfo,UnsupportMime,OrderBy,DeleteFlag,Dummy0,Dummy1,Dummy2,Dummy3,Dummy4,Dummy5,ModifyDate,CreateDate)" +
                    "values (6,'FK-C65',1,1,'C',1024,640,1280,1024,196608,1280,512,8192,8192,8192,2560,1024,10,3,0,0,0,0,0,0,0,0,'[{\"decodeType\":\"\",\"icType\":\"\",\"name\":\"Fpga_Send_Klt_V1.0.rbf\",\"recvCardType\":\"131073,196609\"},{\"decodeType\":\"0,1\",\"icType\":\"0,257\",\"name\":\"Fpga_Show_Normal_V1.0.rbf\",\"recvCardType\":\"\"},{\"decodeType\":\"2\",\"icType\":\"0\",\"name\":\"Fpga_Show_Sm5266_V1.0.rbf\",\"recvCardType\":\"\"}]','',5,0,'2,1,1,1', '48x48,1920x1088','1','','','','','')";
            dm.getDatabase().execSQL(sql);
            dm.close();
            return true;
        }
        catch (Exception ex){

        }
        return false;
    }

    private boolean updateCardInfo()
    {
        try {
            DatabaseManager dm=DatabaseManager.getInstance();
            dm.open(context);
            // Covers card 4 and the two IDs added by insertCardInfo, so the insert has to run
            // first on paths that include it; an ID with no row is simply not updated.
            String sql="update CardInfo set Dummy2='S1,0,1,2,3,4,9,14;S2,0,1,2,3,5,10,14;S3,0,1,2,3,6,11,14;S4,0,1,2,3,7,12,14;S5,0,1,2,3,8,13,14' where CardID=4 or CardID=5 or CardID=6";
            dm.getDatabase().execSQL(sql);
            dm.close();
            return  true;
        }
        catch (Exception ex){

        }
        return false;
    }

    private String readStoredVersion() {
        // This is the same path that writeStoredVersion writes. The "0" passed here as the default
        // makes checkAndUpgrade skip all upgrade steps when it comes back.
        String path=context.getFilesDir().getAbsolutePath() + File.separator + "version.txt";
        String text= FileHelper.readTextFile(path,"0");
        return text;
    }
    private PackageInfo getPackageInfo2() {
        try {
            PackageManager pm=context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 16384);
            return pi;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private String getVersionName() {
        PackageInfo pi=getPackageInfo2();
        String ver=pi.versionName;
        return ver;
    }


    private boolean loadVersionCodes() {
        String oldVer=readStoredVersion();
        String verName=getVersionName();
        // Dots are removed before parsing, so "1.0.7" becomes 107 and "1.2.2" becomes 122. Any
        // other non-digit character makes parseInt throw, and nothing in this class catches it.
        oldVersion = Integer.parseInt(oldVer.replace(".", ""));
        newVersion = Integer.parseInt(verName.replace(".", ""));
        // Only a strictly higher version counts. An equal or lower one leaves the database and the
        // stored version as they are.
        if (newVersion > oldVersion)
            return true;
        return false;
    }
    
    private boolean applyUpgrades() {
        // Only an upgrade to 122 does anything, and each step must succeed before the next one
        // runs. For example, old 110 gets the insert and the update, while old 111 to 119 get only
        // the update. Any pair without a branch returns true with no change.
        if (oldVersion <= 107 && newVersion == 122) { // 107
            if (!alterDeviceTable())
                return false;
            if (!insertCardInfo())
                return false;
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 108 && newVersion == 122) {
            if (!insertCardInfo())
                return false;
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 109 && newVersion == 122) {
            if (!insertCardInfo())
                return false;
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 110 && newVersion == 122) {
            if (!insertCardInfo())
                return false;
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 111 && newVersion == 122) {
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 112 && newVersion == 122) { // 112
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 113 && newVersion == 122) { // 113
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 114 && newVersion == 122) { // 114
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 115 && newVersion == 122) { // 115
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 116 && newVersion == 122) { // 116
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 117 && newVersion == 122) { // 117
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 118 && newVersion == 122) { // 118
            if (!updateCardInfo())
                return false;
        } else if (oldVersion == 119 && newVersion == 122) { // 119
            if (!updateCardInfo())
                return false;
        }
        return true;
    }

    private boolean writeStoredVersion(String verName) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "version.txt";
        boolean ok=FileHelper.writeTextFile(path, verName);
        return ok;
    }
    public void checkAndUpgrade() {
        if (!loadVersionCodes())
            return;
        boolean ok;
        String verName = getVersionName();
        // The new version is stored before the upgrades run. The next launch therefore sees equal
        // versions and returns at loadVersionCodes, whatever applyUpgrades returned.
        ok = writeStoredVersion(verName);
        // A stored 0 is handled as a fresh install: the version is recorded and no upgrade step
        // runs.
        if (oldVersion == 0)
            return;
        ok = applyUpgrades();
    }
    public DatabaseUpgrader(Context context) {
        this.context = context;
    }
}
