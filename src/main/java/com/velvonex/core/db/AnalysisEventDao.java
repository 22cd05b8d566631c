/*
 * Stores statistics events in the AnalysisEvent table through the database helper owned by the
 * UserDao singleton, and reads them back as strings.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地记录的统计事件（表 AnalysisEvent）。
 */
public class AnalysisEventDao {

    private static AnalysisEventDao sInstance;
    private final UserDao mUserDao;

    private AnalysisEventDao(Context context) {
        mUserDao = UserDao.getInstance(context);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static synchronized AnalysisEventDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalysisEventDao(context);
        }
        return sInstance;
    }

    /**
     * 记录一个事件，用户名为当前账号（没有时为 ""）
     */
    public synchronized void add(String event) {
        ContentValues values = new ContentValues();
        // Time is stored in seconds. userName is the current account name from the cur row, and
        // isUploader starts at 0 for each new event.
        values.put("createTime", System.currentTimeMillis() / 1000);
        values.put("event", event);
        values.put("userName", mUserDao.findPassword("cur"));
        values.put("isUploader", 0);
        mUserDao.mDbHelper.getWritableDatabase().insert(DbHelper.TABLE_NAME_ANALYSIS_EVENT, null, values);
    }

    /**
     * 所有事件，按记录先后
     */
    public synchronized List<String> findAll() {
        List<String> events = new ArrayList<>();
        // Only the event column is read, ordered by id. Try-with-resources closes the cursor even
        // if reading fails.
        try (Cursor cursor = mUserDao.mDbHelper.getReadableDatabase().query(DbHelper.TABLE_NAME_ANALYSIS_EVENT,
                new String[]{"event"}, null, null, null, null, "id ASC")) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        }
        return events;
    }
}
