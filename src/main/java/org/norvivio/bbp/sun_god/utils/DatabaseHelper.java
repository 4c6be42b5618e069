package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 所有DAO的基类, 共用一个数据库文件. 每个DAO在onCreate里建自己的表.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sungod.db";
	/**
	 * Raising this would change no tables, because onUpgrade does nothing; new columns go through
	 * updateTable.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls onCreate only for the DAO that opens a fresh file, so every DAO runs
	 * its own onCreate when it first opens the shared file. A table that exists already makes the
	 * create statement fail, and that failure is ignored.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		try {
			onCreate(db);
		} catch (SQLiteException e) {
			// 表已存在
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有一个版本
	}

	/**
	 * 表是否存在
	 */
	public boolean isTableExists(String tableName) {
		Cursor c = getReadableDatabase().rawQuery(
				"select count(*) from sqlite_master where type='table' and name=?", new String[] { tableName });
		try {
			// count(*) always yields one row, so the result is whether that count is non-zero.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 表缺少该列时加上, 例如 updateTable("LeaveMsgEntity", "msgType", "varchar", 2).
	 */
	public void updateTable(String tableName, String column, String type, int length) {
		boolean hasColumn = false;
		Cursor c = getReadableDatabase().rawQuery("pragma table_info(" + tableName + ")", null);
		while (c.moveToNext()) {
			// Names are compared ignoring case, as SQLite treats identifiers.
			if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))) {
				hasColumn = true;
			}
		}
		c.close();
		if (!hasColumn) {
			// The example in the comment above builds: alter table LeaveMsgEntity add column
			// msgType varchar(2).
			getWritableDatabase().execSQL("alter table " + tableName + " add column " + column + " " + type + "(" + length + ")");
		}
	}
}
