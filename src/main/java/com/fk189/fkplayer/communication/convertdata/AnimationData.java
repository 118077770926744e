/*
 * Converts an animation control into its export model. The base class builds a detached model copy
 * and its text-effect data. This class then exports the animation's file content under the
 * object's folder and swaps the model's content field for the resulting JSON. A cancel passes
 * through unchanged, while any other failure becomes a ConvertException.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.Animation;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.AnimationModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.io.File;
import java.util.HashMap;

public class AnimationData extends ObjectData {

    private Animation animation;

    public AnimationData(Animation animation, Context context) {
        super(animation, context);

        this.animation = animation;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            // This is the same folder the base class created (tempPath/objectID), so content files
            // land beside its texteffect subfolder.
            String objectPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 导出动画内容数据
            AnimationModel animationModel = (AnimationModel)getModel();
            ContentModelData contentModelData = new ContentModelData();
            // The content is replaced only when the export reports success; otherwise the model
            // keeps its original file content string.
            if (contentModelData.exportModelList(
                    animationModel.getFileContent(), "", animationModel.getObjectID(), objectPath,
                    fileList, notConvert, map, cardInfo)) {
                animationModel.setFileContent(contentModelData.getJson());
            }

            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC AnimationData.ExportJson cancel");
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
            // Serializing to JSON and parsing it back with Gson yields a separate AnimationModel,
            // so export edits don't reach the control's own model. Any exception leaves null,
            // which makes the base export throw ConvertException.
            Gson gson = new Gson();
            String jsonString = gson.toJson(animation.getAnimationModel(), AnimationModel.class);
            result = gson.fromJson(jsonString, AnimationModel.class);
        }
        catch (Exception e) {}

        return result;
    }

}
