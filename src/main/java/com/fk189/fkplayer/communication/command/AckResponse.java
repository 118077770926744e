/*
 * Parses an acknowledgement reply: after the header check, one 4-byte little-endian integer
 * becomes ackCode. A failed header returns false at once, and exceptions are caught, not rethrown.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AckResponse extends GenericCommand {
	int ackCode = 0;

	@Override
	public boolean parse(byte[] data) {
		boolean rv = false;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(data));

			rv = header.readHeader(dis);
			if (!rv) {
				return rv;
			}

			ackCode = ByteUtils.reverseInt(dis.readInt());

			rv = true;
		} catch (Exception e) {
		}

		if (dis != null) {
			try {
				dis.close();
			} catch (Exception exx) {
			}
		}

		return rv;
	}
}
