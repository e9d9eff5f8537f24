/*
 * Keeps the accounts that logged in on this device in one SQLite table, one row per username. A
 * lazily created singleton holds a single SQLiteOpenHelper, built on first use from the
 * application context. Every public method is synchronized on that instance, so writes and reads
 * do not interleave. A login deletes any row with the same username and inserts a fresh one, so
 * the autoincrement id follows login order, and both queries sort by id descending. Errors are
 * logged and swallowed: a failed write changes nothing, and a failed read returns the rows read
 * before the failure.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号（pritatix_sdk_account 表，数据库 pritatix_account.db），最近登录的在前。
 * 密码按保存时的密文存放（DesUtil 默认密钥）。
 */
public class DbUtil {
    /**
     * Created on the first defaultDB call and kept for the life of the process.
     */
    private static DbUtil _instance = null;
    private static final String TABLE = "pritatix_sdk_account";

    private static class AccountDbHelper extends SQLiteOpenHelper {
        AccountDbHelper(Context context) {
            // Schema version 1. onUpgrade is empty, so a device that already has the database
            // keeps its table as it is.
            super(context, "pritatix_account.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns match the UserBean fields read back in query(). The schema does not make
            // username unique; newUserLogin keeps one row per name by deleting before it inserts.
            db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, username varchar(50),"
                    + " userpwd varchar(200), sid varchar(50), nickName varchar(50), channelType integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private AccountDbHelper mHelper;

    /**
     * The class-level lock makes concurrent first calls still create exactly one instance.
     */
    public synchronized static DbUtil defaultDB() {
        if (_instance == null) {
            _instance = new DbUtil();
        }
        return _instance;
    }

    /**
     * The helper is built from the application context, so it does not hold on to the Activity
     * that first opened it. getWritableDatabase creates the file, and runs onCreate, on first use.
     */
    private synchronized SQLiteDatabase open(Activity activity) {
        if (mHelper == null) {
            mHelper = new AccountDbHelper(activity.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 保存新登录的账号：已有同名账号时先删除，再插入为最新一条
     */
    public synchronized void newUserLogin(Activity activity, UserBean userBean) {
        try {
            SQLiteDatabase db = open(activity);
            // Deleting first moves a returning account to the newest id. For example, with rows
            // a(id 1) and b(id 2), a logs in again: a is reinserted with id 3, and the list order
            // becomes a, b.
            db.delete(TABLE, "username=?", new String[]{userBean.getUsername()});
            ContentValues values = new ContentValues();
            values.put("username", userBean.getUsername());
            values.put("userpwd", userBean.getUserpwd());
            values.put("sid", userBean.getSid());
            values.put("nickName", userBean.getNickName());
            values.put("channelType", userBean.getChannelType());
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "save account fail", e);
        }
    }

    public synchronized void deleteByUsername(Activity activity, String username) {
        try {
            open(activity).delete(TABLE, "username=?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "delete account fail", e);
        }
    }

    /**
     * 按用户名查询，没有时返回 null
     */
    public synchronized UserBean queryByUsername(Activity activity, String username) {
        // Ordered newest first and the first row is taken, so if duplicate rows exist the most
        // recent one wins.
        List<UserBean> list = query(activity, "select * from " + TABLE + " where username=? order by id desc",
                new String[]{username});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 所有保存的账号，最近登录的在前
     */
    public synchronized List<UserBean> getSavedAccount(Activity activity) {
        return query(activity, "select * from " + TABLE + " order by id desc", null);
    }

    /**
     * Maps each row to a UserBean by column name, so column order does not matter.
     * getColumnIndexOrThrow throws for a missing column, which is caught below.
     */
    private List<UserBean> query(Activity activity, String sql, String[] args) {
        List<UserBean> list = new ArrayList<>();
        try {
            Cursor cursor = open(activity).rawQuery(sql, args);
            while (cursor.moveToNext()) {
                UserBean user = new UserBean();
                user.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                user.setUserpwd(cursor.getString(cursor.getColumnIndexOrThrow("userpwd")));
                user.setSid(cursor.getString(cursor.getColumnIndexOrThrow("sid")));
                user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
                // getInt reads a NULL channelType as 0.
                user.setChannelType(cursor.getInt(cursor.getColumnIndexOrThrow("channelType")));
                list.add(user);
            }
            cursor.close();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "query account fail", e);
        }
        return list;
    }
}
