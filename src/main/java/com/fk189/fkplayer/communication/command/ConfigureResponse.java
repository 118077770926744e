/*
 * Parses a configuration reply: the header, a little-endian status, then a little-endian length
 * followed by that many bytes of UTF-8 JSON, which Gson maps onto ConfigureModel. config stays
 * null when the length is zero or negative.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.model.ConfigureModel;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ConfigureResponse extends GenericCommand{
	private int status = 0;
	private ConfigureModel config = null;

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

			int jsonLen = ByteUtils.reverseInt(dis.readInt());
			if (jsonLen > 0) {
				int readLen = Math.min(jsonLen, dis.available());
				// The read is capped at the bytes that remain; for example, length 10 with 6 bytes
				// left reads 6. The spare zero byte at the end is removed by trim().
				byte[] buff = new byte[readLen + 1];
				dis.read(buff, 0, readLen);

				String json = new String(buff, "UTF-8").trim();

				Gson gson = new Gson();

				this.config = gson.fromJson(json, ConfigureModel.class);
			}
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
