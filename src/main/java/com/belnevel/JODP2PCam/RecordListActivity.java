/*
 * Lists the devices from the application's DeviceList that have saved files on external storage,
 * in either photo or video mode, and opens the right viewer when one is tapped. Two buttons switch
 * the mode by setting mIsPhoto and mIsVideo, restyling both buttons and calling refreshList.
 * refreshList refills mList, the list the adapter shows, by asking isSnapshotVideo whether each
 * device's Snapshot or VideoRecord folder has entries. A tap reads the same flags to choose
 * between viewSnapshots and viewVideoRecord.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity  extends Activity{
	private IVTCameraApp app =null;
	private ListView listView;
	private RecordListAdapter adapter = null;
	/**
	 * Backing list of the adapter, changed in place by refreshList so the adapter bound in
	 * onCreate keeps showing it.
	 */
	private List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
	private Button PhotoBtn;
	private Button VideoBtn;
	/**
	 * Exactly one of these flags is set by the buttons; together they pick the folder that filters
	 * the list and the action taken on a tap.
	 */
	private boolean mIsPhoto =true;
	private boolean mIsVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_view);
		app =(IVTCameraApp)getApplication();
		listView = (ListView) findViewById(R.id.lstRecordList);
		PhotoBtn = (Button) findViewById(R.id.photo_left_bt);
		VideoBtn = (Button) findViewById(R.id.video_right_bt);
		// The adapter must exist before refreshList runs, because refreshList calls
		// notifyDataSetChanged on it.
		adapter = new RecordListAdapter(this, mList);
		listView.setAdapter(adapter);
		refreshList();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// position indexes mList as filtered for the current mode, so the device matches
				// the row shown.
				DeviceInfo dev = mList.get(position);
				if(mIsPhoto){
					viewSnapshots(dev);
				}
				if(mIsVideo){
					viewVideoRecord(dev);
				}
				
			}
		});
		
		VideoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flags must change before refreshList, since isSnapshotVideo reads them to
				// choose the VideoRecord folder.
				mIsVideo = true;
				mIsPhoto = false;
				PhotoBtn.setBackgroundResource(R.drawable.but_redio_uncheched_left);				
				VideoBtn.setBackgroundResource(R.drawable.btn_redio_checked_right);
				refreshList();
			}
		});
		
		PhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsVideo = false;
				mIsPhoto = true;
				PhotoBtn.setBackgroundResource(R.drawable.btn_redio_checked_left);				
				VideoBtn.setBackgroundResource(R.drawable.but_redio_uncheched_rihgt);
				refreshList();
			}
		});
	}
	
	private void refreshList(){
		// Clears and refills rather than replacing the list, because the adapter holds this same
		// list object; for example, three devices with files in only one Snapshot/<UID> folder
		// leave one row.
		mList.clear();
		for(DeviceInfo dev: app.DeviceList){
			if (isSnapshotVideo(dev)){
				mList.add(dev);
			}
			
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the active mode's button gets its checked background here; the other button keeps
		// its current background.
		if(mIsPhoto)
			PhotoBtn.setBackgroundResource(R.drawable.btn_redio_checked_left);
		if(mIsVideo)
			VideoBtn.setBackgroundResource(R.drawable.btn_redio_checked_right);
	}
	
	
	/**
	 * True when <external storage>/Snapshot/<UID> or /VideoRecord/<UID> lists at least one entry;
	 * File.list returns null for a missing or unreadable folder, so such devices are left out.
	 */
	private boolean isSnapshotVideo (DeviceInfo dev){
		File vFile = null;
		if(mIsPhoto){
			vFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Snapshot/"+dev.UID);	
		}
		else if(mIsVideo){
			vFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoRecord/"+dev.UID);
		}
		String vtList[] = vFile.list();
		if (vtList!=null && vtList.length > 0) {

			return true;
		}
		return false;
	}
	
	private void viewSnapshots(final DeviceInfo dev) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Snapshot/" + dev.UID);
		String fileNames[] = file.list();
		// A missing or empty folder makes the tap do nothing.
		if (fileNames!=null && fileNames.length > 0) {
			// Takes the last name in the array from File.list, which does not guarantee any order.
			String fp = file.getAbsolutePath() + "/" + fileNames[fileNames.length - 1];

			final String files[] = new String[] { fp };

			String[] mimeTypes = new String[] { "image/*" };

			// The scan runs asynchronously and only logs when it completes; the gallery started
			// below is the one screen this tap opens.
			MediaScannerConnection.scanFile(this, files, mimeTypes,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
			// The gallery gets the device UID and the whole folder path, not just the scanned
			// file.
			Intent intent = new Intent(RecordListActivity.this, GridViewGalleryActivity1.class);
			intent.putExtra("snap", dev.UID);
			intent.putExtra("images_path", file.getAbsolutePath());
			startActivity(intent);
		}
	}
	
	/**
	 * No folder check here: refreshList has already kept only devices whose VideoRecord folder has
	 * entries.
	 */
	public void viewVideoRecord(final DeviceInfo dev) {
		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/VideoRecord/" + dev.UID);
		Intent intent = new Intent(RecordListActivity.this,
				RecordFileListActivity.class);
		intent.putExtra("snap", dev.UID);
		intent.putExtra("record_path", file.getAbsolutePath());
		startActivity(intent);
	}
}
