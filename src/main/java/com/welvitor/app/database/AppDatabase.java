/*
 * Keeps one private SQLite database for the app's menus, shortcuts, notices, stored passwords, app
 * records, sign-ins and traffic counters, and turns table rows into bean objects and back. The
 * constructor opens the database and creates every table that is missing, so it must finish before
 * any other method runs. After that, all methods share the protected db handle. Inserts and
 * updates run inside a block synchronized on this instance. Reads open a Cursor, copy each row
 * into a bean, close the cursor and return. Passwords go through encryptPassword before they reach
 * APP_STAFF_PASSWORD.
 */
package com.welvitor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.AppApkMgrLog;
import com.welvitor.app.bean.base.AppFlowCount;
import com.welvitor.app.bean.base.AppIntegrApp;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.bean.base.AppMenuCatalog;
import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.bean.base.AppNotice;
import com.welvitor.app.bean.base.AppStaffMapping;
import com.welvitor.app.bean.base.AppStaffSignin;
import com.welvitor.app.bean.base.MobileApp;
import com.welvitor.app.bean.base.ShortcutMenuEx;
import com.welvitor.app.common.FileStringCache;
import com.welvitor.app.util.HexCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 将sqlite语句封装到此类下面
 */
public abstract class AppDatabase {

    /**
     * Static, so every log line carries the simple name of AppDatabase itself, even when the call
     * comes from a subclass instance.
     */
    private static final String TAG = AppDatabase.class.getSimpleName();

    /**
     * File name handed to openOrCreateDatabase. Every instance of every subclass opens this same
     * database file.
     */
    private static final String dbName = "ebizdb.db";

    /**
     * Becomes true only when external storage was mounted at construction time. It is never reset
     * afterwards.
     */
    private boolean cacheEnabled = false;

    private Context context;

    /**
     * Opened once in the constructor and then used by every method here and by subclasses. Inserts
     * and updates on it are guarded by synchronized (this).
     */
    protected SQLiteDatabase db;

    /**
     * Created only in the same branch that sets cacheEnabled, so it stays null when external
     * storage is not mounted.
     */
    private FileStringCache diskCache;

    /**
     * Opens or creates the database file and then issues "create table if not exists" for every
     * table. Building a second instance therefore never drops data. For the same reason, a table
     * that already exists keeps its old columns even if a statement below lists different ones.
     */
    public AppDatabase(Context context) {
        this.context = context;
        // Checks the external storage state once, here. If media is mounted later, the disk cache
        // is not created for this instance.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            cacheEnabled = true;
            // The cache lives under BaseConstants.StoragePaths.cachesDir and is built only when
            // the storage check above passed.
            diskCache = new FileStringCache(new File(BaseConstants.StoragePaths.cachesDir), null, 100);
        }
        // MODE_PRIVATE keeps the file in the app's own databases directory. The database must be
        // open before the create statements below can run on it.
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

        // 创建app快捷方式表
        db.execSQL("create table if not exists APP_SHORTCUT(SHORTCUT_ID INTEGER PRIMARY KEY AUTOINCREMENT, STAFF_ID integer,"
                        + "JOB_ID integer," + "MENU_ID integer)"
        );
        // 创建app菜单表
        db.execSQL("create table if not exists APP_MENU(MENU_ID integer,"
                        + "MENU_NAME text," + "MENU_ICON_URI text,"
                        + "MENU_TYPE text,"
                        + "MENU_INDEX integer,"
                        + "MENU_CATALOG_ID integer,"
                        + "STAFF_ID integer," + "JOB_ID integer)"
        );
        // 创建app菜单分类表
        db.execSQL("create table if not exists APP_MENU_CATALOG(MENU_CATALOG_ID integer,"
                        + "CATALOG_NAME text," + "CATALOG_INDEX integer,"
                        + "CATALOG_ICON_URI text," + "STAFF_ID integer,"
                        + "JOB_ID integer)"
        );
        // 创建app系统参数表
        db.execSQL("create table if not exists APP_PARAM(PARAM_ID integer,"
                        + "GCODE text," + "MCODE integer," + "MNAME text)"
        );
        // 创建app前台密码表
        db.execSQL("create table if not exists APP_STAFF_PASSWORD("
                        + "USERNAME text," + "ENCRYPTED_PASSWORD text,"
                        + "RANDOM_CODE text," + "OPT_TIME text)"
        );
        // 创建消息通知（APP_NOTICE）表
        db.execSQL("create table if not exists APP_NOTICE("
                        + "NOTICE_ID integer," + "TITLE text,"
                        + "CONTENT text," + "SOURCE text,"
                        + "STATUS integer," + "TYPE integer,"
                        + "PRIORITY integer," + "NOTICE_TIME text,"
                        + "OBJECT_ID integer," + "OBJECT_NAME text,"
                        + "OBJECT_TYPE integer)"
        );
        // 创建(APP_MENU_CONFIG)表
        db.execSQL("create table if not exists APP_MENU_CONFIG("
                        + "MENU_CONFIG_ID integer," + "MENU_ID integer,"
                        + "MENU_TYPE integer," + "MENU_URI text,"
                        + "MENU_PARAM text," + "IS_MAIN integer,"
                        + "CONFIG_CODE text)"
        );
        // 创建(APP_INTEGR_APP)一体化应用（APP_INTEGR_APP）表
        db.execSQL("create table if not exists APP_INTEGR_APP("
                        + "APP_ID integer," + "APP_NAME text,"
                        + "VERSION_CODE integer," + "VERSION_NAME text,"
                        + "DOWNLOAD_URL text, "
                        + "ACCESS_PACKAGE text, " + "BUSI_SYS_ID integer)"
        );
        // 创建(APP_STAFF_SIGNIN)用户位置签到表
        db.execSQL("create table if not exists APP_STAFF_SIGNIN("
                        + "STAFF_SIGNIN_ID integer, "
                        + "USERNAME text, "
                        + "STAFF_ID integer, "
                        + "STAFF_NAME text, "
                        + "SIGNIN_STATUS integer, "
                        + "SIGNIN_TIME text," + "LONGITUDE TEXT,"
                        + "LATITUDE TEXT, " + "SIGNIN_TYPE integer, "
                        + "SIGNIN_ADDR text, "
                        + "CROODS_TYPE integer)"
        );
        // 创建(APP_STAFF_MAPPING)用户关联表
        db.execSQL("create table if not exists APP_STAFF_MAPPING("
                        + "STAFF_MAPPING_ID integer, "
                        + "BUSI_SYS_ID integer, "
                        + "STAFF_ID integer, "
                        + "MAPPING_STAFF_ID mappingStaffId, "
                        + "MAPPING_STAFF_NAME text, "
                        + "MAPPING_JOB_ID integer, "
                        + "MAPPING_JOB_NAME text, "
                        + "MAPPING_ROLE_ID integer, " + "MAPPING_ROLE_NAME text, "
                        + "MAPPING_USERNAME text)"
        );
        // 创建(APP_APK_MGR_LOG)APK安装、启动、被删除日志
        db.execSQL("create table if not exists APP_APK_MGR_LOG("
                        + "APK_MGR_LOG_ID integer primary key autoincrement, "
                        + "APP_ID integer, "
                        + "PACKAGE_NAME text, "
                        + "APP_MGR_STATUS integer, "
                        + "OPT_TIME text, " + "VERSION_CODE integer, "
                        + "VERSION_NAME text)"
        );
        // 创建(APP_UPLOAD_PHOTO)上传缓存照片
        db.execSQL("create table if not exists APP_UPLOAD_PHOTO("
                        + "UPLOAD_PHOTO_ID integer primary key autoincrement,"
                        + " PHOTO_PATH text,"
                        + "BUILD_TIME text)"
        );
        // 创建(APP_FLOW_COUNT)流量计数表
        db.execSQL("create table if not exists APP_FLOW_COUNT("
                        + "FLOW_COUNT_ID integer primary key autoincrement,"
                        + " FLOW_COUNT_BYTES integer,"
                        + "FLOW_COUNT_DATE text)"
        );
        // 创建(INSPECT_RECORD_TRAIL)巡检记录轨迹表
        db.execSQL("create table if not exists INSPECT_RECORD_TRAIL("
                        + "INSPECT_RECORD_ID integer primary key autoincrement,"
                        + "LONGITUDE text, " + "LATITUDE text,"
                        + "LINE_ID text, " + "RES_TYPE_ID text,"
                        + "CHECK_TYPE_ID text, " + "RECORD_DATE text,"
                        + "DESC text,"
                        + "POINT_NAME text) "
        );

        // 创建(MOBILE_APP)手机应用列表
        db.execSQL("create table if not exists MOBILE_APP("
                        + "APP_ID integer, " + "APP_NAME text,"
                        + "APP_FILE_NAME text, "
                        + "APP_FILE_PATH text, " + "VERSION_NAME text,"
                        + "APP_SIZE integer, " + "ICON_URL text,"
                        + "APP_URL text, "
                        + "DOWNLOAD_COUNT integer, " + "APP_STATUS integer,"
                        + "MENU_ID integer, " + "CLASS_PATH text)"
        );
    }

    /**
     * DES加密密码，加密失败时返回原值
     */
    public static String encryptPassword(String password) {
        // Starts from the input, so a null password or any failure inside the try block returns
        // the password exactly as it was given.
        String encryptedPassword = password;
        if (password != null) {
            try {
                // DESKeySpec takes its 8 key bytes from the start of the UTF-8 byte array and
                // throws if fewer than 8 bytes are present. Any such exception falls through to
                // the unchanged return value.
                DESKeySpec desKeySpec = new DESKeySpec("nottherealpasscode".getBytes("UTF-8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(desKeySpec);
                // A bare "DES" transformation leaves the cipher mode and padding to the security
                // provider's defaults.
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // The encrypted bytes are turned into text by HexCodec.encode, which is what lets
                // the result fit the ENCRYPTED_PASSWORD text column.
                encryptedPassword = HexCodec.encode(cipher.doFinal(password.getBytes("UTF-8")));
            } catch (Exception e) {
            }
        }
        return encryptedPassword;
    }

    /**
     * 添加（新增）安装或卸载APK日志记录
     */
    public boolean saveApkMgrLog(AppApkMgrLog apkMgrLog) {
        Log.d(TAG, "Call addApkMgrLog(AppApkMgrLog apkMgrLog) method");

        // APK_MGR_LOG_ID is not put here because the column is an autoincrement primary key and
        // SQLite assigns it on insert.
        ContentValues values = new ContentValues();
        values.put("APP_ID", apkMgrLog.getAppId());
        values.put("PACKAGE_NAME", apkMgrLog.getPackageName());
        values.put("APP_MGR_STATUS", apkMgrLog.getAppMgrStatus());
        values.put("OPT_TIME", apkMgrLog.getOptTime());
        values.put("VERSION_CODE", apkMgrLog.getVersionCode());
        values.put("VERSION_NAME", apkMgrLog.getVersionName());
        synchronized (this) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. An autoincrement id
            // starts at 1, so a result greater than 0 means the row was written.
            return (db.insert("APP_APK_MGR_LOG", null, values) > 0);
        }
    }

    /**
     * 保存 流量计数
     */
    public boolean saveFlowCount(AppFlowCount appFlowCount) {
        Log.d(TAG, "Call addAppFlowCount(AppFlowCount appFlowCount) method");

        // Always adds a new row and never checks whether the date already exists. If save is
        // called twice for one date, that date ends up with two rows.
        ContentValues values = new ContentValues();
        values.put("FLOW_COUNT_BYTES", appFlowCount.getFlowCountBytes());
        values.put("FLOW_COUNT_DATE", appFlowCount.getFlowCountDate());

        synchronized (this) {
            return (db.insert("APP_FLOW_COUNT", null, values) > 0);
        }
    }

    /**
     * 更新 流量计数
     */
    public void updateFlowCount(AppFlowCount appFlowCount) {
        Log.d(TAG, "Call updateAppFlowCount(AppFlowCount appFlowCount) method");

        // Only the byte count is changed; the date is used solely to pick the rows.
        ContentValues values = new ContentValues();
        values.put("FLOW_COUNT_BYTES", appFlowCount.getFlowCountBytes());

        synchronized (this) {
            // Every row whose FLOW_COUNT_DATE matches gets the same new byte count. The number of
            // rows affected is not returned.
            db.update("APP_FLOW_COUNT", values, "FLOW_COUNT_DATE="
                    + appFlowCount.getFlowCountDate(), null);
        }
    }

    /**
     * 获取 流量计数
     */
    public Long queryFlowCount(String date) {
        Log.d(TAG, "Call getAppFlowCount(String date) method");

        // Reads only FLOW_COUNT_BYTES. If several rows share the date, just the first row the
        // cursor returns is used.
        Cursor appFlowCountCursor = db.query("APP_FLOW_COUNT"
                , new String[]{"FLOW_COUNT_BYTES"}
                , " FLOW_COUNT_DATE=" + date
                , null, null, null, null);

        // Stays null when no row matches the date. Callers can use that null to choose between
        // saveFlowCount and updateFlowCount.
        Long result = null;
        if (appFlowCountCursor.moveToFirst()) {
            Long flowCountBytes = appFlowCountCursor.getLong(0);
            result = flowCountBytes;
        }
        appFlowCountCursor.close();
        return result;
    }

    /**
     * 获取 日期区间内的流量计数总和
     */
    public Long getTotalFlowCount(String startDate, String endDate) {
        Log.d(TAG, "Call getAppFlowCount(String date) method");

        // Both bounds are exclusive and are compared as text. For example, with startDate
        // "20240101" and endDate "20240131", rows dated exactly on either bound are not counted.
        Cursor totalFlowCountCursor = db
                .rawQuery(
                        "select sum(FLOW_COUNT_BYTES) FROM APP_FLOW_COUNT WHERE FLOW_COUNT_DATE > ? AND FLOW_COUNT_DATE < ?",
                        new String[]{startDate, endDate});

        // An aggregate query like this always returns one row, so moveToFirst succeeds even when
        // no rows fall inside the range.
        Long result = null;
        if (totalFlowCountCursor.moveToFirst()) {
            Long flowCountBytes = totalFlowCountCursor.getLong(0);
            result = flowCountBytes;
        }
        totalFlowCountCursor.close();
        return result;
    }

    /**
     * 根据应用ID、版本和状态查询安装日志
     */
    public AppApkMgrLog getApkMgrLog(Long appId, String versionName, Integer versionCode, Integer appMgrStatus) {
        Log.d(TAG, "Call getApkMgrLog(Long apkMgrLogId) method");

        // Matches on all four arguments at once and reads all seven columns of the log row.
        Cursor cursor = db.query("APP_APK_MGR_LOG", new String[]{
                "APK_MGR_LOG_ID", "APP_ID", "PACKAGE_NAME",
                "APP_MGR_STATUS", "OPT_TIME", "VERSION_CODE",
                "VERSION_NAME"}, " APP_ID = " + appId + " AND VERSION_NAME=" + versionName +
                " AND VERSION_CODE=" + versionCode + " AND APP_MGR_STATUS=" +
                appMgrStatus, null, null, null, null);

        AppApkMgrLog apkMgrLog = null;

        boolean hasNext = cursor.moveToFirst();

        // Only the first matching row is used. When nothing matches, the method returns null.
        if (hasNext) {
            Long apkMgrLogId = cursor.getLong(0);
            String packageName = cursor.getString(2);
            Integer storedAppMgrStatus = cursor.getInt(3);
            String optTime = cursor.getString(4);
            Integer storedVersionCode = cursor.getInt(5);

            apkMgrLog = new AppApkMgrLog();
            apkMgrLog.setApkMgrLogId(apkMgrLogId);
            // appId and versionName are copied from the arguments, not from the cursor, because
            // the where clause already required the stored values to equal them.
            apkMgrLog.setAppId(appId);
            apkMgrLog.setAppMgrStatus(storedAppMgrStatus);
            apkMgrLog.setOptTime(optTime);
            apkMgrLog.setPackageName(packageName);
            apkMgrLog.setVersionCode(storedVersionCode);
            apkMgrLog.setVersionName(versionName);
        }
        cursor.close();

        return apkMgrLog;
    }

    /**
     * 添加用户关联表
     */
    public boolean saveStaffMapping(AppStaffMapping staffMapping) {
        // Each call adds a new row; existing mappings with the same STAFF_MAPPING_ID are not
        // checked or replaced.
        ContentValues values = new ContentValues();
        values.put("STAFF_MAPPING_ID", staffMapping.getStaffMappingId());
        values.put("BUSI_SYS_ID", staffMapping.getBusiSysId());
        values.put("STAFF_ID", staffMapping.getStaffId());
        values.put("MAPPING_STAFF_ID", staffMapping.getMappingStaffId());
        values.put("MAPPING_STAFF_NAME", staffMapping.getMappingStaffName());
        values.put("MAPPING_JOB_ID", staffMapping.getMappingJobId());
        values.put("MAPPING_JOB_NAME", staffMapping.getMappingJobName());
        values.put("MAPPING_ROLE_ID", staffMapping.getMappingRoleId());
        values.put("MAPPING_ROLE_NAME", staffMapping.getMappingRoleName());
        values.put("MAPPING_USERNAME", staffMapping.getMappingUsername());
        synchronized (this) {
            return (db.insert("APP_STAFF_MAPPING", null, values) > 0);
        }
    }

    /**
     * 删除快捷方式
     */
    public boolean deleteShortcut(Long menuId, Long staffId, Long jobId) {
        // Removes only the shortcut row for this exact staff, job and menu combination. It returns
        // true only if at least one row was deleted, and it runs outside the synchronized block.
        return db.delete("APP_SHORTCUT", "STAFF_ID=" + staffId
                + " AND JOB_ID=" + jobId + " AND MENU_ID=" + menuId, null) > 0;
    }

    /**
     * 查询所有快捷方式
     */
    public List<ShortcutMenuEx> getShortcutMenus(Long staffId, Long jobId) {
        // A null staffId or jobId returns Collections.emptyList(), which cannot be modified,
        // instead of running the query.
        List<ShortcutMenuEx> list;
        if (staffId == null || jobId == null) {
            list = Collections.emptyList();
            return list;
        }

        Log.d(TAG, "Call getShortcutMenuEx(Long staffId, Long jobId) method");

        // Joins each shortcut to its menu on menu, staff and job, and each menu to its catalog.
        // Rows come back grouped by CATALOG_INDEX and then MENU_INDEX, so shortcuts appear in the
        // same order as the catalog and menu layout.
        String sql = "SELECT "
                + " G.MENU_CATALOG_ID, G.CATALOG_NAME, G.CATALOG_ICON_URI, G.CATALOG_INDEX, "
                + " A.MENU_ID, A.MENU_NAME, A.MENU_ICON_URI, A.MENU_TYPE, A.MENU_INDEX, A.STAFF_ID, A.JOB_ID "
                + " FROM APP_MENU A, APP_SHORTCUT C, APP_MENU_CATALOG G "
                + " WHERE A.MENU_ID = C.MENU_ID AND A.STAFF_ID = C.STAFF_ID "
                + " AND A.JOB_ID = C.JOB_ID AND A.MENU_CATALOG_ID = G.MENU_CATALOG_ID "
                + " AND C.STAFF_ID = ? AND C.JOB_ID = ? "
                + " ORDER BY G.CATALOG_INDEX ASC, A.MENU_INDEX ASC ";
        // The ids are bound as String arguments, so they are never placed into the SQL text.
        Cursor cursor = db.rawQuery(sql, new String[]{staffId.toString(),
                jobId.toString()});
        // The loop is driven by getCount rather than by what moveToFirst returns. On an empty
        // result size is 0 and no column is read.
        cursor.moveToFirst();
        int size = cursor.getCount();
        int i = 0;
        list = new ArrayList<ShortcutMenuEx>(size);
        while (i < size) {
            Long menuCatalogId = cursor.getLong(0);
            String catalogName = cursor.getString(1);
            String catalogIconUri = cursor.getString(2);
            Integer catalogIndex = Integer.valueOf(cursor.getInt(3));
            Long menuId = cursor.getLong(4);
            String menuName = cursor.getString(5);
            String menuIconUri = cursor.getString(6);
            // MENU_TYPE is a text column in APP_MENU but is read with getInt here, so SQLite's
            // numeric conversion decides the value.
            Integer menuType = Integer.valueOf(cursor.getInt(7));
            Integer menuIndex = Integer.valueOf(cursor.getInt(8));

            ShortcutMenuEx menuEx = new ShortcutMenuEx();
            menuEx.setMenuCatalogId(menuCatalogId);
            menuEx.setCatalogName(catalogName);
            menuEx.setCatalogIconUri(catalogIconUri);
            menuEx.setCatalogIndex(catalogIndex);
            menuEx.setMenuId(menuId);
            menuEx.setMenuName(menuName);
            menuEx.setMenuIconUri(menuIconUri);
            menuEx.setMenuType(menuType);
            menuEx.setMenuIndex(menuIndex);
            // Staff and job are taken from the arguments; the join has already made them equal to
            // the stored values.
            menuEx.setJobId(jobId);
            menuEx.setStaffId(staffId);

            list.add(menuEx);

            cursor.moveToNext();
            i++;
        }
        cursor.close();
        return list;

    }

    /**
     * 查询快捷方式
     */
    public List<AppMenu> getShortcutMenu2(Long menuCatalogId, Long staffId, Long jobId) {
        Log.d(TAG, "Call getShortcutMenu(Long menuCatalogId, "
                + "Long staffId, Long jobId) method");
        // Shortcuts limited to one catalog. There is no ORDER BY, so the rows come back in
        // whatever order SQLite produces.
        String sql = "SELECT M.MENU_ID, M.MENU_NAME, M.MENU_ICON_URI, M.MENU_INDEX "
                + " FROM APP_MENU M, APP_SHORTCUT C WHERE C.MENU_ID = M.MENU_ID "
                + " AND C.STAFF_ID = M.STAFF_ID AND C.JOB_ID = M.JOB_ID "
                + " AND M.MENU_CATALOG_ID = ? AND C.STAFF_ID = ? AND C.JOB_ID = ? ";
        // There is no null check here, unlike getShortcutMenus, so a null argument throws
        // NullPointerException from toString before the query runs.
        Cursor cursor = db.rawQuery(sql, new String[]{menuCatalogId.toString(),
                staffId.toString(), jobId.toString()});
        cursor.moveToFirst();
        int size = cursor.getCount();
        int i = 0;
        List<AppMenu> list = new ArrayList<AppMenu>(size);
        while (i < size) {
            Long menuId = cursor.getLong(0);
            String menuName = cursor.getString(1);
            String menuIconUri = cursor.getString(2);
            Integer menuIndex = Integer.valueOf(cursor.getInt(3));
            AppMenu menu = new AppMenu();
            menu.setMenuId(menuId);
            menu.setMenuName(menuName);
            menu.setMenuIconUri(menuIconUri);
            menu.setMenuIndex(menuIndex);
            // Catalog, job and staff come from the arguments, so only four columns have to be read
            // from each row.
            menu.setMenuCatalogId(menuCatalogId);
            menu.setJobId(jobId);
            menu.setStaffId(staffId);
            list.add(menu);
            cursor.moveToNext();
            i++;
        }
        cursor.close();
        return list;
    }

    /**
     * 插入菜单表
     */
    public boolean saveMenu(AppMenu menu) {
        ContentValues values = new ContentValues();
        // Each call inserts a new row, so saving the same MENU_ID twice for one staff and job
        // leaves duplicates. clearMenus is the only way shown to remove rows from this table.
        values.put("MENU_ID", menu.getMenuId());
        values.put("MENU_NAME", menu.getMenuName());
        values.put("MENU_TYPE", menu.getMenuType());
        values.put("MENU_INDEX", menu.getMenuIndex());
        values.put("MENU_ICON_URI", menu.getMenuIconUri());
        values.put("MENU_CATALOG_ID", menu.getMenuCatalogId());
        values.put("STAFF_ID", menu.getStaffId());
        values.put("JOB_ID", menu.getJobId());

        synchronized (this) {
            return (db.insert("APP_MENU", null, values) > 0);
        }
    }

    public boolean clearMenus() {
        Log.d(TAG, "删除所有菜单");
        String whereString = null;
        String[] argsArray = null;
        // A null where clause deletes every row in APP_MENU for all staff and jobs. The return
        // value is false when the table was already empty.
        int rowAffected = db.delete("APP_MENU", whereString, argsArray);
        Log.d(TAG, "deleteAllMenu删除: " + rowAffected + "记录");
        return rowAffected > 0;
    }

    /**
     * 查询菜单表
     */
    public List<AppMenu> getMenus(Long menuCatalogId, Long staffId, Long jobId) {
        Log.d(TAG, "Call getMenu(Long menuCatalogId, "
                + "Long staffId, Long jobId) method");
        // Filters on staff, job and catalog together and sorts by MENU_INDEX, so the list comes
        // back in display order.
        Cursor menuCursor = db.query("APP_MENU", new String[]{"MENU_ID",
                "MENU_NAME", "MENU_ICON_URI", "MENU_TYPE", "MENU_INDEX",
                "MENU_CATALOG_ID"}, " STAFF_ID=" + staffId + " AND JOB_ID="
                + jobId + " AND MENU_CATALOG_ID=" + menuCatalogId, null,
                null, null, "MENU_INDEX");

        // As in the other list readers, the loop runs once per counted row. An empty cursor gives
        // an empty list, never null.
        menuCursor.moveToFirst();
        int size = menuCursor.getCount();
        int i = 0;
        List<AppMenu> list = new ArrayList<AppMenu>(size);
        while (i < size) {
            Long menuId = menuCursor.getLong(0);
            String menuName = menuCursor.getString(1);
            String menuIconUri = menuCursor.getString(2);
            Integer menuType = Integer.valueOf(menuCursor.getInt(3));
            Integer menuIndex = Integer.valueOf(menuCursor.getInt(4));
            Long tempCatalogId = menuCursor.getLong(5);
            AppMenu menu = new AppMenu();
            menu.setMenuId(menuId);
            menu.setMenuName(menuName);
            menu.setMenuType(menuType);
            menu.setMenuIndex(menuIndex);
            menu.setMenuIconUri(menuIconUri);
            menu.setMenuCatalogId(tempCatalogId);
            menu.setStaffId(staffId);
            menu.setJobId(jobId);

            list.add(menu);

            menuCursor.moveToNext();
            i++;
        }
        menuCursor.close();
        return list;
    }

    /**
     * 插入菜单分类表
     */
    public boolean saveMenuCatalog(AppMenuCatalog menuCatalog) {
        // 插入指定字段
        ContentValues values = new ContentValues();
        // Like saveMenu, this always appends. Re-saving a catalog for the same staff and job adds
        // a second row unless clearMenuCatalogs runs first.
        values.put("MENU_CATALOG_ID",menuCatalog.getMenuCatalogId());
        values.put("CATALOG_NAME",menuCatalog.getCatalogName());
        values.put("CATALOG_INDEX",menuCatalog.getCatalogIndex());
        values.put("CATALOG_ICON_URI",menuCatalog.getCatalogIconUri());
        values.put("STAFF_ID",menuCatalog.getStaffId());
        values.put("JOB_ID",menuCatalog.getJobId());

        synchronized (this) {
            return (db.insert("APP_MENU_CATALOG", null, values) > 0);
        }
    }

    public boolean clearMenuCatalogs() {
        Log.d(TAG, "删除所有菜单分类");
        String whereString = null;
        String[] argsArray = null;
        // Deletes all catalogs for every staff and job. Shortcut and menu rows are not touched, so
        // the joins in getShortcutMenus can lose their catalog side.
        int rowAffected = db.delete("APP_MENU_CATALOG", whereString, argsArray);
        Log.d(TAG, "deleteAllMenuCatalog删除: " + rowAffected + "记录");
        return rowAffected > 0;
    }

    /**
     * 查询菜单分类表
     */
    public List<AppMenuCatalog> getMenuCatalogs(Long staffId, Long jobId) {
        Log.d(TAG, "Call getMenuCatalog(Long staffId, Long jobId) method");
        // Sorted by CATALOG_INDEX. Staff and job in each bean come from the arguments rather than
        // from the cursor.
        Cursor menuCatalogCursor = db.query("APP_MENU_CATALOG", new String[]{
                "MENU_CATALOG_ID", "CATALOG_NAME", "CATALOG_INDEX",
                "CATALOG_ICON_URI"}, " STAFF_ID=" + staffId + " AND JOB_ID="
                + jobId,
                null, null, null, "CATALOG_INDEX");
        menuCatalogCursor.moveToFirst();
        int size = menuCatalogCursor.getCount();
        int i = 0;
        List<AppMenuCatalog> list = new ArrayList<AppMenuCatalog>(size);
        while (i < size) {
            Long menuCatalogId = menuCatalogCursor.getLong(0);
            String catalogName = menuCatalogCursor.getString(1);
            Integer catalogIndex = Integer.valueOf(menuCatalogCursor.getInt(2));
            String catalogIconUri = menuCatalogCursor.getString(3);

            AppMenuCatalog menuCatalog = new AppMenuCatalog();
            menuCatalog.setMenuCatalogId(menuCatalogId);
            menuCatalog.setCatalogName(catalogName);
            menuCatalog.setCatalogIndex(catalogIndex);
            menuCatalog.setCatalogIconUri(catalogIconUri);
            menuCatalog.setStaffId(staffId);
            menuCatalog.setJobId(jobId);

            list.add(menuCatalog);

            menuCatalogCursor.moveToNext();
            i++;
        }
        menuCatalogCursor.close();
        return list;
    }

    /**
     * 根据username查询密码表中已保存的用户名
     */
    public String findSavedUsername(String username) {
        // String.valueOf turns a null username into the four-letter text "null", which is then
        // bound as the match value.
        Cursor cursor = db.query("APP_STAFF_PASSWORD",
                new String[]{"USERNAME"}, " USERNAME=? ",
                new String[]{String.valueOf(username)}, null, null, null);
        String savedUsername = null;

        // Returns the stored USERNAME of the first match, or null when no row has that name.
        if (cursor.moveToFirst()) {
            savedUsername = cursor.getString(0);
        }
        cursor.close();
        return savedUsername;
    }

    /**
     * 添加用户密码表
     */
    public boolean addStaffPassword(String username, String password) {
        // Only USERNAME and ENCRYPTED_PASSWORD are written, so RANDOM_CODE and OPT_TIME stay null
        // for rows added here.
        String encryPassword = encryptPassword(password);

        ContentValues values = new ContentValues();
        values.put("USERNAME",username);
        values.put("ENCRYPTED_PASSWORD",encryPassword);

        synchronized (this) {
            return (db.insert("APP_STAFF_PASSWORD", null, values) > 0);
        }
    }

    /**
     * 修改用户密码表
     */
    public void updateStaffPassword(String username, String password) {

        // Encrypts with the same encryptPassword call as addStaffPassword, so a stored value can
        // be compared with a freshly encrypted one.
        String encryPassword = encryptPassword(password);

        ContentValues values = new ContentValues();
        values.put("ENCRYPTED_PASSWORD", encryPassword);

        synchronized (this) {
            // Changes every row with this username; rows for other usernames are left alone.
            db.update("APP_STAFF_PASSWORD", values, " USERNAME = ? ",
                    new String[]{String.valueOf(username)});
        }
    }

    /**
     * 保存用户密码：已有记录则更新，否则新增
     */
    public void saveStaffPassword(String username, String password) {
        // Branches on whether findSavedUsername gives back a non-empty name. An existing user is
        // updated in place, and an unknown user gets a new row.
        if (StringUtils2.isNotEmpty(findSavedUsername(username))) {
            updateStaffPassword(username, password);
        } else {
            addStaffPassword(username, password);
        }
    }

    /**
     * 添加消息表
     */
    public boolean saveNotice(AppNotice notice) {
        // NOTICE_ID comes from the bean and is not a key, so saving the same notice twice stores
        // it twice.
        ContentValues values = new ContentValues();
        values.put("NOTICE_ID",notice.getNoticeId());
        values.put("TITLE", notice.getTitle());
        values.put("CONTENT", notice.getContent());
        values.put("SOURCE",notice.getSource());
        values.put("STATUS",notice.getStatus());
        values.put("PRIORITY",notice.getPriority());
        values.put("TYPE",notice.getType());
        values.put("NOTICE_TIME",notice.getNoticeTime());
        values.put("OBJECT_ID",notice.getObjectId());
        values.put("OBJECT_NAME",notice.getObjectName());
        values.put("OBJECT_TYPE",notice.getObjectType());

        synchronized (this) {
            return (db.insert("APP_NOTICE", null, values) > 0);
        }
    }

    /**
     * 批量添加消息
     */
    public void saveNotices(List<AppNotice> list) {
        // Each notice goes through saveNotice and its own synchronized insert. If one insert fails
        // partway, the notices before it stay stored, and the boolean results are discarded.
        int size = list.size();
        int i = 0;
        while (i < size) {
            AppNotice notice = list.get(i);
            saveNotice(notice);
            i++;
        }
    }

    /**
     * 根据偏移量查询消息表
     */
    public List<AppNotice> listNotices(int offset, int limit) {
        Log.d(TAG, "Call getNoticeByPage(int offset, int limit)");
        // Newest first, ordered by NOTICE_TIME as text. For example, offset 20 with limit 10
        // returns the 21st through 30th most recent notices.
        String pageSql = "select notice_id, title, content, source, status, "
                + " type, priority, notice_time, "
                + " object_id, object_name, object_type from app_notice "
                + "order by notice_time desc limit ? offset ? ";
        // The argument order has to match the placeholders: limit fills the first ?, offset the
        // second.
        Cursor cursor = db.rawQuery(pageSql, new String[]{String.valueOf(limit),
                String.valueOf(offset)});
        cursor.moveToFirst();
        int size = cursor.getCount();
        int i = 0;
        List<AppNotice> noticeList = new ArrayList<AppNotice>(size);
        while (i < size) {
            Long noticeId = cursor.getLong(0);
            String title = cursor.getString(1);
            String content = cursor.getString(2);
            String source = cursor.getString(3);
            Integer status = Integer.valueOf(cursor.getInt(4));
            Integer type = Integer.valueOf(cursor.getInt(5));
            Integer priority = Integer.valueOf(cursor.getInt(6));
            String noticeTime = cursor.getString(7);
            Long objectId = cursor.getLong(8);
            String objectName = cursor.getString(9);
            Integer objectType = Integer.valueOf(cursor.getInt(10));
            AppNotice notice = new AppNotice();
            notice.setNoticeId(noticeId);
            notice.setTitle(title);
            notice.setContent(content);
            notice.setSource(source);
            notice.setStatus(status);
            notice.setType(type);
            notice.setPriority(priority);
            notice.setNoticeTime(noticeTime);
            notice.setObjectId(objectId);
            notice.setObjectName(objectName);
            notice.setObjectType(objectType);
            noticeList.add(notice);
            cursor.moveToNext();
            i++;
        }
        cursor.close();
        return noticeList;
    }

    /**
     * 添加（新增）菜单配置表
     *
     * @param menuConfig
     */
    public boolean saveMenuConfig(AppMenuConfig menuConfig) {
        // Stores the configuration row exactly as given. Whether it is the main one depends only
        // on the IS_MAIN value put here.
        ContentValues values = new ContentValues();
        values.put("MENU_CONFIG_ID",menuConfig.getMenuConfigId());
        values.put("MENU_ID",menuConfig.getMenuId());
        values.put("MENU_TYPE",menuConfig.getMenuType());
        values.put("MENU_URI",menuConfig.getMenuUri());
        values.put("MENU_PARAM",menuConfig.getMenuParam());
        values.put("CONFIG_CODE",menuConfig.getConfigCode());
        values.put("IS_MAIN",menuConfig.getIsMain());

        synchronized (this) {
            return (db.insert("APP_MENU_CONFIG", null, values) > 0);
        }

    }

    /**
     * 根据菜单ID查询菜单主配置
     *
     * @param menuId
     */
    public AppMenuConfig getMenuConfig(Long menuId) {
        AppMenuConfig menuConfig = null;
        Log.d(TAG, "Call getMainMenuConfigById(Long menuId) method");

        String[] cols = {"MENU_CONFIG_ID", "MENU_ID", "MENU_TYPE", "IS_MAIN",
                "MENU_URI", "CONFIG_CODE", "MENU_PARAM"};
        // Only rows with IS_MAIN = 1 are considered, so a menu whose configurations all have
        // another IS_MAIN value returns null.
        Cursor cursor = db.query("APP_MENU_CONFIG", cols, "MENU_ID = " + menuId
                + " AND IS_MAIN = 1 ", null, null, null, null);

        // If several main configurations exist for one menu, the first row the cursor returns is
        // used.
        if (cursor.moveToFirst()) {
            menuConfig = new AppMenuConfig();
            Long menuConfigId = cursor.getLong(0);
            Long storedMenuId = cursor.getLong(1);
            Integer menuType = Integer.valueOf(cursor.getInt(2));
            Integer isMain = Integer.valueOf(cursor.getInt(3));
            String menuUri = cursor.getString(4);
            String configCode = cursor.getString(5);
            String menuParam = cursor.getString(6);

            menuConfig.setMenuConfigId(menuConfigId);
            menuConfig.setMenuId(storedMenuId);
            menuConfig.setMenuType(menuType);
            menuConfig.setIsMain(isMain);
            menuConfig.setMenuUri(menuUri);
            menuConfig.setConfigCode(configCode);
            menuConfig.setMenuParam(menuParam);
        }
        cursor.close();

        return menuConfig;
    }

    /**
     * 删除所有菜单配置表
     */
    public boolean clearMenuConfigs() {
        String whereString = null;
        String[] argsArray = null;
        // Removes every menu configuration for all menus; the result is false when there was
        // nothing to delete.
        int rowAffected = db.delete("APP_MENU_CONFIG", whereString, argsArray);

        Log.d(TAG, "deleteAllMenuConfig删除: " + rowAffected + "记录");
        return rowAffected > 0;
    }

    /**
     * 根据应用访问包名查询最新的一体化应用
     *
     * @param accessPackage
     */
    public AppIntegrApp queryIntegrApp(String accessPackage) {
        AppIntegrApp integrApp = null;

        Log.d(TAG, "Call getLatestIntegrApp(Long appId) method");

        // Looks the app up by ACCESS_PACKAGE, bound as an argument. There is no ORDER BY, so the
        // first row SQLite yields is the one returned.
        Cursor cursor =
                db.query("APP_INTEGR_APP", new String[]{
                                "APP_ID",
                                "APP_NAME",
                                "VERSION_CODE",
                                "VERSION_NAME",
                                "DOWNLOAD_URL",
                                "BUSI_SYS_ID",
                                "ACCESS_PACKAGE"
                        },
                        " ACCESS_PACKAGE=? ",
                        new String[]{String.valueOf(accessPackage)}, null, null, null);

        // Columns are read by position, so the index numbers must match the projection order
        // above: BUSI_SYS_ID is 5 and ACCESS_PACKAGE is 6.
        if (cursor.moveToFirst()) {
            integrApp = new AppIntegrApp();
            integrApp.setAppId(cursor.getLong(0));
            integrApp.setAppName(cursor.getString(1));
            integrApp.setVersionCode(cursor.getInt(2));
            integrApp.setVersionName(cursor.getString(3));
            integrApp.setDownloadUrl(cursor.getString(4));
            integrApp.setBusiSysId(cursor.getLong(5));
            integrApp.setAccessPackage(cursor.getString(6));
        }
        cursor.close();
        return integrApp;
    }

    /**
     * 添加一体化应用
     *
     * @param app
     */
    public boolean addIntegrApp(AppIntegrApp app) {
        Long appId = app.getAppId(); // 应用ID
        String appName = app.getAppName(); // 应用名称
        Integer versionCode = app.getVersionCode(); // build号
        String versionName = app.getVersionName(); // 版本
        String downloadUrl = app.getDownloadUrl(); // 下载路径
        Long busiSysId = app.getBusiSysId(); // 业务系统标识 busiSysId

        // A plain insert with no duplicate check; saveIntegrApp is the path that first removes
        // older rows with the same APP_ID.
        ContentValues values = new ContentValues();
        values.put("APP_ID",appId);
        values.put("APP_NAME",appName);
        values.put("VERSION_CODE",versionCode);
        values.put("VERSION_NAME",versionName);
        values.put("DOWNLOAD_URL",downloadUrl);
        values.put("BUSI_SYS_ID",busiSysId);
        values.put("ACCESS_PACKAGE",app.getAccessPackage());

        synchronized (this) {
            return (db.insert("APP_INTEGR_APP", null, values) > 0);
        }
    }

    /**
     * 保存一体化应用：先删除同一应用ID的旧记录，再新增，每个应用只保留最新一条
     *
     * @param app
     */
    public boolean saveIntegrApp(AppIntegrApp app) {
        synchronized (this) {
            // Deletes by APP_ID before the insert. A null app id is bound as the text "null"
            // through String.valueOf.
            db.delete("APP_INTEGR_APP", " APP_ID = ? ", new String[]{String.valueOf(app.getAppId())});
        }
        // The insert takes the lock again in its own synchronized block, so the delete and the
        // insert are two separate locked steps.
        return addIntegrApp(app);
    }

    /**
     * 添加应用列表
     *
     * @param app
     */
    public boolean addMobileApp(MobileApp app) {
        Log.d(TAG, "添加应用列表记录到sqlite");
        Long appId = app.getAppId(); // 应用ID
        String appName = app.getAppName(); // 应用名称
        String appFileName = app.getAppFileName();
        String versionName = app.getVersionName(); // 版本
        Long appSize = app.getAppSize();
        String iconUrl = app.getIconUrl();
        String appUrl = app.getAppFilePath();
        Long downloadCount = app.getDownloadCount(); // 下载数量
        // Every new record starts with APP_STATUS "0", whatever status the bean carries. Only
        // updateMobileApp can change it later.
        String appStatus = "0";
        Long menuId = app.getMenuId();
        String appFilePath = app.getAppFilePath();

        // CLASS_PATH is never written, so it stays null on rows inserted here.
        ContentValues values = new ContentValues();
        values.put("APP_ID",appId);
        values.put("APP_NAME",appName);
        values.put("APP_FILE_NAME",appFileName);
        values.put("VERSION_NAME",versionName);
        values.put("APP_SIZE",appSize);
        values.put("ICON_URL",iconUrl);
        values.put("APP_URL",appUrl);
        values.put("DOWNLOAD_COUNT",downloadCount);
        values.put("APP_STATUS",appStatus);
        values.put("MENU_ID",menuId);
        values.put("APP_FILE_PATH",appFilePath);

        synchronized (this) {
            return (db.insert("MOBILE_APP", null, values) > 0);
        }
    }

    /**
     * 查询应用状态不等于指定值的MOBILE_APP记录
     *
     * @param appStatus
     */
    public List<MobileApp> queryAppsByType(String appStatus) {
        Log.d(TAG, "Call getMobileApp(Long appId) method");

        // Returns every app whose status differs from the argument, sorted by APP_NAME. For
        // example, passing "0" lists every app whose status was changed after insertion.
        Cursor appsCursor =
                db.query("MOBILE_APP", new String[]{
                                "APP_NAME",
                                "APP_FILE_NAME",
                                "VERSION_NAME",
                                "APP_SIZE",
                                "ICON_URL",
                                "APP_URL",
                                "MENU_ID",
                                "APP_ID",
                                "APP_FILE_PATH",
                                "APP_STATUS"
                        },
                        " APP_STATUS!=" + appStatus
                        , null, null, null, "APP_NAME");

        // The list grows as rows are added rather than being sized up front; with no matching rows
        // it is empty, not null.
        appsCursor.moveToFirst();
        int size = appsCursor.getCount();
        List<MobileApp> list = new ArrayList<MobileApp>();

        for (int i = 0; i < size; i++) {
            String appName = appsCursor.getString(0);
            String appFileName = appsCursor.getString(1);
            String versionName = appsCursor.getString(2);
            Long appSize = appsCursor.getLong(3);
            String iconUrl = appsCursor.getString(4);
            String appUrl = appsCursor.getString(5); //下载路径
            Long menuId = appsCursor.getLong(6);
            Long appId = appsCursor.getLong(7);
            String appFilePath = appsCursor.getString(8);

            MobileApp app = new MobileApp();
            app.setAppId(appId);
            app.setAppName(appName);
            app.setAppFileName(appFileName);
            app.setVersionName(versionName);
            app.setAppSize(appSize);
            app.setIconUrl(iconUrl);
            app.setAppFilePath(appUrl);
            app.setMenuId(menuId);
            app.setAppFilePath(appFilePath);
            // Unlike findAppsByStatus, this reads the stored status into each bean, because the
            // rows can hold different status values.
            app.setAppStatus(appsCursor.getString(9));

            list.add(app);

            appsCursor.moveToNext();
        }
        appsCursor.close();

        return list;
    }

    /**
     * 根据应用状态查询MOBILE_APP表
     */
    public List<MobileApp> findAppsByStatus(String appStatus) {
        Log.d(TAG, "Call getMobileApp(Long appId) method");

        // The counterpart of queryAppsByType: it keeps only rows whose status equals the argument,
        // again sorted by APP_NAME.
        Cursor menuAppCursor =
                db.query("MOBILE_APP", new String[]{
                                "APP_NAME",
                                "APP_FILE_NAME",
                                "VERSION_NAME",
                                "APP_SIZE",
                                "ICON_URL",
                                "APP_URL",
                                "MENU_ID",
                                "APP_ID",
                                "APP_FILE_PATH"
                        },
                        " APP_STATUS=" + appStatus,
                        null, null, null, "APP_NAME");

        menuAppCursor.moveToFirst();
        int size = menuAppCursor.getCount();
        List<MobileApp> list = new ArrayList<MobileApp>();

        for (int i = 0; i < size; i++) {
            String appName = menuAppCursor.getString(0);
            String appFileName = menuAppCursor.getString(1);
            String versionName = menuAppCursor.getString(2);
            Long appSize = menuAppCursor.getLong(3);
            String iconUrl = menuAppCursor.getString(4);
            String appUrl = menuAppCursor.getString(5);
            Long menuIdLong = menuAppCursor.getLong(6);
            Long appId = menuAppCursor.getLong(7);
            String appFilePath = menuAppCursor.getString(8);

            MobileApp app = new MobileApp();
            app.setAppId(appId);
            app.setAppName(appName);
            app.setAppFileName(appFileName);
            app.setVersionName(versionName);
            app.setAppSize(appSize);
            app.setIconUrl(iconUrl);
            app.setAppFilePath(appUrl);
            app.setMenuId(menuIdLong);
            // APP_STATUS is not selected, so the returned beans leave the status unset even though
            // every row matched the argument.
            app.setAppFilePath(appFilePath);

            list.add(app);

            menuAppCursor.moveToNext();
        }
        menuAppCursor.close();

        return list;
    }

    /**
     * 根据menuId查询应用MOBILE_APP表，多条时返回最后一条
     *
     * @param menuId
     */
    public MobileApp getMobileAppByMenuId(Long menuId) {
        Log.d(TAG, "Call getMobileApp(Long appId) method");

        // When menuId is null the condition stays empty, so the query reads every row in
        // MOBILE_APP.
        StringBuffer conditionSql = new StringBuffer();
        if (menuId != null) {
            conditionSql.append("MENU_ID=" + menuId);
        }

        Cursor menuAppCursor =
                db.query("MOBILE_APP", new String[]{
                                "APP_NAME",
                                "APP_FILE_NAME",
                                "VERSION_NAME",
                                "APP_SIZE",
                                "ICON_URL",
                                "APP_URL",
                                "MENU_ID",
                                "APP_STATUS",
                                "APP_FILE_PATH",
                                "APP_ID"
                        },
                        conditionSql.toString(),
                        null, null, null, "APP_NAME");

        menuAppCursor.moveToFirst();
        int size = menuAppCursor.getCount();
        MobileApp app = null;

        // Each pass replaces app. The result is therefore the last row in APP_NAME order, or null
        // when no row matches. A null menuId thus returns the alphabetically last app.
        for (int i = 0; i < size; i++) {
            String appName = menuAppCursor.getString(0);
            String appFileName = menuAppCursor.getString(1);
            String versionName = menuAppCursor.getString(2);
            Long appSize = menuAppCursor.getLong(3);
            String iconUrl = menuAppCursor.getString(4);
            String appUrl = menuAppCursor.getString(5);
            Long menuIdLong = menuAppCursor.getLong(6);
            String appStatus = menuAppCursor.getString(7);
            String appFilePath = menuAppCursor.getString(8);
            Long appId = menuAppCursor.getLong(9);

            app = new MobileApp();
            app.setAppId(appId);
            app.setAppName(appName);
            app.setAppFileName(appFileName);
            app.setVersionName(versionName);
            app.setAppSize(appSize);
            app.setIconUrl(iconUrl);
            app.setAppFilePath(appUrl);
            app.setMenuId(menuIdLong);
            app.setAppStatus(appStatus);
            app.setAppFilePath(appFilePath);
            menuAppCursor.moveToNext();
        }
        menuAppCursor.close();
        return app;
    }


    /**
     * 根据appId更新MOBILE_APP表
     *
     * @param app
     */
    public void updateMobileApp(MobileApp app) {
        // APP_ID is used only to select the row and is not changed. CLASS_PATH and DOWNLOAD_COUNT
        // are not in the value set, so they keep their stored values.
        ContentValues values = new ContentValues();
        values.put("APP_NAME", app.getAppName());
        values.put("APP_FILE_NAME", app.getAppFileName());
        values.put("APP_FILE_PATH", app.getAppFilePath());
        values.put("VERSION_NAME", app.getVersionName());
        values.put("APP_SIZE", app.getAppSize());
        values.put("ICON_URL", app.getIconUrl());
        values.put("APP_URL", app.getAppFilePath());
        values.put("MENU_ID", app.getMenuId());
        values.put("APP_STATUS", app.getAppStatus());

        synchronized (this) {
            // The number of rows changed is discarded, so an APP_ID with no stored row goes
            // unnoticed by the caller.
            db.update("MOBILE_APP", values, " APP_ID = " + app.getAppId(), null);
        }
    }


    /**
     * 添加员工签到记录
     *
     * @param staffSignin
     */
    public boolean addStaffSignin(AppStaffSignin staffSignin) {
        Log.d(TAG, "添加用户签到记录到sqlite");

        // Every column comes from the bean, including STAFF_SIGNIN_ID, which is not an
        // autoincrement key in this table.
        ContentValues values = new ContentValues();
        values.put("STAFF_SIGNIN_ID", staffSignin.getStaffSigninId());
        values.put("STAFF_ID", staffSignin.getStaffId());
        values.put("STAFF_NAME", staffSignin.getStaffName());
        values.put("USERNAME", staffSignin.getUsername());
        values.put("SIGNIN_TIME", staffSignin.getSigninTime());
        values.put("LONGITUDE", staffSignin.getLongitude());
        values.put("LATITUDE", staffSignin.getLatitude());
        values.put("SIGNIN_TYPE", staffSignin.getSigninType());
        values.put("SIGNIN_STATUS", staffSignin.getSigninStatus());
        values.put("SIGNIN_ADDR", staffSignin.getSigninAddr());
        values.put("CROODS_TYPE", staffSignin.getCroodsType());

        synchronized (this) {
            // Returns true only when SQLite reports a positive row id, which is the same success
            // test every insert method here uses.
            return (db.insert("APP_STAFF_SIGNIN", null, values) > 0);
        }
    }
}
