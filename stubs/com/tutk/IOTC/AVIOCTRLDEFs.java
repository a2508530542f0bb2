// Stand-in for the P2P camera SDK's IO-control message definitions (com.tutk.IOTC).
package com.tutk.IOTC;

import java.util.Calendar;

/**
 * Builders for the IO-control requests the app sends, and the records found in replies.
 * All ints are little-endian; strings and byte fields are zero-padded to a fixed size.
 */
public class AVIOCTRLDEFs {

	// Layout helpers, also used by Camera's stand-in device for its replies.

	/** size bytes holding the given ints one after another from offset 0. */
	static byte[] ints(int size, int... values) {
		byte[] b = new byte[size];
		for (int i = 0; i < values.length; i++)
			System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, b, i * 4, 4);
		return b;
	}

	/** Copies src into dst at off, cut to max bytes; the rest of the field stays zero. */
	static void put(byte[] dst, int off, byte[] src, int max) {
		System.arraycopy(src, 0, dst, off, Math.min(src.length, max));
	}

	/** ch, then one byte at 4, then 3 reserved. */
	static byte[] chByte(int ch, byte value) {
		byte[] b = ints(8, ch);
		b[4] = value;
		return b;
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int ch, byte quality) {
			return chByte(ch, quality);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int ch) {
			return ints(8, ch);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int ch, int sensitivity) {
			return ints(8, ch, sensitivity);
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int ch) {
			return ints(8, ch);
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int ch, int recordType) {
			return ints(12, ch, recordType);
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlSetPasswdReq {
		/** old(32), new(32). */
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] b = new byte[64];
			put(b, 0, oldPwd.getBytes(), 32);
			put(b, 32, newPwd.getBytes(), 32);
			return b;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		/** ssid(32), password(32), mode, enctype, reserved(10). */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[76];
			put(b, 0, ssid, 32);
			put(b, 32, password, 32);
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int ch, byte mode) {
			return chByte(ch, mode);
		}
	}

	public static class SMsgAVIoctrlGetEnvironmentReq {
		public static byte[] parseContent(int ch) {
			return ints(8, ch);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int ch, byte mode) {
			return chByte(ch, mode);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int ch) {
			return ints(8, ch);
		}
	}

	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			return ints(8, storage);
		}
	}

	public static class SMsgAVIoctrlGetTimeReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlSetTimeReq {
		/** mode, server(32), year, month (1..12), day, hour, minute, second, zone = 64. */
		public static byte[] parseContent(int mode, byte[] server, int zone, Calendar time) {
			byte[] b = ints(64, mode);
			put(b, 4, server, 32);
			System.arraycopy(ints(28, time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
					time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY),
					time.get(Calendar.MINUTE), time.get(Calendar.SECOND), zone), 0, b, 36, 28);
			return b;
		}
	}

	public static class SMsgAVIoctrlSetRESETReq {
		/** ch, type(1), reserved(3). */
		public static byte[] parseContent(int ch, byte[] type, byte[] reserved) {
			byte[] b = ints(8, ch);
			put(b, 4, type, 1);
			put(b, 5, reserved, 3);
			return b;
		}
	}

	public static class SMsgAVIoctrlIndicatorQueryReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlIndicatorQuerySetReq {
		public static byte[] parseContent(int state) {
			return ints(8, state);
		}
	}

	public static class SMsgAVIoctrlListEventReq {
		/** ch, start STimeDay, end STimeDay, event, status, reserved(2) = 24. */
		public static byte[] parseContent(int ch, long startMillis, long endMillis,
				byte event, byte status) {
			byte[] b = ints(24, ch);
			put(b, 4, STimeDay.parseContent(startMillis), 8);
			put(b, 12, STimeDay.parseContent(endMillis), 8);
			b[20] = event;
			b[21] = status;
			return b;
		}
	}

	/** One access point in a Wi-Fi survey reply: ssid(32), mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/**
	 * Local date and time in 8 bytes: year(2), month (1..12), day, wday (0 = Sunday), hour,
	 * minute, second.
	 */
	public static class STimeDay {
		public int year;
		public int month;
		public int day;
		public int wday;
		public int hour;
		public int minute;
		public int second;

		public STimeDay(byte[] data) {
			year = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
			month = data[2] & 0xFF;
			day = data[3] & 0xFF;
			wday = data[4] & 0xFF;
			hour = data[5] & 0xFF;
			minute = data[6] & 0xFF;
			second = data[7] & 0xFF;
		}

		public static byte[] parseContent(long millis) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			int year = c.get(Calendar.YEAR);
			return new byte[] { (byte) year, (byte) (year >>> 8),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
					(byte) (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
					(byte) c.get(Calendar.SECOND) };
		}
	}

	/** One recorded event in a 793 reply: STimeDay(8), event, status, reserved(2). */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}
}
