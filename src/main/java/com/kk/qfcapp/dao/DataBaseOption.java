/*
 * Describes the app's SQLite database to DBHelper: its file name, its schema version and the
 * statements that create its two tables. AddressDao and ScanDao both pass the one static instance
 * to BaseDao, so both DAOs work on the same file and schema.
 */
package com.kk.qfcapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.comlib.dao.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseOption implements DBHelper.IDataBaseOption {
	/**
	 * Created eagerly, and getInstance always returns this same object.
	 */
	private static DataBaseOption instance = new DataBaseOption();

	public static DataBaseOption getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both CREATE statements are collected first so that execute can run them in one
		// transaction.
		List<String> sqlList = new ArrayList<String>();
		StringBuilder sbSql = new StringBuilder();

		// if not exists makes the statement a no-op when the table is already there.
		sbSql.append("create table if not exists   b_address(");
		sbSql.append("[ID] integer PRIMARY KEY  ");
		sbSql.append(",[PID]  integer");
		sbSql.append(",[Type]  integer ");
		sbSql.append(",[AddressName] nvarchar(100)");
		sbSql.append(",[UpdateTime] datetime ");
		sbSql.append(");");
		sqlList.add(sbSql.toString());
		// Clearing the builder lets it be reused for the next statement.
		sbSql.delete(0, sbSql.length());

		sbSql.append("create table  if not exists t_scan ");
		sbSql.append("( ");
		sbSql.append("ID integer primary key AUTOINCREMENT, ");
		sbSql.append("ScanTime date, ");
		sbSql.append("ScanType nvarchar(100), ");
		// Both status flags default to 0 when an insert omits them; ScanDao treats a row with
		// either flag at 0 as not yet fully uploaded.
		sbSql.append("IsAllImgUpload int default(0), ");
		sbSql.append("ImgPreName nvarchar(200), ");
		sbSql.append("IsSynchronized int default(0), ");
		sbSql.append("ConsumerName  nvarchar(100), ");
		sbSql.append("ConsumerMobile  nvarchar(100), ");
		sbSql.append("ProviceID int ,");
		sbSql.append("ProviceName  nvarchar(100), ");
		sbSql.append("CityID int, ");
		sbSql.append("CityName nvarchar(100), ");
		sbSql.append("DetailAddr nvarchar(100), ");
		sbSql.append("ProductID nvarchar(100), ");
		sbSql.append("ManufacturerName nvarchar(100), ");
		sbSql.append("ShowBarcode nvarchar(100), ");
		sbSql.append("ProductName nvarchar(100), ");
		sbSql.append("ProductType nvarchar(100), ");
		sbSql.append("ServiceTel nvarchar(100), ");
		sbSql.append("WarrantyPer nvarchar(100), ");
		sbSql.append("PreferentialPer nvarchar(100), ");
		sbSql.append("AdsImgURL nvarchar(100),	 ");
		sbSql.append("Barcode nvarchar(100), ");
		sbSql.append("Remark nvarchar(100),     ");// 维护信息
		sbSql.append("Fault nvarchar(100), ");
		sbSql.append("HandleStatus nvarchar(100), ");
		sbSql.append("Solution  nvarchar(100) ");
		sbSql.append(") ");
		sqlList.add(sbSql.toString());
		sbSql.delete(0, sbSql.length());
		execute(db, sqlList);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int curDbVer) {
	}

	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
									   String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select * from sqlite_master where name = ? and sql like ?",
							new String[] { tableName, "%" + columnName + "%" });
			result = null != cursor && cursor.moveToFirst() ? true : false;
		} catch (Exception e) {
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Runs each statement in list order inside one transaction. If any statement throws, the
	 * exception is printed and setTransactionSuccessful is skipped, so endTransaction rolls back
	 * every statement and no table is left half created.
	 */
	private void execute(SQLiteDatabase db, List<String> sqlList) {
		try {
			db.beginTransaction();
			for (int i = 0; i < sqlList.size(); i++) {
				db.execSQL(sqlList.get(i));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}

	@Override
	public int getDBVer() {
		// The schema version handed to DBHelper.
		return 1;
	}

	@Override
	public String getDbName() {
		return "qfcapp.db";
	}
}
