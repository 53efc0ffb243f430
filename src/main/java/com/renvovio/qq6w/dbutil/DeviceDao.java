/*
 * Opens the database through DBHelper in each call and closes it before returning, so no
 * connection is held between calls. values() maps a DeviceVo to columns on the way in, and findAll
 * maps columns back by position on the way out.
 */
package com.renvovio.qq6w.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovio.qq6w.vo.DeviceVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved robots in SQLite.
 */
public class DeviceDao {
	private DBHelper helper;

	public DeviceDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Every saved robot, in the order they were saved, each with its row id.
	 */
	public List<DeviceVo> findAll() {
		List<DeviceVo> list = new ArrayList<DeviceVo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by id keeps the rows in the order they were saved, since the autoincrement id
		// only grows.
		Cursor cursor = db.query("device", new String[] { "id", "name", "uid", "password" },
				null, null, null, null, "id");
		while (cursor.moveToNext()) {
			// The constructor takes name, password and uid, so columns 1, 3 and 2 are passed in
			// that order, and the id is set separately.
			DeviceVo vo = new DeviceVo(cursor.getString(1), cursor.getString(3), cursor.getString(2));
			vo.setId(cursor.getInt(0));
			list.add(vo);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void addDevice(DeviceVo vo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// values() leaves out the id column, so SQLite assigns the next id; vo's own id is
		// ignored.
		db.insert("device", null, values(vo));
		db.close();
	}

	public void update(int id, DeviceVo vo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes at most the one row with this id; an unknown id changes nothing, and delete
		// below works the same way.
		db.update("device", values(vo), "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	public void delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("device", "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	private ContentValues values(DeviceVo vo) {
		ContentValues values = new ContentValues();
		values.put("name", vo.getName());
		values.put("uid", vo.getUid());
		values.put("password", vo.getPassword());
		return values;
	}
}
