/*
 * Static helpers for a little-endian wire format. The to-bytes methods emit the lowest byte first,
 * and the reverse methods swap byte order so that values read with the big-endian DataInputStream
 * come out right.
 */
package com.fk189.fkplayer.communication.command;

import java.nio.charset.Charset;

public abstract class ByteUtils {

	/**
	 * 将int转为低字节在前，高字节在后的byte数组
	 */
	public static byte[] intToBytes(int n) {
		// Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);
		b[2] = (byte) ((n & 0xff0000) >> 16);
		b[3] = (byte) ((n & 0xff000000) >> 24);
		return b;
	}

	public static byte[] longToBytes(long n) {
		byte[] b = new byte[8];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n >> 8) & 0xff);
		b[2] = (byte) ((n >> 16) & 0xff);
		b[3] = (byte) ((n >> 24) & 0xff);
		b[4] = (byte) ((n >> 32) & 0xff);
		b[5] = (byte) ((n >> 40) & 0xff);
		b[6] = (byte) ((n >> 48) & 0xff);
		b[7] = (byte) ((n >> 56) & 0xff);
		return b;

	}

	/**
	 * 将字符转换为指定长度的byte数组, 超出指定长度的部分将舍弃, 长度不够的补 0
	 */
	public static byte[] stringToFixedBytes(String value, String charset,
			int fixedLength) {
		// Example with UTF-8 and length 4: "AB" gives {0x41, 0x42, 0, 0}. The cut counts bytes, so
		// a multi-byte character at the limit can be split. An unknown charset name makes
		// Charset.forName throw.
		byte[] bytes = new byte[fixedLength];

		byte[] valueBytes = value.getBytes(Charset.forName(charset));

		if (valueBytes.length > fixedLength) {
			System.arraycopy(valueBytes, 0, bytes, 0, fixedLength);
		} else {
			System.arraycopy(valueBytes, 0, bytes, 0, valueBytes.length);
		}

		return bytes;
	}
	/**
	 * 将字符转换为byte数组
	 */
	public static byte[] stringToBytes(String value, String charset) {
		return value.getBytes(Charset.forName(charset));
	}

	/**
	 * 将short转为低字节在前，高字节在后的byte数组
	 */
	public static byte[] shortToBytes(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);
		return b;
	}

	/**
	 * 将int高低字节翻转
	 */
	public static int reverseInt(int value) {
		// Each byte is masked after its shift, which drops the sign bits that >> brings in;
		// 0x12345678 becomes 0x78563412.
		int b0 = value & 0xff;
		int b1 = (value >> 8) & 0xff;
		int b2 = (value >> 16) & 0xff;
		int b3 = (value >> 24) & 0xff;
		return b0 << 24 | b1 << 16 | b2 << 8 | b3;
	}
	/**
	 * 将long高低字节翻转
	 */
	public static long reverseLong(long value) {
		// The bytes are held as long so shifts of up to 56 work, since an int shift is taken
		// modulo 32.
		long b0 = value & 0xff;
		long b1 = (value >> 8) & 0xff;
		long b2 = (value >> 16) & 0xff;
		long b3 = (value >> 24) & 0xff;
		long b4 = (value >> 32) & 0xff;
		long b5 = (value >> 40) & 0xff;
		long b6 = (value >> 48) & 0xff;
		long b7 = (value >> 56) & 0xff;
		return b0 << 56 | b1 << 48 | b2 << 40 | b3 << 32 | b4 << 24 | b5 << 16
				| b6 << 8 | b7;
	}

	/**
	 * 将short高低字节翻转
	 */
	public static short reverseShort(short value) {
		int b0 = value & 0xff;
		int b1 = (value >> 8) & 0xff;
		return (short) (b0 << 8 | b1);
	}
}
