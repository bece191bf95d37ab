/*
 * Opens database.db at version 1 and, on first creation, builds the fingerdata table from the
 * DBSqlParame names.
 */
package com.selnerex.sqlprocess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "TABLE_INFO";
    private static final boolean D = false;
    private static String DATABASE_NAME = "database.db";
    private static int DATABASE_VERSION = 1;

    public DataBaseOpenHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller pick another file name, cursor factory or version instead of the defaults.
     */
    public DataBaseOpenHelper(Context context, String name,
	    SQLiteDatabase.CursorFactory factory, int version) {

	super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// The finger-data BLOB column is also named fingerdata, the same as the table; SQLite accepts
	// a column sharing its table's name.
	db.execSQL("CREATE TABLE "
		+ DBSqlParame.SqlParames.TABLE_INFO
		+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ DBSqlParame.SqlParames.FPID + " INTEGER,"
		+ DBSqlParame.SqlParames.FINGER_NAME + " TEXT,"
		+ DBSqlParame.SqlParames.RESERVER + " TEXT,"
		+ DBSqlParame.SqlParames.FINGERDATA + " BLOB);");
    }

    /**
     * Empty, so moving to a higher version number keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
