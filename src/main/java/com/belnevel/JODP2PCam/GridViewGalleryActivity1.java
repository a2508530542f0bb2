/*
 * Lists the files of the folder named by the "images_path" extra, sorts the names, keeps those
 * with an image extension and stores their full paths. The grid adapter decodes a reduced bitmap
 * from each path every time a cell is bound, keeping no cache.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the snapshots of one device ("images_path") as a grid of small thumbnails, by file name.
 */
public class GridViewGalleryActivity1 extends Activity
{
	private static final int THUMB_SIZE = 100;
	private String mImagesPath;
	private GridView gridView;
	private List<String> mImageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridviewgalleryactivity);

		mImagesPath = getIntent().getStringExtra("images_path");

		// list() is null for a missing folder; that gives an empty grid.
		String[] files = new File(mImagesPath).list();
		if(files != null)
		{
			// String order, not numeric: "img10" sorts before "img2".
			Arrays.sort(files);
			for(String name : files)
			{
				if(isImage(name))
					mImageList.add(mImagesPath + "/" + name);
			}
		}

		gridView = (GridView)findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(this));
	}

	private boolean isImage(String name)
	{
		String n = name.toLowerCase();
		// The name is lowercased first, so "A.JPG" matches as well as "a.jpg".
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp") || n.endsWith(".gif");
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least
	 * THUMB_SIZE pixels wide and high.
	 */
	private Bitmap decodeThumbnail(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; an unreadable file
		// sets both to -1, so the loop is skipped and the final decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For 1600x1200 the sample goes 1, 2, 4, 8 and stops because 1200/16 = 75 is below 100,
		// giving a 200x150 bitmap.
		while(opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE)
			sample *= 2;
		// Fresh options, so inJustDecodeBounds is false again and real pixels are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private class ImageAdapter extends BaseAdapter
	{
		private Context mCxt;

		public ImageAdapter(Context cxt)
		{
			mCxt = cxt;
		}

		@Override
		public int getCount()
		{
			return mImageList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mImageList.get(position);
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
				convertView = LayoutInflater.from(mCxt).inflate(R.layout.img_item_layout, null);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// The decode runs on the main thread on every bind; a null result leaves the cell
			// empty.
			holder.image.setImageBitmap(decodeThumbnail(mImageList.get(position)));
			return convertView;
		}

		private final class ViewHolder
		{
			private ImageView image;
		}
	}
}
