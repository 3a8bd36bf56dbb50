/*
 * Opens the local SQLite database SFA.db through SQLiteOpenHelper and wraps raw and structured
 * reads and writes in thin helpers. onCreate runs the creation script from a string resource one
 * statement at a time, and onUpgrade runs one statement bound to the new version. Every helper
 * goes through getWritableDatabase, so the first call opens the database and triggers create or
 * upgrade as needed. The caller owns each returned cursor and must close it.
 */
package selbeRex.mobile.android.apis.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import selbeRex.mobile.android.smartPhone.R;

/**
 * 数据库连接对象。建表脚本在 R.string.DB_INSERT（以;分隔），版本即程序版本号，
 * 升级时执行 R.string.DB_UPGRADE（参数为新版本号）。
 */
public class DataProvider extends SQLiteOpenHelper {

	private static final String DB_NAME = "SFA.db";

	private Context context;

	public DataProvider(Context context, int version) {
		super(context, DB_NAME, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs a single statement, so the script is split on ';'. Blank pieces, such as
		// the one after a trailing ';', are skipped.
		for (String sql : context.getString(R.string.DB_INSERT).split(";")) {
			if (sql.trim().length() > 0)
				db.execSQL(sql);
		}
	}

	/**
	 * oldVersion is not used: the same statement runs for every upgrade, with newVersion as its
	 * only bound argument.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 下载逻辑按版本号筛选，升级后沿用原有下载逻辑
		db.execSQL(context.getString(R.string.DB_UPGRADE), new Object[]{newVersion});
	}

	public SQLiteCursor query(String sql) {
		return (SQLiteCursor) getWritableDatabase().rawQuery(sql, null);
	}

	public SQLiteCursor query(String sql, String[] args) {
		return (SQLiteCursor) getWritableDatabase().rawQuery(sql, args);
	}

	public void execute(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void execute(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public SQLiteCursor getCursor(String table, String[] columns, String selection, String[] args,
			String groupBy, String having, String orderBy) {
		return (SQLiteCursor) getWritableDatabase().query(table, columns, selection, args, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// insertOrThrow raises SQLException on failure instead of returning -1, so constraint
		// violations reach the caller.
		return getWritableDatabase().insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] args) {
		return getWritableDatabase().update(table, values, whereClause, args);
	}

	public boolean tableIsExist(String table) {
		// Compares table names case-insensitively against sqlite_master. The finally block closes
		// the cursor even if moveToNext throws.
		Cursor cursor = query("SELECT name FROM sqlite_master WHERE type='table' AND lower(name)=lower(?)", new String[]{table});
		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	public boolean columnIsExist(String column, String table) {
		// LIMIT 0 returns no rows but still reports the column names, so getColumnIndex can test
		// for the column. A table that does not exist makes the query itself throw.
		Cursor cursor = query("SELECT * FROM " + table + " LIMIT 0");
		try {
			return cursor.getColumnIndex(column) != -1;
		} finally {
			cursor.close();
		}
	}
}
