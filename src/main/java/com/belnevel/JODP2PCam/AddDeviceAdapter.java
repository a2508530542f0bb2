/*
 * Binds AddCameraActivity's search results to list rows that show UID and IP, and recycles row
 * views through a ViewHolder stored in each view's tag.
 */
package com.belnevel.JODP2PCam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevel.JODP2PCam.AddCameraActivity.SearchResult;

import java.util.List;

/**
 * Adapter over the SearchResult list. choicePosition marks the single row that shows the choice
 * image, and -1 marks none.
 */
public class AddDeviceAdapter extends BaseAdapter
{
	private Context mCxt;
	private List<SearchResult> camList;
	private int choicePosition=-1;
	public AddDeviceAdapter(Context cxt,List<SearchResult> camList)
	{
		mCxt=cxt;
		// The adapter keeps the caller's list reference, so later changes to that list appear
		// after a notify call; AddCameraActivity passes its own camList.
		this.camList=camList;
	}
	@Override
	public int getCount() 
	{
		return camList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return camList.get(position);
	}

	@Override
	public long getItemId(int id) 
	{
		// The row id is the position itself.
		return id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder from its tag.
		if(convertView==null) 
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mCxt).inflate(R.layout.list_item_layout, null);
			holder.camUID = (TextView)convertView.findViewById(R.id.caream_name);
			holder.camIP = (TextView)convertView.findViewById(R.id.caream_ip);
			holder.choice=(ImageView)convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)convertView.getTag();		
		}
		
		// Guard for an empty or null list. With a non-empty list, position must be less than its
		// size.
		if(camList!=null&&camList.size()!=0)
		{
			holder.camUID.setText(camList.get(position).UID);
			holder.camIP.setText(camList.get(position).IP);
		}
		
		// Visibility is set on both branches because a recycled row may still show the choice
		// image from an earlier position.
		if(choicePosition==position)
			holder.choice.setVisibility(View.VISIBLE);
		else
			holder.choice.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Both setList forms and setChoiceItem end in notifyDataSetInvalidated, which makes the list
	 * rebuild its rows.
	 */
	public void setList(List<SearchResult> camList,int id) 
	{
		this.choicePosition=id;
		this.camList=camList;
		notifyDataSetInvalidated();
	}
	public void setList(List<SearchResult> camList) 
	{
		this.camList=camList;
		notifyDataSetInvalidated();
	}
	public void setChoiceItem(int id)
	{
		this.choicePosition=id;
        notifyDataSetInvalidated();  
    }
	private final class ViewHolder 
	{
		private TextView camUID;
		private TextView camIP;
		private ImageView choice;
	}
}
