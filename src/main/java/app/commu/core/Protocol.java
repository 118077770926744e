/*
 * Byte-wise decoder and frame encoder; create returns a new FrameCodec on every call, so callers
 * never share an instance.
 */
package app.commu.core;

import com.fk189.fkplayer.communication.transfer.FrameCodec;

public abstract class Protocol {
    public abstract DataPacket decode(int b);

    public abstract byte[] encode(DataPacket p);

    public static Protocol create() {
        return new FrameCodec();
    }

}
