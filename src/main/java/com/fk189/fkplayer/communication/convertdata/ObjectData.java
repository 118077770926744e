/*
 * Shared base for turning a display control into a detached export model. exportJson makes the
 * object's folder and its texteffect subfolder under tempPath, stores the subclass's createModel
 * copy in model, and exports any text-effect content. Subclasses call it first and only then read
 * getModel. copyFont registers font files into the shared fileList that the export collects. A
 * CommuCancelException is logged and rethrown, and other failures become ConvertException.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.FontModel;
import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.FileHelper;
import app.util.StringUtils;

import java.io.File;
import java.util.HashMap;

public abstract class ObjectData extends CancellableTask {

    /**
     * Null until exportJson runs createModel; getModel returns it as it stands.
     */
    protected FkObjectModel model = null;
    protected Context context;

    protected FkObject fkObject;


    public ObjectData(FkObject fkObject, Context context) {
        this.context = context;
        this.fkObject = fkObject;
    }

    public boolean copyFont(FontModel fontModel, HashMap fileList) {
        if (fontModel == null)
            return false;

        if (StringUtils.isNullOrEmpty(fontModel.getFontID()))
            return false;

        if (isSystemFont(fontModel.getFontID()))
            return true;

        String rootPath = context.getFilesDir().getAbsolutePath();
        // Font paths are relative to the app's internal files directory. For example, a files
        // directory of /data/x/files and a path of fonts/a.ttf give /data/x/files/fonts/a.ttf.
        String primaryFullPath = rootPath + File.separator + fontModel.getFontPath();

        if (FileHelper.pathExists(primaryFullPath)) {
            File fontFile = new File(primaryFullPath);
            String fileKey = fontFile.getName();
            // Entries are keyed by file name, so the first full path registered under a name is
            // kept and later fonts with the same name are not added.
            if (!fileList.containsKey(fileKey)) {
                fileList.put(fileKey, primaryFullPath);
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            String objectPath = tempPath + File.separator + fkObject.getModel().getObjectID();

            // 创建相应的文件夹
            FileHelper.makeDir(objectPath);

            String textEffectPath = objectPath + File.separator + "texteffect";
            FileHelper.makeDir(textEffectPath);

            // createModel is the subclass hook. If it returns null, the next line throws and the
            // catch turns that into a ConvertException.
            model = createModel();

            // 文字特效
            if (model.getTextEffectFlag()) {
                model.setTextEffectGenerateFlag(true);
                ContentModelData textEffectData = new ContentModelData();
                // Text-effect content goes into the texteffect subfolder with the prefix "C".
                if (textEffectData.exportModelList(model.getTextEffectContent(), "C", fkObject.getModel().getObjectID(), textEffectPath, fileList, notConvert, map, cardInfo)) {
                    model.setTextEffectContent(textEffectData.getJson());
                }
            }

            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC ObjectData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            throw new ConvertException();
        }
    }

    public FkObjectModel getModel() {
        return model;
    }

    public boolean isSystemFont(String fontId) {
        boolean result = false;
        switch (fontId) {
            case "100001":
            case "100002":
            case "100003":
            case "100004":
            case "100005":
                result = true;
                break;
        }
        return result;
    }

    public abstract FkObjectModel createModel();
}
