/*
 * Exports a cool-display control. After the base export prepares the object's folder and model
 * copy, the cool content is exported as a content list. On success, the model's cool-content field
 * is replaced with the produced JSON.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Cool;
import com.fk189.fkplayer.model.CoolModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.io.File;
import java.util.HashMap;

public class CoolData extends ObjectData {

    private Cool cool;

    public CoolData(Cool cool, Context context) {
        super(cool, context);

        this.cool = cool;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            // Builds tempPath/objectID, the folder that ObjectData.exportJson has just created.
            String objectPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 导出酷显内容数据
            CoolModel coolModel = (CoolModel)getModel();
            ContentModelData contentModelData = new ContentModelData();
            // Passes an empty prefix, unlike the text-effect export in ObjectData, which passes
            // "C".
            if (contentModelData.exportModelList(
                    coolModel.getCoolContent(), "", coolModel.getObjectID(), objectPath,
                    fileList, notConvert, map, cardInfo)) {
                coolModel.setCoolContent(contentModelData.getJson());
            }

            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CoolData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            // Any failure other than a cancel, including a null model from createModel, surfaces
            // only as a bare ConvertException without its cause.
            throw new ConvertException();
        }
    }

    @Override
    public FkObjectModel createModel() {
        FkObjectModel result = null;
        try {
            Gson gson = new Gson();
            // Makes a Gson copy of the control's CoolModel; the result is null if serialization
            // fails.
            String jsonString = gson.toJson(cool.getCoolModel(), CoolModel.class);
            result = gson.fromJson(jsonString, CoolModel.class);
        }
        catch (Exception e) {}

        return result;
    }
}
