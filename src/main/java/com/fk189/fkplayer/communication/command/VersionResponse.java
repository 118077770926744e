/*
 * Parses a version reply: after the header it reads a little-endian sequence number and a protocol
 * value. protocol starts at 0x553A and keeps that value when parsing stops before that field.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class VersionResponse extends GenericCommand {
	int seq = 0;
	int protocol = 0x553A;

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

			seq = ByteUtils.reverseInt(dis.readInt());

			protocol = ByteUtils.reverseInt(dis.readInt());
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
