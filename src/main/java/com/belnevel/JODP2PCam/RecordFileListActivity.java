/*
 * Lists the entries of a directory passed in the launching intent under "record_path", in reverse
 * name order, and lets the user play or delete them. setRecordPath fills mRecordFileList before
 * the adapter is built. The adapter wraps that same list object, so a deletion through the adapter
 * also changes what the click handlers read by position. A tap sends the entry's full path to
 * VideoViewActivity under "path". A long press asks for confirmation before deleting the file and
 * its row.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RecordFileListActivity extends Activity {
	private ListView listView;
	private RecordFilesAdapter adapter;
	private TextView title;
	@SuppressWarnings("unused")
	private IVTCameraApp app;
	private List<RecordInfo> mRecordFileList = new ArrayList<RecordInfo>();
	private String mRecordFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordfile_view);
		app = null;
		adapter = null;
		System.gc();
		Bundle extras = getIntent().getExtras();
		mRecordFilePath = extras.getString("record_path");
		// Filling the list before the adapter exists means the first layout already shows the
		// entries.
		setRecordPath(mRecordFilePath);

		app = (IVTCameraApp) getApplication();

		listView = (ListView) findViewById(R.id.lstRecordFileList);
		title = (TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.ctxViewLocalVideo);

		// The list itself is passed, not a copy, so adapter rows and listener positions index the
		// same entries.
		adapter = new RecordFilesAdapter(RecordFileListActivity.this,
				mRecordFileList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions equal list indexes because getView reads this same list in order.
				RecordInfo info = mRecordFileList.get(position);
				replay(info.GetfilePath());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// runOnUiThread runs at once when already on the UI thread, where
							// dialog clicks arrive, so the list change and notifyDataSetChanged
							// stay there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.deleteRecordFileAtPosition(position);
								}
							});
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						RecordFileListActivity.this);
				builder.setMessage(
						RecordFileListActivity.this.getResources().getString(
								R.string.dlgAreYouSureToDeleteThisVideoRecord))
						.setPositiveButton(
								RecordFileListActivity.this.getResources()
										.getString(R.string.dlgDeleteSnapshotYes),
								dialogClickListener)
						.setNegativeButton(
								RecordFileListActivity.this.getResources()
										.getString(R.string.dlgDeleteSnapshotNo),
								dialogClickListener).show();
				// Consumed, so releasing the press does not also open the file.
				return true;
			}
		});

	}

	public void replay(String strPath) {
		Intent intent = new Intent();
		intent.setClass(this, VideoViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", strPath);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * A missing or unreadable directory makes list() return null, and an empty one returns no
	 * names; both leave the list cleared and empty. Subdirectory names are listed like files.
	 */
	public final synchronized void setRecordPath(String path) {
		mRecordFileList.clear();
		File dir = new File(path);
		String[] files = dir.list();
		if ((files == null) || (files.length <= 0)) {
			return;
		}
		// Sorting ascending and then reversing gives descending names, so a, c, b becomes c, b, a.
		Arrays.sort(files);
		for (String strFileName : files) {
			// The full path is the directory plus "/" plus the name, and it is what replay and
			// deletion use.
			RecordInfo recordinfo = new RecordInfo(path + "/" + strFileName,
					strFileName);
			mRecordFileList.add(recordinfo);
		}
		Collections.reverse(mRecordFileList);
	}

	public class RecordFilesAdapter extends BaseAdapter {
		private Context mContext;
		private List<RecordInfo> mFilesList = new ArrayList<RecordInfo>();

		public RecordFilesAdapter(Context context, List<RecordInfo> fileList) {
			mContext = context;
			mFilesList = fileList;
		}

		public int getCount() {
			return mFilesList.size();
		}

		/**
		 * The click handlers fetch entries from the list by position, not through getItem or
		 * getItemId.
		 */
		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so only new rows are
			// inflated and searched for views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.recordfile_list_item, null);
				holder.FileName = (TextView) convertView
						.findViewById(R.id.recordfile_name);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.bm_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The null and size checks guard the index lookup. Only the name is shown, and the
			// arrow is held but left unchanged.
			if (mFilesList != null && mFilesList.size() != 0) {
				holder.FileName.setText(mFilesList.get(position).GetfileName());
			}
			return convertView;
		}

		public final class ViewHolder {
			private TextView FileName;
			@SuppressWarnings("unused")
			private TextView Filepath;
			private ImageView arrow;
		}

		public final boolean deleteRecordFileAtPosition(int position) {
			File file = new File(mFilesList.get(position).GetfilePath());
			// The row is removed whether or not the file was deleted. The returned result is
			// ignored by the dialog.
			boolean res = file.delete();
			mFilesList.remove(position);
			notifyDataSetChanged();

			return res;

		}
	}

}
