package com.belnevel.JODP2PCam;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cameras every screen works on. DeviceList and CameraList are parallel: the same index
 * gives a stored camera and its SDK connection.
 */
public class IVTCameraApp extends Application implements IRegisterIOTCListener
{
	public List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public DeviceInfo selectedDevice;
	public MyCamera selectedCamera;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored cameras load once per process start, and each begins connecting at once.
		for (DeviceInfo dev : new DatabaseManager(this).getAllDevices())
		{
			addCamera(dev);
		}
		// AddDeviceActivity announces each camera it saved.
		registerReceiver(addDeviceReceiver, new IntentFilter("add_device_broadcast"));
	}

	/**
	 * Both lists grow together before the camera connects, so its callbacks find its index.
	 */
	private void addCamera(DeviceInfo dev)
	{
		MyCamera camera = new MyCamera(dev.UID);
		DeviceList.add(dev);
		CameraList.add(camera);
		// The listener goes on before connect, so no channel callback is missed.
		camera.registerIOTCListener(this);
		camera.connect(dev.UID);
		// Only channel 0 is started, the one channel receiveChannelInfo follows.
		camera.start(0, dev.View_Account, dev.View_Password);
	}

	private BroadcastReceiver addDeviceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();
			// 3 is the event notification AddDeviceActivity stores for a new camera.
			addCamera(new DeviceInfo(extras.getLong("db_id"), extras.getString("dev_nickname"),
					extras.getString("dev_uid"), extras.getString("view_acc"), extras.getString("view_pwd"),
					3, extras.getInt("camera_channel"), 0, "", 0));
		}
	};

	@Override
	public void receiveChannelInfo(Camera camera, int nSessionChannel, int nResultCode)
	{
		// A camera not in CameraList gives -1 and is ignored.
		int index = CameraList.indexOf(camera);
		if (index >= 0 && nSessionChannel == 0)
		{
			// Any result other than connected marks the device offline.
			DeviceList.get(index).Online = nResultCode == Camera.CONNECTION_STATE_CONNECTED;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int nSessionChannel, Bitmap bmp)
	{
	}

	@Override
	public void receiveFrameInfo(Camera camera, int nSessionChannel, long nBitRate, int nFrameRate, int nOnlineNm, int nFrameCount, int nIncompleteFrameCount)
	{
	}

	@Override
	public void receiveSessionInfo(Camera camera, int nResultCode)
	{
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int nSessionChannel, int avIOCtrlMsgType, byte[] data)
	{
	}
}
