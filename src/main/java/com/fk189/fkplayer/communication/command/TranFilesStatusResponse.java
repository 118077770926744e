/*
 * Parses a files-status reply. The constructor passes 0x10073 to the base class; parse checks the
 * header, then TranFilesStatus.fromBytes reads the rest, and its result is returned. Exceptions
 * are caught and not rethrown.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.TranFilesStatus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class TranFilesStatusResponse extends GenericCommand{
	TranFilesStatus filesStatus = new TranFilesStatus();

	public TranFilesStatusResponse() {
		super(0x10073);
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

			rv = filesStatus.fromBytes(dis);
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
