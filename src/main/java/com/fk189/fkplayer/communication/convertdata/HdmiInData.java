/*
 * Exports an HDMI-input control. After the base export, a model flagged to use its default media
 * has its file content cleared. Otherwise the content goes to HdmiInContentModelData along with
 * the model itself, its width and height, and the control's context, and the resulting JSON
 * replaces the file content on success.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.HdmiIn;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HdmiInModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.io.File;
import java.util.HashMap;

public class HdmiInData extends ObjectData {

    private HdmiIn hdmiIn;

    public HdmiInData(HdmiIn hdmiIn, Context context) {
        super(hdmiIn, context);

        this.hdmiIn = hdmiIn;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            String objectPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 导出HdmiIn内容数据
            HdmiInModel hdmiInModel = (HdmiInModel)getModel();
            // With default media on, no content export runs and an empty string is stored.
            if (hdmiInModel.getDefaultMedia()) {
                hdmiInModel.setFileContent("");
            } else {
                HdmiInContentModelData contentModelData = new HdmiInContentModelData();
                // Unlike the other content exports, this one receives the model object and the
                // region size. Its result is read through getResultJson rather than getJson.
                if (contentModelData.exportContent(
                        hdmiInModel,
                        hdmiInModel.getFileContent(), "", hdmiInModel.getObjectID(), objectPath,
                        fileList, notConvert, map,
                        hdmiInModel.getWidth(), hdmiInModel.getHeight(), hdmiIn.getContext(), cardInfo)) {
                    hdmiInModel.setFileContent(contentModelData.getResultJson());
                }
            }
            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC HdmiInData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            throw new ConvertException();
        }
    }

    @Override
    public FkObjectModel createModel() {
        FkObjectModel result = null;
        try {
            Gson gson = new Gson();
            // Makes an independent copy of the control's HdmiInModel through Gson; the result is
            // null on failure.
            String jsonString = gson.toJson(hdmiIn.getHdmiInModel(), HdmiInModel.class);
            result = gson.fromJson(jsonString, HdmiInModel.class);
        }
        catch (Exception e) {}

        return result;
    }

}
