/*
 * Checks that cameras stored in the database appear in MainActivity's list in storage order, each
 * one shown as connected.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherListsStoredCamerasOnline()
	{
		IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(app);
		db.addDevice("Door", "ABCDEFGHIJKLMNOPQRS1", "", "", "admin", "pw1", 3, 0);
		db.addDevice("Garden", "ABCDEFGHIJKLMNOPQRS2", "", "", "admin", "pw2", 3, 0);
		// Robolectric creates the application before the test runs, so onCreate is called again to
		// load the rows just added.
		app.onCreate();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.caream_list);
		// Builds the list's child rows from its adapter without a layout pass.
		shadowOf(list).populateItems();

		assertEquals(2, list.getChildCount());
		String[] names = { "Door", "Garden" };
		for (int i = 0; i < 2; i++)
		{
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.cameraname)).getText().toString());
			// The expected status is connected because Camera.connect reports
			// CONNECTION_STATE_CONNECTED to its listeners at once.
			assertEquals(main.getString(R.string.connstus_connected),
					((TextView) row.findViewById(R.id.camerstatu)).getText().toString());
			assertEquals(names[i], app.DeviceList.get(i).NickName);
			// Rows, DeviceList and CameraList are matched by index: the camera at i belongs to the
			// device at i.
			assertEquals(app.DeviceList.get(i).UID, app.CameraList.get(i).getUID());
		}
	}
}
