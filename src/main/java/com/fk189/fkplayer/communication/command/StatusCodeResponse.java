/*
 * Parses a status reply: once the header reads correctly, a single little-endian 4-byte int is
 * stored in status. A header failure returns false immediately, and exceptions are swallowed.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StatusCodeResponse extends GenericCommand {
	int status = 0;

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

			status = ByteUtils.reverseInt(dis.readInt());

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
