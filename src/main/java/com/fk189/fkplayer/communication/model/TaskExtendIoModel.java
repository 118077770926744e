/*
 * Pairs an extend IO command code, starting at 0, with an ExtendIoModel reference that is null
 * until set; the getter and setter pass that reference through without copying.
 */
package com.fk189.fkplayer.communication.model;

public class TaskExtendIoModel extends TaskScheduleModel {

    private int extendIoCmd = 0;
    private ExtendIoModel extendIoModel;

    public int getExtendIoCmd() {
        return extendIoCmd;
    }

    public ExtendIoModel getExtendIoModel() {
        return extendIoModel;
    }

    public void setExtendIoCmd(int extendIoCmd) {
        this.extendIoCmd = extendIoCmd;
    }

    public void setExtendIoModel(ExtendIoModel extendIoModel) {
        this.extendIoModel = extendIoModel;
    }
}
