/*
 * Converts one program, the top of the export tree. It copies the program model, builds the
 * program directory with border, foreground, background and music subfolders, records the border
 * resource, and rewrites the foreground and background lists. It then runs a PartitionConverter
 * for each partition inside the program directory. Partition and object models go to the caller's
 * partitions list and ObjectModelGroup, and the program model goes to programs, all sharing one
 * resourceMap and videoImageMap. Directories nest as executePath/programID/partitionID/objectID.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.ProgramModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.commu.core.CancellableTask;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.StringUtils;

public class ProgramConverter extends CancellableTask {
    Context context;
    ProgramPartition programPartition;

    public ProgramConverter(ProgramPartition program, Context context) {
        this.context = context;
        this.programPartition = program;
    }

    /**
     * Makes a deep copy of the program model through a Gson round trip, so flags and rewritten
     * content stay off the live model. Returns null if anything throws.
     */
    public ProgramModel loadModel() {
        ProgramModel model = null;
        try {
            // copy the program model through a JSON round trip
            Gson gson = new Gson();
            ProgramModel source = programPartition.getProgramModel();
            model = gson.fromJson(gson.toJson(source, ProgramModel.class), ProgramModel.class);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Returns true once the program is added to programs. Returns false when the copy is null or
     * an unexpected exception occurs; in that case, partitions already exported stay in the
     * caller's lists. Conversion and cancel exceptions are logged and rethrown.
     */
    public boolean exportJson(final String sourcePath, final String executePath,
                              final List<ProgramModel> programs, final List<PartitionModel> partitions,
                              final ObjectModelGroup objectModelGroup, final HashMap<String, String> resourceMap,
                              final boolean isResourceAllExport, final HashMap<String, ContentModel> videoImageMap, CardInfo cardInfo)
            throws CommuCancelException, ConvertException {
        try {
            ProgramModel programModel = loadModel();
            if (programModel == null) return false;

            // For example, executePath "/out" and program ID "P1" give "/out/P1", which then
            // serves as the executePath for every partition.
            String programPath = executePath + File.separator + programModel.getProgramID(); //每个程序的ID作为目录名称
            FileHelper.makeDir(programPath);
            FileHelper.makeDir(programPath + File.separator + "border");
            String foregroundPath = programPath + File.separator + "foreground"; //前景的内容
            FileHelper.makeDir(foregroundPath);
            String backgroundPath = programPath + File.separator + "background"; //背景的内容
            FileHelper.makeDir(backgroundPath);
            FileHelper.makeDir(programPath + File.separator + "music");

            if(programModel.getBorderFlag() )
            {
                programModel.setBorderGenerateFlag(true);
                String borderName = programModel.getBorderName();
                String borderPath = BitmapUtils.getResourcePath(borderName, context);
                // Partitions use the same border rule: the name is registered only once, and only
                // with a resolved, existing path.
                if(!StringUtils.isNullOrEmpty(borderPath)&&
                        FileHelper.pathExists(borderPath)&&!resourceMap.containsKey(borderName))
                {
                    resourceMap.put(borderName,borderPath);
                }
            }

            // Content lists are exported with the prefixes "F" and "B", keyed by the program ID,
            // and replaced only on success.
            if (programModel.getForegroundFlag()) {
                programModel.setForegroundGenerateFlag(true);
                String listContent = programModel.getForegroundContent();
                ContentModelData modelData = new ContentModelData();
                if (modelData.exportModelList(listContent, "F", programModel.getProgramID(),
                        foregroundPath, resourceMap, isResourceAllExport, videoImageMap, cardInfo)) {
                    programModel.setForegroundContent(modelData.getJson());
                }
            }

            if (programModel.getCoolBackgroundFlag()) {
                programModel.setBackgroundGenerateFlag(true);
                String listContent = programModel.getCoolBackgroundContent();
                ContentModelData modelData = new ContentModelData();
                if (modelData.exportModelList(listContent, "B", programModel.getProgramID(),
                        backgroundPath, resourceMap, isResourceAllExport, videoImageMap, cardInfo)) {
                    programModel.setCoolBackgroundContent(modelData.getJson());
                }
            }

            List<Partition> partitionList = programPartition.getPartitions();
            for (int i = 0; i < partitionList.size(); i++) {
                // Cancellation is polled before each partition.
                checkCancel();
                Partition partition = partitionList.get(i);
                PartitionConverter partitionData = new PartitionConverter(partition, context);
                // The partition's boolean result is not checked. A partition whose model copy
                // fails is simply left out of partitions while the program continues.
                partitionData.exportJson(sourcePath, programPath, partitions, objectModelGroup, resourceMap, isResourceAllExport, videoImageMap, cardInfo);
            }
            // The program model is added after all its partitions, so an exception during
            // partition export leaves it out of programs.
            programs.add(programModel);
            return true;
        } catch (ConvertException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC ProgramData.ExportJson convert exp");
            throw exp;
        }  catch (CommuCancelException exp) {
            Logger.logInfo("CCCCCCCCCCCCCC ProgramData.ExportJson cancel");
            throw exp;
        } catch (Exception exp) {
            Logger.logInfo("CCCCCCCCCCCCCC ProgramData.ExportJson exception");
            return false;
        }
    }
}
