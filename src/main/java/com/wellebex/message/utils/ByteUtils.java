package com.wellebex.message.utils;

/** Big-endian ints of the SYN bodies and the frame header. */
public class ByteUtils {

	public static byte[] intToBytes(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/**
	 * Needs four bytes from offset. Masking stops sign extension, so FF FF FF FE reads as -2.
	 */
	public static int bytesToInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}
}
