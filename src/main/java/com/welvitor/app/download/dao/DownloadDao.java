/*
 * Reads and writes the download tables through one process-wide instance. Per-thread progress rows
 * for a url are saved in bulk, queried back, updated as bytes arrive and removed by url, and apk
 * records are inserted. Every method is synchronized on the instance, opens a fresh database
 * through DownloadDbHelper and closes it in finally, so calls never share an open handle.
 * Exceptions are printed and swallowed, which leaves each result at its default.
 */
package com.welvitor.app.download.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvitor.app.download.DownloadDbHelper;
import com.welvitor.app.download.model.ApkLoadInfo;
import com.welvitor.app.download.model.DownloadInfo2;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    /**
     * Created on the first getInstance call and reused afterwards; the Context passed at that
     * point is kept for every later call.
     */
    private static DownloadDao instance = null;
    private Context context;

    private DownloadDao(Context context) {
        super();
        this.context = context;
    }


    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * Returns null if opening fails. Callers then throw inside their own try block and fall back
     * to their default result.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            DownloadDbHelper downloadDbOpenHelper = new DownloadDbHelper(context);
            db = downloadDbOpenHelper.getReadableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    public   synchronized boolean isNewUrl(String url) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Starts at -1, so a failed query yields false; only a successful count of zero reports
        // the url as new.
        int count = -1;
        try {
            db = openDatabase();
            String sql = "select count(*)  from download_info where url=?";
            cursor = db.rawQuery(sql, new String[] {url });

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count == 0;
    }

    public   synchronized void saveDownloadInfos(List<DownloadInfo2> downloadInfos) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            // Each thread's row is inserted in its own statement with no surrounding transaction,
            // so a failure midway keeps the earlier rows and skips the rest.
            for (DownloadInfo2 info : downloadInfos) {
                Object[] args = {
                        info.getThreadId(),
                        info.getStartPos(),
                        info.getEndPos(),
                        info.getCompleteSize(), info.getUrl() };
                db.execSQL(
                        "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url) values (?,?,?,?,?)",
                        args);
            }
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns an empty list, never null, when the url has no rows or the query fails. The select's
     * column order matches the DownloadInfo2 constructor arguments: thread, start, end, complete,
     * url.
     */
    public   synchronized List<DownloadInfo2> queryDownloadInfos(String url) {
        List<DownloadInfo2> downloadInfos = new ArrayList<DownloadInfo2>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();

            cursor = db.rawQuery(
                    "select thread_id, start_pos, end_pos,compelete_size,url from download_info where url=?",
                    new String[] {url });
            while (cursor.moveToNext()) {
                DownloadInfo2 info = new DownloadInfo2(cursor.getInt(0),
                        cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
                downloadInfos.add(info);
            }
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadInfos;
    }

    public   synchronized void updateCompleteSize(int threadId, int completeSize, String url) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            // Argument order follows the placeholders: the new size first, then the thread id and
            // url that pick the row; every row matching both is updated.
            Object[] args = { completeSize, threadId, url };
            db.execSQL("update download_info set compelete_size=? where thread_id=? and url=?",
                    args);
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public   synchronized void deleteByUrl(String url) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            // Removes every thread's progress for the url, so a later isNewUrl call for it returns
            // true.
            db.delete("download_info", "url=?", new String[] { url });
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public   synchronized void saveApkInfo(ApkLoadInfo apkLoadInfo) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            // Each call adds a new row; nothing here checks for an existing row with the same apk
            // name and version.
            Object[] args = {apkLoadInfo.getApkName(), apkLoadInfo.getVersion(), apkLoadInfo.getFileSize()};
            String sql="insert into download_apk_info(apk_name,version, file_size) values (?,?,?)";
            System.out.println("insert sql-"+sql);
            db.execSQL(sql,args);
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }



}
