/*
 * Feeds received bytes one at a time into its own Protocol and collects each completed DataPacket,
 * stamped with the sender as source and the local end as target. The same Protocol object is
 * reused across parse calls, so any partial-frame state it holds carries over.
 */
package app.commu.core;

import java.util.LinkedList;

public class PacketParser {
    Protocol protocol = null;
    String sourceHost = null;
    int sourcePort = 0;
    String targetHost = "";
    int targetPort;

    public PacketParser() {
        protocol = Protocol.create();
    }

    /**
     * Reads only the first length bytes, each as a value from 0 to 255; an empty list means no
     * frame was completed.
     */
    public LinkedList parse(byte[] buffer, int length) {

        DataPacket p;

        LinkedList results = new LinkedList();

        for(int i=0;i<length;i++) {

            int b = buffer[i] & 0xFF;

            p = protocol.decode(b);
            if ( p != null) {
                p.setSource(sourceHost, sourcePort);
                p.setLocal(targetHost, targetPort);
                results.add(p);
            }

        }

        return results;
    }

    public void setTarget(String host, int port) {

        targetHost = host; targetPort = port;

    }

    public void setSource(String host, int port) {

        sourceHost = host; sourcePort = port;

    }

    public PacketParser(String host, int port) {

        sourceHost = host; sourcePort = port;
        protocol = Protocol.create();

    }
}
