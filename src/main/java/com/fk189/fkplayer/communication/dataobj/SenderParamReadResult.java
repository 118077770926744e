/*
 * Groups the three results read from a sender box: its basic device info, its sender parameters
 * and its read-only FPGA driver info, each null until set.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.model.TaskFpgaUtilModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.model.DeviceModel;

import java.io.Serializable;

public class SenderParamReadResult implements Serializable {
    public DeviceModel DeviceModel = null;                  ///< 读取到的发送盒的基本信息
    public TaskSendParameterModel SenderParam = null;       ///< 读取到的发送盒参数
    public TaskFpgaUtilModel Fpga = null;                   ///< 读取到的FPGA驱动信息只读
}
