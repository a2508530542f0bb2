/*
 * Binds each DeviceInfo of a list the caller owns to a row of name, UID and status text, reusing
 * recycled rows through a ViewHolder kept in the row's tag.
 */
package com.belnevel.JODP2PCam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per device: nickname, UID and whether it is connected.
 */
public class EventListAdapter extends BaseAdapter
{
	private Context mCxt;
	private List<DeviceInfo> devList;

	public EventListAdapter(Context cxt, List<DeviceInfo> devList)
	{
		mCxt = cxt;
		// Keeps the caller's list itself, so rows change after the caller edits it and calls
		// notifyDataSetChanged.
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
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mCxt).inflate(R.layout.event_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.cameraname);
			holder.uid = (TextView)convertView.findViewById(R.id.cameraid);
			holder.status = (TextView)convertView.findViewById(R.id.camerstatu);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		DeviceInfo dev = devList.get(position);
		holder.name.setText(dev.NickName);
		holder.uid.setText(dev.UID);
		// Online is read only when the row is bound, so a change made by the channel callback
		// shows after the next redraw.
		holder.status.setText(dev.Online ? R.string.connstus_connected : R.string.connstus_disconnect);

		return convertView;
	}

	private final class ViewHolder
	{
		private TextView name;
		private TextView uid;
		private TextView status;
	}
}
