/*
 * Keeps one row per album in a local SQLite table, mapping Story fields to columns: folder name to
 * albumId, title to albumName, transformer to translatorName, the audio path, and audio source to
 * isBrowsedAudio. insertAlbum and deleteAlbum open the writable database and close it within the
 * call. The lookups by id or by name read the first matching row into a new Story, or return null
 * when no row matches. The has methods only test whether a row exists.
 */
package com.prilanix.photo.movie.maker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlbumStore extends SQLiteOpenHelper {

	public AlbumStore(Context context) {
		super(context, "albumManager", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Column order here matches the projection used by both getters, which read the columns by
		// position 0 to 4.
		db.execSQL("CREATE TABLE table_album(albumId INTEGER PRIMARY KEY,albumName TEXT,translatorName INTEGER,audioPath TEXT,isBrowsedAudio INTEGER)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table and every stored album, then rebuilds the table
		// empty.
		db.execSQL("DROP TABLE IF EXISTS table_album");
		onCreate(db);

	}

	public final void insertAlbum(Story album) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("albumId", album.getFolderName());
		values.put("albumName", album.getTitle());
		values.put("translatorName", album.getTransformer());
		values.put("audioPath", album.getAudioPath());
		values.put("isBrowsedAudio", album.getAudioSource());
		db.insert("table_album", null, values);
		db.close();
	}

	/**
	 * Only the first matching row is used; the int id is turned into a string for the selection
	 * argument.
	 */
	public final Story getAlbumById(int id) {
		Story album = null;
		Cursor cursor = getReadableDatabase().query(
				"table_album",
				new String[] { "albumId", "albumName", "translatorName",
						"audioPath", "isBrowsedAudio" }, "albumId=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			album = new Story();
			album.setFolderName(cursor.getString(0));
			album.setTitle(cursor.getString(1));
			album.setTransformer(cursor.getInt(2));
			album.setAudioPath(cursor.getString(3));
			album.setAudioSource(cursor.getInt(4));
		}
		cursor.close();
		return album;
	}

	/**
	 * Names must match exactly, so 'Trip' and 'trip' count as different albums here.
	 */
	public final Story getAlbumByName(String name) {
		Story album = null;
		Cursor cursor = getReadableDatabase().query(
				"table_album",
				new String[] { "albumId", "albumName", "translatorName",
						"audioPath", "isBrowsedAudio" }, "albumName=?",
				new String[] { name }, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			album = new Story();
			album.setFolderName(cursor.getString(0));
			album.setTitle(cursor.getString(1));
			album.setTransformer(cursor.getInt(2));
			album.setAudioPath(cursor.getString(3));
			album.setAudioSource(cursor.getInt(4));
		}
		cursor.close();
		return album;
	}

	/**
	 * Takes the id as a string, unlike getAlbumById; true means at least one row has that id.
	 */
	public final boolean hasAlbumId(String id) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT * FROM table_album WHERE albumId=?",
				 new String[] { id });
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public final void deleteAlbum(Story album) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("table_album", "albumId = ?",
				new String[] { String.valueOf(album.getFolderName()) });
		db.close();
	}

	/**
	 * Selects only the name column, since the row's contents are not needed to answer the
	 * question.
	 */
	public final boolean hasAlbumName(String albumName) {

		SQLiteDatabase db = getReadableDatabase();
		String sqlPath = "SELECT albumName FROM table_album WHERE albumName=?";
		Cursor c = db.rawQuery(sqlPath, new String[] { albumName });
		if (c != null && c.moveToFirst()) {
			c.close();
			db.close();
			return true;
		}
		c.close();
		return false;
	}
}
