package com.quaronix.gbb.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Every instance shares the one static helper and connection, so a later DAO reuses the handle
 * earlier ones use.
 */
public class BaseDao {
	protected static SQLiteDatabase db;
	protected static DBOpenHelper openHelper;

	public BaseDao() {
		
	}

	public BaseDao(Context context) {
		if (null == openHelper) {
			openHelper = new DBOpenHelper(context);
		}
		db = openData();
	}

	private SQLiteDatabase openData() {
		if (null == db || !db.isOpen()) {
			openHelper.close();
			db = openHelper.getWritableDatabase();
		}
		return db;

	}

	public static void closeDb() {
		if (null != db && db.isOpen()) {
			db.close();
		}
	}
}
