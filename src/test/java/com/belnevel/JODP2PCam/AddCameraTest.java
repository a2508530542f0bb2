/*
 * Robolectric tests of adding a camera: from MainActivity's add tab to AddCameraActivity, then
 * through a LAN search, a QR scan or the add form. The system property "iotc.lan" supplies the
 * search results as comma-separated UID@IP entries, and the test expects stored UIDs to be left
 * out of the list. storeCamera writes one row and reruns the app's onCreate so that the app's
 * lists hold that camera. Each check also reads the database and the app's parallel lists
 * directly.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest
{
	/**
	 * Both UIDs are 20 characters; a 19-character UID is expected to fail the length check.
	 */
	private static final String STORED = "ABCDEFGHIJKLMNOPQRS1";
	private static final String NEW_UID = "ABCDEFGHIJKLMNOPQRS9";
	private IVTCameraApp app;
	private String oldLan;

	@Before
	public void setUp()
	{
		app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		// Saved so tearDown can restore the property, or clear it when it was unset, for the tests
		// that follow.
		oldLan = System.getProperty("iotc.lan");
	}

	@After
	public void tearDown()
	{
		if (oldLan == null)
			System.clearProperty("iotc.lan");
		else
			System.setProperty("iotc.lan", oldLan);
	}

	@Test
	public void lanSearchListsNewCamerasAndTapOpensAddScreen() throws Exception
	{
		storeCamera();
		System.setProperty("iotc.lan", "ABCDEFGHIJKLMNOPQRS2@192.168.1.12," + STORED
				+ "@192.168.1.11,ABCDEFGHIJKLMNOPQRS3@192.168.1.13");
		AddCameraActivity add = openAddScreen();
		TextView count = (TextView) add.findViewById(R.id.bm_caream_count);
		// Three entries minus the stored one leave a count of 2.
		String expected = add.getString(R.string.bm_sacn_caream_count) + "(2)";
		// The search runs on a worker thread (wall clock: the looper's clock is paused).
		for (long end = System.currentTimeMillis() + 5000; !count.getText().toString().equals(expected)
				&& System.currentTimeMillis() < end;)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(expected, count.getText().toString());

		ListView list = (ListView) add.findViewById(R.id.bm_caream_list);
		// Lays out the rows so getChildAt can return them.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		String[][] rows = { { "ABCDEFGHIJKLMNOPQRS2", "192.168.1.12" }, { "ABCDEFGHIJKLMNOPQRS3", "192.168.1.13" } };
		for (int i = 0; i < 2; i++)
		{
			assertEquals(rows[i][0], text(list.getChildAt(i), R.id.caream_name));
			assertEquals(rows[i][1], text(list.getChildAt(i), R.id.caream_ip));
		}

		// Position 1 is the second listed row, whose UID ends in 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("ABCDEFGHIJKLMNOPQRS3", addDeviceUid(shadowOf(add).getNextStartedActivity()));
	}

	@Test
	public void qrScanOpensAddScreenWithScannedUid() throws Exception
	{
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.bm_qrcode_bt).performClick();
		Intent scanIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();

		// NV21 frame, 640x480 (the default preview size): Y plane, then the chroma at 128.
		int w = 640, h = 480;
		// The 400x400 code is centred in the frame at offsets (640-400)/2 = 120 and (480-400)/2 =
		// 40.
		BitMatrix qr = new QRCodeWriter().encode(NEW_UID, BarcodeFormat.QR_CODE, 400, 400);
		// 640 × 480 × 3/2 = 460,800 bytes: 307,200 of luma followed by the chroma.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int qx = x - (w - 400) / 2, qy = y - (h - 400) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
				nv21[y * w + x] = (byte) (black ? 0 : 255);
			}
		for (int i = w * h; i < nv21.length; i++)
			nv21[i] = (byte) 128;
		// The private field "camera" holds the preview camera, whose shadow delivers the frame to
		// the preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(nv21);

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(NEW_UID, result.getStringExtra("SCAN_RESULT"));

		// Hands the scan result back to the add screen, which then starts the form with the
		// scanned UID.
		shadowOf(add).receiveResult(scanIntent, Activity.RESULT_OK, result);
		assertEquals(NEW_UID, addDeviceUid(shadowOf(add).getNextStartedActivity()));
	}

	@Test
	public void validAddIsStoredConnectedAndListed()
	{
		AddDeviceActivity form = openAddDevice();
		submit(form, NEW_UID, "Porch", "code1");

		assertTrue(form.isFinishing());
		List<DeviceInfo> stored = new DatabaseManager(app).getAllDevices();
		assertEquals(1, stored.size());
		assertEquals("Porch", stored.get(0).NickName);
		assertEquals(NEW_UID, stored.get(0).UID);
		assertEquals("code1", stored.get(0).View_Password);

		assertEquals(1, app.DeviceList.size());
		assertEquals(1, app.CameraList.size());
		assertEquals(NEW_UID, app.DeviceList.get(0).UID);
		assertEquals(NEW_UID, app.CameraList.get(0).getUID());
		// The save is expected to register, connect and start the camera at once, so channel 0
		// reports connected and Online follows it.
		assertTrue(app.CameraList.get(0).isChannelConnected(0));
		assertTrue(app.DeviceList.get(0).Online);

		// A new MainActivity lists app.DeviceList, so the added camera must appear there without
		// restarting the app.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.caream_list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("Porch", text(list.getChildAt(0), R.id.cameraname));
	}

	@Test
	public void failingChecksAlertAndSaveNothing()
	{
		storeCamera();
		AddDeviceActivity form = openAddDevice();
		// Each case breaks one rule and names the alert message expected; the last one reuses the
		// stored UID.
		Object[][] cases = {
				{ NEW_UID, "", "code1", R.string.tips_camera_name },
				{ "", "Porch", "code1", R.string.tips_dev_uid },
				{ "ABCDEFGHIJKLMNOPQRS", "Porch", "code1", R.string.tips_dev_uid_character },
				{ NEW_UID, "Porch", "", R.string.tips_dev_security_code },
				{ STORED, "Porch", "code1", R.string.tips_add_camera_duplicated } };
		for (Object[] c : cases)
		{
			submit(form, (String) c[0], (String) c[1], (String) c[2]);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			String what = form.getString((Integer) c[3]);
			assertTrue(what, alert.isShowing());
			assertEquals(what, shadowOf(alert).getMessage().toString());
			alert.dismiss();
			assertFalse(what, form.isFinishing());
			// The count stays at 1, the stored camera, after every failing case.
			assertEquals(what, 1, new DatabaseManager(app).getAllDevices().size());
			assertEquals(what, 1, app.DeviceList.size());
			assertEquals(what, 1, app.CameraList.size());
			// No broadcast means IVTCameraApp's receiver was never asked to add a camera.
			assertTrue(what, shadowOf(app).getBroadcastIntents().isEmpty());
		}
	}

	// A stored camera, loaded as at process start.
	private void storeCamera()
	{
		// Event notification 3 and channel 0, with empty dev_name and dev_pwd.
		new DatabaseManager(app).addDevice("Door", STORED, "", "", "admin", "pw1", 3, 0);
		// Reruns the load done at process start, so the app's lists hold the stored camera.
		app.onCreate();
	}

	private AddCameraActivity openAddScreen()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_addcamera).performClick();
		return Robolectric.buildActivity(AddCameraActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private AddDeviceActivity openAddDevice()
	{
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.bm_add_device_bt).performClick();
		return Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(add).getNextStartedActivity())
				.setup().get();
	}

	// Builds the add screen from the started intent; returns the UID it shows.
	private static String addDeviceUid(Intent started)
	{
		AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, started).setup().get();
		// The UID is shown in the field with id camera_name, the same field submit fills.
		return text(form.getWindow().getDecorView(), R.id.camera_name);
	}

	private static void submit(AddDeviceActivity form, String uid, String name, String code)
	{
		((EditText) form.findViewById(R.id.camera_name)).setText(uid);
		((EditText) form.findViewById(R.id.etUserName)).setText(name);
		((EditText) form.findViewById(R.id.etPassWord)).setText(code);
		form.findViewById(R.id.bm_right_bt).performClick();
		// Runs work posted to the main looper, such as the alert or the finish that follows the
		// click.
		idle();
	}

	private static String text(android.view.View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle()
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
	}
}
