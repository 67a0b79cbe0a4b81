package com.brilerel.robot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The robots' error log (database error.db). Table errorInfo holds one row per reported fault,
 * errorStr being "<time>##<error code>" as the message screen stores and lists it.
 */
public class MyErrorHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "error.db";
    private static final int DB_VERSION = 1;

    public MyErrorHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table errorInfo(id integer primary key autoincrement, errorStr text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
