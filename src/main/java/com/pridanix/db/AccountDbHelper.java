/*
 * Opens a SQLite database file named account.db in a folder under the app's files directory and,
 * on first creation, builds one account table keyed by id.
 */
package com.pridanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class AccountDbHelper extends SQLiteOpenHelper {
  public AccountDbHelper(Context context) {
    // resolveDbPath runs before the super call, so the folder exists first; with version 1,
    // onCreate runs only when the file is new.
    super(context, resolveDbPath(context), null, 1);
  }

  // Database file lives under the app's files directory; the folder is created if missing.
  private static String resolveDbPath(Context context) {
    // The folder name keeps a space after whale; changing it would point at a different, empty
    // database.
    String path = context.getFilesDir().getPath() + "/whale /database/";
    File file = new File(path);
    if (!file.exists())
      file.mkdirs();
    return path + "account.db";
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // id is the primary key, so two rows cannot share the same id.
    database.execSQL("create table account_table("
        + "id varchar(50) primary key ,"
        + "uid varchar(50) ,"
        + "username varchar(50),"
        + "token varchar(50),"
        + "nickname varchar(50),"
        + "openid varchar(50),"
        + "isguest integer(1),"
        + "password varchar(50), "
        + "time integer(13),"
        + "agree integer(1))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
