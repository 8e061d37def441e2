/*
 * Keeps locally stored favourite and downloaded videos in two SQLite tables with the same columns,
 * keyed by video_id. Each public method opens its own writable connection, does its work and
 * closes the connection again. Saving is an upsert: a private or public existence check runs first
 * and closes its handle, then a fresh handle inserts a new row or updates the existing one. Reads
 * rebuild VideoSongStatusData objects from every row. Errors are logged instead of thrown, so
 * callers see false, an empty list or no change.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.ah;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.VideoSongStatusData;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;

import java.util.ArrayList;

public class FavouriteStore extends SQLiteOpenHelper {

	private String tag = this.getClass().getSimpleName();

	public FavouriteStore(Context context) {
		// The database is at version 1; raising this number makes SQLite call onUpgrade on devices
		// that have an older file.
		super(context, "MagnetCodersApps", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// video_id is the INTEGER PRIMARY KEY, so each table holds at most one row per video.
		String query = "CREATE TABLE Video_Status_Favourite(" +
				"video_id INTEGER PRIMARY KEY," +
				"title TEXT," +
				"image TEXT," +
				"short_description TEXT," +
				"description TEXT," +
				"viewed INTEGER," +
				"downloaded INTEGER," +
				"video_category TEXT)";
		sqLiteDatabase.execSQL(query);
		sqLiteDatabase.execSQL("CREATE TABLE Video_Status_Download(" +
				"video_id INTEGER PRIMARY KEY," +
				"title TEXT," +
				"image TEXT," +
				"short_description TEXT," +
				"description TEXT," +
				"viewed INTEGER," +
				"downloaded INTEGER," +
				"video_category TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		LogUtil.logDebug(tag, "onUpgrade:oldVersion:" + oldVersion);
		LogUtil.logDebug(tag, "onUpgrade:newVersion:" + newVersion);
		// Every version change drops both tables and rebuilds them, so all stored favourites and
		// downloads are lost.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Video_Status_Favourite");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Video_Status_Download");
		// Creating tables again
		onCreate(sqLiteDatabase);
	}

	/**
	 * Opens and closes its own connection, so a caller such as saveFavourite must get a new handle
	 * afterwards. Any exception is logged and the result stays false.
	 */
	public boolean isFavourite(VideoSongStatusData video) {
		boolean isFavouriteDataExists = false;
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		try {
			// sqlEscapeString wraps the id in single quotes and doubles any quotes inside it, so
			// id 42 becomes video_id='42'.
			String query = "SELECT video_id " +
					" FROM Video_Status_Favourite where video_id=" + DatabaseUtils.sqlEscapeString(video.video_id);
			LogUtil.logDebug(tag, "isVideoFavouriteDataExists:" + query);
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			if (cursor != null) {
				// Any row counts as a match; the primary key allows at most one.
				if (cursor.getCount() > 0) {
					LogUtil.logDebug(tag, "isVideoFavouriteDataExists Count:" + cursor.getCount());
					isFavouriteDataExists = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		sqLiteDatabase.close(); // Closing database connection
		return isFavouriteDataExists;
	}

	public void saveFavourite(VideoSongStatusData video) {
		LogUtil.logDebug(tag, "saveVideoFavouriteData::" + new JsonParser().toJson(video, VideoSongStatusData.class));
		// Upsert: when no row exists, all columns are inserted; otherwise the other columns are
		// overwritten in place, matched by id.
		if (!isFavourite(video)) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("video_id", video.video_id);
				cv.put("title", video.title);
				cv.put("image", video.image);
				cv.put("short_description", video.short_description);
				cv.put("description", video.description);
				cv.put("viewed", video.viewed);
				cv.put("downloaded", video.downloaded);
				// insert reports failure, such as a constraint violation, by returning -1 rather
				// than throwing.
				long rowCount = db.insert("Video_Status_Favourite", null, cv);
				if (rowCount != -1) {
					LogUtil.logDebug(tag, "saveVideoFavouriteData inserted");
				} else {
					LogUtil.logDebug(tag, "saveVideoFavouriteData failed to insert");
				}
				db.close(); // Closing database connection
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		} else {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("title", video.title);
				cv.put("image", video.image);
				cv.put("short_description", video.short_description);
				cv.put("description", video.description);
				cv.put("viewed", video.viewed);
				cv.put("downloaded", video.downloaded);
				// update returns the number of rows it changed; 0 means no row had this id.
				int rowCount = db.update("Video_Status_Favourite", cv, "video_id = ?", new String[]{String.valueOf(video.video_id)});
				if (rowCount != 0) {
					LogUtil.logDebug(tag, "saveVideoFavouriteData updated");
				} else {
					LogUtil.logDebug(tag, "saveVideoFavouriteData failed to update");
				}
				db.close(); // Closing database connection
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	public void deleteFavourite(VideoSongStatusData video) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes at most one row because video_id is unique; an id with no row deletes
			// nothing and raises no error.
			db.delete("Video_Status_Favourite", "video_id = ?", new String[]{String.valueOf(video.video_id)});
			db.close(); // Closing database connection
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Returns an empty list for an empty table or when any step throws, since the exception is
	 * only logged.
	 */
	public ArrayList<VideoSongStatusData> getFavourites() {
		ArrayList<VideoSongStatusData> videosList = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT  * FROM Video_Status_Favourite", null);
			// moveToFirst returns false for an empty result, so the do-while body never runs on a
			// cursor with no rows.
			if (cursor.moveToFirst()) {
				do {
					VideoSongStatusData video = new VideoSongStatusData();
					// Column indexes are looked up again for every row by name, so the code does
					// not depend on the column order set in onCreate.
					video.video_id = cursor.getString(cursor.getColumnIndex("video_id"));
					video.title = cursor.getString(cursor.getColumnIndex("title"));
					video.image = cursor.getString(cursor.getColumnIndex("image"));
					video.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
					video.description = cursor.getString(cursor.getColumnIndex("description"));
					video.viewed = cursor.getInt(cursor.getColumnIndex("viewed"));
					video.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
					// Every row read here comes from the favourites table, so each object is
					// marked as a favourite.
					video.is_favourite = true;
					videosList.add(video);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close(); // Closing database connection
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return videosList;
	}

	/**
	 * Same check as isFavourite against the download table, with its own connection opened and
	 * closed; only saveDownload calls it.
	 */
	private boolean isDownloaded(VideoSongStatusData video) {
		boolean isDownlodDataExists = false;
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		try {
			String query = "SELECT video_id " +
					" FROM Video_Status_Download where video_id=" + DatabaseUtils.sqlEscapeString(video.video_id);
			LogUtil.logDebug(tag, "isVideoDownloadDataExists:" + query);
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					LogUtil.logDebug(tag, "isVideoDownloadDataExists Count:" + cursor.getCount());
					isDownlodDataExists = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		sqLiteDatabase.close(); // Closing database connection
		return isDownlodDataExists;
	}

	public void saveDownload(VideoSongStatusData video) {
		LogUtil.logDebug(tag, "saveVideoDownloadData::" + new JsonParser().toJson(video, VideoSongStatusData.class));
		// Same insert-or-update flow as saveFavourite, but it writes to the download table.
		if (!isDownloaded(video)) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("video_id", video.video_id);
				cv.put("title", video.title);
				cv.put("image", video.image);
				cv.put("short_description", video.short_description);
				cv.put("description", video.description);
				cv.put("viewed", video.viewed);
				cv.put("downloaded", video.downloaded);
				long rowCount = db.insert("Video_Status_Download", null, cv);
				if (rowCount != -1) {
					LogUtil.logDebug(tag, "saveVideoDownloadData inserted");
				} else {
					LogUtil.logDebug(tag, "saveVideoDownloadData failed to insert");
				}
				db.close(); // Closing database connection
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		} else {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("title", video.title);
				cv.put("image", video.image);
				cv.put("short_description", video.short_description);
				cv.put("description", video.description);
				cv.put("viewed", video.viewed);
				cv.put("downloaded", video.downloaded);
				int rowCount = db.update("Video_Status_Download", cv, "video_id = ?", new String[]{String.valueOf(video.video_id)});
				if (rowCount != 0) {
					LogUtil.logDebug(tag, "saveVideoDownloadData updated");
				} else {
					LogUtil.logDebug(tag, "saveVideoDownloadData failed to update");
				}
				db.close(); // Closing database connection
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	public void deleteDownload(VideoSongStatusData video) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Only the download row is removed; a favourite row with the same id stays.
			db.delete("Video_Status_Download", "video_id = ?", new String[]{String.valueOf(video.video_id)});
			db.close(); // Closing database connection
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Reads every download row into new objects, field by field, in the same way as getFavourites,
	 * and returns an empty list when there are no rows or an error occurs.
	 */
	public ArrayList<VideoSongStatusData> getDownloads() {
		ArrayList<VideoSongStatusData> videosList = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT  * FROM Video_Status_Download", null);
			if (cursor.moveToFirst()) {
				do {
					VideoSongStatusData video = new VideoSongStatusData();
					video.video_id = cursor.getString(cursor.getColumnIndex("video_id"));
					video.title = cursor.getString(cursor.getColumnIndex("title"));
					video.image = cursor.getString(cursor.getColumnIndex("image"));
					video.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
					video.description = cursor.getString(cursor.getColumnIndex("description"));
					video.viewed = cursor.getInt(cursor.getColumnIndex("viewed"));
					video.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
					video.is_favourite = true;
					videosList.add(video);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close(); // Closing database connection
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return videosList;
	}
}
