/*
 * Collects API call models and writes them as a batch directory under the app's private files
 * directory: one JSON file per call plus a bat.json manifest. Callers queue calls with addCall and
 * then call buildBatch. buildBatch picks a fresh id and directory, has buildBatFiles write the
 * call files and total their sizes, and writes the manifest describing them. The directory path
 * stays in batchDir, so getBatchDir can hand it on and deleteBatchDir can remove it later.
 */
package com.fk189.fkplayer.communication.transfer;

import android.content.Context;

import app.util.FileHelper;
import app.util.StringUtils;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.PlayFileModel;
import com.fk189.fkplayer.communication.model.TaskApiCallBatModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApiCallBatch {
    private Context context;
    private int batCmd;
    private List apiCalls = new ArrayList();
    private String batchDir;
    private int batFileCount;
    private long totalBytes=0;

    public ApiCallBatch(Context context, int batCmd) {
        this.context = context;
        this.batCmd = batCmd;
    }

    /**
     * A call enters the list and the byte total only if its JSON is non-empty, its write succeeds
     * and its file then exists; any other call is skipped silently. Two calls with the same task
     * id and tick share one file name, so the later one overwrites the earlier while both still
     * get an entry.
     */
    private TaskApiCallBatModel buildBatFiles(String batDir) {
        TaskApiCallBatModel taskApiCallBatModel = new TaskApiCallBatModel();
        List<PlayFileModel> playFileModels = new ArrayList<PlayFileModel>();
        Gson gson = new Gson();
        long total=0;
        for (Iterator<APICallModel> it = this.apiCalls.iterator(); it.hasNext(); ) {
            APICallModel apiCall = it.next();
            String fileName = String.format("Api_%d_%d.json", apiCall.getTaskID(), apiCall.getCallTick());
            String filePathName = batDir + File.separator + fileName;
            String strData = gson.toJson(apiCall);
            if (!StringUtils.isNullOrEmpty(strData)) {
                if (FileHelper.writeTextFile(filePathName, strData)) {
                    if(FileHelper.pathExists(filePathName)) {
                        File f = new File(filePathName);
                        PlayFileModel playFileModel = new PlayFileModel();
                        playFileModel.setFileName(fileName);
                        playFileModel.setFileSize(f.length());
                        total+=playFileModel.getFileSize();
                        playFileModels.add(playFileModel);
                    }
                }
            }
        }
        // The file list is stored as a JSON string inside the model, so bat.json carries it as
        // nested JSON text rather than as an array.
        String jsFileList = gson.toJson(playFileModels);
        taskApiCallBatModel.setBatFiles(jsFileList);
        taskApiCallBatModel.setTotalBytes(total);
        this.batFileCount = playFileModels.size();
        totalBytes=total;
        return taskApiCallBatModel;
    }

    public void addCall(APICallModel apiCall) {
        this.apiCalls.add(apiCall);
    }

    public void deleteBatchDir() {
        try {
            FileHelper.deleteDir(this.batchDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBatchDir() {
        return batchDir;
    }

    /**
     * Returns null only when bat.json cannot be written; the call files may already be on disk
     * then, and batchDir still points at them for deleteBatchDir.
     */
    public TaskApiCallBatModel buildBatch(int playType) {
        String batID = StringUtils.generateId();
        String batDir = context.getFilesDir().getAbsolutePath() + File.separator + batID;
        batchDir = batDir;
        batFileCount=0;
        totalBytes=0;
        TaskApiCallBatModel batInfo = buildBatFiles(batDir);
        batInfo.setSendStatus(playType);
        batInfo.setBatCmd(batCmd);
        batInfo.setCancelSameFlag(1);
        batInfo.setBatId(batID);
        Gson gson = new Gson();
        String batJs = gson.toJson(batInfo);
        String batFilePathName = batDir + File.separator + "bat.json";
        if (!FileHelper.writeTextFile(batFilePathName, batJs)) {
            return null;
        } else {
            return batInfo;
        }
    }
}
