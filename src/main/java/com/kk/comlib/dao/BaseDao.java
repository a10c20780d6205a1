/*
 * Base for table access objects. Subclasses supply the search SQL built from where-fragments, the
 * insert SQL and the bind values of one object, and the database comes from the shared DBHelper.
 * getListObj runs the search and builds one object per row by reflection. Each non-null column is
 * converted from text by convert and set through a public field of the same name, or else through
 * a one-argument setter.
 */
package com.kk.comlib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.comlib.util.DateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table access: subclasses give the search SQL (to which where-fragments such as " and ID=?" are
 * appended), the insert SQL and its parameters. Rows are mapped onto the public fields, or else
 * the setters, of a class by column name.
 */
public abstract class BaseDao {
	/**
	 * Used only by delRecord; subclasses must set it.
	 */
	protected String tableName;
	protected Context context;
	protected DBHelper dataBaseManager;

	public BaseDao(Context context, DBHelper.IDataBaseOption option) {
		this.context = context;
		this.dataBaseManager = DBHelper.getInstance(context, option);
	}

	protected abstract String getSearchSql(String[] words);

	protected abstract Object[] getInsertParams(Object object);

	protected abstract String getInsertSql();

	public <T> List<T> getListObj(String[] words, String[] selectArgs, Class<T> cls) {
		List<T> list = new ArrayList<>();
		Cursor cursor = dataBaseManager.queryData2Cursor(getSearchSql(words), selectArgs);
		try {
			while (cursor.moveToNext()) {
				// The class needs a no-argument constructor that this code can reach.
				T model = cls.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// NULL columns are skipped, so the field keeps its default value.
					if (!cursor.isNull(i)) {
						setValue(model, cursor.getColumnName(i), cursor.getString(i));
					}
				}
				list.add(model);
			}
		} catch (Exception ex) {
			// Any reflection or conversion error is rethrown unchecked, and the cursor is still
			// closed.
			throw new RuntimeException(ex);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first row, or null. */
	public Object getSingleObj(String[] words, String[] selectArgs, Class<?> cls) {
		List<?> list = getListObj(words, selectArgs, cls);
		return list.isEmpty() ? null : list.get(0);
	}

	public void addRecord(Object object) {
		// One insert, in its own transaction.
		dataBaseManager.executeSqlByTran(getInsertSql(), getInsertParams(object));
	}

	/** Inserts all in one transaction. */
	public void addRecord(List<?> objects) {
		SQLiteDatabase db = dataBaseManager.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object object : objects) {
				db.execSQL(getInsertSql(), getInsertParams(object));
			}
			// If any insert throws, the transaction ends without this mark and every insert of the
			// list is rolled back; an empty list commits nothing.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Returns the number of rows deleted. */
	public int delRecord(String whereClause, String[] whereArgs) {
		// A null whereClause deletes every row of the table.
		return dataBaseManager.getWritableDatabase().delete(tableName, whereClause, whereArgs);
	}

	private static void setValue(Object model, String name, String text) throws Exception {
		try {
			Field field = model.getClass().getField(name);
			field.set(model, convert(field.getType(), text));
		} catch (NoSuchFieldException ex) {
			for (Method method : model.getClass().getMethods()) {
				if (method.getName().equals("set" + name) && method.getParameterTypes().length == 1) {
					method.invoke(model, convert(method.getParameterTypes()[0], text));
					return;
				}
			}
		}
	}

	private static Object convert(Class<?> type, String text) throws Exception {
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			// Text that is not a number throws NumberFormatException.
			return Integer.valueOf(text.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text.trim());
		} else if (type == Date.class) {
			// Dates must be stored in the yyyy-MM-dd HH:mm:ss form of DateUtil.YMDHMS.
			return DateUtil.parse(text, DateUtil.YMDHMS);
		}
		// Any other field type fails here, and getListObj turns the failure into a
		// RuntimeException.
		throw new IllegalArgumentException("unsupported column type " + type);
	}
}
