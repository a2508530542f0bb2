/*
 * Lists cameras found by a LAN search that are not yet in the app's device list, and hands a
 * chosen UID to AddDeviceActivity for naming and saving. A search runs on a worker thread each
 * time the screen resumes or the refresh button is pressed. The thread fills tmpList, then posts
 * to handler, which on the UI thread copies tmpList into camList and refreshes the count and
 * adapter. The isSearching flag is set before the thread starts and cleared in the handler, so a
 * second search cannot start while one is running. A UID can also come from a QR scan, or be left
 * blank for manual entry.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddCameraActivity extends Activity
{
	IVTCameraApp app = null;
	private TextView titleText;
	private TextView camCountText;
	private Button refreshBt;
	private Button addDeviceBt;
	private Button qrcodeBt;//扫描二维码添加摄像机
	private ListView listView;
	private AddDeviceAdapter adapter;
	/**
	 * camList is what the adapter shows and is changed only in the handler; tmpList is the worker
	 * thread's scratch list.
	 */
	private List<SearchResult> camList;
	private List<SearchResult> tmpList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_device_layout);
		app = (IVTCameraApp)getApplication();
		initView();
	}
	private void initView()
	{
		titleText=(TextView)findViewById(R.id.bm_title_text);
		refreshBt=(Button)findViewById(R.id.bm_right_bt);
		camCountText=(TextView)findViewById(R.id.bm_caream_count);
		listView=(ListView)findViewById(R.id.bm_caream_list);
		addDeviceBt=(Button)findViewById(R.id.bm_add_device_bt);
		qrcodeBt = (Button)findViewById(R.id.bm_qrcode_bt);
		camList=new ArrayList<SearchResult>();
		tmpList=new ArrayList<SearchResult>();
		adapter=new AddDeviceAdapter(this, camList);
		listView.setAdapter(adapter);
		// The count reads as the label followed by the size in brackets, for example "(0)" here
		// and "(3)" after a search finds three new cameras.
		camCountText.setText(this.getString(R.string.bm_sacn_caream_count)+"("+camList.size()+")");
		titleText.setText(R.string.txtAddCamera);
		refreshBt.setOnClickListener(btnSearchOnClickListener);
		listView.setOnItemClickListener(itemClickListener);
		addDeviceBt.setOnClickListener(addDeviceClickListener);
		qrcodeBt.setOnClickListener(btnScanClickListener1);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		//处理扫描结果
		if (resultCode == RESULT_OK) { 
			// Request code 0 is the one used to start the QR capture screen, and its SCAN_RESULT
			// extra becomes the UID prefilled on the add screen.
			if (requestCode == 0) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				Intent intent2 = new Intent();
				intent2.putExtra("uid",contents); 
       			intent2.setClass(this, AddDeviceActivity.class); 
       			startActivity(intent2);	
			}
		}
	}

	private OnClickListener btnScanClickListener1 = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AddCameraActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
        } 
	}; 
	 protected void onResume() 
	 {
		 // Searching on every resume re-runs the scan after returning from the add screen or the
		 // scanner.
		 searchCamera();
		 super.onResume();
	}
	private OnClickListener addDeviceClickListener=new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			// An empty UID opens the add screen for manual entry.
			intent.putExtra("uid", "");
			intent.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(intent);
		}
	};
	private OnItemClickListener itemClickListener=new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent=new Intent();
			intent.putExtra("uid", camList.get(position).UID);
			intent.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener btnSearchOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			searchCamera();
		}
	};
	
	private boolean isSearching = false;
	private void searchCamera() {
		// A call made while a search is running is dropped, so a second thread does not start
		// filling tmpList.
		if (isSearching == true) return;
		
		isSearching = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				tmpList.clear();
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();	
				if (arrResp != null && arrResp.length > 0) {
					for(st_LanSearchInfo resp : arrResp) {
						// The UID and IP byte arrays become strings, and trim strips surrounding
						// whitespace and NUL padding. A UID that exactly matches any entry in
						// app.DeviceList is skipped.
						String UID = new String(resp.UID).trim();
						boolean isAdded = false;
						for(int i = 0; i < app.DeviceList.size(); i++) {
							DeviceInfo dev = app.DeviceList.get(i);
							if (dev.UID.equals(UID)) {
								isAdded = true;
								break;
							}
						}
						
						if (isAdded == false) {
							tmpList.add(new SearchResult(
									UID, 
									new String(resp.IP).trim(), resp.port));
						}
					}
				}
				// The message is sent even when the search returns null or nothing, so isSearching
				// is always cleared and an empty result empties the list.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * The handler is created with the activity on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			isSearching = false;
			camList.clear();
			camList.addAll(tmpList);
			camCountText.setText(getString(R.string.bm_sacn_caream_count)+"("+camList.size()+")");
			adapter.setList(camList);
			adapter.notifyDataSetInvalidated();
		}
	};
	public class SearchResult 
	{
		public String UID;
		public String IP;
		
		/**
		 * The port is accepted but not stored.
		 */
		public SearchResult(String uid, String ip, int port) {
			this.UID = uid;
			this.IP = ip;
		}
	}
}
