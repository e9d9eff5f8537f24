/*
 * Keeps a SQLite table in the app's files directory that maps an IP string to an is_local text
 * flag. A lazily created singleton holds one SQLiteDatabase handle. Each public call reopens that
 * handle through openDb, which also creates the table when it is missing, and the handle is closed
 * again before the call returns. saveIp replaces any existing row for the IP and rebuilds the
 * table if the insert fails. queryIp returns the flag from the matching row, or null when there is
 * none.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IpRecordDbUtil {


    private static IpRecordDbUtil _instance;

    String createDatabaseSql = "create table pritatix_sdk_ip_record (_id Integer primary key autoincrement, ip varchar(50), is_local varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_ip_record (ip,is_local) values (?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_ip_record";
    String queryByIpSql = "select * from pritatix_sdk_ip_record where ip=?";
    String tableIsExist = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_ip_record'";

    String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_ip_record";
    SQLiteDatabase db;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized IpRecordDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new IpRecordDbUtil();
        }
        return _instance;
    }

    public String queryIp(Activity activity, String ip) {
        openDb(activity);
        return queryByIp(db, ip);
    }

    public void saveIp(Activity activity, String ip, String isLocal) {
        openDb(activity);
        try {
            // On success insertData closes the handle itself, and the close below then finds it
            // already closed.
            insertData(db, ip, isLocal);
        } catch (Exception e) {
            // Reopens in case the handle was closed, then drops and recreates the table. This
            // discards every stored row before this one is reinserted.
            openDb(activity);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db, ip, isLocal);
            } catch (Exception ignored) {
            }
        }
        close();
    }


    private boolean openDb(Activity activity) {
        try {
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString()
                        + "/leitingsdk.db3", null);
            }
            boolean isTableExist = false;
            // COUNT(*) returns a single row, and a value above zero means the table exists.
            Cursor cursor = db.rawQuery(tableIsExist, null);
            while (cursor.moveToNext()) {
                int number = cursor.getInt(0);
                if (number > 0) {
                    isTableExist = true;
                }
                break;
            }
            cursor.close();
            if (!isTableExist) {
                db.execSQL(createDatabaseSql);
            }
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
            return false;
        }
    }

    private void insertData(SQLiteDatabase db, String ip,
                            String isLocal) {
        Cursor cursor = db.rawQuery(queryDatabaseSql, null);
        boolean isExist = false;
        while (cursor.moveToNext()) {
            int i = cursor.getColumnIndex("ip");
            String savedIp = cursor.getString(i);
            if (savedIp.equals(ip)) {
                isExist = true;
                break;
            }
        }
        cursor.close();
        if (isExist) {
            // Deletes every row with this ip, so duplicate rows are removed as well.
            db.delete("pritatix_sdk_ip_record", "ip=?", new String[]{ip});
        }
        db.execSQL(insertDatabaseSql, new Object[]{ip, isLocal});
        close();
    }

    private String queryByIp(SQLiteDatabase db, String ip) {

        String isLocal = null;

        Cursor cursor = db.rawQuery(queryByIpSql, new String[]{ip});
        while (cursor.moveToNext()) {

            // Each matching row overwrites isLocal, so the last row the cursor returns wins; with
            // no match the result stays null.
            int i = cursor.getColumnIndex("is_local");
            isLocal = cursor.getString(i);
        }
        cursor.close();
        close();
        return isLocal;

    }

    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
