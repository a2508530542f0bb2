package com.belnevel.JODP2PCam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per device, showing its nickname.
 */
public class RecordListAdapter extends BaseAdapter
{
	private Context mCxt;
	private List<DeviceInfo> devList;

	public RecordListAdapter(Context cxt, List<DeviceInfo> devList)
	{
		mCxt = cxt;
		this.devList = devList;
	}

	@Override
	public int getCount()
	{
		return devList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return devList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(mCxt).inflate(android.R.layout.simple_list_item_1, parent, false);

		TextView name = (TextView)convertView.findViewById(android.R.id.text1);
		name.setText(devList.get(position).NickName);
		return convertView;
	}
}
