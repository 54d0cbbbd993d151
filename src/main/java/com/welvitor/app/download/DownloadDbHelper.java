/*
 * Defines the SQLite database file that holds download progress. It has per-thread byte ranges
 * with their completed sizes keyed by url, plus records of apk name, version and file size, and
 * DownloadDao opens it through this helper.
 */
package com.welvitor.app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {  
	  
    public DownloadDbHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number leaves existing tables
        // exactly as they are.
        super(context, "download.db", null, 1);  
    }  
  
    @Override  
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("create table  if not exists download_info("	
                + "_id integer PRIMARY KEY AUTOINCREMENT, " 
                + "thread_id integer, " 
                + "start_pos integer, "  
                + "end_pos integer, " 
                + "compelete_size integer," 
                + "url char)");
        db.execSQL("create table  if not exists download_apk_info("
                + "_id integer PRIMARY KEY AUTOINCREMENT, "
                + "apk_name char, "
                + "version char, "
                + "file_size integer)");
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
  
    }  
  
}
