/*
 * SQLiteOpenHelper whose create and upgrade steps, file name and version come from an
 * IDataBaseOption. getInstance keeps one helper per application context and database name in a
 * static map, so every DAO that uses the same name shares one helper. The query helpers open the
 * readable database, and the write helper wraps one statement in a transaction.
 */
package com.kk.comlib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's database; its schema, name and version come from an IDataBaseOption. One helper is
 * shared per application and database name.
 */
public class DBHelper extends SQLiteOpenHelper {
	public interface IDataBaseOption {
		void onCreate(SQLiteDatabase db);

		/**
		 * Receives only the old version; the new one is getDBVer.
		 */
		void onUpgrade(SQLiteDatabase db, int curDbVer);

		int getDBVer();

		String getDbName();
	}

	/**
	 * Weak keys let an application context that is no longer referenced drop its helpers.
	 */
	private static final Map<Context, Map<String, DBHelper>> helpers = new WeakHashMap<>();
	private final IDataBaseOption option;

	private DBHelper(Context context, IDataBaseOption option) {
		super(context, option.getDbName(), null, option.getDBVer());
		this.option = option;
	}

	public static synchronized DBHelper getInstance(Context context, IDataBaseOption option) {
		// Keyed by the application context, so activities do not each get their own helper.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Map<String, DBHelper> byName = helpers.get(app);
		if (byName == null) {
			byName = new java.util.HashMap<>();
			helpers.put(app, byName);
		}
		DBHelper helper = byName.get(option.getDbName());
		if (helper == null) {
			// The option from the first call for a name is kept; options passed in later calls
			// with the same name are not used.
			helper = new DBHelper(app, option);
			byName.put(option.getDbName(), helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		option.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		option.onUpgrade(db, oldVersion);
	}

	/** The first column of the first row, or null. */
	public String querySingleData(String sql, String[] selectionArgs) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public Cursor queryData2Cursor(String sql, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	public void executeSqlByTran(String sql, Object[] bindArgs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// A failing statement throws after endTransaction has rolled it back.
			db.execSQL(sql, bindArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
