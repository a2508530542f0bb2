/*
 * Checks the device edit screen opened from the launcher list: leaving it by the back button
 * stores the new name and security code, keeps the connection settings, updates the app's selected
 * device and reconnects the camera with the new code. Empty fields raise an alert and change
 * nothing; the restart row sends a restart command and shows its marker, and the advanced menu
 * opens each visible section with its index as both extra and request code. The test registers
 * itself as a camera listener to count sessions and channel 0 connections and to keep replies by
 * type.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Edit screen (launcher -> tap camera) and the advanced menu it opens. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest implements IRegisterIOTCListener
{
	private static final String UID = "ABCDEFGHIJKLMNOPQRS1";
	private IVTCameraApp app;
	private MyCamera cam;
	private final Map<Integer, byte[]> replies = new HashMap<Integer, byte[]>();
	/**
	 * Bumped by the listener callbacks; tests reset them after the screen opens, so only the
	 * reconnection after saving is counted.
	 */
	private int connects, starts;

	@Before
	public void setUp()
	{
		app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(app);
		long id = db.addDevice("Cam", UID, "", "", "admin", "pw1", 3, 0);
		// Sets connection type 1, a host and port 8080 so the test can check that saving the name
		// and code leaves them unchanged.
		db.updateDeviceInfoByDBID(id, UID, "Cam", "", "", "admin", "pw1", 3, 0, 1, "cam.example", 8080);
		app.onCreate();
		cam = app.CameraList.get(0);
		cam.registerIOTCListener(this);
	}

	private EditDeviceActivity openEdit()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.caream_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return edit;
	}

	private static void type(Activity a, String name, String code)
	{
		((EditText) a.findViewById(R.id.bm_name_edit)).setText(name);
		((EditText) a.findViewById(R.id.bm_password_edit)).setText(code);
		// The left button saves and leaves the screen; idling lets the reconnection callbacks run
		// before assertions.
		a.findViewById(R.id.bm_left_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DeviceInfo stored()
	{
		return new DatabaseManager(app).getAllDevices().get(0);
	}

	@Test
	public void backSavesNameAndCodeAndRestartsLink()
	{
		EditDeviceActivity edit = openEdit();
		assertEquals(UID, ((TextView) edit.findViewById(R.id.bm_uid)).getText().toString());
		assertEquals("pw1", ((EditText) edit.findViewById(R.id.bm_password_edit)).getText().toString());
		// Reset after opening, so the counts below hold only what the save triggered.
		connects = starts = 0;
		type(edit, "Garage", "pw2");
		assertEquals("Garage", stored().NickName);
		assertEquals("pw2", stored().View_Password);
		assertEquals(1, stored().mConnType); // connection settings kept
		assertEquals("cam.example", stored().IP_DDNS);
		assertEquals(8080, stored().UPort);
		assertEquals("Garage", app.selectedDevice.NickName);
		assertEquals("pw2", app.selectedDevice.View_Password);
		// restarted: a new session and channel 0 started again, with the new code
		assertEquals(1, connects);
		assertEquals(1, starts);
		assertTrue(cam.isChannelConnected(0));
		// The camera keeps the code in a private field, read by reflection.
		assertEquals("pw2", ReflectionHelpers.getField(cam, "mPassword"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void emptyFieldSavesNothing()
	{
		EditDeviceActivity edit = openEdit();
		connects = 0;
		type(edit, "", "pw2");
		// Each empty field gets its own alert message: the name in the first call, the code in the
		// second.
		assertEquals(app.getText(R.string.tips_camera_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(edit, "Garage", "");
		assertEquals(app.getText(R.string.tips_dev_security_code),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Cam", stored().NickName);
		assertEquals("pw1", stored().View_Password);
		assertEquals("pw1", app.selectedDevice.View_Password);
		// Failed validation triggers no reconnection.
		assertEquals(0, connects);
	}

	@Test
	public void restartRowAndAdvancedButton()
	{
		// Stopping channel 0 first means the restart reply can only arrive over the channel the
		// edit screen itself starts.
		cam.stop(0); // channel 0 comes up only when the screen starts it
		EditDeviceActivity edit = openEdit();
		edit.findViewById(R.id.bm_restart_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.restart_id).getVisibility());
		assertEquals(0, replies.get(24577)[0]); // ok
		assertEquals(1, replies.get(24577)[4]); // restart type echoed

		View advanced = edit.findViewById(R.id.bm_arrow_bt_bg);
		assertTrue(advanced.isEnabled());
		advanced.performClick();
		assertEquals(AdvacedSetClassifyActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuRowsOpenTheirSections()
	{
		EditDeviceActivity edit = openEdit();
		edit.findViewById(R.id.bm_arrow_bt_bg).performClick();
		Activity menu = Robolectric.buildActivity(AdvacedSetClassifyActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		// Each pair is a menu row and the index its section receives; indexes 5, 7 and 8 have no
		// visible row in this list.
		int[][] rows = { { R.id.txtModifySecurityCodeRow, 0 }, { R.id.txtVideoRow, 1 }, { R.id.txtWiFiRow, 2 },
				{ R.id.txtEventSettingRow, 3 }, { R.id.txtRecordingModeRow, 4 }, { R.id.txtDeviceRow, 6 },
				{ R.id.indicatorRow, 9 } };
		for (int[] row : rows)
		{
			assertEquals(View.VISIBLE, menu.findViewById(row[0]).getVisibility());
			menu.findViewById(row[0]).performClick();
			// The section is started for a result, with the same index as its request code and its
			// from extra.
			ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
			Intent intent = started.intent;
			assertEquals(AdvacedSetActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(row[1], intent.getIntExtra("from", -1));
			assertEquals(row[1], started.requestCode);
		}
		// These rows remain in the layout but are set to GONE.
		for (int id : new int[] { R.id.txtTimeModeRow, R.id.txtDropboxSet, R.id.txtSmartHomeRow })
			assertEquals(View.GONE, menu.findViewById(id).getVisibility());
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int ch, int type, byte[] data)
	{
		replies.put(type, data);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result)
	{
		// Counts every session callback, whatever its result.
		connects++;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int ch, int result)
	{
		// Only channel 0 reaching the connected state counts as a start.
		if (ch == 0 && result == Camera.CONNECTION_STATE_CONNECTED)
			starts++;
	}

	@Override
	public void receiveFrameData(Camera camera, int ch, Bitmap bmp)
	{
	}

	@Override
	public void receiveFrameInfo(Camera camera, int ch, long rate, int fps, int online, int frames, int incomplete)
	{
	}
}
