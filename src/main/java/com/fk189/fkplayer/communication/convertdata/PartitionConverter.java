/*
 * Converts one display partition into export form. It copies the partition's model, creates the
 * partition's directory tree under the export path, registers its border image in the shared
 * resource map, rewrites its foreground and background content lists, and hands each child object
 * to a type-specific converter. Results go into collections the caller owns: the partition model
 * is added to the partitions list, and each object model that exports successfully is added to the
 * ObjectModelGroup. resourceMap and videoImageMap are shared and filled across the whole export.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.Animation;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Clock;
import com.fk189.fkplayer.control.CountdownTextObject;
import com.fk189.fkplayer.control.Cool;
import com.fk189.fkplayer.control.DateObject;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.HdmiIn;
import com.fk189.fkplayer.control.Movie;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.control.SensorRenderer;
import com.fk189.fkplayer.control.SubtitleEffect;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.control.TextArea;
import com.fk189.fkplayer.control.WebPageObject;
import com.fk189.fkplayer.control.WeatherControl;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.StringUtils;

public class PartitionConverter extends CancellableTask {
    Partition partition;
    Context context;

    public PartitionConverter(Partition partition, Context context) {
        this.context = context;
        this.partition = partition;
    }

    /**
     * Returns a deep copy of the partition's model, made by serializing it to JSON and back with
     * Gson. The generate flags and rewritten content set during export therefore never touch the
     * live model. Any exception is swallowed and yields null.
     */
    public PartitionModel loadModel() {
        PartitionModel model = null;
        try {
            // copy the partition model through a JSON round trip
            Gson gson = new Gson();
            PartitionModel source = partition.getModel();
            model = gson.fromJson(gson.toJson(source, PartitionModel.class), PartitionModel.class);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Exports the partition and returns true when it was added to partitions, or false only when
     * the model copy failed. The lists and maps passed in are appended to, not replaced, so one
     * set of them can be shared by every partition of a program. Conversion and cancel exceptions
     * are logged and rethrown; other runtime exceptions pass up unlogged.
     */
    public boolean exportJson(final String sourcePath, final String executePath, final List<PartitionModel> partitions, final ObjectModelGroup objectGroup,
                              final HashMap<String, String> resourceMap, final boolean isResourceAllExport,
                              final HashMap<String, ContentModel> videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            PartitionModel partitionModel = loadModel();
            // A null copy means nothing is written: no directories are made and partitions is left
            // unchanged.
            if (partitionModel == null) return false;

            // For example, executePath "/out/P1" and partition ID "7" give "/out/P1/7". The
            // border, foreground, background and music subdirectories are created beneath it
            // before any content is exported.
            String partitionPath = executePath + File.separator + partitionModel.getPartitionID(); //每个分区ID作为目录名称
            FileHelper.makeDir(partitionPath);
            FileHelper.makeDir(partitionPath + File.separator + "border");
            String foregroundPath = partitionPath + File.separator + "foreground"; //前景的内容
            FileHelper.makeDir(foregroundPath);
            String backgroundPath = partitionPath + File.separator + "background"; //背景的内容
            FileHelper.makeDir(backgroundPath);
            FileHelper.makeDir(partitionPath + File.separator + "music");

            // Only when the border flag is on is the copy marked for border generation and the
            // border's resource path recorded under its name.
            if(partitionModel.getBorderFlag())
            {
                partitionModel.setBorderGenerateFlag(true);
                String borderName = partitionModel.getBorderName();
                String borderPath = BitmapUtils.getResourcePath(borderName, context);
                // The path is added only if it resolved to a non-empty, existing path and the name
                // is not yet in the map. The first path recorded for a name is kept, so a shared
                // border is listed once.
                if(!StringUtils.isNullOrEmpty(borderPath)&&
                        FileHelper.pathExists(borderPath)&&!resourceMap.containsKey(borderName))
                {
                    resourceMap.put(borderName,borderPath);
                }
            }

            // Foreground and background lists are exported into their own directories with the
            // prefixes "F" and "B". The copy's content is replaced with the exported JSON only
            // when exportModelList reports success; otherwise the original list string is kept.
            if (partitionModel.getForegroundFlag()) {
                partitionModel.setForegroundGenerateFlag(true);
                String listContent = partitionModel.getForegroundContent();
                ContentModelData modelData = new ContentModelData();
                if (modelData.exportModelList(listContent, "F", partitionModel.getPartitionID(),
                        foregroundPath, resourceMap, isResourceAllExport, videoImageMap, cardInfo)) {
                    partitionModel.setForegroundContent(modelData.getJson());
                }
            }

            // The background export reads the cool-background content but sets the general
            // background generate flag.
            if (partitionModel.getCoolBackgroundFlag()) {
                partitionModel.setBackgroundGenerateFlag(true);
                String listContent = partitionModel.getCoolBackgroundContent();
                ContentModelData modelData = new ContentModelData();
                if (modelData.exportModelList(listContent, "B", partitionModel.getPartitionID(),
                        backgroundPath, resourceMap, isResourceAllExport, videoImageMap, cardInfo)) {
                    partitionModel.setCoolBackgroundContent(modelData.getJson());
                }
            }

            // Objects are exported in the partition's list order, each into a directory under
            // partitionPath.
            List<FkObject> objects = partition.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                // Cancellation is polled before each object, so a cancel takes effect between
                // objects. Objects exported before it stay in objectGroup.
                checkCancel();
                ObjectData objectData = null;
                FkObject object = objects.get(i);
                // The object type code picks the converter, and the cast must match that code; a
                // mismatch throws a ClassCastException that is not caught here. Codes 11 and 12
                // both use SensorConverter. Any code without a case leaves objectData null, so
                // that object is skipped silently.
                switch (object.getModel().getObjectType()) {
                    case 1:
                        objectData = new MovieData((Movie) object, context);
                        break;
                    case 2:
                        objectData = new PictureConverter((Picture) object, context);
                        break;
                    case 3:
                        objectData = new AnimationData((Animation) object, context);
                        break;
                    case 4:
                        objectData = new SubtitleConverter((SubtitleEffect) object, context);
                        break;
                    case 5:
                        objectData = new TextConverter((TextArea) object, context);
                        break;
                    case 6:
                        objectData = new CoolData((Cool) object, context);
                        break;
                    case 7:
                        objectData = new ClockData((Clock) object, context);
                        break;
                    case 8:
                        objectData = new DateData((DateObject) object, context);
                        break;
                    case 9:
                        objectData = new TableConverter((TableObject) object, context);
                        break;
                    case 10:
                        objectData = new TimeConverter((CountdownTextObject) object, context);
                        break;
                    case 11:
                        objectData = new SensorConverter((SensorRenderer) object, context);
                        break;
                    case 12:
                        objectData = new SensorConverter((SensorRenderer) object, context);
                        break;
                    case 14:
                        objectData = new WeatherConverter((WeatherControl) object, context);
                        break;
                    case 16:
                        objectData = new HdmiInData((HdmiIn) object, context);
                        break;
                    case 17:
                        objectData = new HtmlData((WebPageObject) object, context);
                        break;
                }
                // An object's model joins objectGroup only when its own export returns true. A
                // false result drops the object without stopping the loop.
                if (objectData != null) {
                    if (objectData.exportJson(sourcePath, partitionPath, resourceMap, isResourceAllExport, videoImageMap, cardInfo)) {
                        objectGroup.addModel(objectData.getModel());
                    }
                }
            }
            // The partition model is added last. If an exception escapes the loop, the partition
            // is missing from partitions while the models of objects already exported remain in
            // objectGroup.
            partitions.add(partitionModel);
        } catch (ConvertException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC PartitionData.ExportJson convert exp");
            throw exp;
        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC PartitionData.ExportJson cancel");
            throw exp;
        }
        return true;
    }
}
