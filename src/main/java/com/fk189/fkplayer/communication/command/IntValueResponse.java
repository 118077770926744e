/*
 * Parses a reply that carries one value: after the header, a single little-endian 4-byte int is
 * stored in value. A failed header returns false at once, and exceptions are caught.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class IntValueResponse extends GenericCommand {
	int value = 0;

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

			value = ByteUtils.reverseInt(dis.readInt());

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
