/*
 * Parses a file-data reply. The constructor passes 0x80 to the base class; parse checks the
 * header, then lets TranFileDataParam.fromBytes read the rest and returns its result. Exceptions
 * are caught and not rethrown.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.TranFileDataParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class TranFileDataResponse extends GenericCommand {
	private TranFileDataParam dataParam = new TranFileDataParam();

	public TranFileDataResponse() {
		super(0x80);
	}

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

			rv = dataParam.fromBytes(dis);
		} catch (Exception e) {
		}

		if (dis != null) {
			try {
				dis.close();
			} catch (Exception exx){

			}
		}

		return rv;
	}
}
