/*
 * Drives the advanced settings screens end to end in Robolectric, from the launcher's camera list
 * through the edit screen, the advanced menu and a section to a change screen, and checks that
 * each change reaches the camera. setUp stores one device, starts the app and registers the test
 * as a listener on that camera, so every IOCtrl reply lands in replies keyed by its type. section,
 * change and save step through the screens and hand the change screen's result back to the section
 * by hand; ask then queries the camera directly to confirm the stored value. Every controller
 * built along the way is kept in opened so one test can later destroy them in order.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Settings sections and their change screens, reached launcher -> camera -> advanced -> row. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest implements IRegisterIOTCListener
{
	private IVTCameraApp app;
	private MyCamera cam;
	/**
	 * Holds the latest reply for each IOCtrl type; a later reply of the same type overwrites the
	 * earlier one.
	 */
	private final Map<Integer, byte[]> replies = new HashMap<Integer, byte[]>();
	/**
	 * Intent that started the current change screen; save passes it back with the result, and
	 * tests read its defaultValue extra from it.
	 */
	private Intent changeIntent;
	/**
	 * Controllers in the order next built them: edit screen, advanced menu, section, then any
	 * change screens.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@Before
	public void setUp()
	{
		app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		// The device is stored before onCreate so the app loads it into CameraList, where it
		// becomes entry 0.
		new DatabaseManager(app).addDevice("Cam", "ABCDEFGHIJKLMNOPQRS1", "", "", "admin", "pw1", 3, 0);
		app.onCreate();
		cam = app.CameraList.get(0);
		cam.registerIOTCListener(this);
	}

	private static void idle()
	{
		// Runs posted main-thread work, such as view updates driven by camera replies, before the
		// test reads any view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity next(Activity from, Class<? extends Activity> screen)
	{
		// getNextStartedActivity removes the intent the previous screen started, so each screen is
		// built from exactly the intent its caller produced; setup runs create, start and resume.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
				shadowOf(from).getNextStartedActivity()).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	/** The section the advanced menu's row opens. */
	private Activity section(int menuRow)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.caream_list);
		shadowOf(list).populateItems();
		// Row 0 is the single device added in setUp.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity edit = next(main, EditDeviceActivity.class);
		edit.findViewById(R.id.bm_arrow_bt_bg).performClick();
		Activity menu = next(edit, AdvacedSetClassifyActivity.class);
		menu.findViewById(menuRow).performClick();
		return next(menu, AdvacedSetActivity.class);
	}

	private Activity change(Activity section, int row)
	{
		section.findViewById(row).performClick();
		// Peeking leaves the intent queued for next to consume, while keeping a copy for save and
		// for the defaultValue checks.
		changeIntent = shadowOf(section).peekNextStartedActivity();
		return next(section, AdvancedSetChangeActivity.class);
	}

	private static ListView tap(Activity change, int position)
	{
		ListView list = (ListView) change.findViewById(R.id.bm_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return list;
	}

	private void save(Activity section, Activity change)
	{
		// The two screens are separate controllers, so the change screen's result code and intent
		// are delivered to the section through receiveResult rather than by the framework.
		change.findViewById(R.id.bm_right_bt).performClick();
		shadowOf(section).receiveResult(changeIntent, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		idle();
	}

	private byte[] ask(int type, byte[] request, int replyType)
	{
		// Clearing first means a null return shows that no reply of that type arrived during this
		// call, not a stale one; the map is read right after sendIOCtrl, so only a reply delivered
		// before that call returns is seen.
		replies.remove(replyType);
		cam.sendIOCtrl(0, type, request);
		return replies.get(replyType);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String[] array(int id)
	{
		return app.getResources().getStringArray(id);
	}

	@Test
	public void videoQualityChangeReachesCamera()
	{
		Activity s = section(R.id.txtVideoRow);
		assertEquals(array(R.array.video_quality)[2], text(s, R.id.txtVideoQualityId)); // device: 3
		for (int round = 0; round < 2; round++)
		{
			// round 2 taps the row that is already the default
			Activity c = change(s, R.id.txtVideoQualityRow);
			// Round 0 opens with the section's current row 2; after row 4 is saved, the second
			// change screen opens with 4 as its default.
			assertEquals(round == 0 ? 2 : 4, changeIntent.getIntExtra("defaultValue", -9));
			tap(c, 4);
			save(s, c);
			assertEquals(array(R.array.video_quality)[4], text(s, R.id.txtVideoQualityId));
			// Row 4 reaches the camera as 5 in byte 4 of the reply, one more than the row index,
			// just as the device's 3 showed as row 2 at the start.
			assertEquals(5, ask(802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0), 803)[4]);
		}
	}

	@Test
	public void motionDetectionChangeReachesCamera()
	{
		Activity s = section(R.id.txtEventSettingRow);
		assertEquals(array(R.array.motion_detection)[2], text(s, R.id.txtMotionDetectionSettingId)); // 50
		// Saving without tapping any row keeps row 2 on screen and 50 on the camera.
		save(s, change(s, R.id.txtMotionDetectionSettingRow)); // no row tapped: nothing changes
		assertEquals(array(R.array.motion_detection)[2], text(s, R.id.txtMotionDetectionSettingId));
		assertEquals(50, Packet.byteArrayToInt_Little(ask(806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), 807), 4));
		Activity c = change(s, R.id.txtMotionDetectionSettingRow);
		assertEquals(2, changeIntent.getIntExtra("defaultValue", -9));
		tap(c, 4);
		save(s, c);
		assertEquals(array(R.array.motion_detection)[4], text(s, R.id.txtMotionDetectionSettingId));
		byte[] r = ask(806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), 807);
		// Row 4 is stored as 100, read as a little-endian int at offset 4 of the reply.
		assertEquals(100, Packet.byteArrayToInt_Little(r, 4));
	}

	@Test
	public void wifiJoin()
	{
		String old = System.getProperty("iotc.wifi");
		// The network list comes from this system property; it is set before the section opens and
		// restored in finally so later tests see its prior value.
		System.setProperty("iotc.wifi", "HomeNet,Office");
		try
		{
			Activity s = section(R.id.txtWiFiRow);
			assertEquals(app.getString(R.string.none), text(s, R.id.txtWiFiSSIDId));
			String disconnected = "(" + app.getString(R.string.tips_wifi_disconnect) + ")";
			assertEquals(disconnected, text(s, R.id.txtWiFiSSIDStatus));

			Activity c = change(s, R.id.txtWiFiSSIDRow);
			// Position 1 is Office; the list holds both names in the property's order.
			ListView list = tap(c, 1);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("HomeNet", list.getAdapter().getItem(0));
			// Tapping a network opens a dialog with its name, signal and security; the password is
			// typed there and OK confirms it before save.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Office", ((TextView) d.findViewById(R.id.spinWiFiSSID)).getText().toString());
			assertEquals("80%", ((TextView) d.findViewById(R.id.txtWiFiSignal)).getText().toString());
			assertEquals("WPA2 AES", ((TextView) d.findViewById(R.id.txtWiFiSecurity)).getText().toString());
			((EditText) d.findViewById(R.id.edtWiFiPassword)).setText("secret12");
			d.findViewById(R.id.btnOK).performClick();
			save(s, c);
			assertEquals("Office", text(s, R.id.txtWiFiSSIDId));
			// Right after save the status still reads disconnected; only the section's later
			// re-query turns it to connected.
			assertEquals(disconnected, text(s, R.id.txtWiFiSSIDStatus));

			// Thirty-one seconds of main-looper time lets the section's timed re-query run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the section's re-query
			assertEquals("Office", text(s, R.id.txtWiFiSSIDId));
			assertEquals("(" + app.getString(R.string.tips_wifi_connected) + ")", text(s, R.id.txtWiFiSSIDStatus));
			byte[] aps = ask(832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(), 833);
			// Entries appear to be 36 bytes after a 4-byte header; byte 35 of the first entry is 0
			// and of the second is 1.
			assertEquals(0, aps[4 + 35]);
			assertEquals(1, aps[4 + 36 + 35]);
		}
		finally
		{
			// A null prior value is restored by clearing, since setProperty rejects a null value.
			if (old == null)
				System.clearProperty("iotc.wifi");
			else
				System.setProperty("iotc.wifi", old);
		}
	}

	/**
	 * Fills all four fields, submits, and returns the newest toast, so each call checks one
	 * validation message; every call overwrites all four fields, so no input leaks between calls.
	 */
	private String form(Activity c, String name, String old, String pw, String confirm)
	{
		((EditText) c.findViewById(R.id.camera_name)).setText(name);
		((EditText) c.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) c.findViewById(R.id.edtNewPassword)).setText(pw);
		((EditText) c.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		c.findViewById(R.id.bm_right_bt).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void nameAndPasswordForm()
	{
		Activity s = section(R.id.txtModifySecurityCodeRow);
		Activity c = change(s, R.id.txtModifySecurityCodeRow);
		assertEquals("Cam", text(c, R.id.camera_name));
		assertEquals(app.getString(R.string.tips_camera_name_not_empty), form(c, "", "pw1", "n1", "n1"));
		assertEquals(app.getString(R.string.tips_all_field_can_not_empty), form(c, "Cam", "pw1", "", "n1"));
		assertEquals(app.getString(R.string.tips_old_password_is_wrong), form(c, "Cam", "bad", "n1", "n1"));
		assertEquals(app.getString(R.string.tips_new_passwords_do_not_match), form(c, "Cam", "pw1", "n1", "n2"));
		// The match is case-sensitive: Pw2 and pw2 count as different passwords.
		assertEquals(app.getString(R.string.tips_new_passwords_do_not_match), form(c, "Cam", "pw1", "Pw2", "pw2"));
		// None of the rejected forms produced a reply of type 819, and the stored row is still
		// unchanged.
		assertNull(replies.get(819));
		DeviceInfo row = new DatabaseManager(app).getAllDevices().get(0);
		assertEquals("Cam", row.NickName);
		assertEquals("pw1", row.View_Password);

		assertEquals(app.getString(R.string.tips_modify_security_code_ok), form(c, "Garage", "pw1", "pw2", "pw2"));
		assertEquals(0, Packet.byteArrayToInt_Little(replies.get(819), 0)); // device accepted
		row = new DatabaseManager(app).getAllDevices().get(0);
		assertEquals("Garage", row.NickName);
		assertEquals("pw2", row.View_Password);
	}

	private AlertDialog pick(Activity s, int row, int item)
	{
		s.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item only opens the dialog, so its list can be inspected without choosing
		// anything.
		if (item >= 0)
			shadowOf(d).clickOnItem(item);
		idle();
		return d;
	}

	@Test
	public void timeSectionMenusReachCamera()
	{
		// The section is reached by clicking the time row even though the menu hides it.
		Activity s = section(R.id.txtTimeModeRow); // hidden row, index 5
		for (int row : new int[] { R.id.txtTimeZoneModeRow, R.id.txtTimeModeRow, R.id.txtTimeServerRow })
			assertTrue(s.findViewById(row).isEnabled()); // after the device's time reply
		pick(s, R.id.txtTimeModeRow, 1); // Ntp
		// With Ntp chosen, the server picker lists every entry of ntp_server.
		assertEquals(array(R.array.ntp_server).length,
				pick(s, R.id.txtTimeServerRow, -1).getListView().getAdapter().getCount());
		pick(s, R.id.txtTimeModeRow, 0); // Pc
		s.findViewById(R.id.bm_right_bt).performClick();
		// The query's request and reply share the same type number; idling lets the section redraw
		// from the camera's answer.
		ask(20480, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq.parseContent(), 20480);
		idle();
		assertEquals("pc", text(s, R.id.txtTimeModeId)); // the mode the device now reports

		// Entry 20 is picked from the 25 time zones; after saving, the camera returns 20 as a
		// little-endian int at offset 60 of its reply.
		assertEquals(25, pick(s, R.id.txtTimeZoneModeRow, 20).getListView().getAdapter().getCount());
		assertEquals(array(R.array.gmt_mode)[20], text(s, R.id.txtTimeZoneId));
		s.findViewById(R.id.bm_right_bt).performClick();
		byte[] r = ask(20480, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq.parseContent(), 20480);
		assertEquals(20, Packet.byteArrayToInt_Little(r, 60));
	}

	@Test
	public void closedScreensLetGoOfCamera()
	{
		Activity s = section(R.id.txtVideoRow);
		change(s, R.id.txtVideoQualityRow);
		// The camera's private listener list, read by reflection to see which screens are still
		// registered.
		List<IRegisterIOTCListener> listeners = ReflectionHelpers.getField(cam, "mListeners");
		for (ActivityController<? extends Activity> c : opened)
		{
			// While open, a screen is registered exactly when it implements the listener
			// interface; after pause, stop and destroy it must be gone.
			assertEquals(c.get() instanceof IRegisterIOTCListener, listeners.contains(c.get()));
			c.pause().stop().destroy();
			assertFalse(listeners.contains(c.get()));
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int ch, int type, byte[] data)
	{
		// Stores the raw reply so ask and the assertions can read it by type.
		replies.put(type, data);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result)
	{
	}

	@Override
	public void receiveChannelInfo(Camera camera, int ch, int result)
	{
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
