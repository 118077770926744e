/*
 * Adds to TaskScheduleModel a single string of parameter data, which the field comment says is
 * used to build a serial-port command.
 */
package com.fk189.fkplayer.communication.model;

public class TaskBootParamModel extends TaskScheduleModel{
    private String paramData;// 参数数据，构造串口命令使用

    public String getParamData() {
        return paramData;
    }

    public void setParamData(String paramData) {
        this.paramData = paramData;
    }
}
