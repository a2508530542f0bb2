// Stand-in for the P2P camera SDK's Camera (com.tutk.IOTC) and for the camera device behind it.
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.chByte;
import static com.tutk.IOTC.AVIOCTRLDEFs.ints;
import static com.tutk.IOTC.AVIOCTRLDEFs.put;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A session to one camera. There is no network: connect and start succeed at once, and
 * sendIOCtrl is answered by a device kept in this object. Listeners are called synchronously
 * on the caller's thread.
 *
 * System properties: iotc.lan = "UID@IP, ..." (cameras SearchLAN finds), iotc.wifi =
 * "SSID, ..." (access points the device sees).
 */
public class Camera {

	public static final int CONNECTION_STATE_CONNECTED = 2;

	private static final int TOTAL_MB = 7580;
	private static final int VERSION = 0x01000001; // 1.0.0.1

	private final List<IRegisterIOTCListener> mListeners = new ArrayList<IRegisterIOTCListener>();
	private boolean mSessionConnected;
	private final Set<Integer> mChannels = new HashSet<Integer>();
	private String mPassword; // the client's credential; the device does not check it

	// The device's settings.
	private int mQuality = 3;
	private int mVideoMode = 0;
	private int mEnvMode = 0;
	private int mSensitivity = 50;
	private int mRecordType = 0;
	private int mIndicator = 0;
	private int mTimeMode = 0;
	private int mZone = 0;
	private byte[] mNtpServer = new byte[32];
	private long mClockOffset = 0; // device clock minus phone clock, ms
	private String mDevicePassword; // the password of the first start()
	private String mJoinedSsid; // null: no Wi-Fi joined
	private int mFreeMB = 6912;

	public Camera() {
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener))
				mListeners.add(listener);
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	private List<IRegisterIOTCListener> listeners() {
		synchronized (mListeners) {
			return new ArrayList<IRegisterIOTCListener>(mListeners);
		}
	}

	public void connect(String uid) {
		mSessionConnected = true;
		for (IRegisterIOTCListener l : listeners())
			l.receiveSessionInfo(this, CONNECTION_STATE_CONNECTED);
	}

	public void disconnect() {
		mSessionConnected = false;
		mChannels.clear();
	}

	public void start(int ch, String account, String password) {
		if (mDevicePassword == null)
			mDevicePassword = password;
		mPassword = password;
		mChannels.add(ch);
		for (IRegisterIOTCListener l : listeners())
			l.receiveChannelInfo(this, ch, CONNECTION_STATE_CONNECTED);
	}

	public void stop(int ch) {
		mChannels.remove(ch);
	}

	public boolean isSessionConnected() {
		return mSessionConnected;
	}

	public boolean isChannelConnected(int ch) {
		return mChannels.contains(ch);
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean getVideoFlipSupported(int ch) {
		return true;
	}

	public boolean getEnvironmentModeSupported(int ch) {
		return true;
	}

	public boolean getDeviceInfoSupport(int ch) {
		return true;
	}

	public boolean getWiFiSettingSupported(int ch) {
		return true;
	}

	public boolean getEventSettingSupported(int ch) {
		return true;
	}

	public boolean getRecordSettingSupported(int ch) {
		return true;
	}

	/** The cameras named by the system property iotc.lan ("UID@IP, ..."). */
	public static st_LanSearchInfo[] SearchLAN() {
		List<String> cams = entries("iotc.lan");
		st_LanSearchInfo[] result = new st_LanSearchInfo[cams.size()];
		for (int i = 0; i < result.length; i++) {
			String e = cams.get(i);
			int at = e.indexOf('@');
			result[i] = new st_LanSearchInfo();
			put(result[i].UID, 0, (at < 0 ? e : e.substring(0, at).trim()).getBytes(), 21);
			put(result[i].IP, 0, (at < 0 ? "" : e.substring(at + 1).trim()).getBytes(), 16);
		}
		return result;
	}

	/**
	 * The device applies a set request or answers a query with type + 1 (20480 is answered
	 * with 20480). Other types get no answer.
	 */
	public void sendIOCtrl(int ch, int type, byte[] data) {
		byte[] reply = null;
		int replyType = type + 1;
		switch (type) {
		case 800:
			mQuality = data[4];
			break;
		case 802:
			reply = chByte(Packet.byteArrayToInt_Little(data), (byte) mQuality);
			break;
		case 804:
			mSensitivity = Packet.byteArrayToInt_Little(data, 4);
			break;
		case 806:
			reply = ints(8, Packet.byteArrayToInt_Little(data), mSensitivity);
			break;
		case 784:
			mRecordType = Packet.byteArrayToInt_Little(data, 4);
			break;
		case 786:
			reply = ints(12, Packet.byteArrayToInt_Little(data), mRecordType);
			break;
		case 816:
			reply = new byte[48];
			put(reply, 0, "IPCAM".getBytes(), 16);
			put(reply, 16, "stand-in".getBytes(), 16);
			put(reply, 32, ints(16, VERSION, 1, TOTAL_MB, mFreeMB), 16);
			break;
		case 818: {
			boolean ok = text(data, 0, 32).equals(mDevicePassword);
			if (ok)
				mDevicePassword = text(data, 32, 32);
			reply = ints(8, ok ? 0 : -1);
			break;
		}
		case 832: {
			List<String> aps = entries("iotc.wifi");
			reply = ints(4 + aps.size() * 36, aps.size());
			for (int i = 0; i < aps.size(); i++) {
				int at = 4 + i * 36;
				put(reply, at, aps.get(i).getBytes(), 32);
				reply[at + 32] = 1; // mode
				reply[at + 33] = 6; // enctype
				reply[at + 34] = 80; // signal
				reply[at + 35] = (byte) (aps.get(i).equals(mJoinedSsid) ? 1 : 0);
			}
			break;
		}
		case 834:
			mJoinedSsid = text(data, 0, 32);
			reply = ints(8, 0);
			break;
		case 864:
			mEnvMode = data[4];
			break;
		case 866:
			reply = chByte(Packet.byteArrayToInt_Little(data), (byte) mEnvMode);
			break;
		case 880:
			mVideoMode = data[4];
			break;
		case 882:
			reply = chByte(Packet.byteArrayToInt_Little(data), (byte) mVideoMode);
			break;
		case 896:
			mFreeMB = TOTAL_MB;
			reply = ints(8, Packet.byteArrayToInt_Little(data)); // result 0 at 4: formatted
			break;
		case 20480: {
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis() + mClockOffset);
			reply = AVIOCTRLDEFs.SMsgAVIoctrlSetTimeReq.parseContent(mTimeMode, mNtpServer,
					mZone, now);
			replyType = 20480;
			break;
		}
		case 20481: {
			mTimeMode = Packet.byteArrayToInt_Little(data, 0);
			mNtpServer = Arrays.copyOfRange(data, 4, 36);
			Calendar set = Calendar.getInstance();
			set.set(Packet.byteArrayToInt_Little(data, 36),
					Packet.byteArrayToInt_Little(data, 40) - 1,
					Packet.byteArrayToInt_Little(data, 44),
					Packet.byteArrayToInt_Little(data, 48),
					Packet.byteArrayToInt_Little(data, 52),
					Packet.byteArrayToInt_Little(data, 56));
			set.set(Calendar.MILLISECOND, 0);
			mClockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			mZone = Packet.byteArrayToInt_Little(data, 60);
			break;
		}
		case 24576:
			// Restart: settings stay as they are.
			reply = new byte[8];
			reply[4] = data[4];
			break;
		case 0xF00D:
			reply = ints(8, mIndicator);
			break;
		case 61455:
			mIndicator = Packet.byteArrayToInt_Little(data, 0);
			break;
		case 792:
			// No events are recorded: total 0, index 0, endflag 1, count 0.
			reply = ints(12, Packet.byteArrayToInt_Little(data), 0);
			reply[9] = 1;
			break;
		}
		if (reply != null)
			for (IRegisterIOTCListener l : listeners())
				l.receiveIOCtrlData(this, ch, replyType, reply);
	}

	/** The zero-terminated string in a fixed field. */
	private static String text(byte[] b, int off, int max) {
		int len = 0;
		while (len < max && b[off + len] != 0)
			len++;
		return new String(b, off, len);
	}

	/** The trimmed, non-empty comma-separated entries of a system property. */
	private static List<String> entries(String property) {
		List<String> list = new ArrayList<String>();
		String value = System.getProperty(property);
		if (value != null)
			for (String e : value.split(","))
				if (e.trim().length() > 0)
					list.add(e.trim());
		return list;
	}
}
