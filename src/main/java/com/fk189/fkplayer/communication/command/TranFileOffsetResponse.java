/*
 * Parses a file-offset reply: after the header it reads a 4-byte code, an 8-byte offset and a
 * 4-byte length, all little-endian, making a 16-byte body. Exceptions, such as those from a body
 * that is too short, are caught.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class TranFileOffsetResponse extends GenericCommand {
	public int code = 0;
	private long offset = 0;
	private int length = 0;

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

			code = ByteUtils.reverseInt(dis.readInt());
			offset = ByteUtils.reverseLong(dis.readLong());
			length = ByteUtils.reverseInt(dis.readInt());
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
