/*
 * Holds one parsed frame's content; setPayload stores the array as given and always returns true.
 */
package app.commu.task;

public class ReceivedPayload{

    private byte[] payload;

    public ReceivedPayload() {

    }

    public boolean setPayload(byte[] payload) {
        this.payload = payload;
        return true;
    }

    public byte[] getPayload() {
        return payload;
    }
}
