package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The launcher: the stored cameras, and tabs to the events, the local recordings and adding a
 * camera. A tapped camera becomes the selected one and opens its settings.
 */
public class MainActivity extends Activity
{
	private IVTCameraApp app;
	private EventListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (IVTCameraApp)getApplication();

		ListView listView = (ListView)findViewById(R.id.caream_list);
		adapter = new EventListAdapter(this, app.DeviceList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes both lists: the adapter shows DeviceList in order, and
				// CameraList runs parallel to it.
				app.selectedDevice = app.DeviceList.get(position);
				// The selection reaches the next screen through the app object; the intent carries
				// no extras.
				app.selectedCamera = app.CameraList.get(position);
				startActivity(new Intent(MainActivity.this, EditDeviceActivity.class));
			}
		});

		findViewById(R.id.radio_event).setOnClickListener(new TabListener(EventListActivity.class));
		findViewById(R.id.radio_record).setOnClickListener(new TabListener(RecordListActivity.class));
		findViewById(R.id.radio_addcamera).setOnClickListener(new TabListener(AddCameraActivity.class));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cameras added, renamed or connected meanwhile show on return.
		adapter.notifyDataSetChanged();
	}

	private class TabListener implements View.OnClickListener
	{
		private Class<?> mScreen;

		public TabListener(Class<?> screen)
		{
			mScreen = screen;
		}

		@Override
		public void onClick(View v)
		{
			// Each tab opens a new screen on top; this one is never finished.
			startActivity(new Intent(MainActivity.this, mScreen));
		}
	}
}
