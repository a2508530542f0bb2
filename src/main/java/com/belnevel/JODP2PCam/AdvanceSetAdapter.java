package com.belnevel.JODP2PCam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Single-choice list of option names. Only the checked row shows the check image; -1 checks none.
 */
public class AdvanceSetAdapter extends BaseAdapter
{
	private Context mCxt;
	private String[] items;
	private int checked;

	public AdvanceSetAdapter(Context cxt, String[] items, int checked)
	{
		mCxt = cxt;
		this.items = items;
		this.checked = checked;
	}

	@Override
	public int getCount()
	{
		// A null array gives an empty list instead of failing on the first layout.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position)
	{
		return items[position];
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
			convertView = LayoutInflater.from(mCxt).inflate(R.layout.advanced_set_item_layout, null);
			holder.name = (TextView)convertView.findViewById(R.id.item_name);
			holder.choice = (ImageView)convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		}
		else
		{
			// A reused row keeps the holder set when it was inflated, so the view lookups run once
			// per row view.
			holder = (ViewHolder)convertView.getTag();
		}

		holder.name.setText(items[position]);
		// Set on every bind: a recycled row may still show another row's mark.
		if(position == checked)
			holder.choice.setVisibility(View.VISIBLE);
		else
			holder.choice.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Checks the given row (-1 = none) and redraws the list.
	 */
	public void setItem(int position)
	{
		// Any value outside 0 to count-1, such as -1, leaves every mark hidden.
		checked = position;
		notifyDataSetChanged();
	}

	private final class ViewHolder
	{
		private TextView name;
		private ImageView choice;
	}
}
