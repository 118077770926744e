/*
 * Exports a table object. After the inherited effect export, it copies the table's JSON definition
 * file into the object directory under a "U"-prefixed name and parses that file. For each cell
 * style, it looks up the style's font in the font database and copies it into the resource map.
 * The model itself is a Gson deep copy of the table model.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.model.CellStyleModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.TableFileModel;
import com.fk189.fkplayer.model.TableModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

import app.database.DatabaseManager;
import app.database.FontDao;
import app.net.Logger;
import app.util.FileHelper;
import app.util.StringUtils;

public class TableConverter extends EffectData {
    private TableObject table;

    public TableConverter(TableObject table, Context context)
    {
        super(table, context);
        this.table = table;
    }

    @Override
    public FkObjectModel createModel() {
        TableModel model = null;
        try {
            Gson gson = new Gson();
            TableModel source = table.getTableModel();
            model = gson.fromJson(gson.toJson(source, TableModel.class), TableModel.class);
        } catch (Exception e) {}
        return model;
    }

    /**
     * Looks up a font by ID through a FontDao, opening the database for this call and closing it
     * in finally even on failure. Errors are logged at debug level and give null.
     */
    private FontModel loadFont(String fontID)
    {
        FontModel fontModel=null;
        DatabaseManager dbManager = null;
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(context);
            FontDao fontDao = new FontDao(dbManager.getDatabase());
            fontModel = fontDao.findById(fontID);
        }catch (Exception e)
        {
            Logger.logDebug(Arrays.toString(e.getStackTrace()));
        } finally {
            if (dbManager != null) dbManager.close();
        }

        return fontModel;
    }

    /**
     * 导出文件
     *
     * @param executePath 发送到每个分区目录
     * @return 成功返回true
     */
    @Override
    public boolean exportJson(final String sourcePath, final String executePath, HashMap resourceMap, boolean isResourceAllExport,
                              HashMap videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            super.exportJson(sourcePath, executePath, resourceMap, isResourceAllExport, videoImageMap, cardInfo);

            String objPath = executePath + File.separator + fkObject.getModel().getObjectID();
            String jsonPath = table.getTableJsonPath();
            // When the table's JSON file does not exist, nothing is copied, no fonts are exported,
            // and the method still returns true.
            if (FileHelper.pathExists(jsonPath)) {
                // For example, object ID "12" gives "U12.json" inside executePath/12.
                String desJsonName = "U" + table.getTableModel().getObjectID() + ".json";
                String desPath = objPath + File.separator + desJsonName;
                File desFile = new File(desPath);
                FileUtils.copyFile(new File(jsonPath), desFile);
                // The source file is read again, not the copy, to find the styles; an empty read
                // skips font export.
                String tableJson = FileHelper.readTextFile(jsonPath, "");
                if (!StringUtils.isNullOrEmpty(tableJson)) {
                    Gson gson = new Gson();
                    TableFileModel fileModel = gson.fromJson(tableJson, TableFileModel.class);
                    //导出字体文件
                    for (CellStyleModel cellStyleModel : fileModel.getStyleList()) {
                        String fontID = cellStyleModel.getFontID();
                        FontModel fontModel = loadFont(fontID);
                        copyFont(fontModel,resourceMap);
                    }
                }
            }
        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC TableData.ExportJson cancel");
            throw exp;
        } catch(Exception exp) {
            throw new ConvertException();
        }
        return true;
    }
}
