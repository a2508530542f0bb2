/*
 * Checks the events tab: the camera list shows each stored device with its connection state, a tap
 * on an offline one only toasts, and a tap on an online one opens its event list. The detail
 * screen's reply handler is called directly with a built reply, so the test controls the exact
 * bytes that become rows; with no reply it shows the no-result text.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListTest
{
	/**
	 * Initialized per test instance, after Robolectric has set up the application for that test.
	 */
	private IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();

	/** Launcher -> events tab with Door (online) and Garden (offline); returns the events screen. */
	private EventListActivity openEvents()
	{
		DatabaseManager db = new DatabaseManager(app);
		db.addDevice("Door", "ABCDEFGHIJKLMNOPQRS1", "", "", "admin", "pw1", 3, 0);
		db.addDevice("Garden", "ABCDEFGHIJKLMNOPQRS2", "", "", "admin", "pw2", 3, 0);
		app.onCreate();
		MyCamera garden = app.CameraList.get(1);
		// Stopping Garden's channel and reporting result 0 to the app makes the list show Garden
		// as disconnected while Door stays connected.
		garden.stop(0);
		app.receiveChannelInfo(garden, 0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_event).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(EventListActivity.class, i).setup().get();
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens Door's event list from the events screen, as the tap does. */
	private EventListDetailActivity openDetail()
	{
		EventListActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		shadowOf(list).populateItems();
		// Row 0 is Door, the online camera.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent i = shadowOf(events).getNextStartedActivity();
		assertEquals(EventListDetailActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(EventListDetailActivity.class, i).setup().get();
	}

	@Test
	public void onlineCameraListsEventsOfReplyOfflineCameraToasts()
	{
		EventListActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Door", text(list.getChildAt(0), R.id.cameraname));
		assertEquals(events.getString(R.string.connstus_connected), text(list.getChildAt(0), R.id.camerstatu));
		assertEquals("Garden", text(list.getChildAt(1), R.id.cameraname));
		assertEquals(events.getString(R.string.connstus_disconnect), text(list.getChildAt(1), R.id.camerstatu));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// An offline camera starts no screen; the toast is its name followed by the offline text.
		assertNull(shadowOf(events).getNextStartedActivity());
		assertEquals("Garden" + events.getString(R.string.txtCameraOffline), ShadowToast.getTextOfLatestToast());

		EventListDetailActivity detail = openDetail();
		// 793: ch, total 2, index 0, endflag 1, count 2, then two 12-byte events.
		byte[] r = new byte[12 + 24];
		// Byte 4 holds the total, byte 9 the end flag and byte 10 the count; the events follow
		// from offset 12.
		r[4] = 2; r[9] = 1; r[10] = 2;
		event(r, 12, 2024, 3, 5, 7, 8, 9, 1);
		event(r, 24, 2023, 12, 31, 23, 59, 58, 3);
		// The handler is called directly on the activity, then the looper is idled, since the list
		// is filled through main-thread work.
		detail.receiveIOCtrlData(app.CameraList.get(0), 0, 793, r);
		shadowOf(Looper.getMainLooper()).idle();

		ListView rows = (ListView) detail.findViewById(R.id.lstEventListview);
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getChildCount());
		// Type 1 shows as motion detection and type 3 as I/O alarm; times are zero-padded to two
		// digits.
		assertEquals(detail.getString(R.string.evttype_motion_detection), text(rows.getChildAt(0), R.id.txtEventType));
		assertEquals("2024-03-05 07:08:09", text(rows.getChildAt(0), R.id.txtEventTime));
		assertEquals(detail.getString(R.string.evttype_io_alarm), text(rows.getChildAt(1), R.id.txtEventType));
		assertEquals("2023-12-31 23:59:58", text(rows.getChildAt(1), R.id.txtEventTime));
	}

	private static void event(byte[] r, int off, int year, int month, int day, int h, int m, int s, int type)
	{
		// The year is little-endian over two bytes, so 2024 gives 0xE8 then 0x07; byte 4 of each
		// event stays zero and byte 8 holds the type.
		r[off] = (byte) year; r[off + 1] = (byte) (year >> 8);
		r[off + 2] = (byte) month; r[off + 3] = (byte) day;
		r[off + 5] = (byte) h; r[off + 6] = (byte) m; r[off + 7] = (byte) s; r[off + 8] = (byte) type;
	}

	@Test
	public void emptyAnswerShowsNoResult()
	{
		EventListDetailActivity detail = openDetail();
		// No reply is fed in, so after idling the status text is visible and the list is empty.
		shadowOf(Looper.getMainLooper()).idle();
		TextView status = (TextView) detail.findViewById(R.id.text);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(detail.getString(R.string.txtNoResultFound), status.getText().toString());
		assertEquals(0, ((ListView) detail.findViewById(R.id.lstEventListview)).getAdapter().getCount());
	}
}
