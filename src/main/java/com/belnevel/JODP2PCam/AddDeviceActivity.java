/*
 * Collects a camera's UID, name and password, checks them, stores the camera in the database and
 * broadcasts its details within the app. The OK button posts a message to handler, which reads the
 * three fields and calls addCaream; Cancel just finishes. The UID field starts with the uid extra
 * from the launching screen.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddDeviceActivity extends Activity
{
	private TextView titleTxt;
	private EditText uidEdit;
	private EditText cameraNameEdit;
	private EditText pwEdit;
	private Button leftBt;
	private Button rightBt;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bm_add_device_layout1);
		initView();
		// When the extra is missing, getStringExtra returns null and the concatenation shows the
		// text null; an empty extra leaves the field empty.
		uidEdit.setText(getIntent().getStringExtra("uid")+"");
	}
	private void initView()
	{
		titleTxt=(TextView)findViewById(R.id.bm_title_text);
		uidEdit=(EditText)findViewById(R.id.camera_name);
		cameraNameEdit=(EditText)findViewById(R.id.etUserName);
		pwEdit=(EditText)findViewById(R.id.etPassWord);
		leftBt=(Button)findViewById(R.id.bm_left_bt);
		rightBt=(Button)findViewById(R.id.bm_right_bt);
		
		leftBt.setVisibility(View.VISIBLE);
		rightBt.setVisibility(View.VISIBLE);
		
		titleTxt.setText(R.string.ivt_addcamera_text);
		leftBt.setText(R.string.cancel);
		rightBt.setText(R.string.ok);
		
		leftBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddDeviceActivity.this.finish();
			}
		});
		rightBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.sendEmptyMessage(0);
			}
		});
	}
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			addCaream(uidEdit.getText().toString(), 
					cameraNameEdit.getText().toString(), 
					pwEdit.getText().toString());
		}
	};
	
	/**
	 * Checks run in order and stop at the first failure with an alert: empty name, empty UID, UID
	 * not exactly 20 characters, empty password, then a UID already in app.CameraList. For
	 * example, a 19-character UID gets the character-count warning.
	 */
	private void addCaream(String UID, String name, String passwd)
	{
		int video_quality = 0;
		int channel = 0;
		
		if (name.length() == 0) 
		{
			Utils.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
								getText(R.string.tips_camera_name), getText(R.string.ok));
			return;
		}
		
		if (UID.length() == 0) 
		{
			Utils.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
								getText(R.string.tips_dev_uid), getText(R.string.ok));
			return;
		}
		if (UID.length() != 20) 
		{
			Utils.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
								getText(R.string.tips_dev_uid_character), getText(R.string.ok));
			return;
		}
		
		if (passwd.length() == 0) 
		{
			Utils.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
								getText(R.string.tips_dev_security_code), getText(R.string.ok));
			return;
		}

		boolean duplicated = false;
		IVTCameraApp app = (IVTCameraApp)getApplication();
		// Matching ignores case, so abc and ABC count as the same camera.
		for (MyCamera camera : app.CameraList) {
			if (UID.equalsIgnoreCase(camera.getUID())) {
				duplicated = true;
				break;
			}
		}
		if (duplicated) {
			Utils.showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), 
					getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
			return;
		}

		DatabaseManager manager = new DatabaseManager(this);
		// A result of -1 counts as failure and leaves the screen open with no message.
		long db_id = manager.addDevice(name, UID, "" , "", "admin", passwd, 3, channel);
		if (db_id != -1)
		{
			Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The bundle repeats the stored values: the viewing account is fixed to admin with the
			// entered password, and the device name and password are empty.
			bundle.putLong("db_id", db_id);
			bundle.putString("dev_nickname", name);
			bundle.putString("dev_uid", UID);
			bundle.putString("dev_name", "");
			bundle.putString("dev_pwd", "");
			bundle.putString("view_acc", "admin");
			bundle.putString("view_pwd", passwd);
			bundle.putInt("video_quality", video_quality);
			bundle.putInt("camera_channel", 0);
			intent.putExtras(bundle);	
			intent.setAction("add_device_broadcast");
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(getPackageName());
			
			// The screen finishes before the broadcast is sent, and overridePendingTransition
			// after finish makes the exit fade.
			AddDeviceActivity.this.finish();
			sendBroadcast(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
		}
	}
	
}
