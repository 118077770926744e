/*
 * Splits a file list into transfer clients, starts them, and tracks their completion and progress.
 * start() gives each pre-create file its own BigFileTranClient in pendingTasks. It spreads the
 * other files over bucketCount FileBuckets, each file going to the currently lightest bucket, and
 * every non-empty bucket becomes a FileTranClient that starts at once. Pending clients fill the
 * free slots (at least one), and each later successful finish reported through onTranEvent starts
 * the next. An optional ProgressPoller thread asks the listener for progress every 200 ms; while
 * it exists, its figures replace the per-client checks in getProgressBytes, isAllSucceeded and
 * isAllFinished.
 */
package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import app.net.Logger;

import java.util.ArrayList;
import java.util.List;

//批量文件多点传输
public class TranFileManager implements TranEventHandler
{
    String host = "";
    int port = 0;
    List files = new ArrayList();
    int maxRetry = 5;
    /**
     * Number of buckets for non-pre-create files. start() also passes it as each big client's part
     * count and uses it as the slot count when launching pending clients.
     */
    int bucketCount = 5;
    int smallChunkSize = 2 * 1024;
    int largeFileThreshold = 1 * 1024 * 1024;
    boolean verifyChecksum = true;
    boolean reuseSession = true;
    int pollIntervalMs = 1000;

    /**
     * The chunking and delay settings below are copied onto every client start() builds;
     * delayMicros is handed to setSleepMs unchanged.
     */
    protected boolean useChunked = false;
    protected int chunkSize = 1024;
    protected boolean delayEnabled = true;
    protected int delayMicros = 1;//微妙


    /**
     * Sum of the lengths of all files at the last start(). The poller compares received bytes
     * against it, and stop() leaves it unchanged.
     */
    long totalBytes = 0;
    /**
     * Every client built by the last start(). queuedTasks holds the bucket clients, started at
     * once; pendingTasks holds big-file clients not yet started; a pending client enters
     * runningTasks when it starts and finishedTasks when its finish event arrives.
     */
    List tasks = new ArrayList();
    List queuedTasks = new ArrayList();
    List pendingTasks = new ArrayList();
    List runningTasks = new ArrayList();
    List finishedTasks = new ArrayList();
    /**
     * Receives forwarded event 3 and is handed to the poller, which sends it event 4 requests.
     */
    private TranEventHandler listener = null;
    /**
     * Serialises the bodies of onTranEvent calls so list updates from concurrent callers don't
     * interleave; start() and stop() don't take it.
     */
    private Object lock = new Object();

    /**
     * Moves a client from runningTasks to finishedTasks, adding it only once. A client not in
     * runningTasks, such as a bucket client started directly by start(), is left untouched.
     */
    private void markFinished(FileTranClient client)
    {
        if (runningTasks.contains(client))
        {
            runningTasks.remove(client);
            if (!finishedTasks.contains(client))
                finishedTasks.add(client);
        }
    }

    /**
     * Returns the bucket with the smallest total size, keeping the earliest one on ties because
     * the comparison is strict; with sizes 5, 3, 3 it returns the second. Needs at least one
     * bucket, since buckets[0] is read first.
     */
    private FileBucket pickLightestBucket(FileBucket[] buckets)
    {
        FileBucket picked = buckets[0];
        long minSize = picked.getTotalSize();
        for (int i = 1; i < buckets.length; i++)
        {
            if (minSize > buckets[i].getTotalSize())
            {
                picked = buckets[i];
                minSize = picked.getTotalSize();
            }
        }
        return picked;
    }

    /**
     * Returns the files whose length is at least 10 MiB (10,485,760 bytes), in input order,
     * without changing the input list.
     */
    public static List filterLargeFiles(List files)
    {
        List largeFiles = new ArrayList();
        for (int i = 0; i < files.size(); i++)
        {
            FkFile file = (FkFile) files.get(i);
            if (file.length() >= (10 * 1024 * 1024))
                largeFiles.add(file);
        }
        return largeFiles;
    }

    /**
     * Starts the oldest pending client after moving it into runningTasks; does nothing when none
     * are pending.
     */
    private void startNextPending()
    {
        if (pendingTasks.size() > 0)
        {
            FileTranClient nextTask = (FileTranClient) pendingTasks.get(0);
            pendingTasks.remove(nextTask);
            runningTasks.add(nextTask);
            nextTask.start2();
        }
    }

    /**
     * Called only from start(). The poller keeps the listener set at that moment, so later
     * setListener calls don't reach it.
     */
    private void startPoller()
    {
        if (useProgressPoller)
        {
            progressPoller = new ProgressPoller(listener);
            progressPoller.start();
        }
    }

    /**
     * Sets the poller's stop flag and drops the reference; its thread leaves the loop at its next
     * check of the flag. With the reference null, the query methods fall back to the per-client
     * values.
     */
    private void stopPoller()
    {
        if (progressPoller != null)
        {
            progressPoller.stop();
            progressPoller = null;
        }
    }

    /**
     * Handles client reports under lock. Event 2 with result 1 records the finish and starts the
     * next pending client; result 2 records it and calls stop() on every client in tasks, the
     * source included; any other result only records it. Event 3 goes to the listener with this
     * manager as source, and its answer is returned; every other path returns -1.
     */
    @Override
    public int onTranEvent(Object source, int event, int result, Object data)
    {
        synchronized (lock)
        {
            // event 2: sub task finished, event 3: forwarded to the listener
            if (event == 2)
            {
                FileTranClient task = (FileTranClient) source;
                if (result == 1)
                {
                    markFinished(task);
                    startNextPending();
                }
                else if (result == 2)
                {
                    markFinished(task);
                    for (int i = 0; i < tasks.size(); i++)
                    {
                        FileTranClient other = (FileTranClient) tasks.get(i);
                        other.stop();
                    }
                }
                else
                {//错误
                    markFinished(task);
                }
            }
            else if (event == 3)
            {
                if (listener != null)
                {
                    return listener.onTranEvent(this, event, result, data);
                }
            }
        }
        return -1;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    /**
     * With an active poller, returns the received byte count capped by the sum of the clients'
     * getTotalBytes(): received 1,500 against totals 1,000 and 600 gives 1,500, while received
     * 1,700 gives 1,600. Without a poller, returns that sum itself.
     */
    public long getProgressBytes()
    {
        if (this.useProgressPoller)
        {
            if (this.progressPoller != null)
            {
                long count = this.progressPoller.getReceivedBytes();
                long cl = 0;
                for (int i = 0; i < tasks.size(); i++)
                {
                    FileTranClient task = (FileTranClient) tasks.get(i);
                    cl += task.getTotalBytes();
                }
                return Math.min(count, cl);
            }
        }
        long count = 0;
        for (int i = 0; i < tasks.size(); i++)
        {
            FileTranClient task = (FileTranClient) tasks.get(i);
            count += task.getTotalBytes();
        }
        return count;
    }

    /**
     * With an active poller, returns its done flag (received bytes equal totalBytes, or status 8
     * or 9 was seen). Otherwise it is true only when every client's isFinished() is true, which
     * also holds for an empty task list.
     */
    public boolean isAllSucceeded()
    {
        if (this.useProgressPoller)
        {
            if (this.progressPoller != null)
            {
                return this.progressPoller.isDone();
            }
        }
        for (int i = 0; i < tasks.size(); i++)
        {
            FileTranClient task = (FileTranClient) tasks.get(i);
            if (!task.isFinished())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * With an active poller, returns whether the poller saw status 7 with no error files.
     * Otherwise it is true only when every client's isAllSent() is true.
     */
    public boolean isAllFinished()
    {
        if (this.useProgressPoller)
        {
            if (this.progressPoller != null)
            {
                return this.progressPoller.isSucceeded();
            }
        }
        for (int i = 0; i < tasks.size(); i++)
        {
            FileTranClient task = (FileTranClient) tasks.get(i);
            if (!task.isAllSent())
            {
                return false;
            }
        }
        return true;
    }

    public void setDelayEnabled(boolean delayEnabled)
    {
        this.delayEnabled = delayEnabled;
    }

    public void setChunked(boolean chunked)
    {
        this.useChunked = chunked;
    }

    public void setFiles(List files)
    {
        this.files = files;
    }

    public void setDelayMicros(int delayMicros)
    {
        this.delayMicros = delayMicros;
    }

    public void setSmallChunkSize(int chunkSize)
    {
        this.smallChunkSize = chunkSize;
    }

    public void setChunkSize(int chunkSize)
    {
        this.chunkSize = chunkSize;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setVerifyChecksum(boolean verifyChecksum)
    {
        this.verifyChecksum = verifyChecksum;
    }

    public void setReuseSession(boolean reuseSession)
    {
        this.reuseSession = reuseSession;
    }

    public void setMaxRetry(int maxRetry)
    {
        this.maxRetry = maxRetry;
    }

    public void setBucketCount(int count)
    {
        this.bucketCount = count;
    }

    public void setListener(TranEventHandler listener)
    {
        this.listener = listener;
    }

    protected boolean useProgressPoller = false;

    /**
     * Background loop that asks the listener for the overall transfer state and caches a received
     * byte count, a done flag and a success flag for the query methods.
     */
    class ProgressPoller
    {
        private boolean stopped = false;
        private Thread thread = null;
        private boolean allSucceeded = false;
        private boolean done = false;
        private long receivedBytes = 0;
        /**
         * Shadows the outer listener with the one captured at construction.
         */
        private TranEventHandler listener;

        public ProgressPoller(TranEventHandler l)
        {
            listener = l;
        }

        /**
         * Repeats a progress request until stopped or until eight consecutive rounds fail. A round
         * fails when the listener answers anything but 1 or leaves the list empty, and the
         * listener is expected to put a TaskTranFileModel at index 0. Without a listener it
         * returns at once and the flags stay false.
         */
        public void pollLoop()
        {
            if (listener == null)
                return;
            int failed = 0;
            while (true)
            {
                if (this.stopped)
                    break;
                // A fresh list each round keeps one answer from being mixed with the previous one.
                List dataList = new ArrayList();
                // event 4: request transfer progress
                int event = 4;
                int result = listener.onTranEvent(this, event, 0, dataList);
                if (result == 1)
                {
                    if (dataList.size() > 0)
                    {
                        TaskTranFileModel model = (TaskTranFileModel) dataList.get(0);
                        receivedBytes = model.getRecvByteCount();
                        // done is recomputed every round from exact equality with the outer
                        // totalBytes, so it turns false again whenever the two differ; statuses 8
                        // and 9 then force it true.
                        done = receivedBytes == totalBytes;
                        if (model.getTranStatus() == 7)
                        {
                            // Only status 7 sets allSucceeded, which is true when no file has
                            // errors.
                            allSucceeded = model.getErrFileCount() == 0;
                            Logger.logDebug("req progress file traning succ");
                        }
                        else if (model.getTranStatus() == 5)
                        {
                            Logger.logDebug("req progress file traning wait======>>>>:" + model.getRecvByteCount());
                        }
                        else if (model.getTranStatus() == 8 || model.getTranStatus() == 9)
                        {
                            Logger.logDebug("req progress file traning stopped ======>>>>" + model.getTranStatus());
                            done = true;
                        }
                        else
                        {
                            Logger.logDebug("req progress file traning error ======>>>>" + model.getTranStatus());
                        }
                        // Any usable answer resets the consecutive failure count.
                        failed = 0;
                    }
                    else
                    {
                        failed++;
                        // The eighth failure in a row ends polling, and the flags keep their last
                        // values.
                        if (failed >= 8)
                            break;
                    }
                }
                else
                {
                    failed++;
                    if (failed >= 8)
                        break;
                }
                // Waits 200 ms between rounds; an interrupted sleep just starts the next round
                // early.
                try
                {
                    Thread.sleep(200);
                }
                catch (Exception ignored)
                {
                }
            }
        }

        public long getReceivedBytes()
        {
            return receivedBytes;
        }

        public boolean isDone()
        {
            return done;
        }

        public boolean isSucceeded()
        {
            return allSucceeded;
        }

        /**
         * Runs pollLoop on a new thread each time it is called.
         */
        public void start()
        {
            thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    pollLoop();
                }
            });
            thread.start();
        }

        /**
         * Only sets the flag; the loop sees it at the top of its next round.
         */
        public void stop()
        {
            stopped = true;
        }
    }

    protected ProgressPoller progressPoller = null;

    public void setUseProgressPoller(boolean useProgressPoller)
    {
        this.useProgressPoller = useProgressPoller;
    }


    /**
     * Groups small files and keeps the running sum of their lengths, which pickLightestBucket
     * compares.
     */
    class FileBucket
    {
        private List files = new ArrayList();
        private long totalSize = 0;

        public void add(FkFile file)
        {
            files.add(file);
            totalSize += file.length();
        }

        public List getFiles()
        {
            return files;
        }

        public long getTotalSize()
        {
            return totalSize;
        }
    }


    public void start()
    {
        // Calling stop() first ends a previous run's clients and poller before new ones are built.
        stop();
        tasks.clear();
        queuedTasks.clear();
        pendingTasks.clear();
        runningTasks.clear();
        finishedTasks.clear();
        totalBytes = 0;
        for (int i = 0; i < files.size(); i++)
        {
            final FkFile file = (FkFile) files.get(i);
            totalBytes += file.length();
        }
        FileBucket buckets[] = new FileBucket[bucketCount];
        for (int i = 0; i < bucketCount; i++)
        {
            buckets[i] = new FileBucket();
        }

        // Files are placed in list order, not sorted by size. With two buckets, non-pre-create
        // files of 4, 3, 2 and 2 MB go to buckets 0, 1, 1, 0, ending at 6 and 5 MB.
        for (int i = 0; i < files.size(); i++)
        {
            final FkFile file = (FkFile) files.get(i);
            // A pre-create file skips the buckets and gets its own big-file client, which waits in
            // pendingTasks until a slot is free.
            if (file.isPreCreate())
            {
                List list = new ArrayList();
                list.add(file);
                FileTranClient task = new BigFileTranClient();
                task.setHost(host);
                task.setTaskId(port);
                task.setFiles(list);
                task.setRetryCount(5);
                task.setTotalBytes(file.length());
                task.setEventHandler(this);
                task.setPartCount(bucketCount);
                task.setChunked(useChunked);
                task.setChunkSize(chunkSize);
                task.setSleepEnabled(delayEnabled);
                task.setSleepMs(delayMicros);
                pendingTasks.add(task);
                tasks.add(task);
            }
            else
            {
                //to bucket
                FileBucket bucket = pickLightestBucket(buckets);
                bucket.add(file);
            }
        }
        for (int i = 0; i < bucketCount; i++)
        {
            final FileBucket bucket = buckets[i];
            // Empty buckets get no client, so there can be fewer than bucketCount bucket clients.
            if (bucket.getFiles().size() > 0)
            {
                FileTranClient task = new FileTranClient();
                task.setHost(host);
                task.setTaskId(port);
                task.setFiles(bucket.getFiles());
                task.setRetryCount(5);
                task.setTotalBytes(bucket.getTotalSize());
                task.setEventHandler(this);
                task.setChunked(useChunked);
                task.setChunkSize(chunkSize);
                task.setSleepEnabled(delayEnabled);
                task.setSleepMs(delayMicros);
                queuedTasks.add(task);
                tasks.add(task);
            }
        }
        // Every bucket client starts here without entering runningTasks, so runningCount ends
        // equal to queuedTasks.size().
        int runningCount = 0;
        for (int i = 0; i < queuedTasks.size(); i++)
        {
            FileTranClient task = (FileTranClient) queuedTasks.get(i);
            task.start2();
            runningCount++;
        }

        if (pendingTasks.size() > 0)
        {
            // Fills the slots the bucket clients left but always starts at least one. With
            // bucketCount 5 and 3 bucket clients, 4 pending give 2 started now; with all 5 buckets
            // used, 1 starts anyway. The rest wait for result-1 finish events.
            int count = Math.min(pendingTasks.size(), bucketCount - runningCount);
            if (count <= 0)
                count = 1;
            for (int i = 0; i < count; i++)
            {
                startNextPending();
            }
        }
        // The poller starts after the clients, and only when enabled.
        startPoller();
    }

    /**
     * Stops every client, clears all lists, then ends the poller; totalBytes and the settings are
     * kept.
     */
    public void stop()
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            FileTranClient task = (FileTranClient) tasks.get(i);
            task.stop();
        }
        tasks.clear();
        queuedTasks.clear();
        pendingTasks.clear();
        runningTasks.clear();
        finishedTasks.clear();
        stopPoller();
    }
}
