/*
 * Shows the selected camera's settings screen, where the user edits its nickname and security
 * code, sees its UID and snapshot, and uses rows for advanced settings, reconnecting and a reset
 * request. All of its work goes through the application object's selectedCamera and
 * selectedDevice, and both must be set before the screen opens. On create it registers as the
 * camera's listener, connects the session and starts channel 0 when needed, and sends the info
 * requests. When the name or code has changed, saving writes the device to the database, restarts
 * the camera connection with the new code and finishes the screen. Camera callbacks are posted to
 * a Handler created with the activity, so view changes run on that Handler's thread.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * The screen is registered as the selected camera's listener in onCreate and removed in onDestroy,
 * and some save paths remove it earlier.
 */
public class EditDeviceActivity extends Activity implements IRegisterIOTCListener
{
	/**
	 * The value 0 is used as the request code for the advanced-settings screen and also as the
	 * Handler message code that enables the advanced row.
	 */
	private final static  int	REQUEST_CODE_ADVANCED = 0;

	/**
	 * Only the reconnect row sets this flag, and quit reads it to choose between restarting the
	 * connection and returning RESULT_OK or RESULT_CANCELED.
	 */
	private boolean			mIsModifyAdvancedSettingAndNeedReconnect = false;
	private byte[]			szLinkUDIDByte = new byte[64];
	short					nLinked = 0;
	
	private TextView			title;
	private Button				btnCancel, btnOK;
	private RelativeLayout		btnAdvanced;
	private EditText			edtNickName;
	private EditText			edtSecurityCode;
	private ImageView			snapshot;
	private TextView uid;
	private RelativeLayout dropboxSet;
	private RelativeLayout reconnectLayout;
	private RelativeLayout restartLayout;
	private TextView restart;
	
	/**
	 * The camera and device chosen on an earlier screen are read and written through this shared
	 * object, so any change here is seen by other screens too.
	 */
	private IVTCameraApp		app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_account_layout);
		app = (IVTCameraApp)getApplication();
		
		initView();
		
		// The listener is registered before the connect and start calls below, so the
		// channel-state callbacks they cause reach this screen.
		app.selectedCamera.registerIOTCListener(this);
		// The advanced row starts disabled unless channel 0 is already up, and receiveChannelInfo
		// enables it later once the channel connects.
		btnAdvanced.setEnabled(app.selectedCamera != null && app.selectedCamera.isChannelConnected(0));
		
		edtSecurityCode.setText(app.selectedDevice.View_Password);
		edtNickName.setText(app.selectedDevice.NickName);
		
		btnOK.setOnClickListener(backListener);
		btnAdvanced.setOnClickListener(btnAdvancedOnClickListener);
		reconnectLayout.setOnClickListener(reconnectClickListener);
		restartLayout.setOnClickListener(restartClickListener);
		restart.setVisibility(View.GONE);
		
		// An open session is reused, and connect is called only when none is open.
		if (!app.selectedCamera.isSessionConnected())
		{
			app.selectedCamera.connect(app.selectedDevice.UID);
		}
		
		if (!app.selectedCamera.isChannelConnected(0))
		{
	    	// Channel 0 is started with the stored account and code, and the requests that follow
	    	// are sent only on this first start.
	    	app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
	    	// 取得設備是否支援聲音
        	app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			// 取得設備資訊
			app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		}
		
		// The keyboard stays hidden when the screen opens, even though it has two edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// This is sent on the device's stored channel index with a zeroed four-byte payload, every
		// time the screen is created.
		app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, 1280, new byte[4]);
	}
	
	/**
	 * Looks up the views and fills the title, the button labels, the UID and the snapshot. It
	 * reads app, so onCreate sets app before calling it. The left button is labelled back and the
	 * right one cancel, and only the left one gets a listener.
	 */
	private void initView(){
		title = (TextView)findViewById(R.id.bm_title_text);
		btnCancel = (Button)findViewById(R.id.bm_right_bt);
		btnOK = (Button)findViewById(R.id.bm_left_bt);
		btnAdvanced = (RelativeLayout)findViewById(R.id.bm_arrow_bt_bg);
		snapshot = (ImageView)findViewById(R.id.bm_snapshot);
		reconnectLayout = (RelativeLayout)findViewById(R.id.bm_reconnect_layout);
		restartLayout = (RelativeLayout)findViewById(R.id.bm_restart_layout);
		restart = (TextView)findViewById(R.id.restart_id); 
		uid = (TextView)findViewById(R.id.bm_uid); 
		
		btnOK.setVisibility(View.VISIBLE);
		edtNickName		= (EditText)this.findViewById(R.id.bm_name_edit);
		edtSecurityCode	= (EditText)this.findViewById(R.id.bm_password_edit);
		
		//set text
		title.setText(R.string.setting);
		btnOK.setText(R.string.bm_back_text);
		btnCancel.setText(R.string.cancel);
		
		// With no stored snapshot the image view keeps the layout's default picture.
		if(app.selectedDevice.Snapshot != null){
			snapshot.setImageBitmap(app.selectedDevice.Snapshot);
		}
		
		uid.setText(app.selectedDevice.UID);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(app.selectedCamera != null) {
			app.selectedCamera.unregisterIOTCListener(this);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Both fields are reloaded from the stored device, so text typed before the screen lost
		// focus (for example before opening advanced settings) is replaced by the saved values.
		edtSecurityCode.setText(app.selectedDevice.View_Password);
		edtNickName.setText(app.selectedDevice.NickName);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// No result is set here, so a caller waiting for a result receives
				// RESULT_CANCELED.
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		

		switch (requestCode)
		{
			case REQUEST_CODE_ADVANCED:
			{
				// Both results are treated alike, and the only follow-up is to re-check channel 0
				// and set the advanced row to match.
				switch (resultCode)
				{
					case RESULT_CANCELED:
					break;
				
					case RESULT_OK:
					break;
					
					
				}
				if(app.selectedCamera != null) {
					btnAdvanced.setEnabled(app.selectedCamera.isChannelConnected(0));
				}
				break;
			}
		}
	}
	
	/**
	 * Chooses among four exits from isPressOK and the reconnect flag. Back with no flag cancels.
	 * Back with the flag restarts using the stored code and returns RESULT_OK. OK checks the
	 * fields, then saves and reconnects as needed. For example, isPressOK=false with the flag true
	 * takes the second branch.
	 */
	private void quit(boolean isPressOK)
	{

		///////////////////////////////////////////////////////////
		// Condition:
		// 1. Press Back.
		// 2. Need not reconnect
		//////////////////////////////////////////////////////////
		if (!isPressOK && mIsModifyAdvancedSettingAndNeedReconnect == false)
		{
			if(app.selectedCamera != null) {
				app.selectedCamera.unregisterIOTCListener(EditDeviceActivity.this);
			}
			
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			this.finish();
			return;
		}
		else if(!isPressOK && mIsModifyAdvancedSettingAndNeedReconnect==true)
		{
			if(app.selectedCamera != null)
			{
				// The stored View_Password is used here, not the field, because the reconnect row
				// has already saved the field's value into it.
				app.selectedCamera.setPassword(app.selectedDevice.View_Password);
				// The order matters: stop the channel, drop the session, open a new session, then
				// start channel 0 again on it before asking for device information.
				app.selectedCamera.stop(0);
				app.selectedCamera.disconnect();
				app.selectedCamera.connect(app.selectedDevice.UID);
				app.selectedCamera.start(0,
										 app.selectedDevice.View_Account, app.selectedDevice.View_Password);
				// 取得設備資訊
				app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			}
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
			return;
		}
		///////////////////////////////////////////////////////////
		// Condition:
		// 1. Press OK
		// 2. Need reconnect
		//////////////////////////////////////////////////////////
		else if(isPressOK && mIsModifyAdvancedSettingAndNeedReconnect==true)
		{
			String szDevName = edtNickName.getText().toString();
			String szUserName = app.selectedDevice.View_Account;
			String szPassword = edtSecurityCode.getText().toString();
			
			// The checks run in order, and the first one that fails shows an alert and returns
			// with the screen still open and nothing saved.
			if (szDevName.length() == 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
				return;
			}
			
///////////////////////////////////////////////////////////
// UID
//////////////////////////////////////////////////////////
			if (app.selectedDevice.UID.length() == 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
				return;
			}
			
			// The UID must be exactly 20 characters, so a 19- or 21-character UID shows the
			// character-count alert.
			if(app.selectedDevice.UID.length() != 20) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
				return;
			}

            if (szPassword.length() <= 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
				return;
			}
			
			// 更新Database
            if ( !szDevName.equalsIgnoreCase(app.selectedDevice.NickName) ||
           	 	 !app.selectedDevice.UID.equalsIgnoreCase(app.selectedDevice.UID) ||
           	 	 !szUserName.equalsIgnoreCase(app.selectedDevice.View_Account) ||
	             !szPassword.equalsIgnoreCase(app.selectedDevice.View_Password)) {
					// This runs only when a field differs with case ignored, so changing just the
					// case of the name, such as cam to Cam, is not saved.
					app.selectedDevice.NickName = szDevName;
					app.selectedDevice.View_Account = szUserName;
					app.selectedDevice.View_Password = szPassword;

					DatabaseManager dbManager = new DatabaseManager(this);
					dbManager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
							app.selectedDevice.UID, 
							szDevName, 
							"", 
							"", 
							szUserName, 
							szPassword, 
							app.selectedDevice.EventNotification, 
							app.selectedDevice.ChannelIndex, 
							app.selectedDevice.mConnType, 
							app.selectedDevice.IP_DDNS, 
							app.selectedDevice.UPort);
			}
			
			if(app.selectedCamera != null)
			{
				// The listener is removed before the stop, so this closing screen gets no
				// callbacks from the restart it starts.
				app.selectedCamera.setPassword(szPassword);
				
				// 中斷SDK的通知
				app.selectedCamera.unregisterIOTCListener(this);
				
				app.selectedCamera.stop(0);
				app.selectedCamera.disconnect();
				app.selectedCamera.connect(app.selectedDevice.UID);
				app.selectedCamera.start(0, szUserName, szPassword);
				
				// 取得設備資訊
				app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());	
			}
			
			// Only this save path shows the edited toast.
			Toast.makeText(this, getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		///////////////////////////////////////////////////////////
		// Condition:
		// 1. Press OK
		// 2. Need not reconnect
		//////////////////////////////////////////////////////////
		else if (isPressOK && mIsModifyAdvancedSettingAndNeedReconnect == false)
		{
			String szDevName = edtNickName.getText().toString();
			String szUserName = app.selectedDevice.View_Account;
			String szPassword = edtSecurityCode.getText().toString();
			
			if (szDevName.length() == 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
				return;
			}
			
///////////////////////////////////////////////////////////
// UID
//////////////////////////////////////////////////////////
			if (app.selectedDevice.UID.length() == 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
				return;
			}
			
			if(app.selectedDevice.UID.length() != 20) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
				return;
			}
			
            if (szPassword.length() <= 0) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
				return;
			}


			// On this path the connection restarts only when the account or code differ with case
			// ignored, and a change to the name alone is only saved. The comparison runs against
			// the old stored values, so it must come before the block below overwrites them.
			if(app.selectedCamera != null )
			{
				if ( !app.selectedDevice.UID.equalsIgnoreCase(app.selectedDevice.UID) ||
						     !szUserName.equalsIgnoreCase(app.selectedDevice.View_Account) || 
						      !szPassword.equalsIgnoreCase(app.selectedDevice.View_Password)) 
				{
					app.selectedCamera.setPassword(szPassword);
					
					// 中斷SDK的通知
					app.selectedCamera.unregisterIOTCListener(this);
					
					app.selectedCamera.stop(0);
					app.selectedCamera.disconnect();
					app.selectedCamera.connect(app.selectedDevice.UID);
					app.selectedCamera.start(0, szUserName, szPassword);
					
					// 取得設備資訊
					app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());	
				}
				
			}
			// 更新Database
            if ( !szDevName.equalsIgnoreCase(app.selectedDevice.NickName) ||
            	 !app.selectedDevice.UID.equalsIgnoreCase(app.selectedDevice.UID) ||
            	 !szUserName.equalsIgnoreCase(app.selectedDevice.View_Account) ||
            	 !szPassword.equalsIgnoreCase(app.selectedDevice.View_Password)) {
				// The device fields are overwritten only after the reconnect check above has
				// compared against them.
				app.selectedDevice.NickName = szDevName;
				app.selectedDevice.View_Account = szUserName;
				app.selectedDevice.View_Password = szPassword;
				
				DatabaseManager dbManager = new DatabaseManager(this);
				dbManager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
												 app.selectedDevice.UID, 
												 szDevName, 
												 "", 
												 "", 
												 szUserName, 
												 szPassword, 
												 app.selectedDevice.EventNotification, 
												 app.selectedDevice.ChannelIndex, 
												 app.selectedDevice.mConnType, 
												 app.selectedDevice.IP_DDNS, 
												 app.selectedDevice.UPort);
			}

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
	/**
	 * Frames and frame statistics are not used on this screen, and these empty bodies only meet
	 * the listener interface.
	 */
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
	/**
	 * Callbacks for any camera object other than the selected one are ignored.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int nSessionChannel, int nResultCode)
	{
		
///////////////////////////////////////////////////////////
// Updating UI
//////////////////////////////////////////////////////////
        if(app.selectedCamera != camera)
        	return;
		
		// Only the connected state acts: it posts message 0 so the advanced row is enabled on the
		// Handler's thread, and other result codes leave the row unchanged.
		if(nResultCode == Camera.CONNECTION_STATE_CONNECTED)
		{
			handler.sendEmptyMessage(REQUEST_CODE_ADVANCED);
		}
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int nSessionChannel, int avIOCtrlMsgType, byte[] data)
	{
		// Each IO control reply is wrapped with its type as what and its payload as obj, and the
		// Handler then picks it up.
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	
	/**
	 * Because this Handler is built in a field initializer of the activity, its messages run on
	 * the thread that created the activity.
	 */
	private Handler handler = new Handler()
	{
		// This field is shared across messages and keeps the payload of the last 24577 reply.
		byte[] data = null;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 24577:
					data = (byte[]) msg.obj;
					// The first byte is read as a status, and the fifth byte only when that status
					// is 0, so such a payload must be at least 5 bytes long.
					if(data[0] == 0){//success
						byte state = data[4];
					}
					break;
				    
				    
				// This message comes from receiveChannelInfo on a connected channel and has the
				// same value, 0, as the request-code constant.
				case REQUEST_CODE_ADVANCED:
					btnAdvanced.setEnabled(true);
					break;
				default:
					break;
			}
			
		}
	};


	
	private View.OnClickListener btnAdvancedOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(EditDeviceActivity.this, AdvacedSetClassifyActivity.class);
			// The result is handled in onActivityResult, which re-checks channel 0 to set whether
			// the advanced row is enabled.
			startActivityForResult(intent, REQUEST_CODE_ADVANCED);
		}
	};
	
	private View.OnClickListener reconnectClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			// When either field is empty this row silently does nothing, whereas reConn shows an
			// alert in that case.
			String szDevName = edtNickName.getText().toString();
			String szPassword = edtSecurityCode.getText().toString();
			
			if (TextUtils.isEmpty(szDevName) || TextUtils.isEmpty(szPassword)) {
				return;
			}
			
			
			if(!app.selectedDevice.NickName.equalsIgnoreCase(szDevName))
			{
				mIsModifyAdvancedSettingAndNeedReconnect=true;
				app.selectedDevice.NickName=szDevName;
			}
			mIsModifyAdvancedSettingAndNeedReconnect = true;
			// The stored code is replaced by the field's value even when it is unchanged, and the
			// device row is always written to the database.
			app.selectedDevice.View_Password = szPassword;
			DatabaseManager dbManager = new DatabaseManager(EditDeviceActivity.this);
			dbManager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
                                             app.selectedDevice.UID, 
                                             szDevName, 
                                             "", 
                                             "",
                                             app.selectedDevice.View_Account, 
                                             app.selectedDevice.View_Password, 
                                             app.selectedDevice.EventNotification, 
                                             app.selectedDevice.ChannelIndex, 
                                             app.selectedDevice.mConnType, 
                                             app.selectedDevice.IP_DDNS, 
                                             app.selectedDevice.UPort);
			// The listener stays registered during this restart, and onDestroy removes it after
			// the finish below.
			app.selectedCamera.disconnect();
			app.selectedCamera.connect(app.selectedDevice.UID);
			app.selectedCamera.start(0, app.selectedDevice.View_Account, app.selectedDevice.View_Password);		
			app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

			// No result is set, so a caller waiting for a result gets RESULT_CANCELED.
			EditDeviceActivity.this.finish();
		}
	};
	
	
	///////////////////////////////////////////////////////////
	// Back Listener
	//////////////////////////////////////////////////////////
	private View.OnClickListener backListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The button labelled back saves through reConn, which finishes the screen itself on
			// its saving paths and leaves it open after a failed check.
			reConn();
			
		}
	};
		
	private View.OnClickListener restartClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The restart label is shown as soon as the request is sent, and nothing on this
				// screen hides it again.
				restart.setVisibility(View.VISIBLE);
				// The payload is built from the channel index, a one-byte array holding 1 and a
				// zeroed three-byte array.
				app.selectedCamera.sendIOCtrl(app.selectedDevice.ChannelIndex, 
						24576, AVIOCTRLDEFs.SMsgAVIoctrlSetRESETReq.parseContent(
								app.selectedDevice.ChannelIndex,
								new byte[]{1}, 
								new byte[]{0,0,0}));
				
			}
		};
	
	/**
	 * Validates both fields and, if either one changed, restarts the connection with the typed
	 * code and saves. The comparison is exact here, unlike in quit, so changing cam to Cam counts
	 * as a change and is saved.
	 */
	private void reConn() {
		String szDevName = edtNickName.getText().toString();
		String szPWD = edtSecurityCode.getText().toString();
		
		if (TextUtils.isEmpty(szDevName)) {
			Utils.showAlert(EditDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
			return;
		}
		
		if (TextUtils.isEmpty(szPWD)) {
			Utils.showAlert(EditDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
			return;
		}							
					
		// When both values are unchanged the screen just closes, with no reconnect and no database
		// write.
		if(szPWD.equals(app.selectedDevice.View_Password) && szDevName.equals(app.selectedDevice.NickName)  ){
			finish();
		}else{
					// The camera restarts with szPWD directly, because the stored device fields
					// are only updated after this block.
					if(app.selectedCamera != null) {
						app.selectedCamera.setPassword(szPWD);
						// 中斷SDK的通知
						app.selectedCamera.unregisterIOTCListener(this);
						//reconnect here.
						app.selectedCamera.stop(0);
						app.selectedCamera.disconnect();
						app.selectedCamera.connect(app.selectedDevice.UID);
						app.selectedCamera.start(0, app.selectedDevice.View_Account, szPWD);		
						// 取得設備資訊
						app.selectedCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
						app.selectedCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
						app.selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					}
					// The shared device is updated in memory as well, so other screens that use
					// app see the new name and code without reading the database.
					app.selectedDevice.NickName = szDevName;
					app.selectedDevice.View_Password = szPWD;
					DatabaseManager dbManager = new DatabaseManager(EditDeviceActivity.this);
					// The device's connection type, address and port are kept.
					dbManager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
                                                     app.selectedDevice.UID, 
                                                     szDevName, 
                                                     "", 
                                                     "",
                                                     app.selectedDevice.View_Account, 
                                                     szPWD, 
                                                     app.selectedDevice.EventNotification, 
                                                     app.selectedDevice.ChannelIndex, 
                                                     app.selectedDevice.mConnType, 
                                                     app.selectedDevice.IP_DDNS, 
                                                     app.selectedDevice.UPort);
					finish();
		}
	}

}
