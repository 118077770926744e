/*
 * Turns received bytes into typed command objects. fromFrame takes the bytes out of a DataPacket
 * and hands them to fromBytes. fromBytes reads only the header to learn the command type and picks
 * a GenericCommand subclass for it. That object then parses the whole byte array again, header
 * included. Types with no payload of their own map to plain GenericCommand, several related types
 * share one class, and unknown types are logged. A null result means the header was unreadable,
 * the type was unknown, or the chosen parser returned false, so callers must check for it.
 */
package com.fk189.fkplayer.communication.command;

import app.commu.core.DataPacket;
import app.net.Logger;
import com.fk189.fkplayer.communication.transfer.ApiResultPacket;

public abstract class CommandFactory {
    /**
     * The source frame is attached only after a successful decode, so the returned command can
     * later hand back the packet it came from. A null from fromBytes passes straight through.
     */
    public static GenericCommand fromFrame(DataPacket frame) {
        byte[] readData = frame.toBytes();
        GenericCommand readCommand = CommandFactory.fromBytes(readData);
        if (readCommand != null) {
            readCommand.setFrame(frame);
        }

        return readCommand;
    }

    /**
     * The header is parsed here only to choose the class. The chosen object's parse receives the
     * same full array, so the header is read a second time.
     */
    public static GenericCommand fromBytes(byte[] data) {
        CommandHeader header = new CommandHeader();
        boolean ok = header.parse(data);
        if(!ok) {
            return null;
        }

        GenericCommand cmd = null;
        // Each case only creates an empty instance. Nothing past the header is read until
        // cmd.parse below.
        switch (header.getCommandType()) {
            // Types mapped to plain GenericCommand (here, 0x10032 to 0x10035 and 0x10047) are
            // decoded header-only, because GenericCommand.parse reads nothing after the header.
            case 0x47:
                cmd = new GenericCommand();
                break;

            case 0x10021:
                cmd = new AckResponse();
                break;

            case 0x10030:
                cmd = new DeviceInfoResponse();
                break;

            case 0x10031:
                cmd = new DeviceInfoReport();
                break;

            case 0x10032:
                cmd = new GenericCommand();
                break;

            case 0x10033:
                cmd = new GenericCommand();
                break;

            case 0x10034:
                cmd = new GenericCommand();
                break;

            case 0x10035:
                cmd = new GenericCommand();
                break;

            case 0x10040:
                cmd = new StatusCodeResponse();
                break;

            case 0x10041:
                cmd = new IntStatusCommand();
                break;

            // 0x10042 through 0x10046 all decode as BrightnessAckCommand, so callers tell them
            // apart by getType, not by class.
            case 0x10042:
                cmd = new BrightnessAckCommand();
                break;

            case 0x10043:
                cmd = new BrightnessAckCommand();
                break;

            case 0x10044:
                cmd = new BrightnessAckCommand();
                break;

            case 0x10045:
                cmd = new BrightnessAckCommand();
                break;

            case 0x10046:
                cmd = new BrightnessAckCommand();
                break;

            case 0x10047:
                cmd = new GenericCommand();
                break;

            case 0x10048:
                cmd = new ScreenAckCommand();
                break;

            case 0x10049:
                cmd = new SimpleAckCommand();
                break;

            case 0x1004B:
                cmd = new StringReplyCommand();
                break;

            case 0x10060:
                cmd = new ConfigureResponse();
                break;

            case 0x10061:
                cmd = new CardDeviceParamResponse();
                break;

            case 0x10062:
                cmd = new ModuleParamCommand();
                break;

            // 0x10063 through 0x10067 share TabDataCommand in the same way.
            case 0x10063:
                cmd = new TabDataCommand();
                break;

            case 0x10064:
                cmd = new TabDataCommand();
                break;

            case 0x10065:
                cmd = new TabDataCommand();
                break;

            case 0x10066:
                cmd = new TabDataCommand();
                break;

            case 0x10067:
                cmd = new TabDataCommand();
                break;

            case 0x10068:
                cmd = new IntFlagCommand();
                break;

            case 0x10070:
                cmd = new ResultValueResponse();
                break;

            case 0x10071:
                cmd = new IntValueResponse();
                break;

            case 0x10072:
                cmd = new TranFileOffsetResponse();
                break;

            case 0x10073:
                cmd = new TranFilesStatusResponse();
                break;

            case 0x10074:
                cmd = new LongTimeCommand();
                break;

            case 0x10075:
                cmd = new ResCheckResponse();
                break;

            case 0x10076:
                cmd = new DefaultCommand();
                break;

            case 0x10077:
                cmd = new IntConfigCommand();
                break;

            case 0x10080:
                cmd = new TranFileDataResponse();
                break;

            case 0x10081:
                cmd = new VersionResponse();
                break;

            case 0x10090:
                cmd = new EthernetSettingCommand();
                break;

            case 0x10091:
                cmd = new WifiSettingCommand();
                break;

            case 0x10092:
                cmd = new BrightnessResponse();
                break;

            case 0x10093:
                cmd = new IntValueCommand();
                break;

            case 0x10094:
                cmd = new PowerTimerCommand();
                break;

            case 0x100A2:
                cmd = new IdPairCommand();
                break;

            case 0x10100:
                cmd = new WeatherQueryCommand();
                break;

            case 0x10101:
                cmd = new WeatherSettingCommand();
                break;

            case 0x10102:
                cmd = new WeatherReportCommand();
                break;

            case 0x10200:
                cmd = new ApiResultPacket();
                break;

            // An unknown type leaves cmd null. ok is still true from the header, so the branch
            // below returns that null cmd.
            default:
                Logger.logDebug("invalid comman type:" + header.getCommandType());
                break;
        }

        // Only a known type gets a full parse, and its result replaces the header-only ok.
        if(cmd != null) {
            ok = cmd.parse(data);
        }

        // A failed parse discards the object instead of returning a half-filled command.
        if(ok) {
            return cmd;
        }
        else {
            return null;
        }
    }
}
