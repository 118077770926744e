/*
 * Reports the state of a file transfer: a status code from the Sts constants, class and type
 * values, received and error counts, a task ID, and comma-separated lists of failed files and
 * sessions. toBytes and fromBytes share one layout: four ints, a long byte count, two more ints,
 * the ID in a fixed 64-byte slot, then two length-prefixed UTF-8 strings. set copies every field
 * from another instance. The getters expose the same fields, which are also public.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import io.netty.util.internal.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

// 文件传输状态
public class TranFilesStatus implements Serializable {

    // ID长度
    public static final int IdSize = 64;

    // 状态
    public static final int StsTranFailed           = 0; // 传输失败
    public static final int StsTranSucc             = 1; // 传输成功
    public static final int StsTraning              = 2;  // 正在传输
    public static final int StsChecking             = 3;  // 正在校验
    public static final int StsTranException        = 4;  // 传输异常
    public static final int StsTranChecksumError    = 5;  // 传输校验错误
    public static final int StsTranError            = 6;  // 传输错误
    public static final int StsFileCreating         = 7;  // 文件创建中
    public static final int StsFileReady            = 8;  // 文件准备好
    public static final int StsDeviceBusy           = 9;  // 设备繁忙
    public static final int StsNotEnoughSpace       = 10;  // 没有足够的空间

    /**
     * The no-argument constructor does not set this field, so it starts at 0, which equals
     * StsTranFailed.
     */
    public int mStatus;                              // 状态
    public int mClass;                               // 类型
    public int mType;                                // 分类
    public int mRecvFileCount;                       //接收的文件数量
    /**
     * A 64-bit count, read and written as a long rather than an int.
     */
    public long mRecvByteCount;                       //接收的字节数量
    public int mErrorFileCount;                      //错误的文件数量
    public int mErrorSessionCount;                   //错误的事务数量
    public String mId;                               //关联的任务ID，是用来在接收和重传列表里对应任务的关键字。
    public String mErrorFiles;                       //打开错误或无法读取的文件列表，以逗号分隔
    public String mErrorSessions;                    //打开错误的严重错误列表，以逗号分隔

    /**
     * Counts start at zero and the three strings start empty, so toBytes on a new instance writes
     * zero lengths for both lists.
     */
    public TranFilesStatus()
    {
        mRecvFileCount = 0;
        mRecvByteCount = 0;
        mErrorFileCount = 0;
        mErrorSessionCount = 0;
        mId = "";
        mErrorFiles = "";
        mErrorSessions = "";
    }

    public boolean fromBytes(DataInputStream inputStream)
    {
        try{
            // Fields are overwritten as they are read, so after a false return the object may be
            // only partly updated.
            mStatus = ByteUtils.reverseInt(inputStream.readInt());
            mClass = ByteUtils.reverseInt(inputStream.readInt());
            mType = ByteUtils.reverseInt(inputStream.readInt());
            mRecvFileCount = ByteUtils.reverseInt(inputStream.readInt());
            mRecvByteCount = ByteUtils.reverseLong(inputStream.readLong());
            mErrorFileCount = ByteUtils.reverseInt(inputStream.readInt());
            mErrorSessionCount = ByteUtils.reverseInt(inputStream.readInt());
            // The ID always takes a 64-byte slot; trim drops leading and trailing characters at or
            // below space, including NUL, so padding does not reach mId.
            byte[] buffer = new byte[IdSize];
            inputStream.read(buffer);
            mId = new String(buffer, "UTF-8").trim();
            int len = ByteUtils.reverseInt(inputStream.readInt());

            // A length of zero or less keeps the previous list, and a length above the bytes still
            // available makes the whole read fail.
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte[] buffer2 = new byte[len];
                inputStream.read(buffer2);
                mErrorFiles = new String(buffer2, "UTF-8").trim();
            }
            len = ByteUtils.reverseInt(inputStream.readInt());

            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte[] buffer2 = new byte[len];
                inputStream.read(buffer2);
                mErrorSessions = new String(buffer2, "UTF-8").trim();
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public int getClassValue() {
        return mClass;
    }

    public int getErrorFileCount() {
        return mErrorFileCount;
    }

    public String getErrorFiles() {
        return mErrorFiles;
    }

    public int getErrorSessionCount() {
        return mErrorSessionCount;
    }

    public String getErrorSessions() {
        return mErrorSessions;
    }

    public String getId() {
        return mId;
    }

    public long getRecvByteCount() {
        return mRecvByteCount;
    }

    public int getRecvFileCount() { return mRecvFileCount; }

    public int getStatus() {
        return mStatus;
    }

    public int getType() {
        return mType;
    }

    /**
     * Copies all ten fields from value; the strings are shared rather than duplicated, which
     * immutable Java strings allow. A null value throws NullPointerException before any field
     * changes.
     */
    public void set( TranFilesStatus value )
    {
        mStatus = value.mStatus;
        mClass = value.mClass;
        mType = value.mType;
        mRecvFileCount = value.mRecvFileCount;
        mRecvByteCount = value.mRecvByteCount;
        mId = value.mId;
        mErrorFileCount = value.mErrorFileCount;
        mErrorFiles = value.mErrorFiles;
        mErrorSessionCount = value.mErrorSessionCount;
        mErrorSessions = value.mErrorSessions;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
        try{
            byteOutputStream.write(ByteUtils.intToBytes(mStatus));
            byteOutputStream.write(ByteUtils.intToBytes(mClass));
            byteOutputStream.write(ByteUtils.intToBytes(mType));
            byteOutputStream.write(ByteUtils.intToBytes(mRecvFileCount));
            byteOutputStream.write(ByteUtils.longToBytes(mRecvByteCount));
            byteOutputStream.write(ByteUtils.intToBytes(mErrorFileCount));
            byteOutputStream.write(ByteUtils.intToBytes(mErrorSessionCount));

            // 写入ID
            byteOutputStream.write(ByteUtils.stringToFixedBytes(mId, "UTF-8", IdSize));

            // 写入错误文件
            if ( StringUtil.isNullOrEmpty(mErrorFiles)) {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
            else
            {
                byte [] data = ByteUtils.stringToBytes(mErrorFiles, "UTF-8");
                if (  data != null  && data.length > 0 ) {
                    byteOutputStream.write(ByteUtils.intToBytes(data.length));
                    byteOutputStream.write(data);
                }
                else
                    byteOutputStream.write(ByteUtils.intToBytes(0));
            }

            // 写入错误事务列表
            if ( StringUtil.isNullOrEmpty(mErrorSessions)) {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
            else
            {
                byte [] data = ByteUtils.stringToBytes(mErrorSessions, "UTF-8");
                if (  data != null  && data.length > 0 ) {
                    byteOutputStream.write(ByteUtils.intToBytes(data.length));
                    byteOutputStream.write(data);
                }
                else
                    byteOutputStream.write(ByteUtils.intToBytes(0));
            }
        }
        catch ( Exception e)
        {
        }
        // Exceptions in the writes are swallowed, so a failure partway through returns the bytes
        // written up to that point.
        byte[] result;
        try {
            result = byteOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
        try {
            byteOutputStream.close();
        }
        catch ( Exception e)
        {
        }
        return result;
    }

    /**
     * The ID is the fourth argument here but comes after the two error counts in the encoded
     * record; errorFiles and errorSessions are stored as given, and null for either is later
     * encoded as length 0.
     */
    public TranFilesStatus(int status, int fileClass, int type, String id,
                           int recvFileCount, long recvByteCount
                            , int errorFileCount, String errorFiles, int errorSessionCount, String errorSessions)
    {
        mStatus             = status;
        mClass              = fileClass;
        mType               = type;
        mRecvFileCount      = recvFileCount;
        mRecvByteCount      = recvByteCount;
        mErrorFileCount     = errorFileCount;
        mErrorFiles         = errorFiles;
        mErrorSessionCount  = errorSessionCount;
        mErrorSessions      = errorSessions;
        mId                 = id;
    }
}
