/*
 * Exports a picture object. Its model is a Gson deep copy, and after the shared object export the
 * picture's file list is rewritten as scaled content in the object's own directory.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.PictureModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import app.net.Logger;

public class PictureConverter extends ObjectData {
    Picture picture;

    public PictureConverter(Picture picture, Context context)
    {
        super(picture, context);
        this.picture = picture;

    }

    @Override
    public FkObjectModel createModel() {
        PictureModel model = null;
        try {
            Gson gson = new Gson();
            PictureModel source = picture.getModel4();
            model = gson.fromJson(gson.toJson(source, PictureModel.class), PictureModel.class);
        } catch (Exception e) {}
        return model;
    }

    @Override
    public boolean exportJson(String sourcePath, String executePath, HashMap resourceMap, boolean isResourceAllExport, HashMap videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            // The base export runs first; the model is then cast to PictureModel.
            super.exportJson(sourcePath, executePath, resourceMap, isResourceAllExport, videoImageMap, cardInfo);
            // objPath is executePath plus the object ID. For example, object 12 in partition
            // directory "/out/P1/7" gives "/out/P1/7/12".
            String objPath = executePath + File.separator + fkObject.getModel().getObjectID();
            PictureModel model = (PictureModel) getModel();
            ContentModelData modelData = new ContentModelData();
            // File content is rewritten only when the scaled export succeeds. On false the old
            // value stays, and the method still returns true.
            if (modelData.exportModelListScaled(model.getWidth(), model.getHeight(), model.getFileContent(), "", model.getObjectID(),
                    objPath, resourceMap, isResourceAllExport, videoImageMap, picture.getContext()))
                model.setFileContent(modelData.getJson());
        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC PictureData.ExportJson cancel");
            throw exp;
        } catch(Exception exp) {
            throw new ConvertException();
        }
        return true;
    }
}
