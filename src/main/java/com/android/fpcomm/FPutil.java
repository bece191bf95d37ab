/*
 * Static helpers for hex dumps, array copies, integer packing and the clock. The two writers put
 * the high byte first and the two readers take the low byte first, so each side follows its own
 * byte order.
 */
package com.android.fpcomm;

import java.util.Locale;

/**
 * Byte, time and locale helpers of the SDK.
 */
public class FPutil {

	/**
	 * Milliseconds of the wall clock, which the wait loops measure their timeouts against.
	 */
	public static long getTickCount() {
		return System.currentTimeMillis();
	}

	public static String bytehex(byte b) {
		// The & 0xFF turns a negative byte such as -1 into 255, so it prints FF and not a
		// sign-extended value.
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * len bytes of b from offset, as hex pairs separated by spaces.
	 */
	public static String byte2HexString(byte[] b, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		// The loop also stops at the array's end, so an offset plus len past b.length gives a
		// shorter string, not an exception.
		for (int i = offset; i < offset + len && i < b.length; i++) {
			sb.append(bytehex(b[i])).append(' ');
		}
		return sb.toString();
	}

	public static void memcpy(byte[] dst, int dstPos, byte[] src, int srcPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/**
	 * The 4 bytes of value, high byte first.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		// For example, 258 gives 00 00 01 02.
		b[0] = (byte) (value >> 24);
		b[1] = (byte) (value >> 16);
		b[2] = (byte) (value >> 8);
		b[3] = (byte) value;
		return b;
	}

	/**
	 * The 2 bytes of value, high byte first.
	 */
	public static byte[] shortToByteArray(short value) {
		byte[] b = new byte[2];
		b[0] = (byte) (value >> 8);
		b[1] = (byte) value;
		return b;
	}

	/**
	 * Reads 4 bytes from offset, low byte first. FF FF FF FF reads -1.
	 */
	public static int unsigned4BytesToInt(byte[] buf, int offset) {
		// For example, the bytes 02 01 00 00 read as 258, which is the ID layout HelpersTest
		// checks.
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8
				| (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 3] & 0xFF) << 24;
	}

	/**
	 * Reads 2 bytes from offset, low byte first, as 0 to 65535.
	 */
	public static int unsigned2BytesToShort(byte[] buf, int offset) {
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8;
	}

	/**
	 * True when the default locale is Chinese, so callers show Chinese text.
	 */
	public static boolean isChineseLocale() {
		// Only the language is compared, so every Chinese country variant counts.
		return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
	}
}
