package com.pridanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Opens account.db at an absolute path under the app's files directory instead of the default
 * databases folder. No cursor factory is used, and the schema version is 1.
 */
public class AccountDbHelper extends SQLiteOpenHelper {
  public AccountDbHelper(Context context) {
    super(context, resolveDbPath(context), null, 1);
  }

  // Database file lives under the app's files directory; the folder is created if missing.
  private static String resolveDbPath(Context context) {
    String path = Environment.getExternalStorageState();
    boolean bool = "mounted".equals(path);
    // For a files directory F, the result is "F/whale /database/account.db". The space is part of
    // the folder name, so changing it opens a different, empty database.
    path = context.getFilesDir().getPath();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(path);
    stringBuilder.append("/whale /database/");
    path = stringBuilder.toString();
    File file = new File(path);
    bool = file.exists();
    if (!bool)
      file.mkdirs();
    StringBuilder stringBuilder1 = new StringBuilder();
    stringBuilder1.append(path);
    stringBuilder1.append("account.db");
    return stringBuilder1.toString();
  }

  /**
   * Runs only when the file has no schema yet. id is the primary key, so a second row with the
   * same id is rejected. SQLite treats the declared sizes as type hints, not limits.
   */
  @Override
  public void onCreate(SQLiteDatabase database) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("create table account_table(");
    stringBuilder.append("id varchar(50) primary key ,");
    stringBuilder.append("uid varchar(50) ,");
    stringBuilder.append("username varchar(50),");
    stringBuilder.append("token varchar(50),");
    stringBuilder.append("nickname varchar(50),");
    stringBuilder.append("openid varchar(50),");
    stringBuilder.append("isguest integer(1),");
    stringBuilder.append("password varchar(50), ");
    stringBuilder.append("time integer(13),");
    stringBuilder.append("agree integer(1))");
    database.execSQL(stringBuilder.toString());
  }

  /**
   * The version is 1 and this body is empty. Raising the version alone leaves the existing
   * account_table as it is.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
