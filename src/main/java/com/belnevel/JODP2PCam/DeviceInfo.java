package com.belnevel.JODP2PCam;

import android.graphics.Bitmap;

/**
 * One stored camera as the screens see it. UUID is made anew each run and tells the entries of
 * DeviceList apart; DBID is the row id in DatabaseManager's table.
 */
public class DeviceInfo
{
	public long DBID;
	public String UUID;
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public int EventNotification;
	public int ChannelIndex;
	public int mConnType;
	public String IP_DDNS;
	public int UPort;
	/** Follows channel 0 of the camera: IVTCameraApp sets it from the SDK's channel callback. */
	public boolean Online = false;
	public Bitmap Snapshot = null;

	public DeviceInfo(long DBID, String NickName, String UID, String View_Account, String View_Password,
			int EventNotification, int ChannelIndex, int mConnType, String IP_DDNS, int UPort)
	{
		this.DBID = DBID;
		// A fresh random id per object, so the same camera gets a new one after each restart; it
		// means nothing outside this run.
		this.UUID = java.util.UUID.randomUUID().toString();
		this.NickName = NickName;
		this.UID = UID;
		this.View_Account = View_Account;
		this.View_Password = View_Password;
		this.EventNotification = EventNotification;
		this.ChannelIndex = ChannelIndex;
		this.mConnType = mConnType;
		this.IP_DDNS = IP_DDNS;
		this.UPort = UPort;
	}
}
