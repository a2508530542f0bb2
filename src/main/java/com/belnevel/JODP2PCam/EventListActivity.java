/*
 * Lists every device in a ListView through EventListAdapter, and a tap makes that row the
 * application's selected camera and device. An online device opens EventListDetailActivity with
 * its identifiers, credentials and channel passed as extras, and an offline one only shows a
 * toast.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class EventListActivity extends Activity
{
	private TextView					title;
	private EventListAdapter			adapter		= null;
	private ListView					listView;
	private IVTCameraApp				app			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view);
		
		app = (IVTCameraApp)getApplication();
		
		// The adapter gets the same DeviceList that the click handler indexes by position.
		adapter = new EventListAdapter(this, app.DeviceList);
		title = (TextView)findViewById(R.id.bm_title_text);
		listView = (ListView) this.findViewById(R.id.lstEventList);
		listView.setAdapter(adapter);
		
		//set text
		title.setText(R.string.ctxViewEvent);  
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped position indexes both CameraList and DeviceList, so the two lists
				// must have the same order and length.
				app.selectedCamera = app.CameraList.get(position);
				app.selectedDevice = app.DeviceList.get(position);
				if(app.selectedDevice.Online){
					Intent intent = new Intent();
					
					Bundle extras = new Bundle();
					// The selection is also stored in app before this Intent starts, so the detail
					// screen can use either source.
					extras.putString("dev_uuid", app.selectedDevice.UUID);
					extras.putString("dev_uid", app.selectedDevice.UID);
					extras.putString("dev_nickname", app.selectedDevice.NickName);
					extras.putString("view_acc", app.selectedDevice.View_Account);
					extras.putString("view_pwd", app.selectedDevice.View_Password);
					extras.putInt("camera_channel", app.selectedDevice.ChannelIndex);
					intent.putExtras(extras);
					
					intent.setClass(EventListActivity.this, EventListDetailActivity.class);
					EventListActivity.this.startActivity(intent);
				}else{
					// The offline text is appended to the nickname. A null name shows as the text
					// "null".
					Toast.makeText(EventListActivity.this, app.selectedDevice.NickName + getText(R.string.txtCameraOffline), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}						 
}
