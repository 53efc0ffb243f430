/*
 * Opens device.db at version 1 and, on the first open, creates the device table that DeviceDao
 * reads and writes.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of saved robots and creates its one table.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "device.db";
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id is the key that DeviceDao later updates and deletes by.
		db.execSQL("create table device(id integer primary key autoincrement,"
				+ " name text, uid text, password text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
