/*
 * Sends a list of files to a host over one TCP connection per attempt, using the task id as the
 * port. Callers set the host, task id, files, expected total and event handler, then call start2,
 * which resets the counters and runs run2 on a new thread. run2 calls transfer up to retryCount
 * times. Each attempt sends a length-prefixed JSON manifest and then the file contents in order,
 * counting sentBytes. When the attempts end, the handler gets end state 2 with result 1 if every
 * expected byte went out, otherwise 2.
 */
package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import app.net.Logger;
import app.util.StringUtils;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.TranFileListModel;
import com.fk189.fkplayer.communication.model.TranFileModel;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileTranClient {
    protected String host;
    protected List files = new ArrayList();
    protected boolean running = false;
    protected boolean stopRequested = false;
    protected int taskId;
    protected long sentBytes = 0;
    /**
     * Starts true, so a client that was never started reads as finished.
     */
    protected boolean finished = true;
    /**
     * The expected byte count set by the caller; it is compared with sentBytes and is not derived
     * from the files.
     */
    protected long totalBytes = 0;
    protected int retryCount = 5;
    protected Thread thread = null;
    /**
     * Not read in this class; the big-file subclass uses it as the number of ranges.
     */
    protected int partCount = 5;
    protected long startTime = 0;
    protected boolean chunked = false;
    protected int chunkSize = 1024;
    protected boolean sleepEnabled = true;
    protected int sleepMs = 1;
    protected TranEventHandler eventHandler = null;
    public boolean debugLog = false;
    public boolean traceLog = true;

    /**
     * Returns null for a null or empty string, or when the UTF-8 conversion fails.
     */
    private byte[] encodeString(String info) {
        byte[] utf8_info = null;
        try {
            if (!StringUtils.isNullOrEmpty(info)) {
                utf8_info = ByteUtils.stringToBytes(info, "UTF-8");
            }
        } catch (Exception e) {
        }
        return utf8_info;
    }

    /**
     * Lists each file with its current length on disk, offset 0, its whole length as the range,
     * not big and an empty checksum, under format version 1. The result is a 4-byte length from
     * ByteUtils.intToBytes followed by the UTF-8 JSON, or null when encoding fails.
     */
    private byte[] buildHeader() {
        byte[] result = null;
        ByteArrayOutputStream bos = null;
        boolean bSucc = false;
        try {
            TranFileListModel tranFileIternal = new TranFileListModel();
            List<TranFileModel> clientFiles = new ArrayList<TranFileModel>();
            for (Iterator it = this.files.iterator(); it.hasNext(); ) {
                FkFile fileInfo = (FkFile) it.next();
                File file = new File(fileInfo.getPathName());
                TranFileModel tranFile = new TranFileModel();
                tranFile.setName(fileInfo.getName()); //文件名
                tranFile.setSize(file.length()); //文件长度
                tranFile.setTranOffset(0);
                tranFile.setTranSize(file.length());
                tranFile.setBigFile(false);
                tranFile.setChecksum("");
                clientFiles.add(tranFile);
            }
            tranFileIternal.setVersion(1);
            tranFileIternal.setFiles(clientFiles);
            byte[] utf8File = null;
            Gson gson = new Gson();
            String strJs = gson.toJson(tranFileIternal, TranFileListModel.class);
            utf8File = this.encodeString(strJs);
            if (utf8File != null) {
                bSucc = true;
                bos = new ByteArrayOutputStream(utf8File.length + 4);
                bos.write(ByteUtils.intToBytes(utf8File.length));
                bos.write(utf8File);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bSucc && bos != null) {
            try {
                result = bos.toByteArray();
                bos.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    private boolean sendBytes(OutputStream outStream, byte[] data) {
        boolean success = false;
        try {
            log("***************************tcp send " + data.length + " B");
            outStream.write(data);
            outStream.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * With chunked set, the data goes out in chunkSize slices, each flushed and followed by a
     * pause of sleepMs milliseconds: 10240 bytes at chunkSize 1024 make 10 writes and 10 pauses.
     * Otherwise it is one write and one pause. chunkSize must be positive, because a zero slice
     * never advances the loop.
     */
    private boolean sendChunk(OutputStream outStream, byte[] data, int len) {
        boolean success = false;
        try {
            log("***************************tcp send " + len + " B");
            if (chunked) {
                int bufferIndex = 0;
                int sendLen;
                while (bufferIndex < len) {
                    sendLen = chunkSize;
                    if (len - bufferIndex < sendLen)
                        sendLen = len - bufferIndex;
                    outStream.write(data, bufferIndex, sendLen);
                    outStream.flush();
                    if (sleepEnabled) {
                        try {
                            Thread.sleep(sleepMs);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    bufferIndex += sendLen;
                }
            } else {
                outStream.write(data, 0, len);
                outStream.flush();
                if (sleepEnabled) {
                    try {
                        Thread.sleep(sleepMs);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Returns 1 on success and -1 on every failure, which covers no manifest, no connection, a
     * failed manifest send, a short count and any exception.
     */
    private int transfer() {
        int nRet = -1;
        byte[] data = null;

        Socket socket = null;
        try {
            data = buildHeader();
            if (data == null) {
                log("client no data *************:");
                return -1;
            }
            socket = connect(host, taskId, 5000);
            if (socket == null) {
                log("client connect failed  *************:");
                return -1;
            }
            OutputStream outStream = socket.getOutputStream();
            //首先发送文件清单
            boolean succ = sendBytes(outStream, data);
            if (!succ) {
                log("client send first data failed  *************:");
                return -1;
            }
            // sentBytes restarts at zero on every attempt, so a retry resends everything from the
            // start of the first file.
            sentBytes = 0;
            byte[] buff = new byte[10240];
            int size = 0;
            for (Iterator it = this.files.iterator(); it.hasNext(); ) {
                FkFile file = (FkFile) it.next();
                RandomAccessFile raf = new RandomAccessFile(file.getPathName(), "r");
                do {
                    size = raf.read(buff);
                    if (size <= 0) {
                        break;
                    }
                    // Each read of up to 10240 bytes is offered to sendChunk up to 4 times. If all
                    // 4 fail, the loop for this file ends, the next file begins, and sentBytes
                    // stays short.
                    succ = false;
                    int retryCount = 0; // 重发次数
                    do {
                        if (sendChunk(outStream, buff, size)) {
                            succ = true;
                            sentBytes += size;
                            break;
                        }
                        retryCount++;
                    } while (!stopRequested && retryCount < 4);
                    if (stopRequested) {
                        log("==================tran request stop:");
                        break;
                    }
                } while (succ);
                raf.close();
                if (stopRequested) {
                    log("==================tran request stop:");
                    break;
                }
            }
            // Success needs sentBytes to reach totalBytes, so a totalBytes larger than the files'
            // combined size never succeeds.
            if (sentBytes < totalBytes) {
                log("==================tran failed:");
            } else {
                log("==================tran succ:");
                nRet = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                }
                socket = null;
            }
        }
        return nRet;
    }

    /**
     * Returns null on any failure, a timeout included; the timeout is in milliseconds.
     */
    public Socket connect(String host, int port, int timeout) {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
            socket = null;
        }
        return socket;
    }

    /**
     * Builds the same manifest as buildHeader, but only to write it to the debug log when debugLog
     * is on.
     */
    public void logClientInfo() {
        if (debugLog) {
            try {
                TranFileListModel tranFileIternal = new TranFileListModel();
                List<TranFileModel> clientFiles = new ArrayList<TranFileModel>();
                for (Iterator it = this.files.iterator(); it.hasNext(); ) {
                    FkFile fileInfo = (FkFile) it.next();
                    File file = new File(fileInfo.getPathName());
                    TranFileModel tranFile = new TranFileModel();
                    tranFile.setName(fileInfo.getName()); //文件名
                    tranFile.setSize(file.length()); //文件长度
                    tranFile.setTranOffset(0);
                    tranFile.setTranSize(file.length());
                    tranFile.setBigFile(false);
                    tranFile.setChecksum("");
                    clientFiles.add(tranFile);
                }
                tranFileIternal.setVersion(1);
                tranFileIternal.setFiles(clientFiles);
                Gson gson = new Gson();
                String strJs = gson.toJson(tranFileIternal, TranFileListModel.class);

                Logger.logDebug("AXTranFileClient:" + host + ":" + taskId + ":" + startTime + ":ClientInfo:" + strJs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void log(String info) {
        if (debugLog) {
            Logger.logDebug("AXTranFileClient:" + host + ":" + taskId + ":" + startTime + ":" + info);
        }
    }

    public void run2() {
        int tryCount = 0;
        if (eventHandler == null) {
            finished = true;
            log("================no mTranEventHandler");
            return;
        }
        // The do-while(false) runs once, so any exception ends the attempts and still reaches the
        // end report below. With retryCount 0 or less, no attempt is made, and the reported result
        // then depends only on whether totalBytes is 0.
        do {
            try {
                tryCount = retryCount;
                logClientInfo();
                while (tryCount > 0) {
                    int result = transfer();
                    if (result == 1) {
                        break;
                    }
                    tryCount--;
                    log("================retry tran");
                    if (stopRequested) {
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        } while (false);
        running = false;
        finished = true;
        if (eventHandler != null) {
            int result = isAllSent() ? 1 : 2;
            eventHandler.onTranEvent(this, 2, result, this);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Progress for this client is the bytes sent so far in the current attempt.
     */
    public long getTotalBytes() {
        return sentBytes;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Needs exact equality with totalBytes; with totalBytes 0 and nothing sent, it is true.
     */
    public boolean isAllSent() {
        return sentBytes == totalBytes;
    }

    public void setSleepEnabled(boolean sleepEnabled) {
        this.sleepEnabled = sleepEnabled;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public void setFiles(List files) {
        this.files = files;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSleepMs(int sleepMs) {
        this.sleepMs = sleepMs;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setEventHandler(TranEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * The flags are reset before the thread starts, so isFinished is false as soon as this
     * returns.
     */
    public void start2() {
        startTime = SystemClock.elapsedRealtime();
        sentBytes = 0;
        stopRequested = false;
        finished = false;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                run2();
            }
        });
        thread.start();

    }

    /**
     * The worker thread is not interrupted; it notices stopRequested at its next check between
     * sends or between attempts, and dropping the reference does not end it.
     */
    public void stop() {
        stopRequested = true;
        finished = true;
        sentBytes = 0;
        running = false;
        if (thread != null)
            thread = null;
    }
}
