/*
 * Holds the parameters for sending data to a device: packet delay, receiver card flag, bytes per
 * packet, the display size, and a separate UI display size. The first five fields have no
 * initializer and start at 0, matching the explicit 0 of the UI size fields.
 */
package com.fk189.fkplayer.communication.model;

public class TaskSendParameterModel extends TaskScheduleModel {
    private int netPacketDelay;			/*数据包间延时*/
    public int getNetPacketDelay() {
        return netPacketDelay;
    }
    public void setNetPacketDelay(int netPacketDelay) {
        this.netPacketDelay = netPacketDelay;
    }

    private int recvCardFlag;			/*接收卡标识*/
    public int getRecvCardFlag() {
        return recvCardFlag;
    }
    public void setRecvCardFlag(int recvCardFlag) {
        this.recvCardFlag = recvCardFlag;
    }

    /**
     * Packet size and delay are plain ints with no bounds, and 0 is both the initial value and a
     * value the setters accept.
     */
    private int netPacketBytes;			/*单包字节数*/
    public int getNetPacketBytes() {
        return netPacketBytes;
    }
    public void setNetPacketBytes(int netPacketBytes) {
        this.netPacketBytes = netPacketBytes;
    }

    private int displayWidth;			/*显示宽度*/
    public int getDisplayWidth() {
        return displayWidth;
    }
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    private int displayHeight;			/*显示高度*/
    public int getDisplayHeight() {
        return displayHeight;
    }
    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    private int status;

    /**
     * The UI size is kept apart from displayWidth and displayHeight, and nothing here copies one
     * pair into the other, so both pairs must be set when they should match.
     */
    private int uiDisplayWidth = 0;		/*UI显示宽度*/
    public int getUiDisplayWidth() {
        return uiDisplayWidth;
    }
    public void setUiDisplayWidth(int uiDisplayWidth) {
        this.uiDisplayWidth = uiDisplayWidth;
    }

    private int uiDisplayHeight = 0;	/*UI显示高度*/
    public int getUiDisplayHeight() {
        return uiDisplayHeight;
    }
    public void setUiDisplayHeight(int uiDisplayHeight) {
        this.uiDisplayHeight = uiDisplayHeight;
    }
}
