// Stand-in for the P2P camera SDK's byte-order helpers (com.tutk.IOTC).
package com.tutk.IOTC;

/**
 * Little-endian int conversions for IO-control payloads.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int from) {
		return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8
				| (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8),
				(byte) (value >>> 16), (byte) (value >>> 24) };
	}
}
