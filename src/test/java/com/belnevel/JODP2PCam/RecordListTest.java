/*
 * Checks the records tab against files on external storage: photo mode lists only cameras with a
 * snapshot folder and opens that folder in the gallery, while video mode lists only cameras with a
 * recording folder and opens a file list. Tapping a file plays it in the video screen; a long
 * press asks for confirmation and deletes the file and its row without starting playback. Folders
 * are named by UID under Snapshot and VideoRecord.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest
{
	private static final String UID_A = "ABCDEFGHIJKLMNOPQRS1", UID_B = "ABCDEFGHIJKLMNOPQRS2";

	private static ListView rows(android.app.Activity a, int id)
	{
		ListView list = (ListView) a.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	private static String name(ListView list, int i, int id)
	{
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void photoAndVideoModesOpenGalleryAndPlayOrDeleteFiles() throws Exception
	{
		IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(app);
		db.addDevice("CamA", UID_A, "", "", "admin", "pw", 3, 0);
		db.addDevice("CamB", UID_B, "", "", "admin", "pw", 3, 0);
		app.onCreate();
		File root = Environment.getExternalStorageDirectory();
		// CamA gets only snapshots and CamB only recordings, so each mode's list shows exactly one
		// camera.
		File snaps = new File(root, "Snapshot/" + UID_A), videos = new File(root, "VideoRecord/" + UID_B);
		snaps.mkdirs();
		videos.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(snaps, "x.jpg")))
		{
			// A real 8 by 6 JPEG, so the gallery can decode it and the width check below proves
			// the image was loaded from this file.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The videos are empty files; only their names are listed, and the player is only given
		// the path.
		new File(videos, "a.mp4").createNewFile();
		File b = new File(videos, "b.mp4");
		b.createNewFile();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_record).performClick();
		RecordListActivity rec = Robolectric.buildActivity(RecordListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// Photo mode: only CamA, its folder opens in the gallery.
		ListView list = rows(rec, R.id.lstRecordList);
		// CamB has no Snapshot folder, so photo mode shows a single row.
		assertEquals(1, list.getChildCount());
		assertEquals("CamA", name(list, 0, android.R.id.text1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent gi = shadowOf(rec).getNextStartedActivity();
		assertEquals(snaps.getAbsolutePath(), gi.getStringExtra("images_path"));
		GridViewGalleryActivity1 gallery = Robolectric.buildActivity(GridViewGalleryActivity1.class, gi).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		ImageView img = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
		assertEquals(8, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// Video mode: only CamB; its files newest name first.
		View videoBtn = rec.findViewById(R.id.video_right_bt);
		videoBtn.performClick();
		// Selecting video mode switches the button's background to the checked drawable.
		assertEquals(R.drawable.btn_redio_checked_right, shadowOf(videoBtn.getBackground()).getCreatedFromResId());
		list = rows(rec, R.id.lstRecordList);
		assertEquals(1, list.getChildCount());
		assertEquals("CamB", name(list, 0, android.R.id.text1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		RecordFileListActivity files = Robolectric.buildActivity(RecordFileListActivity.class,
				shadowOf(rec).getNextStartedActivity()).setup().get();
		ListView fl = rows(files, R.id.lstRecordFileList);
		assertEquals(2, fl.getChildCount());
		// Files are listed in descending name order, so b.mp4 comes before a.mp4.
		assertEquals("b.mp4", name(fl, 0, R.id.recordfile_name));
		assertEquals("a.mp4", name(fl, 1, R.id.recordfile_name));

		fl.performItemClick(fl.getChildAt(0), 0, 0);
		Intent vi = shadowOf(files).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), vi.getComponent().getClassName());
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, vi).setup().get();
		assertEquals(b.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());

		// Long press + confirm deletes b.mp4 and its row; releasing the press plays nothing.
		View row = fl.getChildAt(0);
		// The touch point is the row's center in list coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		fl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the press for one second of looper time passes the long-press timeout, so the
		// list fires a long click instead of a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fl.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The release after the long press started no activity, so it did not count as a tap.
		assertNull(shadowOf(files).getNextStartedActivity());
		// Confirming with the positive button deletes the file and removes its row from the
		// adapter.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.exists());
		assertEquals(1, fl.getAdapter().getCount());
		// Repopulated rows show a.mp4 alone at the top.
		assertEquals("a.mp4", name(rows(files, R.id.lstRecordFileList), 0, R.id.recordfile_name));
	}
}
