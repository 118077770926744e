/*
 * Sets up an inherited device-settings session with id and order id 3, default routing ids and
 * order 0x2000, and adds no command building of its own.
 */
package app.commu.task;

import com.fk189.fkplayer.control.Device;

/** Device settings session that is not saved. */
public class ReadDeviceSession extends EffectTask {

    public ReadDeviceSession(Device device) {
        super(device);
        this.order = 0x2000;
        session.setSaveFlag(0);

        session.setId(3);
        session.setOrderId(3);

        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        clearSaveFlagIfUnrouted(true, true);
    }
}
