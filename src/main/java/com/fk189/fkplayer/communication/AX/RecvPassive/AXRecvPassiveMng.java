/*
 * Splits a list of files across several AXTranFilePassiveClient workers and tracks them as one
 * transfer. start() sums the file sizes and spreads the files over mThreadMaxNum groups, adding
 * each file to the group with the fewest bytes. It then builds one client per non-empty group,
 * copies the connection and packet settings into it, registers itself as that client's event
 * handler and starts it. Clients report back through onPassiveTranEventHandler, which is
 * synchronized on the manager. A failed transfer stops every client, and file-check events are
 * forwarded to the handler set by setTranEventHandler. Progress and result queries scan the
 * current client list, which stop() empties.
 */
package com.fk189.fkplayer.communication.AX.RecvPassive;

import com.fk189.fkplayer.communication.model.TranFileModel;

import java.util.ArrayList;
import java.util.List;

import app.net.Logger;

/***
 * 把多个文件分派给多个线程
 * 进行数据传输操作
 */
public class AXRecvPassiveMng implements AXPassiveTranEventHandler {
    /**
     * Retry limit handed to each client through setMaxTryCnt in start().
     */
    public static final int SessionMaxTryCount = 5;
    String mRemoteIP = "";
    int mRemotePort = 0;
    List<TranFileModel> mFiles = new ArrayList<>();

    /**
     * 最大传输任务数
     */
    int mSameTimeTranFileNum = 5;
    /**
     * Number of balancing groups that start() builds, and so the largest number of clients one run
     * can create. It must be at least 1 when there are files, because getMinTranBytesGroup reads
     * groups[0].
     */
    int mThreadMaxNum = 5;
    int mPacketMaxSize = 2048;
    int mThreadTranMinSize = 1048576; //1024*1024
    //分组发送参数
    protected boolean mEnablePacketSize = false;
    /**
     * start() copies these four packet values into each client as primitives, so changing them
     * later does not reach clients that are already running.
     */
    protected int mPacketSize = 1024;
    protected boolean mEnablePacketDelay = true;
    protected int mPacketDelay = 1;

    //所有发送文件的总长度
    long mTotalSize = 0;
    //传输文件大小采用均等分组的方式进行传输
    List<AXTranFilePassiveClient> mTranClients = new ArrayList<>();
    /**
     * Holds the same clients as mTranClients. start() launches clients from this list, while the
     * status queries read mTranClients.
     */
    List<AXTranFilePassiveClient> mTranSmallFileClients = new ArrayList<>();

    String mWorkPath = "";
    /**
     * 接收文件模式
     */
    boolean mRecvFileMode = true;
    Thread mThread = null;

    /**
     * Outer handler that receives EVE_CHECK_FILE events; while it is null, those events are
     * answered with -1.
     */
    AXPassiveTranEventHandler mTranEventHandler = null;

    public boolean DebugInfo = true;

    /**
     * Bucket of files for one client; add() keeps the running byte total in step with the list.
     */
    class TranGroup
    {
        private List<TranFileModel> mGroupFiles = new ArrayList<TranFileModel>();
        private long mTranBytes = 0;

        public void add(TranFileModel tmp)
        {
            mGroupFiles.add(tmp);
            mTranBytes += tmp.getSize();
        }

        public List<TranFileModel> getGroupFiles() { return mGroupFiles; }

        public long getTranBytes() { return mTranBytes;}
    }

    /**
     * Returns the group with the smallest byte total. The strict comparison keeps the lowest index
     * on ties, so for groups holding 5, 3 and 3 bytes, index 1 wins.
     */
    private TranGroup getMinTranBytesGroup(TranGroup[] groups)
    {
        TranGroup mintmp = groups[0];
        long mintranBytes = mintmp.getTranBytes();
        for(int i=1;i<groups.length;i++)
        {
            if(mintranBytes > groups[i].getTranBytes())
            {
                mintmp=groups[i];
                mintranBytes=mintmp.getTranBytes();
            }
        }
        return mintmp;
    }

    private void NewTranClientStart()
    {
    }

    private void TranClientFinish(AXTranFilePassiveClient client)
    {
    }

    /**
     * True only when every client reports success. With no clients, as before start() or after
     * stop(), the loop does not run and the method returns true.
     */
    public boolean IsTranSuccess()
    {
        for(int i = 0; i< mTranClients.size(); i++)
        {
            if(!mTranClients.get(i).isTranSuccess())
                return false;
        }
        return true;
    }

    public void TraceInfo(String text)
    {
        if(DebugInfo) {
            Logger.logDebug("AXRecvPassiveMng:" + mRemoteIP + ":" + mRemoteIP + ":" + text);
        }
    }

    /**
     * Returns a new list, so callers can add or remove entries without touching mFiles; the
     * TranFileModel objects themselves are shared.
     */
    public List<TranFileModel> getFiles() {
        List<TranFileModel> files = new ArrayList<>();
        files.addAll(mFiles);
        return files;
    }

    public int getPacketDelay() {
        return mPacketDelay;
    }

    public int getPacketMaxSize() {
        return mPacketMaxSize;
    }

    public int getPacketSize() {
        return mPacketSize;
    }

    public String getRemoteIP() {
        return mRemoteIP;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public int getSameTimeTranFileNum() {
        return mSameTimeTranFileNum;
    }

    public int getThreadMaxNum() {
        return mThreadMaxNum;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public AXPassiveTranEventHandler getTranEventHandler() {
        return mTranEventHandler;
    }

    /**
     * Sums the bytes transmitted by the current clients; the sum drops to 0 once stop() clears the
     * list.
     */
    public long getTransmittedBytes() {

        long allbytes = 0;
        for(int i = 0; i<mTranClients.size(); i++)
        {
            allbytes += mTranClients.get(i).getTransmittedBytes();
        }
        return allbytes;
    }

    public String getWorkPath() {
        return mWorkPath;
    }

    public boolean isEnablePacketDelay() {
        return mEnablePacketDelay;
    }

    public boolean isEnablePacketSize() {
        return mEnablePacketSize;
    }

    public boolean isRecvFileMode() {
        return mRecvFileMode;
    }

    /**
     * Also true when there are no clients, so a stopped manager reads as finished.
     */
    public boolean isTranFinished()
    {
        for(int i = 0; i<mTranClients.size(); i++)
        {
            if(!mTranClients.get(i).isTranFinished())
                return false;
        }
        return true;
    }

    @Override
    public int onPassiveTranEventHandler(Object sender, int event, int arg, Object data) {
        // Locks the manager so that events from several clients are handled one at a time.
        synchronized (this)
        {
            switch(event)
            {
                case AXPassiveTranEventHandler.EVE_TRAN_START:
                    break;
                case AXPassiveTranEventHandler.EVE_TRAN_FINISH:
                    // For this event the sender must be an AXTranFilePassiveClient, otherwise the
                    // cast throws ClassCastException; arg carries an STS_TRAN_* code.
                    AXTranFilePassiveClient client = (AXTranFilePassiveClient)sender;
                    switch(arg)
                    {
                        case AXPassiveTranEventHandler.STS_TRAN_SUCC:
                            TranClientFinish(client);
                            NewTranClientStart();
                            break;
                        case AXPassiveTranEventHandler.STS_TRAN_FAILED:
                            TranClientFinish(client);
                            //发送失败时，停止所有的传输任务
                            for(int i = 0;i<mTranClients.size();i++)
                            {
                                mTranClients.get(i).stop();
                            }
                            break;
                        default:
                            TranClientFinish(client);
                            break;
                    }
                    break;
                case AXPassiveTranEventHandler.EVE_CHECK_FILE:
                    if(mTranEventHandler!=null)
                    {
                        // Passes this manager, not the reporting client, as sender, and returns
                        // the outer handler's answer to the caller.
                        return mTranEventHandler.onPassiveTranEventHandler(this, event, arg, data);
                    }
                    break;
            }
        }

        return  -1;
    }

    public void setEnablePacketDelay(boolean mEnablePacketDelay) {
        this.mEnablePacketDelay = mEnablePacketDelay;
    }

    public void setEnablePacketSize(boolean mEnablePacketSize) {
        this.mEnablePacketSize = mEnablePacketSize;
    }

    /**
     * Copies the entries into mFiles, so later changes to the caller's list do not affect the next
     * start(); a null list makes addAll throw NullPointerException.
     */
    public void setFiles(List<TranFileModel> files) {
        mFiles.clear();
        mFiles.addAll(files);
    }

    public void setPacketDelay(int mPacketDelay) {
        this.mPacketDelay = mPacketDelay;
    }

    public void setPacketMaxSize(int mPacketMaxSize) {
        this.mPacketMaxSize = mPacketMaxSize;
    }

    public void setPacketSize(int mPacketSize) {
        this.mPacketSize = mPacketSize;
    }

    public void setRecvFileMode(boolean mRecvFileMode) {
        this.mRecvFileMode = mRecvFileMode;
    }

    public void setRemoteIP(String mRemoteIP) {
        this.mRemoteIP = mRemoteIP;
    }

    public void setRemotePort(int mRemotePort) {
        this.mRemotePort = mRemotePort;
    }

    public void setSameTimeTranFileNum(int mSameTimeTranFileNum) {
        this.mSameTimeTranFileNum = mSameTimeTranFileNum;
    }

    public void setThreadMaxNum(int mThreadMaxNum) {
        this.mThreadMaxNum = mThreadMaxNum;
    }

    public void setTranEventHandler(AXPassiveTranEventHandler mTranEventHandler) {
        this.mTranEventHandler = mTranEventHandler;
    }

    public void setWorkPath(String mWorkPath) {
        this.mWorkPath = mWorkPath;
    }

    public void start() {
        // Stops and discards any clients from an earlier run before new ones are built.
        stop();
        mTranClients.clear();
        mTranSmallFileClients.clear();

        mTotalSize = 0;
        int i;
        for(i=0;i<mFiles.size();i++)
        {
            TranFileModel mFile = mFiles.get(i);
            mTotalSize += mFile.getSize();                                    //加上每个需要发送文件的大小
        }

        //选择比较最小的组，然后再把文件填写到这个组中去
        TranGroup[] groups = new TranGroup[mThreadMaxNum];
        for(i=0;i<mThreadMaxNum;i++)
        {
            groups[i] = new TranGroup();
        }
        // Each file goes, in list order, to the group that is lightest at that moment. With two
        // groups and sizes 5, 3, 4: 5 goes to group 0, 3 goes to group 1, and 4 goes to group 1
        // because 3 < 5, so the totals end at 5 and 7.
        for(i=0;i<mFiles.size();i++)
        {
            TranFileModel tmp = mFiles.get(i);
            TranGroup mincal = getMinTranBytesGroup(groups);
            mincal.add(tmp);
        }

        for(i=0;i<mThreadMaxNum;i++)
        {
            // Groups that received no files create no client, so with fewer files than
            // mThreadMaxNum there is one client per file.
            if(groups[i].getGroupFiles().size()>0)
            {
                AXTranFilePassiveClient client = new AXTranFilePassiveClient();
                client.setServerIp(mRemoteIP);
                client.setPort(mRemotePort);
                client.setFiles(groups[i].getGroupFiles());
                client.setMaxTryCnt(SessionMaxTryCount);
                client.setTotalBytes(groups[i].getTranBytes());
                client.setWorkPath(mWorkPath);
                client.setRecvFileMode(mRecvFileMode);
                // Registers this manager as the client's event handler.
                client.setTranEventHandler(this);

                client.setEnablePacketSize(mEnablePacketSize);
                client.setPacketSize(mPacketSize);
                client.setEnablePacketDelay(mEnablePacketDelay);
                client.setPacketDelay(mPacketDelay);

                mTranSmallFileClients.add(client);

                mTranClients.add(client);
            }
        }

        TraceInfo("AXRecvPassiveMng:==============start: " + mTranSmallFileClients.size() +":" + mWorkPath);
        for(i=0;i<mTranSmallFileClients.size();i++)
        {
            mTranSmallFileClients.get(i).start();
        }
    }

    public void stop() {
        TraceInfo("AXRecvPassiveMng:==============stop");
        for(int i=0;i<mTranClients.size();i++)
        {
            mTranClients.get(i).stop();
        }
        // Because the lists are cleared after stopping, the status queries return true and the
        // transmitted bytes return 0 until the next start().
        mTranClients.clear();
        mTranSmallFileClients.clear();
    }
}
