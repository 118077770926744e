/*
 * Encodes the device's display size, current type, network packet timing and UI display size into
 * one payload. It queues that payload as a single command 615 to net id 0xFF and destination
 * 65535.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;

import java.io.ByteArrayOutputStream;

public class DeviceInfoSession extends SessionTask {

    private Device device;

    public DeviceInfoSession(Device device) {
        this.device = device;
        session.setSaveFlag(1);

        session.setId(5);
        session.setOrderId(5);

        session.setNetId(0xFF);
        session.setDstId(65535);

        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    public boolean buildCommands() {
        commands.clear();

        byte[] bytes = encodeDeviceInfo();
        // A missing device or model yields null here, so no command is queued and false is
        // returned.
        if ((bytes == null) || (bytes.length <= 0)) {
            return false;
        }

        commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                615, 0, bytes));
        return true;
    }

    public byte[] encodeDeviceInfo() {
        if ((device == null) || (device.getDeviceModel() == null)) {
            return null;
        }
        DeviceModel deviceModel = device.getDeviceModel();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Every field is masked to 16 bits, so a width of 70000 would be sent as 4464.
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getDisplayWidth() & 0xFFFF))); // display width
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getDisplayHeight() & 0xFFFF))); // display height
            // Type 1 is sent as 0 and every other type as 1.
            if (deviceModel.getCurrentType() == 1) {
                stream.write(0);
            } else {
                stream.write(1);
            }
            // A zero byte and a zero 16-bit field separate the display fields from the packet
            // settings.
            stream.write(0);
            stream.write(ByteUtils.shortToBytes((short)(0)));
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getNetPacketDelay() & 0xFFFF))); // net packet delay
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getNetPacketBytes() & 0xFFFF))); // bytes of each net packet
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getUiDisplayWidth() & 0xFFFF))); // ui display width
            stream.write(ByteUtils.shortToBytes((short)(deviceModel.getUiDisplayHeight() & 0xFFFF))); // ui display height
        } catch (Exception ex) {
            // On a write failure the bytes written so far are still returned.
            ex.printStackTrace();
        }

        byte[] res = null;
        try {
            res = stream.toByteArray();
            stream.close();
        } catch (Exception ex) {

        }

        return res;
    }
}
