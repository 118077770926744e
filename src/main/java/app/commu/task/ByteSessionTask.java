/*
 * Turns a payload supplied by a subclass into a two-packet session: the payload packet at position
 * order, then an empty packet of the paired type. The session's save flag picks the pair,
 * 1890/1891 when it is 0 and 610/611 otherwise, so the flag must be settled before buildCommands
 * runs.
 */
package app.commu.task;

public abstract class ByteSessionTask extends SessionTask {
    public class ByteSessionPacket extends CommandPacket {

        public ByteSessionPacket(int netId, int dstNum, int type, int pos, byte[] datas) {
            super(netId, dstNum, type, pos, datas);
        }
    }

    protected int order = 0;

    /**
     * Subclasses override this; the default null makes buildCommands return false with an empty
     * command list.
     */
    protected byte[] buildPayload() {
        return null;
    }

    @Override
    public boolean buildCommands() {
        commands.clear();

        byte[] payload = buildPayload();
        if (payload == null || payload.length <= 0)
            return false;

        if (session.getSaveFlag() == 0) {
            commands.add(new ByteSessionPacket(session.getNetId(), session.getDstId(),
                    1890, order, payload));
            commands.add(new ByteSessionPacket(session.getNetId(), session.getDstId(),
                    1891, 0, null));
        } else {
            commands.add(new ByteSessionPacket(session.getNetId(), session.getDstId(),
                    610, order, payload));
            commands.add(new ByteSessionPacket(session.getNetId(), session.getDstId(),
                    611, 0, null));
        }

        return true;
    }
}
