package com.evtelin.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Process-wide single instance that keeps request strings in the datalist table; each method opens
 * its own database and closes it before returning.
 */
public class RequestStore {
    private static RequestStore storeInstance = null;

    public static RequestStore getInstance() {
        if (storeInstance == null) {
            storeInstance = new RequestStore();
        }
        return storeInstance;
    }

    /**
     * Every call adds a new row, so the same request stored twice gives two rows; time is the sort
     * key for getList.
     */
    public void insert(Context context, String str) {
        Log.e("database", "params insert=" + str);
        SQLiteDatabase writableDatabase = new RequestDbHelper(context)
                .getReadableDatabase();
        try {
            writableDatabase.execSQL("insert into datalist(request,time) values(?,?)",
                    new Object[]{str, String.valueOf(DeviceInfo.getTime())});
        } catch (Exception e) {
            Log.e("DATABASE", "INSERT ERROR e=" + e.toString());
        }
        writableDatabase.close();
    }

    /**
     * Removes all rows whose request text equals str, duplicates included; no match deletes
     * nothing.
     */
    public void delete(Context context, String str) {
        Log.e("database", "params delete" + str);

        SQLiteDatabase readableDatabase = new RequestDbHelper(context)
                .getReadableDatabase();
        try {
            String sql = "delete from datalist where request=?";
            readableDatabase.execSQL(sql, new Object[]{str});
        } catch (Exception e) {
            Log.e("DATABASE", "DELETE ERROR e=" + e.toString());
        }
        readableDatabase.close();
    }

    /**
     * Newest time first; an empty table returns an empty list, never null.
     */
    public ArrayList<String> getList(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = new RequestDbHelper(context)
                .getReadableDatabase();
        Cursor rawQuery = readableDatabase.rawQuery("select request from datalist order by time desc", null);
        while (rawQuery.moveToNext()) {
            arrayList.add(rawQuery.getString(0));
        }
        rawQuery.close();
        readableDatabase.close();
        return arrayList;
    }
}
