/*
 * Keeps saved accounts in the userNew table through one singleton DbHelper, which AnalysisEventDao
 * also uses through the package-visible field. Reads go through findColumn, which picks the newest
 * row for an account by time. Writes update matching rows, or insert when none matched, and stamp
 * the time in seconds. The cur row makes the current account just another row, so update("cur",
 * name) switches it and findPassword("cur") reads it back. Every public method is synchronized on
 * the single instance, so calls made through getInstance are serialized.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号（表 userNew），每个账号一行。
 * user_account 为 "cur" 的一行记录当前账号，其 password 列为当前账号名。
 */
public class UserDao {

    private static final String KEY_CUR = "cur";

    private static UserDao sInstance;
    /**
     * Package-visible; AnalysisEventDao reaches the same database through it.
     */
    final DbHelper mDbHelper;

    private UserDao(Context context) {
        // The application context is kept, so the helper does not hold on to an activity.
        mDbHelper = new DbHelper(context.getApplicationContext());
    }

    public static synchronized UserDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDao(context);
        }
        return sInstance;
    }

    private String findColumn(String column, String account) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Limit 1 with time DESC means that when several rows share an account, the latest one
        // wins. A missing row and a null value both give an empty string.
        try (Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{column}, "user_account = ?",
                new String[]{account}, null, null, "time DESC", "1")) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(0);
                return value == null ? "" : value;
            }
        }
        return "";
    }

    /**
     * 账号的密码，没有时为 ""；account 为 "cur" 时返回当前账号名
     */
    public synchronized String findPassword(String account) {
        return findColumn("password", account);
    }

    public synchronized String findToken(String account) {
        return findColumn("auto_token", account);
    }

    /**
     * 所有保存的账号，最近使用的在前（不含 "cur" 行）
     */
    public synchronized List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"user_account", "password", "auto_token"},
                "user_account != ?", new String[]{KEY_CUR}, null, null, "time DESC, id DESC")) {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfo.setAutoToken(cursor.getString(2));
                list.add(userInfo);
            }
        }
        return list;
    }

    public synchronized void delete(String account) {
        // Removes every row for the account. Deleting cur clears the current account, after which
        // findPassword("cur") returns an empty string.
        mDbHelper.getWritableDatabase().delete(DbHelper.TABLE_NAME_USER, "user_account = ?", new String[]{account});
    }

    /**
     * 更新账号的 password 列，没有该行时插入；update("cur", account) 设置当前账号
     */
    public synchronized void update(String account, String value) {
        ContentValues values = new ContentValues();
        values.put("password", value);
        values.put("time", System.currentTimeMillis() / 1000);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // update returns the number of changed rows, and 0 means the account is new, so the row is
        // inserted with an empty auto_token. For example, the first update("cur", "alice") inserts
        // the cur row, and a later update("cur", "bob") only rewrites its password and time.
        if (db.update(DbHelper.TABLE_NAME_USER, values, "user_account = ?", new String[]{account}) == 0) {
            values.put("user_account", account);
            values.put("auto_token", "");
            db.insert(DbHelper.TABLE_NAME_USER, null, values);
        }
    }

    /**
     * 保存账号、密码和 token，没有该账号时插入
     */
    public synchronized void save(String account, String password, String token) {
        ContentValues values = new ContentValues();
        // A null password or token is stored as an empty string, so reads of these rows give an
        // empty string too.
        values.put("password", password == null ? "" : password);
        values.put("auto_token", token == null ? "" : token);
        values.put("time", System.currentTimeMillis() / 1000);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db.update(DbHelper.TABLE_NAME_USER, values, "user_account = ?", new String[]{account}) == 0) {
            values.put("user_account", account);
            db.insert(DbHelper.TABLE_NAME_USER, null, values);
        }
        LogUtil.d("UserDao save " + account);
    }

    /**
     * 旧表 user 存在时，把其中的账号复制到 userNew
     */
    static void copyOldUserTable(SQLiteDatabase db) {
        // sqlite_master lists the database's tables, so no matching row means there is no old
        // table and nothing to copy. The cursor is closed before the insert runs.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = ? and name = ?",
                new String[]{"table", DbHelper.TABLE_NAME_USER_OLD})) {
            if (!cursor.moveToFirst()) {
                return;
            }
        }
        // All old rows are appended with an empty auto_token and without checking userNew, so an
        // account already present gets a second row. findColumn then reads whichever of those rows
        // has the later time.
        db.execSQL("insert into " + DbHelper.TABLE_NAME_USER + " (user_account, password, time, auto_token)"
                + " select user_account, password, time, '' from " + DbHelper.TABLE_NAME_USER_OLD);
        LogUtil.d("UserDao copyOldUserTable");
    }
}
