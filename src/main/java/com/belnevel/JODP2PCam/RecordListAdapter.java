package com.belnevel.JODP2PCam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per device, showing its nickname. The adapter shows the caller's list itself, so
 * notifyDataSetChanged() after a change to it is enough.
 */
public class RecordListAdapter extends ArrayAdapter<DeviceInfo>
{
	public RecordListAdapter(Context cxt, List<DeviceInfo> devList)
	{
		super(cxt, android.R.layout.simple_list_item_1, devList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base row of simple_list_item_1 is a TextView; its default text is replaced by the
		// nickname.
		TextView name = (TextView)super.getView(position, convertView, parent);
		name.setText(getItem(position).NickName);
		return name;
	}
}
