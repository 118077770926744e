/*
 * Wraps one Device. Each createSession call builds a fresh DeviceInfoSession for it and returns
 * that session's buildSession result; nothing is cached between calls.
 */
package fpga;

import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.control.Device;

import app.commu.task.DeviceInfoSession;

/**
 * Builds the FPGA session that follows the sender parameters: the device info session
 * (display size, type, packet timing) of the device.
 */
public class DeviceFpgaSessionBuilder {
    private Device device;

    public DeviceFpgaSessionBuilder(Device device) {
        this.device = device;
    }

    public FpgaSessionModel createSession() {
        return new DeviceInfoSession(device).buildSession();
    }
}
