/*
 * Stores and reads media records in the single media table of the SQLite database owned by the
 * shared MediaDBHelper. Each method gets the database from the helper, runs one SQL statement or
 * query, and closes the database before returning, so no connection is held between calls. All
 * methods except update are synchronized on this instance. Most lookups, deletes and the file_id
 * update match on the path column; deleteWithId matches on file_id instead.
 */
package com.ralnefen.staros.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnefen.staros.bean.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDAOImpl implements MediaDAO {
	private static final String TAG = "MediaDAOImpl";
	/**
	 * Comes from MediaDBHelper.getInstance, so every MediaDAOImpl works through the same cached
	 * helper.
	 */
	private MediaDBHelper dbHelper = null;

	public MediaDAOImpl(Context context) {
		dbHelper = MediaDBHelper.getInstance(context);
	}

	@Override
	public synchronized void add(MediaInfo media) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into media(file_id,type,name,path,duration) values(?,?,?,?,?)";
		// Values are bound in the same order as the column list. _id is left out so SQLite assigns
		// it, and nothing here stops a second row with the same path.
		db.execSQL(sql, new Object[] { media.getId(), media.getType(), media.getName(), media.getPath(), media.getDuration() });
		db.close();

	}

	@Override
	public synchronized void deleteWithId(String fileId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from media where file_id = ?", new Object[] {fileId});
		db.close();	
	}

	@Override
	public synchronized List<MediaInfo> findAll() {
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from media", null);
		while (c.moveToNext()) {
			MediaInfo media = new MediaInfo();
			media.setId(c.getString(c.getColumnIndex("file_id")));
			media.setType(c.getString(c.getColumnIndex("type")));
			media.setName(c.getString(c.getColumnIndex("name")));
			media.setPath(c.getString(c.getColumnIndex("path")));
			media.setDuration(c.getString(c.getColumnIndex("duration")));
			// Rows whose file no longer exists on disk are skipped but left in the table, so the
			// returned size can be smaller than getCount().
			if (new File(media.getPath()).exists()) {
				list.add(media);
			}
		}
		c.close();
		db.close();
		return list;
	}

	@Override
	public synchronized int getCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from media", null);
		// count(*) always yields exactly one row, so moveToFirst is not checked; an empty table
		// gives 0.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	@Override
	public synchronized boolean isExist(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from media where path = ?", new String[] { path });
		// True when at least one row has this path.
		boolean ret = c.moveToNext();
		c.close();
		db.close();
		return ret;
	}

	@Override
	public synchronized void deleteWithPath(String file_path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from media where path = ?", new Object[] {file_path});
		db.close();	
	}

	@Override
	public synchronized void clearTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from media";
		db.execSQL(sql);
		db.close();		
	}

	@Override
	public synchronized void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Reuses the helper's drop-and-create statements; onUpgrade ignores the version numbers
		// passed, so the table comes back empty with the current schema.
		dbHelper.onUpgrade(db, 1, 1);
		db.close();
	}

	@Override
	public synchronized MediaInfo findWithPath(String path) {
		MediaInfo media = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from media where path = ?", new String[] { path });
		// If several rows share the path, each one overwrites media and the last row read is
		// returned; null is returned when no row matches.
		while (c.moveToNext()) {
			media = new MediaInfo();
			media.setId(c.getString(c.getColumnIndex("file_id")));
			media.setType(c.getString(c.getColumnIndex("type")));
			media.setName(c.getString(c.getColumnIndex("name")));
			media.setPath(c.getString(c.getColumnIndex("path")));
			media.setDuration(c.getString(c.getColumnIndex("duration")));
		}
		c.close();
		db.close();
		return media;
	}

	/**
	 * path is matched against the path column and newFileId becomes the new file_id; every row
	 * with that path is changed.
	 */
	@Override
	public void update(String path, String newFileId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update media set file_id = ? where path = ?";
		db.execSQL(sql, new Object[] {newFileId, path });
		db.close();	
	}
}
