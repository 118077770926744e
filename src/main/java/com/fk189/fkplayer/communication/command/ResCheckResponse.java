/*
 * Parses a resource-check reply. After the header come a little-endian 8-byte timestamp, flags, a
 * file count and a length-prefixed UTF-8 JSON array of names, which Gson decodes into fileNames.
 */
package com.fk189.fkplayer.communication.command;

import app.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResCheckResponse extends GenericCommand {
	private long timestamp = 0;
	private int flags = 0;
	private int fileCount = 0;
	List fileNames = new ArrayList();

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

			timestamp = ByteUtils.reverseLong(dis.readLong());
			flags = ByteUtils.reverseInt(dis.readInt());
			fileCount = ByteUtils.reverseInt(dis.readInt());

			int jsonLen = ByteUtils.reverseInt(dis.readInt());
			if (jsonLen > 0) {
				// The read is capped at the bytes left; trim() drops the extra zero byte in buff,
				// and blank text skips Gson entirely.
				int readLen = Math.min(jsonLen, dis.available());
				byte[] buff = new byte[readLen + 1];
				dis.read(buff, 0, readLen);

				String json = new String(buff, "UTF-8").trim();

				if (!StringUtils.isNullOrEmpty(json)) {

					Gson gson = new Gson();

					Type type = new TypeToken<List<String>>() {
					}.getType();

					this.fileNames = gson.fromJson(json, type);
				}
			}

			rv = true;
		} catch (Exception e) {
			// After any exception, fileNames is set to a fresh empty list, so it is never left
			// null by a failed parse.
			fileNames = new ArrayList<String>();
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
