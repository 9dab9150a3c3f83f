/*
 * Creates and versions the media.db SQLite database, whose one table, media, holds an
 * autoincrement _id plus text-typed file_id, type, name, path and duration columns. Any upgrade
 * drops that table and recreates it empty. getInstance caches one helper in a static field for the
 * DAO to share.
 */
package com.ralnefen.staros.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final String DB_NAME = "media.db";
	private static final String SQL_CREATE = "create table media("
			+ "_id integer primary key autoincrement," + "file_id varchar(50), " + "type text, "
			+ "name text, " + "path text, "  + "duration varchar(50))";
	private static final String SQL_DROP = "drop table if exists media";

	private static MediaDBHelper sDbHelper;

	public static MediaDBHelper getInstance(Context context) {
		// The first caller's Context builds the helper; Contexts passed on later calls are
		// ignored.
		if (sDbHelper == null) {
			sDbHelper = new MediaDBHelper(context);
		}
		return sDbHelper;
	}

	public MediaDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_CREATE);

	}

}
