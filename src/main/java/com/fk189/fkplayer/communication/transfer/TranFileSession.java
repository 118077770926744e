/*
 * Sends one byte range of one file over TCP, retrying on a worker thread, and reports the outcome
 * to a handler. start() resets the counters and runs transferLoop, which calls runTransfer up to
 * retryCount times until an attempt returns 1, then raises event 2. Each attempt opens a new
 * connection and sends a length-prefixed JSON header describing the file and range. It then
 * streams the range in reads of up to 10 KiB, half-closes the output, and waits for the peer to
 * close or a read to time out. setFileRange, host, port, expectedBytes and the handler must be set
 * before start().
 */
package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.TranFileListModel;
import com.fk189.fkplayer.communication.model.TranFileModel;
import app.net.Logger;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

//一个文件或批量文件单点传输
public class TranFileSession
{
    /**
     * Source file and the range sent from it: offset is the first byte, size the byte count.
     */
    protected FkFile file;
    protected long offset;
    protected long size;

    protected String host;
    protected int port;

    /**
     * finished starts true, so isFinished() is true before the first start(); start() clears it,
     * and the worker or stop() sets it again.
     */
    protected boolean running = false;//task is running
    protected boolean stopRequested = false;//task is stopped
    /**
     * File bytes written in the current attempt; the header is not counted, and each attempt
     * restarts the count at 0.
     */
    protected long transferredBytes = 0;
    protected boolean finished = true;//是否完成，完成传输或出错

    /**
     * Byte count an attempt must reach to count as a success; it is compared with
     * transferredBytes, not with size.
     */
    protected long expectedBytes = 0;
    /**
     * Number of attempts, not extra retries: 5 means up to five runTransfer calls.
     */
    protected int retryCount = 5;

    /**
     * Chunking and delay act only inside sendAll, which only the header uses; file data goes
     * through sendPart without pacing.
     */
    protected boolean chunked = false;
    protected int chunkSize = 1024;
    protected boolean sendDelayEnabled = true;
    protected int delayMicros = 1;
    protected Thread worker = null;//bind thread

    private TranEventHandler eventHandler = null;

    /**
     * Returns null for a null or empty string and when conversion throws, which buildHeader treats
     * as failure.
     */
    private byte[] encodeUtf8(String text)
    {
        byte[] data = null;
        try
        {
            if (!StringUtils.isNullOrEmpty(text))
                data = ByteUtils.stringToBytes(text, "UTF-8");
        }
        catch (Exception ignored)
        {
        }
        return data;
    }

    /**
     * Produces the JSON byte length as encoded by ByteUtils.intToBytes, followed by the JSON
     * bytes. The single entry carries the name, the range, bigFile true and an empty checksum
     * under list version 1. Returns null if anything fails, which keeps runTransfer from
     * connecting.
     */
    private byte[] buildHeader()
    {
        byte[] arr = null;
        int success = 0;
        ByteArrayOutputStream bos = null;
        try
        {
            TranFileListModel model = new TranFileListModel();
            List<TranFileModel> files = new ArrayList<TranFileModel>();
            File f = new File(file.getPathName());
            TranFileModel one = new TranFileModel();
            one.setName(file.getName());
            // Reads the size on disk at this moment, independent of offset and size; for a missing
            // file File.length() gives 0.
            one.setSize(f.length());
            one.setTranOffset(offset);
            one.setTranSize(size);
            one.setBigFile(true);
            one.setChecksum("");
            files.add(one);
            model.setVersion(1);
            model.setFiles(files);

            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json = gson.toJson(model, TranFileListModel.class);
            byte[] jsonBytes = encodeUtf8(json);
            if (jsonBytes != null)
            {
                bos = new ByteArrayOutputStream(4 + jsonBytes.length);
                bos.write(ByteUtils.intToBytes(jsonBytes.length));
                bos.write(jsonBytes);
                success = 1;
            }
        }
        catch (Exception e)
        {
            success = 0;
            e.printStackTrace();
        }
        if (success == 1)
        {
            if (bos != null)
            {
                try
                {
                    arr = bos.toByteArray();
                    bos.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
        return arr;
    }

    /**
     * Writes data and then sleeps delayMicros, split into milliseconds and nanoseconds: 1,500 µs
     * gives 1 ms plus 500,000 ns. In chunked mode it writes chunkSize pieces with a flush and a
     * sleep after each, so 2,500 bytes with chunkSize 1,024 go as 1,024, 1,024 and 452. Returns
     * false when a write throws; a failing sleep is only printed.
     */
    private boolean sendAll(OutputStream os, byte[] data)
    {
        boolean status = false;
        try
        {
            logDebug("***************************tcp send " + data.length + " B");

            int realDelayMicro = delayMicros;
            long realDelayMs = realDelayMicro / 1000;
            int realDelayNano = (realDelayMicro % 1000) * 1000;
            if (chunked)
            {
                int offset = 0;
                while (offset < data.length)
                {
                    int writeLen = chunkSize;
                    if (data.length - offset < chunkSize)
                        writeLen = data.length - offset;
                    os.write(data, offset, writeLen);
                    offset += writeLen;
                    os.flush();
                    if (sendDelayEnabled)
                    {
                        try
                        {
                            Thread.sleep(realDelayMs, realDelayNano);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }
            else
            {
                os.write(data);
                os.flush();
                if (sendDelayEnabled)

                {
                    try
                    {
                        Thread.sleep(realDelayMs, realDelayNano);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            status = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Writes the first len bytes of the buffer with one flush and no delay; returns false if the
     * write or flush throws.
     */
    private boolean sendPart(OutputStream os, byte[] data, int len)
    {
        boolean status = false;
        try
        {
            logDebug("***************************tcp send " + len + " B");

            os.write(data, 0, len);
            os.flush();

            status = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * One attempt. Returns 1 only when the header was sent and transferredBytes reached
     * expectedBytes, otherwise -1; any exception is printed and gives -1. The finally block closes
     * any socket that was created.
     */
    private int runTransfer()
    {
        int result = -1;
        Socket socket = null;
        try
        {
            //offset and size
            byte[] data = null;
            // The header is built before connecting, so a failed header costs no connection.
            data = buildHeader();
            if (data != null)
            {
                socket = connect(host, port, 5000);
                if (socket != null)
                {
                    // The 10 s read timeout bounds the final wait for the peer, and Nagle's
                    // algorithm is off so small writes go out at once.
                    socket.setSoTimeout(10000);
                    socket.setTcpNoDelay(true);
                    OutputStream os = socket.getOutputStream();
                    if (sendAll(os, data) == true)
                    {
                        long count = 0;
                        // Reset per attempt, so a retry resends the whole range from offset.
                        transferredBytes = 0;
                        byte[] fileData = new byte[10 * 1024];
                        RandomAccessFile rf = new RandomAccessFile(
                                file.getPathName(), "r");
                        rf.seek(offset);
                        while (count < size)
                        {
                            // Reads at most the remainder, capped at the 10 KiB buffer: size
                            // 25,000 gives reads of 10,240, 10,240 and 4,520. read() may return
                            // fewer bytes, and count follows what it returned.
                            int readLen = (int) (size - count);
                            if (readLen >= fileData.length)
                                readLen = fileData.length;
                            readLen = rf.read(fileData, 0, readLen);
                            // read() returns -1 at end of file, which ends the loop early and
                            // leaves transferredBytes short when the range runs past the file.
                            if (readLen >= 0)
                            {
                                count += readLen;
                                int j = 0;
                                boolean sendState = false;
                                // Each block is tried up to four times as j goes from 0 to 3; a
                                // stop request ends the tries after a failed write.
                                while (true)
                                {
                                    if (sendPart(os, fileData, readLen))
                                    {
                                        sendState = true;
                                        transferredBytes += (readLen);
                                        break;
                                    }
                                    else
                                    {//发送失败
                                        if (stopRequested)
                                        {//用户停止
                                            logDebug("==================tran request stop:");
                                            break;
                                        }
                                        if (j >= 3)
                                        {
                                            break;
                                        }
                                        j++;
                                    }
                                }
                                // A stop request is checked after every block, whether it was sent
                                // or not.
                                if (stopRequested)
                                {//用户停止
                                    logInfo("==================tran request stop:");
                                    break;
                                }
                                if (sendState == false)
                                {
                                    break;
                                }
                            }
                            else
                            {//文件读完，跳出循环
                                break;
                            }
                            logDebug("==================tran:"
                                     + offset + ":" + size + ":"
                                     + transferredBytes);
                        }
                        rf.close();

                        // Success is decided here, before the peer's close is awaited, so a
                        // timeout in the wait below doesn't change the result.
                        if (transferredBytes < expectedBytes)
                        {
                            logInfo("==================tran failed:"
                                    + offset + ":" + size + ":" + transferredBytes);
                        }
                        else
                        {
                            result = 1;
                            logInfo("==================tran succ:"
                                    + offset + ":" + size + ":" + transferredBytes);
                        }
                        // Half-closes the output to mark the end of data, then waits for the peer
                        // to close or for a read timeout. Bytes the peer sends are read and discarded.
                        socket.shutdownOutput();
                        int readByte = 0;
                        InputStream is = null;
                        is = socket.getInputStream();
                        // wait until the peer closes the connection or the read times out
                        while (true)
                        {
                            try
                            {
                                readByte = is.read();
                            }
                            catch (SocketTimeoutException e)
                            {
                                logInfo("==================tran timeout:" + readByte + ":"
                                        + offset + ":" + size + ":" + transferredBytes);
                                // A read timeout logs and ends the wait, like end of stream or
                                // another error.
                                readByte = -1;
                            }
                            catch (Exception e)
                            {
                                readByte = -1;
                                e.printStackTrace();
                            }
                            if (readByte < 0)
                            {
                                logInfo("==================tran finish:"
                                        + offset + ":" + size + ":" + transferredBytes);
                                break;
                            }
                        }
                    }
                    else
                    {
                        logInfo("client send first data failed  *************:");
                    }
                }
                else
                {
                    logInfo("client connect failed  *************:");
                }
            }
            else
            {
                logInfo("client no data *************:");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Shuts down whichever halves are still open before closing; errors during cleanup are
            // ignored.
            try
            {
                if (socket != null)
                {
                    if (!socket.isInputShutdown())
                        socket.shutdownInput();
                    if (!socket.isOutputShutdown())
                        socket.shutdownOutput();
                    socket.close();
                }
            }
            catch (Exception ex)
            {

            }
        }
        return result;
    }

    /**
     * logInfo writes through Logger.logDebug and is on by default; logDebug writes through
     * Logger.logInfo and is off unless verbose is set. When enabled, both read file, so it must be
     * set by then.
     */
    public boolean logEnabled = true;

    public void logInfo(String info)
    {
        if (this.logEnabled)
            Logger.logDebug("AXTranFileSession" + host + ":" + port + ":"
                            + file.getName() + ":" + offset + ":" + size + ":" + info);
    }

    public boolean verbose = false;

    public void logDebug(String info)
    {
        if (verbose)
            Logger.logInfo("AXTranFileSession" + host + ":" + port + ":"
                           + file.getName() + ":" + offset + ":" + size + ":" + info);
    }

    /**
     * Runs on the worker thread. Without a handler it returns without trying. With retryCount <= 0
     * no attempt is made. Afterwards it reports event 2 with result 1 when transferredBytes reaches
     * expectedBytes, otherwise 2.
     */
    public void transferLoop()
    {
        // Without a handler nothing is sent; finished becomes true, but running stays as start()
        // left it.
        if (eventHandler == null)
        {
            finished = true;
            logDebug("================no mTranEventHandler");
            return;
        }
        try
        {
            for (int i = this.retryCount; i > 0; i--)
            {
                if (runTransfer() == 1)
                {
                    break;
                }
                logDebug("================retry tran");
                // Stop requests are checked only after a failed attempt, since a successful one
                // has already left the loop.
                if (stopRequested)
                    break;
            }
        }
        catch (Exception ignored)
        {

        }
        // Flags are updated before the handler is called, so the handler already sees isFinished()
        // as true.
        running = false;
        finished = true;
        if (eventHandler != null)
        {
            int tranResult = 1;
            if (!isComplete())
                tranResult = 2;
            // event 2: sub task finished
            eventHandler.onTranEvent(this, 2, tranResult, this);
        }
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * True once transferredBytes reaches expectedBytes; with expectedBytes 0 it is true at once.
     */
    public boolean isComplete()
    {
        return (transferredBytes >= expectedBytes);
    }

    public void setSendDelayEnabled(boolean sendDelayEnabled)
    {
        this.sendDelayEnabled = sendDelayEnabled;
    }

    public void setChunked(boolean chunked)
    {
        this.chunked = chunked;
    }

    public void setRetryCount(int retry_count)
    {
        this.retryCount = retry_count;
    }

    public void setDelayMicros(int delayMicros)
    {
        this.delayMicros = delayMicros;
    }

    public void setChunkSize(int size)
    {
        this.chunkSize = size;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setExpectedBytes(long bytes)
    {
        this.expectedBytes = bytes;
    }

    public void setEventHandler(TranEventHandler pListener)
    {
        this.eventHandler = pListener;
    }

    public void setFileRange(FkFile file, long offset, long size)
    {
        this.file = file;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Clears the counters and flags on the caller's thread, then runs transferLoop on a new worker
     * thread.
     */
    public void start()
    {
        this.transferredBytes = 0;
        this.stopRequested = false;
        this.finished = false;
        running = true;
        worker = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                transferLoop();
            }
        });
        worker.start();
    }

    /**
     * Sets flags only: the worker sees stopRequested after a failed write, after each block or
     * after a failed attempt. It also zeroes transferredBytes and drops the thread reference
     * without interrupting the thread.
     */
    public void stop()
    {
        stopRequested = true;
        finished = true;
        transferredBytes = 0;
        running = false;
        if (worker != null)
            worker = null;
    }

    /**
     * Returns a connected socket, or null when connecting fails or takes longer than timeout
     * milliseconds; runTransfer checks for null.
     */
    public Socket connect(String host, int port, int timeout)
    {
        Socket sk = new Socket();
        try
        {
            sk.connect(new InetSocketAddress(host, port), timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sk = null;
        }
        return sk;
    }
}
