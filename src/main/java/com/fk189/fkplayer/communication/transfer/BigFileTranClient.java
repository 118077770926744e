/*
 * Sends one large file over several parallel sessions, each carrying its own byte range of that
 * file. run2 polls the event handler with state 3 until the file is ready. It then cuts the file
 * into partCount ranges and starts one TranFileSession per range, with this object as the handler.
 * The sessions' end events (state 2) come back through onTranEvent, which sends the outer handler
 * one combined end event; other events pass through unchanged.
 */
package com.fk189.fkplayer.communication.transfer;

import app.net.Logger;
import com.fk189.fkplayer.communication.model.FkFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 超大文件多路传送
 * 各分片为同一个文件的不同区段
 */
public class BigFileTranClient extends FileTranClient implements TranEventHandler {
    List parts = new ArrayList();
    private boolean ready = false;
    private long checkSize = 0;
    /**
     * Ensures the combined end is reported once even when sessions finish together.
     */
    private boolean endReported = false;

    public void trace(String info) {
        if (traceLog) {
            Logger.logDebug("AXTranBigFileClient:" + host + ":" + taskId + ":" + info);
        }
    }

    @Override
    public int onTranEvent(Object sender, int state, int result, Object data) {
        if (eventHandler == null)
            return 3;
        // Only the first unfinished session is looked at: an incoming result of 2 ends the whole
        // transfer at once, and any other result waits; with every session finished, the end is
        // reported.
        if (state == 2) {
            boolean reportEnd = true;
            for (Iterator<TranFileSession> it = parts.iterator(); it.hasNext(); ) {
                TranFileSession tranFileSession = it.next();
                if (!tranFileSession.isFinished()) {
                    // 分片结果为2时立即结束，否则等待其余分片
                    if (result != 2) {
                        reportEnd = false;
                    }
                    break;
                }
            }
            if (reportEnd) {
                synchronized (this) {
                    if (endReported)
                        return 3;
                    endReported = true;
                }
                trace("==============big file tran finish:" + ((FkFile) files.get(0)).getName() + ":" + isAllSent());

                // The combined result is 1 only when every session completed, whatever result the
                // last session sent.
                result = isAllSent() ? 1 : 2;

                return this.eventHandler.onTranEvent(this, 2, result, this);
            }
            return 3;
        } else {
            return eventHandler.onTranEvent(sender, state, result, data);
        }
    }

    @Override
    public void log(String info) {
        if (debugLog) {
            Logger.logInfo("AXTranBigFileClient:" + host + ":" + taskId + ":" + info);
        }
    }

    @Override
    public void run2() {
        int result = 0;
        int tryCount = 0;
        log("==============big file tran start:" + ((FkFile) files.get(0)).getName());
        if (eventHandler == null) {
            finished = true;
            trace("================no mTranEventHandler");
            return;
        }
        // With more than one file, the client marks itself finished without telling the handler.
        if (files.size() > 1) {
            finished = true;
            log("================big tran only one file");
            return;
        }
        ready = false;
        endReported = false;
        tryCount = 0;
        boolean stopAll = false;
        boolean OK = false;
        do {
            // 3: 请求准备文件
            result = eventHandler.onTranEvent(this, 3, 0, files.get(0));
            // 1 means ready and 5 means stop. 3 counts a failure, and the client gives up at the
            // eleventh in a row. 2 and 4 record the checked size for progress and reset the
            // failure count. Any other value simply asks again.
            switch (result) {
                case 3:
                    tryCount++;
                    if (tryCount > 10)
                        stopAll = true;
                    trace("==============file failed:" + ((FkFile) files.get(0)).getName());
                    break;
                case 1:
                    OK = true;
                    stopAll = true;
                    ready = true;
                    trace("==============file ready:" + ((FkFile) files.get(0)).getName());
                    tryCount = 0;
                    break;
                case 2:
                case 4:
                    checkSize = ((FkFile) files.get(0)).getCheckFileSize();
                    trace("==============file not ready:" + ((FkFile) files.get(0)).getName());
                    tryCount = 0;
                    break;
                case 5:
                    stopRequested = true;
                    stopAll = true;
                    trace("==============file stopped:" + ((FkFile) files.get(0)).getName());
                    break;
                default:
                    break;
            }
        } while (!stopRequested && !stopAll);

        if (OK) {
            FkFile fkFile = (FkFile) files.get(0);
            long totalFileSize = fkFile.length();
            // Each range but the last gets the total divided by partCount, and the last takes the
            // rest: 1003 bytes in 5 parts give four ranges of 200 and one of 203. A file shorter
            // than partCount bytes leaves the first ranges empty.
            long partFileSize = totalFileSize / partCount;
            long woffset = 0;
            long wsize = 0;
            for (int i = 0; i < partCount; i++) {
                wsize = totalFileSize - woffset;
                if (wsize > partFileSize && i < partCount - 1) // 最后一个分片取剩余部分
                    wsize = partFileSize;
                TranFileSession tranFileSession = new TranFileSession();
                tranFileSession.setHost(host);
                // The task id doubles as the port, as in the base class connect call.
                tranFileSession.setPort(getTaskId());
                tranFileSession.setFileRange(fkFile, woffset, wsize);
                tranFileSession.setRetryCount(getRetryCount());
                tranFileSession.setExpectedBytes(wsize);
                tranFileSession.setEventHandler(this);
                tranFileSession.setChunked(chunked);
                tranFileSession.setChunkSize(chunkSize);
                tranFileSession.setSendDelayEnabled(sleepEnabled);
                tranFileSession.setDelayMicros(sleepMs);
                parts.add(tranFileSession);
                woffset += wsize;
            }
            for (Iterator<TranFileSession> it = parts.iterator(); it.hasNext(); ) {
                TranFileSession tranFileSession = it.next();
                if (stopRequested) {
                    break;
                } else {
                    tranFileSession.start();
                }
            }
            return;
        }
        // Reached when preparation failed or a stop was requested; the handler then gets end state
        // 2 with result 2.
        finished = true;
        if (eventHandler != null) {
            eventHandler.onTranEvent(this, 2, 2, this);
        }
    }

    /**
     * 传送的总字节数，考虑回调等待因子
     */
    @Override
    public long getTotalBytes() {
        // 8% of totalBytes is reserved for preparation. With totalBytes 1000, a checked size of
        // 500 before ready gives 500/1000 × 80 = 40. After ready, 500 bytes sent give 500 × 0.92 +
        // 80 = 540, and the value is capped at 1000 once the sessions' sum reaches it. A
        // totalBytes of 0 yields 0.
        long waitBytes = (totalBytes * 8) / 100;
        double fineTuningBytes = (double) (totalBytes - waitBytes) / (double) totalBytes;
        long tranBytes = 0;
        if (ready) {
            for (int i = 0; i < parts.size(); i++)
                tranBytes += ((TranFileSession) parts.get(i)).getTransferredBytes();
            if (tranBytes < totalBytes)
                tranBytes = (long) (tranBytes * fineTuningBytes) + waitBytes;
            else
                tranBytes = totalBytes;
        } else {
            tranBytes = (long) (((double) checkSize / totalBytes) * waitBytes);
        }
        return tranBytes;
    }

    @Override
    public boolean isFinished() {
        // While sessions exist, they alone decide; before run2 builds them or after stop clears
        // them, the finished flag decides.
        if (parts.size() != 0) {
            int i = 0;
            for (; i < parts.size(); i++) {
                if (!((TranFileSession) parts.get(i)).isFinished())
                    break;
            }
            if (i >= parts.size())
                return true;
        }
        return finished;
    }

    @Override
    public boolean isAllSent() {
        if (parts.size() != 0) {
            for (int i = 0; i < parts.size(); i++) {
                if (!((TranFileSession) parts.get(i)).isComplete())
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        super.stop();
        for (int i = 0; i < parts.size(); i++) {
            ((TranFileSession) parts.get(i)).stop();
        }
        parts.clear();
    }
}
