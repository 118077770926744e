/*
 * Sets up a saved device-settings session whose inherited payload is sent as command 610 with the
 * order value 0x2000 as its parameter, followed by command 611 with no payload.
 */
package app.commu.task;

import com.fk189.fkplayer.control.Device;

public class DeviceConfigSession extends EffectTask {


    public DeviceConfigSession(Device device) {
        super(device);
        this.order = 0x2000;
        session.setSaveFlag(1);

        session.setId(3);
        session.setOrderId(3);

        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        clearSaveFlagIfUnrouted(true, true);
    }


    @Override
    public boolean buildCommands() {
        commands.clear();

        byte[] payload = buildPayload();
        // With no payload, no commands are queued and the session reports failure.
        if ((payload == null) || (payload.length <= 0)) {
            return false;
        }

        commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                610, order, payload));
        commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                611, 0, null));

        return true;
    }
}
