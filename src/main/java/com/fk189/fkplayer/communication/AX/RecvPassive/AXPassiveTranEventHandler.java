/*
 * Defines the callback through which passive transfer clients and their manager report events,
 * plus the codes sent with them. event is an EVE_* value, and for EVE_TRAN_FINISH arg is an
 * STS_TRAN_* result. The STS_FILE_* codes reuse the numbers 1 to 3 from STS_TRAN_*, so an arg only
 * has meaning together with its event.
 */
package com.fk189.fkplayer.communication.AX.RecvPassive;

public interface AXPassiveTranEventHandler
{
    /**
     * 数据传输状态
     */
    public static final int STS_TRAN_NONE = 0;       //初始化
    public static final int STS_TRAN_SUCC = 1;       //数据传输成功
    public static final int STS_TRAN_FAILED = 2;     //数据传输失败
    public static final int STS_TRAN_NO_RESP = 3;    //无响应

    /**
     * 文件状态
     */
    public static final int STS_FILE_READY = 1;      //文件已就绪
    public static final int STS_FILE_NOT_READY = 2;  //文件未就绪
    public static final int STS_FILE_FAILED = 3;     //文件检测失败
    public static final int STS_FILE_NOT_EXIST = 4;  //文件不存在
    public static final int STS_FILE_STOPPED = 5;  //传输被取消

    /**
     * 事件
     */
    public static final int EVE_TRAN_START = 1;       //文件开始传输通知
    public static final int EVE_TRAN_FINISH = 2;      //文件传输结束通知
    public static final int EVE_CHECK_FILE = 3;       //文件检测通知

    /**
     * 事件处理函数
     */
     public int onPassiveTranEventHandler(Object sender, int event, int arg, Object data);
}
