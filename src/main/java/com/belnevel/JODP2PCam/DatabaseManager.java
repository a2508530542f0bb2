/*
 * Keeps camera records in one SQLite table through a private open helper that creates the table on
 * first use. addDevice and updateDeviceInfoByDBID both build their row with deviceValues, and
 * addDevice fills the connection fields with 0, an empty string and 0. Each method opens the
 * database, runs one statement and closes it again, so no connection stays open between calls.
 * getAllDevices turns every row into a DeviceInfo and does not read dev_name or dev_pwd.
 */
package com.belnevel.JODP2PCam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored cameras, one row each in the table "device" of an SQLite database.
 */
public class DatabaseManager
{
	/**
	 * Name of the database file the helper opens, or creates on first access.
	 */
	private static final String DB_FILE = "cameras.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_DEVICE = "device";

	private DatabaseHelper mHelper;

	public DatabaseManager(Context context)
	{
		mHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd,
			String view_acc, String view_pwd, int event_notification, int channel)
	{
		// deviceValues takes the UID before the nickname, the reverse of this method's parameter
		// order, so the first two arguments appear swapped here.
		ContentValues values = deviceValues(dev_uid, dev_nickname, dev_name, dev_pwd, view_acc, view_pwd,
				event_notification, channel, 0, "", 0);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// dev_nickname and dev_uid are NOT NULL, so a null for either makes insert return -1
		// instead of a row id.
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long db_id, String dev_uid, String dev_nickname, String dev_name,
			String dev_pwd, String view_acc, String view_pwd, int event_notification, int channel,
			int conn_type, String ip_ddns, int port)
	{
		ContentValues values = deviceValues(dev_uid, dev_nickname, dev_name, dev_pwd, view_acc, view_pwd,
				event_notification, channel, conn_type, ip_ddns, port);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Matches the row by its id; an id with no row updates nothing and reports no error.
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(db_id) });
		db.close();
	}

	/**
	 * Every stored camera, in the order they were added.
	 */
	public List<DeviceInfo> getAllDevices()
	{
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The cursor indexes read below follow this projection's order: index 0 is _id and index 9
		// is port.
		Cursor cursor = db.query(TABLE_DEVICE, new String[] { "_id", "dev_nickname", "dev_uid", "view_acc",
				"view_pwd", "event_notification", "camera_channel", "conn_type", "ip_ddns", "port" },
				null, null, null, null, "_id");
		while (cursor.moveToNext())
		{
			// Each DeviceInfo gets a fresh UUID, so two calls give different UUIDs for the same
			// row.
			devices.add(new DeviceInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
					cursor.getInt(7), cursor.getString(8), cursor.getInt(9)));
		}
		cursor.close();
		db.close();
		return devices;
	}

	private static ContentValues deviceValues(String dev_uid, String dev_nickname, String dev_name,
			String dev_pwd, String view_acc, String view_pwd, int event_notification, int channel,
			int conn_type, String ip_ddns, int port)
	{
		ContentValues values = new ContentValues();
		values.put("dev_uid", dev_uid);
		values.put("dev_nickname", dev_nickname);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", channel);
		values.put("conn_type", conn_type);
		values.put("ip_ddns", ip_ddns);
		values.put("port", port);
		return values;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DB_FILE, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// _id is AUTOINCREMENT, so ids are not reused and sorting by _id keeps the insert
			// order.
			db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "dev_nickname TEXT NOT NULL, dev_uid TEXT NOT NULL, dev_name TEXT, dev_pwd TEXT, "
					+ "view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER, "
					+ "conn_type INTEGER, ip_ddns TEXT, port INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
