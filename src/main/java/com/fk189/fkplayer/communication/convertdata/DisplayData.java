/*
 * Builds the export package for one display as JSON files on disk. The package holds bridge
 * settings, a user file carrying the encrypted registered phone value, the display model, the
 * program, partition and per-type object lists, and a playlist. Both public entry points wipe
 * tempFolder, create its tmp and play2 subfolders and clear fileMap. They then write bridge, user
 * and display data in that order, each step running only if the previous one returned true. One
 * exports every modified program and the other a single program by id, with ProgramConverter
 * appending into collections that are serialized once at the end.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;
import android.util.Base64;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.BridgeModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DisplayModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.PlayItemModel;
import com.fk189.fkplayer.model.PlayListModel;
import com.fk189.fkplayer.model.ProgramModel;
import com.fk189.fkplayer.model.UserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.FileHelper;
import app.util.LocaleManager;
import app.util.StringUtils;

public class DisplayData extends CancellableTask {

    private Context context;
    private DeviceModel device;
    /**
     * Supplies the display model and its program partitions, and is read on every export.
     */
    private DisplayManager2 display;

    public DisplayData(Context ctx, DeviceModel device, DisplayManager2 display){
        this.context = ctx;
        this.device = device;
        this.display = display;
    }

    /**
     * Writes bridge.json with fixed play settings and the current UI language index. showSizeType
     * is 2 when scaling is requested and 1 otherwise. Returns whether the file write succeeded.
     */
    private boolean writeBridgeJson(String tempFolder, boolean clearFlag, boolean scaleFlag){
        boolean retVal = false;
        BridgeModel bridge = new BridgeModel();
        bridge.setPlayType(0);
        bridge.setOpType(1);
        bridge.setPictureDelay(3000);
        bridge.setUsbPlayFlag(false);
        bridge.setClearFlag(clearFlag);
        // What gets stored is the current locale's position in LocaleManager's language list, not
        // the locale itself.
        int langIndex = LocaleManager.getInstance().languageIndexOf(LocaleManager.getInstance().getLocale());
        bridge.setLanguage(langIndex);
        if (scaleFlag){
            bridge.setShowSizeType(2);
        }
        else{
            bridge.setShowSizeType(1);
        }

        Gson gson = new Gson();
        String json = gson.toJson(bridge, BridgeModel.class);
        retVal = FileHelper.writeTextFile(tempFolder + File.separator + "bridge.json", json);

        return retVal;
    }

    /**
     * Sets playVer and platform on the model returned by display before serializing it, so
     * updateDisplay.json always carries these two constants.
     */
    private boolean writeUpdateDisplayJson(String tempFolder){
        boolean retVal = false;

        DisplayModel one = display.getDisplayModel();
        one.setPlayVer(0x0100);
        one.setPlatform(2);

        Gson gson = new Gson();
        String json = gson.toJson(one, DisplayModel.class);
        retVal = FileHelper.writeTextFile(tempFolder + File.separator + "updateDisplay.json", json);

        return retVal;
    }

    /**
     * Builds user.json. The registered phone value is encrypted by UserAuthCrypto, and its cipher
     * text, IV, key and signature fill the four user fields as Base64 strings.
     */
    private boolean writeUserJson(String tempFolder){
        boolean retVal = false;

        UserModel user = new UserModel();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String phone = FileHelper.getRegisterInfo(context);
        // An empty registration is replaced by a fixed value, because encrypt returns false on
        // empty text.
        if ("".equals(phone))
            phone = "1892468";

        UserAuthCrypto crypto = new UserAuthCrypto();
        // If encrypt returns false, the fields read below keep their initial empty strings.
        crypto.encrypt(phone);

        user.setUserPhoneMask(crypto.cipherText);
        user.setUserAuth1(crypto.iv);
        user.setUserAuth2(crypto.key);
        user.setUserAuth3(crypto.signature);
        Date now = new Date();
        // SimpleDateFormat formats in the device's default time zone. The modify date copies the
        // create date, so the two match exactly.
        user.setCreateDate(formatter.format(now));
        user.setModifyDate(user.getCreateDate());

        Gson gson = new Gson();
        String json = gson.toJson(user, UserModel.class);
        retVal = FileHelper.writeTextFile(tempFolder + File.separator + "user.json", json);

        return retVal;
    }

    /**
     * Writes updateDisplay.json first. Then, for each partition flagged as modified, it adds a
     * playlist entry and lets ProgramConverter append programs, partitions and objects to the
     * shared collections. After the loop it writes, each step gated on the one before:
     * addProgramList.json, addPartitionList.json, one file per non-empty object group entry, then
     * playlist.json. With no modified partition, the lists are written empty.
     */
    private boolean exportDisplayJson(String tempFolder, String dataFolder, HashMap fileMap,
                                      boolean exportSignal, HashMap categoryMap, CardInfo cardinfo) throws CommuCancelException, ConvertException{
        boolean retVal = false;

        try {
            retVal = writeUpdateDisplayJson(tempFolder);
            if (retVal) {
                List<ProgramModel> programList = new ArrayList<ProgramModel>();
                List<PartitionModel> partitionList = new ArrayList<PartitionModel>();
                ObjectModelGroup modelGroup = new ObjectModelGroup();


                List<PlayItemModel> playItemList = new ArrayList<PlayItemModel>();
                List<ProgramPartition> programPartitionList = display.getPrograms();
                for (int i=0; i<programPartitionList.size(); i++){
                    checkCancel();
                    ProgramPartition partition = programPartitionList.get(i);
                    if (partition.isModified() == true) {
                        PlayItemModel item = new PlayItemModel();
                        item.setType(0);
                        // Example: partition name Main on display Lobby gives the entry name
                        // Main(Lobby).
                        item.setName(partition.getProgramModel().getPartitionName() + "(" + display.getDisplayModel().getDisplayName() + ")");
                        item.setProgramId(partition.getProgramModel().getProgramID());
                        playItemList.add(item);


                        ProgramConverter pc = new ProgramConverter(partition,this.context);
                        // A ConvertException or cancellation from ProgramConverter ends the export
                        // and is logged and rethrown below.
                        pc.exportJson(tempFolder, dataFolder, programList, partitionList,
                                modelGroup, fileMap, exportSignal, categoryMap, cardinfo);
                    }
                }

                Gson gson = new Gson();

                String json;
                json = gson.toJson(programList, new TypeToken<List<ProgramModel>>(){}.getType());
                retVal = FileHelper.writeTextFile(tempFolder + File.separator + "addProgramList.json", json);
                if (retVal){
                    json = gson.toJson(partitionList, new TypeToken<List<PartitionModel>>(){}.getType());
                    retVal = FileHelper.writeTextFile(tempFolder + File.separator + "addPartitionList.json", json);
                }
                if (retVal){
                    ArrayList<ObjectModelGroup.ModelEntry> entryList =  modelGroup.getEntries();
                    for (int i=0; i<entryList.size(); i++){
                        checkCancel();
                        ObjectModelGroup.ModelEntry one = entryList.get(i);

                        // Entries with no items get no file at all. The first failed write stops
                        // the loop and also skips playlist.json.
                        if (one.items.size()>0 ) {
                            // Serialized with the list type stored in the entry, so each group
                            // keeps its own element type.
                            json = gson.toJson(one.items, one.listType);
                            retVal = FileHelper.writeTextFile(tempFolder + File.separator + one.listFileName,
                                    json);
                            if (!retVal)
                                break;
                        }
                    }
                }

                if (retVal){
                    PlayListModel playList = new PlayListModel();
                    playList.setItems(playItemList);
                    json = gson.toJson(playList, PlayListModel.class);
                    retVal = FileHelper.writeTextFile(tempFolder + File.separator + "playlist.json", json);
                }
            }
        }catch(ConvertException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJsonDisplay convert exp");
            throw exp;
        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJsonDisplay cancel");
            throw exp;
        }

        return retVal;
    }

    /**
     * Produces the same set of files as exportDisplayJson, but only for the partition whose
     * program id equals programId, and it ignores the modified flag. If nothing matches, the lists
     * and the playlist are still written, all empty.
     */
    private boolean exportDisplayJsonForProgram(String programId, String tempFolder, String dataFolder, HashMap fileMap,
                                      boolean exportSignal, HashMap categoryMap, CardInfo cardinfo) throws CommuCancelException, ConvertException{
        boolean retVal = false;

        try {
            retVal = writeUpdateDisplayJson(tempFolder);
            if (retVal) {
                List<ProgramModel> programList = new ArrayList<ProgramModel>();
                List<PartitionModel> partitionList = new ArrayList<PartitionModel>();
                ObjectModelGroup modelGroup = new ObjectModelGroup();


                List<PlayItemModel> playItemList = new ArrayList<PlayItemModel>();
                List<ProgramPartition> programPartitionList = display.getPrograms();
                for (int i=0; i<programPartitionList.size(); i++){
                    checkCancel();
                    ProgramPartition partition = programPartitionList.get(i);
                    // Compares from the partition's side, so a null programId never matches.
                    if (partition.getProgramModel().getProgramID().equals(programId)) {
                        PlayItemModel item = new PlayItemModel();
                        item.setType(0);
                        item.setName(partition.getProgramModel().getPartitionName() + "(" + display.getDisplayModel().getDisplayName() + ")");
                        item.setProgramId(partition.getProgramModel().getProgramID());
                        playItemList.add(item);

                        ProgramConverter pc = new ProgramConverter(partition,this.context);
                        pc.exportJson(tempFolder, dataFolder, programList, partitionList,
                                modelGroup, fileMap, exportSignal, categoryMap, cardinfo);

                        // Only the first partition with this id is exported.
                        break;
                    }
                }

                Gson gson = new Gson();

                String json;
                json = gson.toJson(programList, new TypeToken<List<ProgramModel>>(){}.getType());
                retVal = FileHelper.writeTextFile(tempFolder + File.separator + "addProgramList.json", json);
                if (retVal){
                    json = gson.toJson(partitionList, new TypeToken<List<PartitionModel>>(){}.getType());
                    retVal = FileHelper.writeTextFile(tempFolder + File.separator + "addPartitionList.json", json);
                }
                if (retVal){
                    ArrayList<ObjectModelGroup.ModelEntry> entryList =  modelGroup.getEntries();
                    for (int i=0; i<entryList.size(); i++){
                        checkCancel();
                        ObjectModelGroup.ModelEntry one = entryList.get(i);

                        if (one.items.size()>0 ) {
                            json = gson.toJson(one.items, one.listType);
                            retVal = FileHelper.writeTextFile(tempFolder + File.separator + one.listFileName,
                                    json);
                            if (!retVal)
                                break;
                        }
                    }
                }

                if (retVal){
                    PlayListModel playList = new PlayListModel();
                    playList.setItems(playItemList);
                    json = gson.toJson(playList, PlayListModel.class);
                    retVal = FileHelper.writeTextFile(tempFolder + File.separator + "playlist.json", json);
                }
            }
        }catch(ConvertException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJsonDisplay convert exp");
            throw exp;
        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJsonDisplay cancel");
            throw exp;
        }

        return retVal;
    }

    /**
     * Full export of every modified program. Everything under tempFolder is deleted first, so
     * earlier output does not mix with this run. JSON files go to tmp and converted data to play2,
     * and the method returns false at the first step that fails.
     */
    public boolean exportAllJson(String tempFolder, boolean exportSignal, boolean clearFlag,
                                 boolean scaleFlag, HashMap fileMap, boolean exportSignalFlag, HashMap categoryMap, CardInfo cardinfo)
            throws CommuCancelException, ConvertException{
        boolean retVal = false;
        try {
            FileHelper.deleteDirContents(tempFolder);
            String destFolder = tempFolder + File.separator + "tmp";
            String dataFolder = tempFolder + File.separator + "play2";

            FileHelper.makeDir(destFolder);
            FileHelper.makeDir(dataFolder);

            // Emptied so that only the entries added during this export remain in it.
            fileMap.clear();
            // exportSignalFlag, not exportSignal, is the flag that reaches the program export.
            retVal = writeBridgeJson(destFolder, clearFlag, scaleFlag);
            if (retVal) {
                retVal = writeUserJson(destFolder);
            }

            if (retVal){
                retVal = exportDisplayJson(destFolder, dataFolder, fileMap, exportSignalFlag, categoryMap, cardinfo);
            }

        }catch(ConvertException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJson convert exp");
            throw exp;
        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJson cancel");
            throw exp;
        }

        return retVal;
    }

    /**
     * Single-program variant of exportAllJson, with the same folder reset, file order and failure
     * handling.
     */
    public boolean exportJsonForProgram(String programId, String tempFolder, boolean exportSignal, boolean clearFlag,
                                        boolean scaleFlag, HashMap fileMap, boolean exportSignalFlag, HashMap categoryMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException{
        boolean retVal = false;
        try {
            FileHelper.deleteDirContents(tempFolder);
            String destFolder = tempFolder + File.separator + "tmp";
            String dataFolder = tempFolder + File.separator + "play2";

            FileHelper.makeDir(destFolder);
            FileHelper.makeDir(dataFolder);

            fileMap.clear();
            retVal = writeBridgeJson(destFolder, clearFlag, scaleFlag);
            if (retVal) {
                retVal = writeUserJson(destFolder);
            }

            if (retVal){
                retVal = exportDisplayJsonForProgram(programId, destFolder, dataFolder, fileMap, exportSignalFlag, categoryMap, cardInfo);
            }

        }catch(ConvertException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJson convert exp");
            throw exp;
        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC DisplayData.ExportJson cancel");
            throw exp;
        }

        return retVal;
    }

    /**
     * Encrypts a text with a fresh random AES key and IV and keeps the results as Base64 strings
     * in public fields, which callers read after encrypt returns true. The signature is the Base64
     * MD5 of a second encryption with the same key and IV. That second encryption covers the text
     * joined to a fixed string and the Base64 IV and key.
     */
    public class UserAuthCrypto {
        public String plainText = "";
        public String cipherText = "";
        public String iv = "";
        public String key = "";
        public String signature = "";

        /**
         * Uses AES in CBC mode with PKCS5 padding over the UTF-8 bytes, and a 16-byte key gives
         * AES-128. Returns null on any failure, including a key or IV of the wrong length.
         */
        private byte[] encryptAes(byte[] ivData, byte[] keyData, String text){
            byte[] retVal = null;
            try{
                SecretKeySpec skeySpec = new SecretKeySpec(keyData, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(ivData);

                byte[] inputData = text.getBytes("UTF-8");

                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
                retVal = c.doFinal(inputData);
            }catch(Exception exp){

            }

            return retVal;
        }

        private String md5Base64(byte[] data){
            String retVal = "";
            try {
                byte[] encMd5 = new byte[16];
                byte[] retMd5 = MessageDigest.getInstance("MD5").digest(data);
                // An MD5 digest is always 16 bytes, so this copies all of it.
                System.arraycopy(retMd5, 0, encMd5, 0, 16);
                // Base64.DEFAULT ends its output with a line break, which trim removes.
                retVal = Base64.encodeToString(encMd5, Base64.DEFAULT).trim();
            }catch(Exception exp){
                retVal = "";
            }

            return retVal;
        }

        /**
         * Produces 16 bytes by hashing the text form of a random UUID with MD5.
         */
        private byte[] randomMd5Key(){
            byte[] result = new byte[16];

            UUID uuid = UUID.randomUUID();
            String s = uuid.toString();
            try {
                byte[] data = s.getBytes("UTF-8");
                byte[] out = MessageDigest.getInstance("MD5").digest(data);
                System.arraycopy(out, 0, result, 0, 16);
            } catch (Exception e) {
            }

            return result;
        }

        /**
         * Built the same way as randomMd5Key, from a separate random UUID.
         */
        private byte[] randomMd5Iv(){
            byte[] result = new byte[16];

            UUID uuid = UUID.randomUUID();
            String s = uuid.toString();
            try {
                byte[] data = s.getBytes("UTF-8");
                byte[] out = MessageDigest.getInstance("MD5").digest(data);
                System.arraycopy(out, 0, result, 0, 16);
            } catch (Exception e) {
            }

            return result;
        }

        /**
         * Returns false without changing any field when the text is null or empty. On success it
         * sets plainText, cipherText, iv, key and signature. If the signature step fails,
         * cipherText, iv and key are already set but the result is false.
         */
        public boolean encrypt(String text){
            boolean retVal = false;

            if (StringUtils.isNullOrEmpty(text))
                return retVal;

            plainText = text;
            try {
                byte[] ivData = randomMd5Key();
                byte[] keyData = randomMd5Iv();

                byte[] phoneData = encryptAes(ivData, keyData, plainText);

                if (phoneData != null){
                    // Unlike the signature, these strings are not trimmed, so they keep the line
                    // break that Base64.DEFAULT adds.
                    cipherText = Base64.encodeToString(phoneData, Base64.DEFAULT);
                    iv = Base64.encodeToString(ivData, Base64.DEFAULT);
                    key = Base64.encodeToString(keyData, Base64.DEFAULT);

                    // secret text mixed into the signed content
                    String content = plainText + "APP_SECRET_PLACEHOLDER" + iv + key;
                    // The signed content uses the Base64 strings exactly as stored above, line
                    // breaks included, so reproducing the signature needs those exact strings.
                    byte[] resultData = encryptAes(ivData, keyData, content);
                    if (resultData != null){
                        // Hashes the cipher text of the signed content, not the content itself.
                        String signatureText = md5Base64(resultData);
                        if (!StringUtils.isNullOrEmpty(signatureText)){
                            signature = signatureText;
                            retVal = true;
                        }
                    }
                }
            }catch(Exception exp){

            }

            return retVal;
        }
    }
}
