/*
 * Rewrites a JSON list of content entries for export. Entries whose file exists are either
 * registered in a shared name-to-path map or written into a local folder under a generated name,
 * and entries whose file is missing are dropped. Both export methods parse the list with Gson and
 * walk the original list while editing a copy. They store the resulting JSON in the json field,
 * which getJson returns afterwards. Cancellation is checked before each entry and rethrown, and
 * any other failure inside the try becomes a ConvertException.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;
import android.graphics.Bitmap;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.BitmapUtils2;
import app.util.FileHelper;

public class ContentModelData extends CancellableTask {

    /**
     * Holds the result of the last export call. It is set to the input first and replaced by
     * reserialized JSON only when that call changed the list.
     */
    String json = "";

    /**
     * Type 0 is handled only for entries named SCS5.GIF in any letter case. Type 1 files are
     * passed by reference through fileMap, type 2 files are copied into localFolder, and other
     * types pass through untouched. Returns true only when an entry was copied and renamed or was
     * dropped, which is also the condition for rewriting json. A null or empty parse result
     * returns false, with json equal to listJson.
     */
    public boolean exportModelList(String listJson, String displayType, String displayIndex, String localFolder,
                                   HashMap fileMap, boolean exportSignal, HashMap categoryMap, CardInfo cardinfo) throws CommuCancelException, ConvertException {
        boolean retVal = false;
        Gson gson = new Gson();

        // Set before parsing, so getJson reflects this call even when nothing changes or an
        // exception is thrown.
        json = listJson;
        try{
            List<ContentModel> dataList = gson.fromJson(listJson, new TypeToken<List<ContentModel>>(){}.getType());
            if (dataList != null && dataList.size() > 0){
                // Removals go to this copy while the loop iterates dataList, so the loop never
                // modifies the list it walks.
                List<ContentModel> newList = new ArrayList<ContentModel>(dataList);
                // Counts kept file entries across all three types, but only type 2 uses it, as the
                // numeric suffix of the stored name. Each copied file therefore gets a distinct
                // number within one call.
                int pictureIndex = 0;
                for (ContentModel one : dataList){
                    // Throws CommuCancelException once cancellation is requested. That exception
                    // is logged and rethrown below.
                    checkCancel();
                    String path = one.getPath();
                    int type = one.getType();
                    switch(type){
                        case 0: {
                            // A null name throws NullPointerException here, which ends as
                            // ConvertException. Type 0 entries with any other name are kept
                            // without checking their path.
                            if ("SCS5.GIF".equals(one.getName().toUpperCase())) {
                                if (FileHelper.pathExists(path)) {
                                    String orgFileName = new File(path).getName();
                                    // fileMap is keyed by the bare file name, so when two paths
                                    // share a name the first one seen is the one kept.
                                    if (!fileMap.containsKey(orgFileName))
                                        fileMap.put(orgFileName, path);
                                    pictureIndex++;
                                } else {
                                    // Dropping an entry counts as a change, so the JSON is
                                    // rewritten without it.
                                    newList.remove(one);
                                    retVal = true;
                                }
                            }
                        }; break;
                        case 1:{
                            if (FileHelper.pathExists(path)){
                                String orgFileName = new File(path).getName();
                                if (!fileMap.containsKey(orgFileName))
                                    fileMap.put(orgFileName, path);
                                pictureIndex++;
                            }
                            else{
                                newList.remove(one);
                                retVal = true;
                            }
                        }; break;
                        case 2:
                        {
                            if (FileHelper.pathExists(path)){
                                // Example: displayType "1", displayIndex "0" and pictureIndex 2
                                // give U10_2, a dot, and then whatever FileHelper.getFileExtension
                                // returns for the path.
                                String storeName = "U" + displayType + displayIndex +
                                        "_" + pictureIndex + "." + FileHelper.getFileExtension(path);
                                String storePath = localFolder + File.separator + storeName;
                                File localFile = new File(path);
                                File storFile = new File(storePath);
                                // commons-io copyFile overwrites an existing file of that name. An
                                // IO failure here becomes ConvertException and stops the whole
                                // list.
                                FileUtils.copyFile(localFile, storFile);

                                // The entry now refers to the copied file by its stored name,
                                // while its path is left as it was.
                                one.setName(storeName);
                                retVal = true;
                                pictureIndex++;
                            }
                            else{
                                newList.remove(one);
                                retVal = true;
                            }
                        }; break;
                    }
                }

                // Reserializes only after a change. Otherwise json keeps listJson exactly,
                // formatting included.
                if (retVal){
                    json = gson.toJson(newList, new TypeToken<List<ContentModel>>() {}.getType());
                }
            }

        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC ContentModelData.ExportJson cancel");
            throw exp;
        }
        catch(Exception exp){
            // Any other exception is reported as ConvertException, including IO errors from
            // copying and unchecked errors such as a null name.
            throw new ConvertException();
        }

        return retVal;
    }

    /**
     * Runs the same pass as exportModelList, except that type 2 images are written as PNG files
     * sized for the screen instead of being copied. When FileHelper.getImageConvType(ctx) is 0,
     * the ffmpeg-based scaler is tried first, and the bitmap route runs if it does not report
     * success.
     */
    public boolean exportModelListScaled(int scrWidth, int scrHeight, String listJson, String displayType,
                                         String displayIndex, String localFolder, HashMap fileMap, boolean exportSignal,
                                         HashMap categoryMap, Context ctx) throws CommuCancelException, ConvertException {
        boolean retVal = false;
        Gson gson = new Gson();

        json = listJson;
        // Parsed outside the try, so a non-numeric setting throws NumberFormatException directly
        // rather than ConvertException.
        int imageConvType = Integer.parseInt(FileHelper.getImageConvType(ctx));
        try{
            List<ContentModel> dataList = gson.fromJson(listJson, new TypeToken<List<ContentModel>>(){}.getType());
            if (dataList != null && dataList.size() > 0){
                List<ContentModel> newList = new ArrayList<ContentModel>(dataList);
                int pictureIndex = 0;
                for (ContentModel one : dataList){
                    checkCancel();
                    String path = one.getPath();
                    int type = one.getType();
                    switch(type){
                        case 0: {
                            if ("SCS5.GIF".equals(one.getName().toUpperCase())) {
                                if (FileHelper.pathExists(path)) {
                                    String orgFileName = new File(path).getName();
                                    if (!fileMap.containsKey(orgFileName))
                                        fileMap.put(orgFileName, path);
                                    pictureIndex++;
                                } else {
                                    newList.remove(one);
                                    retVal = true;
                                }
                            }
                        }; break;
                        case 1:{
                            if (FileHelper.pathExists(path)){
                                String orgFileName = new File(path).getName();
                                if (!fileMap.containsKey(orgFileName))
                                    fileMap.put(orgFileName, path);
                                pictureIndex++;
                            }
                            else{
                                newList.remove(one);
                                retVal = true;
                            }
                        }; break;
                        case 2:
                        {
                            if (FileHelper.pathExists(path)){
                                // Stays true unless the ffmpeg route succeeds, and while true it
                                // selects the bitmap route below.
                                boolean flag = true;
                                // Always uses a png extension. Example: displayType "1",
                                // displayIndex "0" and pictureIndex 3 give U10_3.png.
                                String storeName = "U" + displayType + displayIndex +
                                        "_" + pictureIndex + ".png";
                                String storePath = localFolder + File.separator + storeName;

                                if (imageConvType == 0) {
                                    int ret = BitmapUtils2.scaleVideoWithFfmpeg(path, storePath, scrWidth, scrHeight);
                                    // Success needs both return code 1 and the output file on
                                    // disk. Any other outcome leaves flag set, so the bitmap route
                                    // runs.
                                    if (ret == 1 && FileHelper.pathExists(storePath)){
                                        one.setName(storeName);
                                        retVal = true;
                                        pictureIndex++;
                                        flag = false;
                                    }
                                }

                                // fall back to decoding and saving the bitmap
                                if (flag) {
                                    // Decoded with the screen size passed as the target. A null
                                    // result drops the entry.
                                    Bitmap bitmap = BitmapUtils2.decodeSampledFile(path, scrWidth, scrHeight);
                                    if (bitmap != null) {
                                        // A scale value of 1 stretches the bitmap to exactly
                                        // scrWidth by scrHeight, and any other value keeps the
                                        // decoded size.
                                        if (one.getScale() == 1) {
                                            Bitmap bm = BitmapUtils2.scaleToSize(bitmap, scrWidth, scrHeight);
                                            bitmap = bm;
                                        }

                                        // A failed PNG write drops only this entry, and the rest
                                        // of the list continues.
                                        boolean ret = BitmapUtils2.saveAsPng(bitmap, storePath);
                                        if (ret) {
                                            one.setName(storeName);
                                            retVal = true;
                                            pictureIndex++;
                                        } else {
                                            newList.remove(one);
                                            retVal = true;
                                        }

                                        // Releases the pixel memory of the bitmap that was just
                                        // saved.
                                        bitmap.recycle();
                                    } else {
                                        newList.remove(one);
                                        retVal = true;
                                    }
                                }
                            }
                            else{
                                newList.remove(one);
                                retVal = true;
                            }
                        }; break;
                    }
                }

                if (retVal){
                    json = gson.toJson(newList, new TypeToken<List<ContentModel>>() {}.getType());
                }
            }

        }catch(CommuCancelException exp){
            Logger.logInfo("CCCCCCCCCCCCCC ContentModelData.ExportJson cancel");
            throw exp;
        }
        catch(Exception exp){
            throw new ConvertException();
        }

        return retVal;

    }

    /**
     * Returns the JSON from the most recent export call, or an empty string before any call.
     */
    public String getJson(){
        return json;
    }
}
