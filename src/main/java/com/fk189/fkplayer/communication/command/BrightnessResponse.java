/*
 * Parses a brightness reply: the header, then a little-endian status int, then the rest of the
 * stream handed to BrightnessParam.fromBytes, whose result is returned. Exceptions are caught, and
 * rv keeps its last value.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.BrightnessParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class BrightnessResponse extends GenericCommand{
	private int status = 0;
	BrightnessParam params = new BrightnessParam();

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

			this.status = ByteUtils.reverseInt(dis.readInt());

			rv = params.fromBytes(dis);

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
