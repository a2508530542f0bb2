/*
 * Shows the advanced-settings menu and opens AdvacedSetActivity for the tapped row, passing the
 * section in the from extra. Each row gets a RowListener with a fixed index from 0 to 9, and that
 * index is both the extra value and the request code.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableRow;
import android.widget.TextView;

public class AdvacedSetClassifyActivity extends Activity
{
	private TableRow passwordModeRow;
	private TableRow videoModeRow;
	private TableRow wifiModeRow;
	private TableRow eventModeRow;
	private TableRow recordModeRow;
	private TableRow timeModeRow;
	private TableRow deviceModeRow;
	private TableRow indicatorModeRow;
	private TableRow dropboxRow;
	private TableRow smartHomeRow;
	
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_params_classify);
		title = (TextView)findViewById(R.id.bm_title_text);
		title.setText(R.string.dialog_AdvancedSetting);
		
		passwordModeRow=GetTableRow(R.id.txtModifySecurityCodeRow);
		videoModeRow=GetTableRow(R.id.txtVideoRow);
		wifiModeRow=GetTableRow(R.id.txtWiFiRow);
		eventModeRow=GetTableRow(R.id.txtEventSettingRow);
		recordModeRow=GetTableRow(R.id.txtRecordingModeRow);
		timeModeRow=GetTableRow(R.id.txtTimeModeRow);
		deviceModeRow=GetTableRow(R.id.txtDeviceRow);
		smartHomeRow=GetTableRow(R.id.txtSmartHomeRow);
		indicatorModeRow=GetTableRow(R.id.indicatorRow);
		dropboxRow=GetTableRow(R.id.txtDropboxSet);
		// The smart-home, Dropbox and time rows are hidden but still get listeners (indices 8, 7
		// and 5), so making them visible is enough to enable them.
		smartHomeRow.setVisibility(View.GONE);
		dropboxRow.setVisibility(View.GONE);
		timeModeRow.setVisibility(View.GONE);
		// Indices follow this order: password 0, video 1, Wi-Fi 2, event 3, recording 4, time 5,
		// device 6, Dropbox 7, smart home 8, indicator 9. Changing one changes what
		// AdvacedSetActivity receives.
		passwordModeRow.setOnClickListener(new RowListener(0));
		videoModeRow.setOnClickListener(new RowListener(1));
		wifiModeRow.setOnClickListener(new RowListener(2));
		eventModeRow.setOnClickListener(new RowListener(3));
		recordModeRow.setOnClickListener(new RowListener(4));
		timeModeRow.setOnClickListener(new RowListener(5));
		deviceModeRow.setOnClickListener(new RowListener(6));
		dropboxRow.setOnClickListener(new RowListener(7));
		smartHomeRow.setOnClickListener(new RowListener(8));
		indicatorModeRow.setOnClickListener(new RowListener(9));
	}
	private TableRow GetTableRow(int resourceId)
	{
		// The cast throws ClassCastException if the id names a view that is not a TableRow. An id
		// missing from the layout gives null, which fails at the first call on the row.
		return (TableRow)this.findViewById(resourceId);
	}
	
	private class RowListener implements OnClickListener
	{
		private int mIndex;
		public RowListener(int index)
		{
			mIndex=index;
		}
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(AdvacedSetClassifyActivity.this, AdvacedSetActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("from", mIndex);
			intent.putExtras(bundle);
			// Because the request code is the index, a result can be matched to the section that
			// produced it.
			AdvacedSetClassifyActivity.this.startActivityForResult(intent, mIndex);
		}
	}
}
