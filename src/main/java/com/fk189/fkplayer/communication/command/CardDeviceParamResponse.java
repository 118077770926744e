/*
 * Parses a card device parameter reply: the header, a little-endian status int, then
 * CardDeviceParam.fromBytes reading the rest, whose result becomes the return value. Exceptions
 * are caught and not rethrown.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.CardDeviceParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class CardDeviceParamResponse extends GenericCommand {
	int status = 0;
	CardDeviceParam cardParam = new CardDeviceParam();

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

			rv = this.cardParam.fromBytes(dis);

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
