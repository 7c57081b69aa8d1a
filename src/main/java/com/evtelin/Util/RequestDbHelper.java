/*
 * Opens an SQLite file named ad.db under the app's files directory. On first open it creates a
 * single datalist table holding request strings with a time value.
 */
package com.evtelin.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class RequestDbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private Context context;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public RequestDbHelper(Context context) {
        // Schema version 1. onUpgrade does nothing, so raising this number leaves existing tables
        // as they are.
        super(context, buildDatabasePath(context), null, 1);
        this.context = context;
        // Opening the database here runs onCreate the first time the file does not yet exist.
        database = getReadableDatabase();
    }

    /**
     * 在应用文件目录下创建数据库目录，并返回数据库文件路径
     *
     * @param context 上下文
     * @return 数据库的路径
     */
    private static String buildDatabasePath(Context context) {
        String state = Environment.getExternalStorageState();
        String dbDir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Both branches place the database under the internal files directory. mkdirs creates
            // any missing parent folders before SQLite opens the file.
            dbDir = context.getFilesDir().getPath() + "/whale /database/";
        } else {
            dbDir = context.getFilesDir().getPath() + "/whale /database/";
        }
        File dirPath = new File(dbDir);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        String dbPath = dbDir + "ad.db";
        return dbPath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id increments for each row; time holds the value supplied on insert.
        String createSql = "create table datalist(" + "id integer primary key autoincrement," + "request text," + "time integer(13))";
        db.execSQL(createSql);
    }

}
