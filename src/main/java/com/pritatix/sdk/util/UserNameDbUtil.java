/*
 * Keeps a list of account names in a local SQLite table in the app's files directory, with two
 * text fields stored per account. Each public method first calls openDb, which opens the database
 * file if the shared handle is closed and creates the table when sqlite_master has no entry for
 * it. The query or change then runs, and the shared handle is closed at the end. One instance is
 * handed out by defaultDB, and every method works through its single db field.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserNameDbUtil {
	/**
	 * Created lazily by defaultDB, which is synchronized so two threads cannot each create an
	 * instance.
	 */
	private static UserNameDbUtil _instance = null;
	/**
	 * The only connection used by all methods; it is valid only between an openDb call and the
	 * next close.
	 */
	SQLiteDatabase db;
	// 创建数据库
	String createDatabaseSql = "create table pritatix_sdk_username (id integer primary key autoincrement, username varchar(20), warntime varchar(20), warncount varchar(10))";

	// 插入账号数据
	String insertDatabaseSql = "insert into pritatix_sdk_username (username,warntime,warncount) values (?,?,?)";

	// 查询所有账号
	String queryDatabaseSql = "select * from pritatix_sdk_username";

	String queryBySidDatabaseSql = "select * from pritatix_sdk_username";

	// 删除表
	String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_username";

	// 判断表是否存在
	String tableIsExist = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_username'";

	/**
	 * 获取默认的数据库
	 * 
	 * @return
	 */
	public synchronized static UserNameDbUtil defaultDB() {
		if (_instance == null) {
			_instance = new UserNameDbUtil();
		}
		return _instance;
	}

	/**
	 * 关闭数据库
	 */
	private void close() {
		// The guard lets close run on a handle that was never opened or is already closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 存入新的用户名 <br>
	 * 如果之前记录该账号则保留其提醒数据并重新插入,否则则新添加一个账号
	 * 
	 * @param db
	 * @param username
	 */
	private void insertData(SQLiteDatabase db, String username) {
		// Every row is scanned and names are compared in Java rather than with a WHERE clause. On
		// a match, warntime and warncount are copied so the re-inserted row keeps them. Example:
		// stored "alice" with warncount "3" is deleted and inserted again with the same warntime
		// and "3", under a new autoincrement id. A new name gets warntime "" and warncount "0".
		boolean isExist = false;
		Cursor queryCursor = db.rawQuery(queryDatabaseSql, null);
		String warntime = "";
		String warncount = "";
		while (queryCursor.moveToNext()) {
			String savedUsername = queryCursor.getString(queryCursor
					.getColumnIndex("username"));
			// A null stored name would throw here; newUserLogin catches that case.
			if (savedUsername.equals(username)) {
				isExist = true;
				warntime = queryCursor.getString(queryCursor
						.getColumnIndex("warntime"));
				warncount = queryCursor.getString(queryCursor
						.getColumnIndex("warncount"));
				break;
			}
		}
		queryCursor.close();
		if (isExist) {
			db.delete("pritatix_sdk_username", "username=?",
					new String[] { username });
		} else {
			warncount = "0";
		}
		db.execSQL(insertDatabaseSql, new String[] { username, warntime,
				warncount });
		// This closes the shared handle, so any later use needs openDb first.
		close();
	}

	/**
	 * 打开数据库
	 * 
	 * @param activity
	 */
	private boolean openDb(Activity activity) {
		try {
			// 打开数据表
			if (db == null || !db.isOpen()) {
				// The database file lives under getFilesDir(), so it stays private to the app and
				// is removed with its data.
				db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
						.toString() + "/leitingsdk.db3", null);
			}
			// 判断表是否存在
			Cursor cursor = db.rawQuery(tableIsExist, null);
			// COUNT(*) always yields one row; a value above zero means the table exists. The
			// cursor is closed on both paths.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
			// 如果表不存在则新建一个表
			db.execSQL(createDatabaseSql);
			return true;
		} catch (Exception e) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  \u5f02\u5e38\u4fe1\u606f", e);
			return false;
		}
	}

	/**
	 * 查询所有账号
	 * 
	 * @param db
	 * @return
	 */
	private List<String> queryAllAccount(SQLiteDatabase db) {
		List<String> accounts = new ArrayList<String>();
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		// No ORDER BY is given, so the list follows the order SQLite returns rows in.
		while (cursor.moveToNext()) {
			accounts.add(cursor.getString(cursor.getColumnIndex("username")));
		}
		cursor.close();
		close();
		return accounts;
	}

	/**
	 * 删除一个账号
	 * 
	 * @param activity
	 * @param username
	 */
	public void deleteByUsername(Activity activity, String username) {
		openDb(activity);
		try {
			// The scan only checks that the name exists; the delete then removes every row with
			// that name. An unknown name changes nothing.
			Cursor queryCursor = db.rawQuery(queryDatabaseSql, null);
			while (queryCursor.moveToNext()) {
				String savedUsername = queryCursor
						.getString(queryCursor.getColumnIndex("username"));
				if (savedUsername.equals(username)) {
					db.delete("pritatix_sdk_username", "username=?",
							new String[] { username });
					break;
				}
			}
			queryCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after both success and a caught exception.
		close();
	}

	/**
	 * 获取本地所有存储的账号
	 * <p>
	 * 说明:该方法每次都会判断表是否存在
	 * <p>
	 * 
	 * @return 用户名列表
	 * 
	 */
	public List<String> getSavedAccount(Activity activity) {
		openDb(activity);
		return queryAllAccount(db);
	}

	/**
	 * 存入新登录的账号名
	 * 
	 * @param username
	 *            用户名
	 */
	public void newUserLogin(Activity activity, String username) {
		// When the insert throws, the whole table is dropped and recreated, which discards every
		// saved account and its stored fields. The insert is then retried once, and a second
		// failure is silently ignored.
		openDb(activity);
		try {
			insertData(db, username);
		} catch (Exception e) {
			// openDb reopens the handle if it is closed and makes sure a table exists before it is
			// dropped.
			openDb(activity);
			try {
				db.execSQL(dropDatabaseSql);
				db.execSQL(createDatabaseSql);
				insertData(db, username);
			} catch (Exception e1) {
			}
		}
		close();
	}
}
