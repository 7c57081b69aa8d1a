/*
 * Keeps a list of request strings in the datalist table, reached through a lazily created single
 * instance. Each operation builds a fresh RequestDbHelper, runs one statement and closes the
 * database, so no connection is held between calls.
 */
package com.evtelin.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class RequestStore {
    private static RequestStore storeInstance = null;

    public static RequestStore getInstance() {
        if (storeInstance == null) {
            storeInstance = new RequestStore();
        }
        return storeInstance;
    }

    /**
     * Stamps the row with DeviceInfo.getTime() stored as text. SQL errors are logged and
     * swallowed, so the caller gets no sign of failure.
     */
    public void insert(Context context, String request) {
        Log.e("database", "params insert=" + request);
        SQLiteDatabase database = new RequestDbHelper(context)
                .getReadableDatabase();
        try {
            database.execSQL("insert into datalist(request,time) values(?,?)",
                    new Object[]{request, String.valueOf(DeviceInfo.getTime())});
        } catch (Exception e) {
            Log.e("DATABASE", "INSERT ERROR e=" + e.toString());
        }
        database.close();
    }

    /**
     * Removes all rows whose request text equals request, duplicates included; no match deletes
     * nothing.
     */
    public void delete(Context context, String request) {
        Log.e("database", "params delete" + request);

        SQLiteDatabase database = new RequestDbHelper(context)
                .getReadableDatabase();
        try {
            String sql = "delete from datalist where request=?";
            database.execSQL(sql, new Object[]{request});
        } catch (Exception e) {
            Log.e("DATABASE", "DELETE ERROR e=" + e.toString());
        }
        database.close();
    }

    /**
     * Returns every stored request, with rows of larger time first. An empty table gives an empty
     * list.
     */
    public ArrayList<String> getList(Context context) {
        ArrayList<String> requests = new ArrayList<>();
        SQLiteDatabase database = new RequestDbHelper(context)
                .getReadableDatabase();
        Cursor cursor = database.rawQuery("select request from datalist order by time desc", null);
        while (cursor.moveToNext()) {
            requests.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        return requests;
    }
}
