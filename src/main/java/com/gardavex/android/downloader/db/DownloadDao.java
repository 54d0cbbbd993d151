/*
 * Saves a download record and its per-thread segment records into two SQLite tables through one
 * helper. Both add methods use CONFLICT_REPLACE, so saving an existing key drops the old row and
 * writes the new values in full. This lets callers save progress repeatedly without checking
 * whether a row exists. Both methods are synchronized on the DAO instance.
 */
package com.gardavex.android.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.domain.DownloadThreadInfo;

/**
 * 下载记录和各线程分段记录的保存，同一记录再次保存时覆盖原记录
 */
public class DownloadDao {

	private static final String TABLE_INFO = "download_info";
	private static final String TABLE_THREAD = "download_thread_info";

	private final SQLiteOpenHelper helper;

	public DownloadDao(Context context) {
		// The database file and its tables are created lazily, on the first getWritableDatabase
		// call from an add method.
		helper = new SQLiteOpenHelper(context, "gardavex_download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table if not exists " + TABLE_INFO + "("
						+ "_id integer primary key, "
						+ "uri text, "
						+ "path text, "
						+ "size integer, "
						+ "progress integer, "
						+ "status integer, "
						+ "support_ranges integer)");
				// A segment row is keyed by its thread id together with its download's id, so the
				// same thread id may appear under different downloads.
				db.execSQL("create table if not exists " + TABLE_THREAD + "("
						+ "thread_id integer, "
						+ "download_info_id integer, "
						+ "uri text, "
						+ "start_pos integer, "
						+ "end_pos integer, "
						+ "progress integer, "
						+ "primary key(thread_id, download_info_id))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void add(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("uri", info.getUri());
		values.put("path", info.getPath());
		values.put("size", info.getSize());
		values.put("progress", info.getProgress());
		values.put("status", info.getStatus());
		// Stored as 1 or 0 because the column is an integer.
		values.put("support_ranges", info.isSupportRanges() ? 1 : 0);
		helper.getWritableDatabase().insertWithOnConflict(TABLE_INFO, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void add(DownloadThreadInfo threadInfo) {
		ContentValues values = new ContentValues();
		values.put("thread_id", threadInfo.getThreadId());
		values.put("download_info_id", threadInfo.getDownloadInfoId());
		values.put("uri", threadInfo.getUri());
		values.put("start_pos", threadInfo.getStart());
		values.put("end_pos", threadInfo.getEnd());
		values.put("progress", threadInfo.getProgress());
		// Example: saving thread 2 of download 5 twice leaves one row, holding the later progress.
		helper.getWritableDatabase().insertWithOnConflict(TABLE_THREAD, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
