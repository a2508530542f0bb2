/*
 * Shows one section of a camera's settings screen, chosen by the "from" extra, and fills it from
 * the device through IO control messages. onCreate reveals that section and its init method sends
 * a query. Replies reach receiveIOCtrlData, which forwards them as Messages to the handler; the
 * handler updates the views and enables the rows that were disabled while waiting. Tapping a row
 * opens AdvancedSetChangeActivity with the current value, and onActivityResult stores the choice
 * in a new* field beside the device-reported m* field. quit sends set commands for pairs that
 * differ, saves the device record and returns reconnect flags to the caller.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlIndicatorQueryReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetTimeReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the listener for the selected camera for its lifetime, and as the click
 * listener for every settings row and both title-bar buttons.
 */
public class AdvacedSetActivity extends Activity implements
		IRegisterIOTCListener, View.OnClickListener {
	private static final int OPT_MENU_ITEM_NTP = Menu.FIRST;
	private static final int OPT_MENU_ITEM_PC = Menu.FIRST + 1;
	private LinearLayout passwordLayout;
	private LinearLayout videoLayout;
	private LinearLayout wifiLayout;
	private LinearLayout eventLayout;
	private LinearLayout recordingModeLayout;
	private LinearLayout timeLayout;
	private LinearLayout deviceInfoLayout;
	private LinearLayout smartHomeLayout;
	private LinearLayout indicatorLayout;
	/**
	 * Static, like m_wifiList and the two isModify flags below, so its value outlives this
	 * activity instance and is seen by the next one in the same process. quit copies it into the
	 * device record when isModifyPassword is set.
	 */
	private static String newPassword;
	/**
	 * Picker choice for the indicator row; -1 until a choice comes back. onClick passes it as the
	 * default in preference to mIndicatortState.
	 */
	private int newIndicatortState = -1;
	/**
	 * Indicator state last read from the device by the 61454 case of the handler; -1 until that
	 * reply arrives.
	 */
	private int mIndicatortState = -1;
	private IVTCameraApp app;
	private Intent intent;
	private Bundle bundle;
	private Button rightBt;
	private Button leftBt;
	private TextView title;

	/**
	 * Values last reported by the device, one per setting; -1 means no reply has been parsed yet.
	 * quit sends a change only when the matching value here is not -1. mVideoQuality is 1-based,
	 * as the device reports it.
	 */
	private int mVideoQuality = -1;
	private int mVideoFlip = -1;
	private int mEnvMode = -1;
	private int mRecordType = -1;
	private int mMotionDetection = -1;
	private int mTotalSize = -1;
	private TextView indicatortStaTxt;
	/**
	 * Choices returned from AdvancedSetChangeActivity; -1 means nothing was chosen in this visit.
	 * newVideoQuality is stored 1-based, like mVideoQuality, so the two can be compared directly.
	 */
	private int newVideoQuality = -1;
	private int newVideoFlip = -1;
	private int newEnvMode = -1;
	private int newRecordType = -1;
	private int newMotionDetection = -1;
	private int newEventNotification = -1;
	private int newIndicator = -1;
	/**
	 * Filled only by the handler's 833 case. Positions returned by the WiFi picker index into this
	 * list, so the list and the arrays built from it in onClick must stay in the same order.
	 */
	private static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
	private static boolean isModifyPassword = false;
	private static boolean isModifyWiFi = false;
	private TextView videoQualityText;
	private TextView videoFlipText;
	private TextView environmentText;
	private TextView eventNotificationText;
	private TextView wiFiSSIDText;
	private TextView wifiStutas;
	private TextView recordingModeText;
	private TextView motionDetectionSettingText;
	private TextView RecordSDSetText;
	private TextView txtTimeZoneText;
	private TextView txtTimeModeText;
	private TextView txtTimeServerText;

	private TextView venderNameText;
	private TextView deviceModelText;
	private TextView deviceVersionText;
	private TextView storageFreeSizeText;
	private TextView storageTotalSizeText;

	private TableRow videoQualityCodeRow;
	private TableRow videoFlipRow;
	private TableRow environmentRow;
	private TableRow indicatorModeRow;
	private TableRow eventNotificationRow;
	private TableRow wiFiSSIDRow;
	private TableRow motionDetectionSettingRow;
	private TableRow recordingModeRow;
	private TableRow recordSDRowRow;
	private TableRow modifySecurityCodeRow;
	private TableRow timeZoneModeRow;
	private TableRow timeTimeModeRow;
	private TableRow timeTimeServerRow;
	/**
	 * Set only by the three time menus: mMode holds the menu id (1 for Pc, 2 for Ntp), while mZone
	 * and mServer hold 0-based array indices. All three start at 0, and the 20480 reply updates
	 * only the label, not these fields.
	 */
	private int mMode;
	private int mZone;
	private int mServer;
	private String newPW;
	private String nikName;
	/**
	 * Section selector read from the "from" extra; onCreate uses it to pick the section, and the
	 * right button acts only when it is 5.
	 */
	private int flag = -1;
	/**
	 * Ids passed to IconContextMenu so the three time menus are told apart.
	 */
	private final int TIMEMODE_MENU_ID = 1;
	private IconContextMenu iconTimeModeMenu = null;
	private final int TIMEZONE_MENU_ID = 2;
	private IconContextMenu iconTimeZoneMenu = null;
	private final int TIMESERVER_MENU_ID = 3;
	private IconContextMenu iconTimeServerMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more_params);

		app = (IVTCameraApp) this.getApplication();
		// Registering before initView and the init methods means the listener is in place before
		// any query is sent, so no reply to those queries is missed.
		app.selectedCamera.registerIOTCListener(this);

		// With no extra the default 0 applies, which opens the password section.
		flag = getIntent().getIntExtra("from", 0);
		// initView hides every section first, so exactly one of the branches below makes a section
		// visible.
		initView();

		if (flag == 0) {
			setRowVisibility(passwordLayout, View.VISIBLE);
			title.setText(R.string.txtModifySecuritySet);
		} else if (flag == 1) {
			setRowVisibility(videoLayout, View.VISIBLE);
			initVideoSetting();
			setVisibility(videoFlipRow,
					app.selectedCamera.getVideoFlipSupported(0));
			setVisibility(environmentRow,
					app.selectedCamera.getEnvironmentModeSupported(0));
			// When the environment row is hidden, the last visible row of the video section gets
			// the end-of-section background: the quality row alone when flip is also hidden,
			// otherwise the flip row.
			if (environmentRow.getVisibility() == View.GONE) {
				if (videoFlipRow.getVisibility() == View.GONE) {
					videoQualityCodeRow
							.setBackgroundResource(R.drawable.more_item_press);
				} else {
					videoFlipRow
							.setBackgroundResource(R.drawable.more_itembottom_press);
				}
			}
			title.setText(R.string.txtVideoSetting);
		} else if (flag == 2) {
			setRowVisibility(wifiLayout, View.VISIBLE);
			initWiFiSSID();
			title.setText(R.string.txtWiFiSetting);
		} else if (flag == 3) {
			setRowVisibility(eventLayout, View.VISIBLE);
			initMotionDetection();
			initeventNotification();
			title.setText(R.string.txtEventSetting);
		} else if (flag == 4) {
			initRecordingMode();
			setRowVisibility(recordingModeLayout, View.VISIBLE);
			title.setText(R.string.txtRecordSetting);
		} else if (flag == 5) {
			setRowVisibility(timeLayout, View.VISIBLE);
			initTimeMode();
			title.setText(R.string.txtTimeSetting);
		} else if (flag == 6) {
			setRowVisibility(deviceInfoLayout, View.VISIBLE);
			initDeviceInfo();
			title.setText(R.string.txtDeviceInfo);
		} else if (flag == 7) {

		} else if (flag == 8) {
			setRowVisibility(smartHomeLayout, View.VISIBLE);
		} else if (flag == 9) {
			setRowVisibility(indicatorLayout, View.VISIBLE);
			initIindicatorMode();
			title.setText(R.string.txtIndicatorInfo);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; quit may already have unregistered, so this can be
		// a second unregister.
		if (app.selectedCamera != null)
			app.selectedCamera.unregisterIOTCListener(this);
	}

	private void initIindicatorMode() {
		// Stays disabled until the handler's 61454 case enables it.
		setEnabled(indicatorModeRow, false);
		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(0, 0xF00D, SMsgAVIoctrlIndicatorQueryReq
					.parseContent());

	}

	/**
	 * Both overloads hide the view when there is no selected camera, whatever bVal says.
	 */
	private void setVisibility(TableRow Table, boolean bVal) {
		if (app.selectedCamera == null)
			Table.setVisibility(View.GONE);
		else
			Table.setVisibility(bVal ? View.VISIBLE : View.GONE);
	}

	private void setVisibility(LinearLayout Layout, boolean bVal) {
		if (app.selectedCamera == null)
			Layout.setVisibility(View.GONE);
		else
			Layout.setVisibility(bVal ? View.VISIBLE : View.GONE);
	}

	private LinearLayout GetLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	private Button GetButton(int id) {
		return (Button) findViewById(id);
	}

	private TextView GetTextView(int id) {
		return (TextView) findViewById(id);
	}

	private TableRow GetTableRow(int id) {
		return (TableRow) findViewById(id);
	}

	private void setEnabled(TableRow tableRow, boolean bVal) {
		tableRow.setEnabled(bVal);
	}

	private void setText(TextView textView, int id) {
		textView.setText(this.getText(id));
	}

	/**
	 * Used for whole sections; the invalidate asks for a redraw after the visibility change.
	 */
	private void setRowVisibility(LinearLayout Layout, int nVisible) {
		Layout.setVisibility(nVisible);
		Layout.invalidate();

	}

	private void initView() {
		rightBt = GetButton(R.id.bm_right_bt);
		leftBt = GetButton(R.id.bm_left_bt);
		title = GetTextView(R.id.bm_title_text);
		passwordLayout = GetLinearLayout(R.id.passwordLayout);
		videoLayout = GetLinearLayout(R.id.videoLayout);
		wifiLayout = GetLinearLayout(R.id.wifiSetLayout);
		eventLayout = GetLinearLayout(R.id.eventLayout);
		recordingModeLayout = GetLinearLayout(R.id.recordingModeLayout);
		timeLayout = GetLinearLayout(R.id.timeModeLayout);
		deviceInfoLayout = GetLinearLayout(R.id.deviceInfoLayout);
		smartHomeLayout = GetLinearLayout(R.id.smartHomeLayout);
		indicatorLayout = GetLinearLayout(R.id.indicatorLayout);

		// Every section starts hidden; onCreate then reveals only the one chosen by flag.
		setRowVisibility(passwordLayout, View.GONE);
		setRowVisibility(videoLayout, View.GONE);
		setRowVisibility(wifiLayout, View.GONE);
		setRowVisibility(eventLayout, View.GONE);
		setRowVisibility(recordingModeLayout, View.GONE);
		setRowVisibility(timeLayout, View.GONE);
		setRowVisibility(deviceInfoLayout, View.GONE);
		setRowVisibility(smartHomeLayout, View.GONE);
		setRowVisibility(indicatorLayout, View.GONE);

		// video section
		videoFlipRow = GetTableRow(R.id.txtVideoFlipRow);
		environmentRow = GetTableRow(R.id.txtEnvironmentRow);
		videoQualityCodeRow = GetTableRow(R.id.txtVideoQualityRow);

		videoFlipText = GetTextView(R.id.txtVideoFlipId);
		environmentText = GetTextView(R.id.txtEnvironmentId);
		indicatortStaTxt = GetTextView(R.id.txtIndicatorState);

		videoQualityText = GetTextView(R.id.txtVideoQualityId);

		// indicator section
		indicatorModeRow = GetTableRow(R.id.txtIndicatorRow);

		// wiFiSettings section
		wiFiSSIDRow = GetTableRow(R.id.txtWiFiSSIDRow);
		wiFiSSIDText = GetTextView(R.id.txtWiFiSSIDId);
		wifiStutas = GetTextView(R.id.txtWiFiSSIDStatus);

		// eventSetting section
		eventNotificationText = GetTextView(R.id.eventNotificationId);
		eventNotificationRow = GetTableRow(R.id.eventNotificationRow);
		motionDetectionSettingText = GetTextView(R.id.txtMotionDetectionSettingId);
		motionDetectionSettingRow = GetTableRow(R.id.txtMotionDetectionSettingRow);

		// ModifySecurityCodeSetting section
		modifySecurityCodeRow = GetTableRow(R.id.txtModifySecurityCodeRow);

		// RecordingModeSetting section
		recordingModeRow = GetTableRow(R.id.txtRecordingModeRow);
		recordingModeText = GetTextView(R.id.txtRecordingModeId);
		recordSDRowRow = GetTableRow(R.id.txtRecordSDRow);
		RecordSDSetText = GetTextView(R.id.txtRecordSDSetId);

		// TimeSetting section
		timeZoneModeRow = GetTableRow(R.id.txtTimeZoneModeRow);
		txtTimeZoneText = GetTextView(R.id.txtTimeZoneId);
		timeTimeModeRow = GetTableRow(R.id.txtTimeModeRow);
		txtTimeModeText = GetTextView(R.id.txtTimeModeId);
		timeTimeServerRow = GetTableRow(R.id.txtTimeServerRow);
		txtTimeServerText = GetTextView(R.id.txtTimeServerId);

		// DeviceInfoSetting section
		venderNameText = GetTextView(R.id.txtVenderNameId);
		deviceModelText = GetTextView(R.id.txtDeviceModelId);
		deviceVersionText = GetTextView(R.id.txtDeviceVersionId);
		storageFreeSizeText = GetTextView(R.id.txtStorageFreeSizeId);
		storageTotalSizeText = GetTextView(R.id.txtStorageTotalSizeId);

		// The left button acts as Back. The right button also gets a listener, but onClick only
		// uses it for the time section.
		leftBt.setVisibility(View.VISIBLE);
		leftBt.setText(R.string.bm_back_text);

		leftBt.setOnClickListener(this);
		rightBt.setOnClickListener(this);
		wiFiSSIDRow.setOnClickListener(this);
		videoFlipRow.setOnClickListener(this);
		environmentRow.setOnClickListener(this);
		recordingModeRow.setOnClickListener(this);
		recordSDRowRow.setOnClickListener(this);
		videoQualityCodeRow.setOnClickListener(this);
		eventNotificationRow.setOnClickListener(this);
		modifySecurityCodeRow.setOnClickListener(this);
		motionDetectionSettingRow.setOnClickListener(this);
		indicatorModeRow.setOnClickListener(this);

		timeZoneModeRow.setOnClickListener(this);
		timeTimeModeRow.setOnClickListener(this);
		timeTimeServerRow.setOnClickListener(this);
	}

	private void initVideoSetting() {

		// Each row stays disabled until its reply arrives: the 883, 867 and 803 cases enable the
		// row only when the reported value is in range.
		setEnabled(videoFlipRow, false);
		setEnabled(environmentRow, false);
		setEnabled(videoQualityCodeRow, false);

		if (app.selectedCamera != null) {
			// Each of the three queries carries the selected device's channel index.
			app.selectedCamera.sendIOCtrl(
					0,
					802,
					SMsgAVIoctrlGetStreamCtrlReq
							.parseContent(app.selectedDevice.ChannelIndex));
			app.selectedCamera.sendIOCtrl(
					0,
					882,
					SMsgAVIoctrlGetVideoModeReq
							.parseContent(app.selectedDevice.ChannelIndex));
			app.selectedCamera.sendIOCtrl(0,
					866,
					SMsgAVIoctrlGetEnvironmentReq
							.parseContent(app.selectedDevice.ChannelIndex));
		}

	}

	private void initDeviceInfo() {
		// Shows the retrieving text until the 817 case replaces it with the vendor name.
		setText(venderNameText, R.string.tips_wifi_retrieving);
		deviceModelText.setTypeface(null, Typeface.BOLD_ITALIC);
		deviceVersionText.setTypeface(null, Typeface.BOLD_ITALIC);
		venderNameText.setTypeface(null, Typeface.BOLD_ITALIC);
		storageTotalSizeText.setTypeface(null, Typeface.BOLD_ITALIC);
		storageFreeSizeText.setTypeface(null, Typeface.BOLD_ITALIC);

		// The handler's 817 case fills the model, vendor, version and storage fields from the
		// reply.
		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(0,
					816,
					SMsgAVIoctrlDeviceInfoReq.parseContent());

		setVisibility(deviceInfoLayout,
				app.selectedCamera.getDeviceInfoSupport(0));
	}

	/**
	 * The SSID row stays disabled until one of the 833, 837 or 839 cases enables it.
	 */
	private void initWiFiSSID() {
		wiFiSSIDText.setText(getText(R.string.tips_wifi_retrieving));
		wiFiSSIDText.setTypeface(null, Typeface.BOLD_ITALIC);
		wiFiSSIDRow.setEnabled(false);

		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(0,
					832,
					SMsgAVIoctrlListWifiApReq.parseContent());
		setVisibility(wifiLayout, app.selectedCamera.getWiFiSettingSupported(0));
	}

	private void initMotionDetection() {
		setEnabled(motionDetectionSettingRow, false);
		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(
					0,
					806,
					SMsgAVIoctrlGetMotionDetectReq
							.parseContent(app.selectedDevice.ChannelIndex));
	}

	private void initeventNotification() {
		// Prints the stored value before the -1 check below changes it.
		System.out.println("abc=" + app.selectedDevice.EventNotification);
		// -1 is replaced with 0 and written back to the shared device object, so the array lookup
		// below gets a usable index.
		if (app.selectedDevice.EventNotification == -1)
			app.selectedDevice.EventNotification = 0;
		// The stored value is used directly as an index into the event_notification array.
		eventNotificationText
				.setText(getResources().getStringArray(R.array.event_notification)[app.selectedDevice.EventNotification]);
		setVisibility(eventLayout,
				app.selectedCamera.getEventSettingSupported(0));
	}

	private void initRecordingMode() {
		setEnabled(recordingModeRow, false);
		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(
					0,
					786,
					SMsgAVIoctrlGetMotionDetectReq
							.parseContent(app.selectedDevice.ChannelIndex));
		setVisibility(recordingModeLayout,
				app.selectedCamera.getRecordSettingSupported(0));
	}

	/**
	 * The 20480 case of the handler enables these three rows when the time reply arrives.
	 */
	private void initTimeMode() {
		setEnabled(timeZoneModeRow, false);
		setEnabled(timeTimeModeRow, false);
		setEnabled(timeTimeServerRow, false);
		if (app.selectedCamera != null)
			app.selectedCamera.sendIOCtrl(0,
					20480,
					SMsgAVIoctrlGetTimeReq.parseContent());
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {

		// Replies from any other camera are dropped. The type becomes msg.what and the payload
		// travels in the bundle, so the view work happens in the handler.
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// A new intent and bundle are built on each click. For every picker row the request code
		// equals the "from" value, which lets onActivityResult switch on it.
		intent = new Intent();
		intent.setClass(this, AdvancedSetChangeActivity.class);
		bundle = new Bundle();
		switch (v.getId()) {
		case R.id.txtModifySecurityCodeRow:
			bundle.putInt("from", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.txtVideoQualityRow:
			bundle.putInt("from", 1);
			// The device reports quality 1-based while the picker works 0-based; for example a
			// stored 3 is passed as default 2.
			if (newVideoQuality != -1)
				bundle.putInt("defaultValue", newVideoQuality - 1);
			else
				bundle.putInt("defaultValue", mVideoQuality - 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.txtVideoFlipRow:
			bundle.putInt("from", 2);
			if (newVideoFlip != -1)
				bundle.putInt("defaultValue", newVideoFlip);
			else
				bundle.putInt("defaultValue", mVideoFlip);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.txtEnvironmentRow:
			bundle.putInt("from", 3);
			if (newEnvMode != -1)
				bundle.putInt("defaultValue", newEnvMode);
			else
				bundle.putInt("defaultValue", mEnvMode);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		case R.id.txtWiFiSSIDRow: {
			// Four parallel arrays, one slot per scanned network, in the same order as m_wifiList.
			String[] arySSID = new String[m_wifiList.size()];
			byte[] modes = new byte[m_wifiList.size()];
			byte[] enctypes = new byte[m_wifiList.size()];
			byte[] signals = new byte[m_wifiList.size()];

			int wifiDefaultValue = -1;

			// The default is the index whose SSID equals the label text. If several entries match,
			// the last one wins; if none match, -1 is sent.
			for (int i = 0; i < m_wifiList.size(); i++) {
				if (wiFiSSIDText.getText().equals(
						getString(m_wifiList.get(i).ssid)))
					wifiDefaultValue = i;
				arySSID[i] = getString(m_wifiList.get(i).ssid);
				modes[i] = m_wifiList.get(i).mode;
				enctypes[i] = m_wifiList.get(i).enctype;
				System.out.println("m_wifiList.get(i).enctype =- "
						+ m_wifiList.get(i).enctype);
				signals[i] = m_wifiList.get(i).signal;
			}
			bundle.putInt("from", 4);
			bundle.putInt("defaultValue", wifiDefaultValue);
			bundle.putStringArray("wifiArray", arySSID);
			bundle.putByteArray("modes", modes);
			bundle.putByteArray("enctypes", enctypes);
			bundle.putByteArray("signals", signals);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
		}
			break;
		case R.id.txtMotionDetectionSettingRow:
			bundle.putInt("from", 5);
			if (newMotionDetection != -1)
				bundle.putInt("defaultValue", newMotionDetection);
			else
				bundle.putInt("defaultValue", mMotionDetection);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
			break;
		case R.id.eventNotificationRow:
			bundle.putInt("from", 6);
			if (newEventNotification != -1)
				bundle.putInt("defaultValue", newEventNotification);
			else
				bundle.putInt("defaultValue",
						app.selectedDevice.EventNotification);
			intent.putExtras(bundle);
			startActivityForResult(intent, 6);
			break;
		case R.id.txtRecordingModeRow:
			bundle.putInt("from", 7);
			if (newRecordType != -1)
				bundle.putInt("defaultValue", newRecordType);
			else
				bundle.putInt("defaultValue", mRecordType);
			intent.putExtras(bundle);
			startActivityForResult(intent, 7);
			break;
		case R.id.txtRecordSDRow:
			// The format request is sent at once with no picker or confirmation. The text set
			// below shows until the 897 reply replaces it with "ok" or "fail".
			if (app.selectedCamera != null)
				app.selectedCamera
						.sendIOCtrl(
								0,
								896,
								SMsgAVIoctrlFormatExtStorageReq
										.parseContent(app.selectedDevice.ChannelIndex));

			RecordSDSetText.setText(R.string.txtRecordSDSetting);
			break;
		case R.id.txtTimeZoneModeRow:
			initTimeZoneMenu();
			// Each tap rebuilds the menu items before showing it.
			iconTimeZoneMenu.createMenu("").show();
			break;
		case R.id.txtTimeModeRow:
			initTimeModeMenu();
			iconTimeModeMenu.createMenu("").show();
			break;
		case R.id.txtTimeServerRow:
			// The server menu is closed only while Pc (1) is the chosen mode.
			if (mMode != 1) {
				initTimeServerMenu();
				iconTimeServerMenu.createMenu("").show();
			}
			break;
		case R.id.txtIndicatorRow:
			bundle.putInt("from", 9);
			if (newIndicatortState != -1)
				bundle.putInt("defaultValue", newIndicatortState);
			else
				bundle.putInt("defaultValue", mIndicatortState);
			intent.putExtras(bundle);
			startActivityForResult(intent, 9);
			break;
		case R.id.bm_right_bt:
			// Only the time section sends from this button. It uses the phone's current time, the
			// mode id and zone index as last chosen, and the bytes of ntp_server[mServer], which
			// is the first server when none was chosen.
			if (flag == 5) {
				Calendar time = Calendar.getInstance();
				String[] str = getResources().getStringArray(R.array.ntp_server);
				app.selectedCamera.sendIOCtrl(
						0,
						20481,
						SMsgAVIoctrlSetTimeReq.parseContent(mMode,
								str[mServer].getBytes(), mZone, time));
			}
			break;
		case R.id.bm_left_bt:
			finish();
			break;
		}
	}

	private void initTimeZoneMenu() {
		Resources res = getResources();

		// Created once, then cleared and refilled on every open so items are not added twice.
		if (iconTimeZoneMenu == null)
			iconTimeZoneMenu = new IconContextMenu(this, TIMEZONE_MENU_ID);

		iconTimeZoneMenu.clearItems();

		String[] str = res.getStringArray(R.array.gmt_mode);
		// Assumes gmt_mode has at least 25 entries. Item i gets id i + 1, so picking the third
		// entry gives menuId 3 and mZone 2.
		for (int i = 0; i < 25; i++)
			iconTimeZoneMenu.addItem(res, str[i], -1, i + 1);

		iconTimeZoneMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {
						txtTimeZoneText.setText(str[menuId - 1]);
						mZone = menuId - 1;
					}

				});
	}

	private void initTimeModeMenu() {
		Resources res = getResources();

		if (iconTimeModeMenu == null)
			iconTimeModeMenu = new IconContextMenu(this, TIMEMODE_MENU_ID);

		iconTimeModeMenu.clearItems();

		// Pc is added with id 1 and Ntp with id 2, and mMode keeps the id itself, so mMode 1 means
		// Pc.
		String str[] = { getString(R.string.Pc), getString(R.string.Ntp) };

		iconTimeModeMenu.addItem(res, str[0], -1, 1);
		iconTimeModeMenu.addItem(res, str[1], -1, 2);

		iconTimeModeMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {
						txtTimeModeText.setText(str[menuId - 1]);
						mMode = menuId;
					}

				});
	}

	private void initTimeServerMenu() {
		Resources res = getResources();

		if (iconTimeServerMenu == null)
			iconTimeServerMenu = new IconContextMenu(this, TIMESERVER_MENU_ID);

		iconTimeServerMenu.clearItems();

		String[] str = res.getStringArray(R.array.ntp_server);
		// Server ids are also 1-based; the listener turns them back into the 0-based index stored
		// in mServer.
		for (int i = 0; i < str.length; i++)
			iconTimeServerMenu.addItem(res, str[i], -1, i + 1);

		iconTimeServerMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {
						txtTimeServerText.setText(str[menuId - 1]);
						mServer = menuId - 1;
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the security-code picker, which returns both a nickname and a
		// password.
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				nikName = bundle.getString("nikeName");
				newPW = bundle.getString("newPw");
				if (newPW != app.selectedDevice.View_Password)
					isModifyPassword = true;
				// The nickname changes only the shared device object here; it reaches the database
				// when quit saves the record.
				if (!nikName.equals(app.selectedDevice.NickName))
					app.selectedDevice.NickName = nikName;
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Adding 1 restores the device's 1-based quality. A position of -1 gives 0, so the
				// label is left unchanged. For example, position 2 gives 3 and shows
				// video_quality[2].
				newVideoQuality = data.getExtras().getInt("position") + 1;
				if (newVideoQuality != 0)
					videoQualityText
							.setText(getResources().getStringArray(R.array.video_quality)[newVideoQuality - 1]);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				newVideoFlip = data.getExtras().getInt("position");
				if (newVideoFlip != -1)
					videoFlipText.setText(getResources().getStringArray(
							R.array.video_flip)[newVideoFlip]);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				newEnvMode = data.getExtras().getInt("position");
				if (newEnvMode != -1)
					environmentText
							.setText(getResources().getStringArray(R.array.environment_mode)[newEnvMode]);
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				// The position indexes m_wifiList; only the label changes, and no request is sent
				// to the camera.
				int wifi = data.getExtras().getInt("position");
				if (wifi != -1)
					wiFiSSIDText.setText(getString(m_wifiList.get(wifi).ssid));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				// Stored as an index from 0 to 4; quit turns it into a sensitivity value.
				newMotionDetection = data.getExtras().getInt("position");
				if (newMotionDetection != -1)
					motionDetectionSettingText
							.setText(getResources().getStringArray(R.array.motion_detection)[newMotionDetection]);
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				newEventNotification = data.getExtras().getInt("position");
				if (newEventNotification != -1)
					eventNotificationText
							.setText(getResources().getStringArray(R.array.event_notification)[newEventNotification]);
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				newRecordType = data.getExtras().getInt("position");

				if (newRecordType != -1)
					recordingModeText
							.setText(getResources().getStringArray(R.array.recording_mode)[newRecordType]);
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				// An unchanged choice comes back without "position".
				newIndicator = data.getExtras().getInt("position", -1);
				if (newIndicator != -1)
					indicatortStaTxt.setText(getResources().getStringArray(
							R.array.indicator_mode)[newIndicator]);
			}
			break;
		}
	}

	/**
	 * Reads bytes up to the first zero and maps each byte to a single char; for example
	 * {'a','b',0,'c'} gives "ab", and an array with no zero is read in full.
	 */
	private String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++)
			if (data[i] != 0)
				sBuilder.append((char) data[i]);
			else
				break;
		return sBuilder.toString();
	}

	private String getVersion(int version) {
		byte[] bytVer = new byte[4];
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) version;
		bytVer[2] = (byte) (version >>> 8);
		bytVer[1] = (byte) (version >>> 16);
		bytVer[0] = (byte) (version >>> 24);
		sb.append(bytVer[0] & 0xFF);
		sb.append('.');
		sb.append(bytVer[1] & 0xFF);
		sb.append('.');
		sb.append(bytVer[2] & 0xFF);
		sb.append('.');
		sb.append(bytVer[3] & 0xFF);
		return sb.toString();
	}

	/**
	 * With isPressOK set, saves the device record and sends the changed settings. Either way it
	 * applies a pending password, unregisters the listener, sets the result for the caller and
	 * finishes.
	 */
	private void quit(boolean isPressOK) {
		if (isPressOK) {
			// The chosen notification mode is copied into the device object before the save below,
			// so it is stored with the record.
			if (newEventNotification != -1)
				if (app.selectedDevice.EventNotification != newEventNotification)
					app.selectedDevice.EventNotification = newEventNotification;

			// Writes the whole device record, including a nickname that may have been changed in
			// onActivityResult.
			DatabaseManager manager = new DatabaseManager(this);
			manager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
					app.selectedDevice.UID, app.selectedDevice.NickName, "",
					"", "admin", app.selectedDevice.View_Password,
					app.selectedDevice.EventNotification,
					app.selectedDevice.ChannelIndex, 0, "", 0);

			if (app.selectedCamera != null) {
				// Each set command is sent only when the device value was read (not -1) and
				// differs from the new value.
				if (mVideoQuality != -1)
					if (mVideoQuality != newVideoQuality)
						app.selectedCamera
								.sendIOCtrl(
										0,
										800,
										SMsgAVIoctrlSetStreamCtrlReq
												.parseContent(
														app.selectedDevice.ChannelIndex,
														(byte) newVideoQuality));
				if (mVideoFlip != -1)
					if (mVideoFlip != newVideoFlip)
						app.selectedCamera
								.sendIOCtrl(
										0,
										880,
										SMsgAVIoctrlSetVideoModeReq
												.parseContent(
														app.selectedDevice.ChannelIndex,
														(byte) newVideoFlip));
				if (mEnvMode != -1)
					if (mEnvMode != newEnvMode)
						app.selectedCamera
								.sendIOCtrl(
										0,
										864,
										SMsgAVIoctrlSetEnvironmentReq
												.parseContent(
														app.selectedDevice.ChannelIndex,
														(byte) newEnvMode));
				if (mMotionDetection != -1)
					if (mMotionDetection != newMotionDetection) {
						// Turns the menu index into a sensitivity: 0, 25, 50, 75 or 100 for
						// indexes 0 to 4, and 0 for anything else. Each value falls back into the
						// same bin in the 807 case; for example 50 is read back as index 2.
						int md = 0;
						if (newMotionDetection == 0)
							md = 0;
						else if (newMotionDetection == 1)
							md = 25;
						else if (newMotionDetection == 2)
							md = 50;
						else if (newMotionDetection == 3)
							md = 75;
						else if (newMotionDetection == 4)
							md = 100;
						app.selectedCamera
								.sendIOCtrl(
										0,
										804,
										SMsgAVIoctrlSetMotionDetectReq
												.parseContent(
														app.selectedDevice.ChannelIndex,
														md));
					}
				if (mRecordType != -1)
					if (mRecordType != newRecordType) {
						// The record type sent equals the index for 0 to 3; any other index is
						// sent as 0.
						int rd = 0;
						if (newRecordType == 0)
							rd = 0;
						else if (newRecordType == 1)
							rd = 1;
						else if (newRecordType == 2)
							rd = 2;
						else if (newRecordType == 3)
							rd = 3;
						app.selectedCamera
								.sendIOCtrl(
										0,
										784,
										SMsgAVIoctrlSetRecordReq
												.parseContent(
														app.selectedDevice.ChannelIndex,
														rd));
					}
			}
		}

		// Runs whether or not OK was pressed. Inside this branch the condition is true, so
		// View_Password takes newPassword, and the record is saved again.
		if (isModifyPassword) {
			app.selectedDevice.View_Password = isModifyPassword ? newPassword
					: app.selectedDevice.View_Password;
			DatabaseManager manager = new DatabaseManager(this);
			manager.updateDeviceInfoByDBID(app.selectedDevice.DBID,
					app.selectedDevice.UID, app.selectedDevice.NickName, "",
					"", "admin", app.selectedDevice.View_Password,
					app.selectedDevice.EventNotification,
					app.selectedDevice.ChannelIndex, 0, "", 0);
		}

		// After this, replies from the camera no longer reach this activity.
		if (app.selectedCamera != null)
			app.selectedCamera.unregisterIOTCListener(this);

		boolean isSettingsChanged = false;
		if (isPressOK) {
			// A setting counts as changed only when the device value was read and the new value
			// differs from it.
			if ((mVideoQuality != -1 && newVideoQuality != mVideoQuality)
					|| (mVideoFlip != -1 && newVideoFlip != mVideoFlip)
					|| (mEnvMode != -1 && newEnvMode != mEnvMode)
					|| (mRecordType != -1 && newRecordType != mRecordType)
					|| (mMotionDetection != -1 && newMotionDetection != mMotionDetection))
				isSettingsChanged = true;

		}

		// Non-short-circuit ors on booleans: all three flags are evaluated and the result is the
		// same as with ||.
		boolean isNeedReconnect = isSettingsChanged | isModifyPassword
				| isModifyWiFi;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("need_reconnect", isNeedReconnect);
		bundle.putBoolean("change_password", isModifyPassword);
		// The password passed back is newPW, from the picker, not the static newPassword.
		bundle.putString("new_password", newPW);
		intent.putExtras(bundle);
		// For example, a cancelled visit with a pending password change still returns RESULT_OK.
		setResult((isPressOK | isModifyPassword | isModifyWiFi) ? RESULT_OK
				: RESULT_CANCELED, intent);
		finish();
	}

	// Handles the camera's IO control responses on the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw reply payload put in the bundle by receiveIOCtrlData; each case reads fixed
			// offsets from it.
			byte[] data = msg.getData().getByteArray("data");

			switch (msg.what) {
			case 897:
				// The status byte is at offset 4; 0 counts as success and any other value as
				// failure.
				if (data[4] == 0) {
					Toast.makeText(
							AdvacedSetActivity.this,
							getText(R.string.tips_format_sdcard_success)
									.toString(), Toast.LENGTH_SHORT).show();
					RecordSDSetText.setText("ok");
				} else {
					Toast.makeText(
							AdvacedSetActivity.this,
							getText(R.string.tips_format_sdcard_failed)
									.toString(), Toast.LENGTH_SHORT).show();
					RecordSDSetText.setText("fail");
				}
				break;
			case 819:
				// Only a zero first byte shows the success toast; any other value shows nothing.
				if (data[0] == 0)
					Toast.makeText(
							AdvacedSetActivity.this,
							getText(R.string.tips_modify_security_code_ok)
									.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 833: {
				// Network count as a little-endian int at offset 0; entries start at offset 4,
				// each unit_size bytes long.
				int num = Packet.byteArrayToInt_Little(data, 0);
				int unit_size = SWifiAp.getTotalSize();

				// The list and labels are reset first, so an empty or short reply leaves "none"
				// shown as disconnected.
				m_wifiList.clear();
				wiFiSSIDText.setText(getText(R.string.none));
				wiFiSSIDText.setTypeface(null, Typeface.BOLD);
				wifiStutas.setText("(" + getText(R.string.tips_wifi_disconnect)
						+ ")");

				// 40 bytes is the 4-byte count plus the 36 bytes read from one entry. The loop
				// also stops when entry i's 36 bytes would pass the end of data, so entries past
				// that point are dropped even if num is larger.
				if (num > 0 && data.length >= 40) {
					int pos = 4;
					for (int i = 0; i < num
							&& i * unit_size + pos + 32 + 4 <= data.length; i++) {
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * unit_size + pos, ssid, 0, 32);

						// Within an entry: 32 bytes of SSID, then mode, encryption type, signal
						// and status bytes at offsets 32 to 35.
						byte mode = data[i * unit_size + pos + 32];
						byte enctype = data[i * unit_size + pos + 32 + 1];
						byte signal = data[i * unit_size + pos + 32 + 2];
						byte status = data[i * unit_size + pos + 32 + 3];

						m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal,
								status));

						// Status 1 to 4 puts that SSID on the label. A later entry with such a
						// status overwrites an earlier one; status 0 changes nothing.
						if (status == 1) {
							wiFiSSIDText.setText(getString(ssid));
							wiFiSSIDText.setTypeface(null, Typeface.BOLD);
							wifiStutas.setText("("
									+ getText(R.string.tips_wifi_connected)
									+ ")");
						} else if (status == 2) {
							wiFiSSIDText.setText(getString(ssid));
							wiFiSSIDText.setTypeface(null, Typeface.BOLD);
							wifiStutas.setText("("
									+ getText(R.string.tips_wifi_wrongpassword)
									+ ")");
						} else if (status == 3) {
							wiFiSSIDText.setText(getString(ssid));
							wiFiSSIDText.setTypeface(null, Typeface.BOLD);
							wifiStutas.setText("("
									+ getText(R.string.tips_wifi_weak_signal)
									+ ")");
						} else if (status == 4) {
							wiFiSSIDText.setText(getString(ssid));
							wiFiSSIDText.setTypeface(null, Typeface.BOLD);
							wifiStutas.setText("("
									+ getText(R.string.tips_wifi_ready) + ")");
						}
					}
				}

				// The row becomes usable even when no network was parsed.
				wiFiSSIDRow.setEnabled(true);
				break;
			}
			case 835:
				// Asks for the list again after 30000 ms (30 seconds); that reply is handled by
				// the 833 case above.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						app.selectedCamera.sendIOCtrl(0,
								832,
								SMsgAVIoctrlListWifiApReq.parseContent());
					}
				}, 30000);
				break;
			case 837: {
				// The SSID is the first 32 bytes; the status byte is read at offset 67.
				byte[] ssid = new byte[32];
				System.arraycopy(data, 0, ssid, 0, 32);
				byte status = data[64 + 3];
				if (status == 0) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_disconnect));
				} else if (status == 1) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_connected));
				} else if (status == 2) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_wrongpassword));
				} else if (status == 3) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_weak_signal));
				} else if (status == 4) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_ready));
				}

				wiFiSSIDRow.setEnabled(true);
				break;
			}
			case 839: {
				// Same SSID position as the 837 case, but the status byte is read at offset 99.
				byte[] ssid = new byte[32];
				System.arraycopy(data, 0, ssid, 0, 32);
				byte status = data[64 + 3 + 32];
				if (status == 0) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_disconnect));
				} else if (status == 1) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_connected));
				} else if (status == 2) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_wrongpassword));
				} else if (status == 3) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_weak_signal));
				} else if (status == 4) {
					wiFiSSIDText.setText(getString(ssid));
					wiFiSSIDText.setTypeface(null, Typeface.BOLD);
					wifiStutas.setText(getText(R.string.tips_wifi_ready));
				}

				wiFiSSIDRow.setEnabled(true);
				break;
			}

			case 807: {
				// Sensitivity is a little-endian int at offset 4 and is binned into the five menu
				// indexes: 0, 1 to 35, 36 to 65, 66 to 95, above 95. For example, 40 becomes index
				// 2. A negative value matches no bin and leaves the text and mMotionDetection
				// unchanged.
				int sensitivity = Packet.byteArrayToInt_Little(data, 4);
				String[] motionDetections = getResources().getStringArray(
						R.array.motion_detection);

				if (sensitivity == 0) {
					motionDetectionSettingText.setText(motionDetections[0]);
					mMotionDetection = 0;
				} else if (sensitivity > 0 && sensitivity <= 35) {
					motionDetectionSettingText.setText(motionDetections[1]);
					mMotionDetection = 1;
				} else if (sensitivity > 35 && sensitivity <= 65) {
					motionDetectionSettingText.setText(motionDetections[2]);
					mMotionDetection = 2;
				} else if (sensitivity > 65 && sensitivity <= 95) {
					motionDetectionSettingText.setText(motionDetections[3]);
					mMotionDetection = 3;
				} else if (sensitivity > 95) {
					motionDetectionSettingText.setText(motionDetections[4]);
					mMotionDetection = 4;
				}

				motionDetectionSettingRow.setEnabled(true);
				break;
			}
			case 883: {
				// data[4] is a signed byte, so values above 127 arrive negative and fail the range
				// check; the row then stays disabled.
				int videoMode = data[4];
				if (videoMode >= 0 && videoMode <= 3) {
					videoFlipText
							.setText(getResources().getStringArray(R.array.video_flip)[videoMode]);

					videoFlipRow.setEnabled(true);
					mVideoFlip = videoMode;
				}
			}
				break;
			case 867: {
				// Same rule as the flip case: only 0 to 3 are shown, and the row is enabled only
				// then.
				int envMode = data[4];
				if (envMode >= 0 && envMode <= 3) {
					environmentText.setText(getResources().getStringArray(
							R.array.environment_mode)[envMode]);

					environmentRow.setEnabled(true);
					mEnvMode = envMode;
				}
			}
				break;
			case 803: {
				// The device value is 1-based; for example 3 shows video_quality[2] and is stored
				// as 3 in mVideoQuality.
				int videoQuality = data[4];
				int value = videoQuality - 1;
				if (videoQuality >= 1 && videoQuality <= 5) {
					videoQualityText.setText(getResources().getStringArray(
							R.array.video_quality)[value]);

					videoQualityCodeRow.setEnabled(true);
					mVideoQuality = videoQuality;
				}
			}
				break;
			case 787: {
				// Unlike the video cases, this reads a little-endian int at offset 4; only 0 to 2
				// are accepted.
				int recordType = Packet.byteArrayToInt_Little(data, 4);
				if (recordType >= 0 && recordType <= 2) {
					recordingModeText.setText(getResources().getStringArray(
							R.array.recording_mode)[recordType]);

					recordingModeRow.setEnabled(true);
					mRecordType = recordType;
				}
			}
				break;
			case 817: {
				// Layout: model in bytes 0 to 15, vendor in 16 to 31, version int at 32, total
				// size int at 40 and free size int at 44.
				byte[] bytModel = new byte[16];
				byte[] bytVender = new byte[16];
				System.arraycopy(data, 0, bytModel, 0, 16);
				System.arraycopy(data, 16, bytVender, 0, 16);
				String model = getString(bytModel);
				String vender = getString(bytVender);
				int version = Packet.byteArrayToInt_Little(data, 32);
				// Both sizes are shown with an " MB" suffix.
				int free = Packet.byteArrayToInt_Little(data, 36 + 8);
				mTotalSize = Packet.byteArrayToInt_Little(data, 36 + 4);

				deviceModelText.setText(model);
				deviceVersionText.setText(getVersion(version));
				venderNameText.setText(vender);
				storageFreeSizeText.setText(String.valueOf(free) + " MB");
				storageTotalSizeText
						.setText(String.valueOf(mTotalSize) + " MB");
			}
				break;
			case 20480: {
				// The mode is the int at offset 0. Only 1, the value the mode menu sends for Pc, is
				// shown as "pc"; every other value, including 0, is shown as "ntp".
				int mod = Packet.byteArrayToInt_Little(data);
				if (mod == 1)
					txtTimeModeText.setText("pc");
				else
					txtTimeModeText.setText("ntp");
				// The rows initTimeMode disabled can be used once the device has answered.
				timeZoneModeRow.setEnabled(true);
				timeTimeModeRow.setEnabled(true);
				timeTimeServerRow.setEnabled(true);

				// 「|日時(24)」
				int year = Packet.byteArrayToInt_Little(data, 36);
				int month = Packet.byteArrayToInt_Little(data, 40);
				int day = Packet.byteArrayToInt_Little(data, 44);
				int hour = Packet.byteArrayToInt_Little(data, 48);
				int minute = Packet.byteArrayToInt_Little(data, 52);
				int second = Packet.byteArrayToInt_Little(data, 56);
				// The six date and time fields, read from offset 36 to 56 in 4-byte steps, are
				// only printed to standard output; no view shows them.
				System.out.println(year + "-" + month + "-" + day + "-" + hour
						+ "-" + minute + "-" + second);
			}

				break;
			case 61454: {
				// 61454 written in hex is 0xF00E. The state int at offset 0 is kept in
				// mIndicatortState and used directly as an index into indicator_mode.
				int indicatortState = Packet.byteArrayToInt_Little(data, 0);
				mIndicatortState = indicatortState;
				if (indicatorModeRow != null) {
					indicatorModeRow.setEnabled(true);
				}
				if (indicatortStaTxt != null) {
					indicatortStaTxt.setText(getResources().getStringArray(R.array.indicator_mode)[indicatortState]);
				}
				break;
			}
			}
			// Every message, handled or not, is passed on to the base Handler.
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity without going through quit, so choices not yet sent are
		// dropped; super.onKeyDown is still called afterwards.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
