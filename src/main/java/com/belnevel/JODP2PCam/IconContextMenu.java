package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog of text items, each with an optional icon on its left. A tap reports the item's
 * action tag to the listener and closes the dialog.
 */
public class IconContextMenu
{
	public interface IconContextMenuOnClickListener
	{
		void onClick(int menuId);
	}

	private Activity parentActivity;
	private IconMenuAdapter menuAdapter;
	private IconContextMenuOnClickListener clickHandler = null;

	/**
	 * The id only names the menu for its caller; the dialog does not need it.
	 */
	public IconContextMenu(Activity parent, int id)
	{
		parentActivity = parent;
		menuAdapter = new IconMenuAdapter();
	}

	public void clearItems()
	{
		menuAdapter.clearItems();
	}

	/**
	 * imageResourceId -1 means no icon.
	 */
	public void addItem(Resources res, String title, int imageResourceId, int actionTag)
	{
		// -1 is the only no-icon value; any other id must exist, or getDrawable throws.
		Drawable image = imageResourceId == -1 ? null : res.getDrawable(imageResourceId);
		// Items keep the order they were added in, which is their position in the dialog.
		menuAdapter.addItem(new IconContextMenuItem(title, image, actionTag));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener)
	{
		clickHandler = listener;
	}

	/**
	 * An empty title shows the dialog without a title.
	 */
	public Dialog createMenu(String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		// A null title also gives a dialog without a title.
		if(title != null && title.length() > 0)
			builder.setTitle(title);
		// A list set with setAdapter closes the dialog after the click callback.
		builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the tapped position, so it indexes the adapter's items directly.
				IconContextMenuItem item = (IconContextMenuItem)menuAdapter.getItem(which);
				// With no listener set, a tap only closes the dialog.
				if(clickHandler != null)
					clickHandler.onClick(item.actionTag);
			}
		});
		return builder.create();
	}

	private class IconMenuAdapter extends BaseAdapter
	{
		private List<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();

		public void addItem(IconContextMenuItem item)
		{
			mItems.add(item);
			notifyDataSetChanged();
		}

		public void clearItems()
		{
			mItems.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are the action tags, so two items with the same tag share an id.
			return mItems.get(position).actionTag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is always the TextView inflated below, so the cast holds.
			TextView textView = (TextView)convertView;
			if(textView == null)
				textView = (TextView)LayoutInflater.from(parentActivity).inflate(android.R.layout.select_dialog_item, parent, false);

			IconContextMenuItem item = mItems.get(position);
			textView.setText(item.text);
			// A null image also clears an icon left over from a recycled row.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
			return textView;
		}
	}

	private class IconContextMenuItem
	{
		public final CharSequence text;
		public final Drawable image;
		public final int actionTag;

		public IconContextMenuItem(CharSequence title, Drawable image, int actionTag)
		{
			this.text = title;
			this.image = image;
			this.actionTag = actionTag;
		}
	}
}
