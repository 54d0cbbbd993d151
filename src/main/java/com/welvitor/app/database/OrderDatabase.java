/*
 * Extends AppDatabase with order table setup and thin wrappers around the inherited db handle. The
 * two-argument constructor creates an order table, a sub-order table and a resource table, but
 * only for the staff id "sa"; the one-argument constructor creates none. queryRows, insertRow,
 * delete and updateRows pass their arguments unchanged to db. delete and updateRows turn the
 * affected-row counts into booleans.
 */
package com.welvitor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class OrderDatabase extends AppDatabase {
    private static final String TAG = OrderDatabase.class.getSimpleName();

    public OrderDatabase(Context context) {
        super(context);
    }

    /**
     * db comes from the superclass, whose constructor has already run by this point.
     */
    public OrderDatabase(Context context, String staffId) {
        super(context);

        // "sa".equals(staffId) is null-safe, so a null or any other id skips table creation. Each
        // statement uses if not exists, so an existing table is left as it is, and adding a column
        // here does not reach tables already on the device.
        if ("sa".equals(staffId)) {
            //创建表：dz_if_orderinfo
            db.execSQL("CREATE TABLE if not exists dz_if_orderinfo ("
                    + "_id integer primary key autoincrement,ORDERCODE TEXT,ORDER_LEVEL TEXT,APPLIC_DATE text,ORDER_CODEx TEXT,LOGIC_NUM TEXT,PHY_NUM TEXT,APPOIN_DATE text,CUST_NAME TEXT,CUST_LEVEL TEXT,CUST_BRAND TEXT,CONTACT TEXT,CONTACT_P TEXT,ZJ_ADDR TEXT,ACCEP_U TEXT,ACCEP_D TEXT,ACCEP_R TEXT,WorkOrderID Number,IS_REPEAT text,IS_URGE text,TIME_COUNT_TYPE text,TIME_COUNT_NUM text,USER_LEVEL text,IS_NEED_FOCUS text,PROD_CODE text,IP_PROPERTY text,USER_IP_PROPERTY_NAME text,DEVICE_IP_PROPERTY_NAME text,LAN_ID text,IOM_ORDER_CODE text)");

            //创建表：dz_if_worder
            db.execSQL("CREATE TABLE  if not exists dz_if_worder (" +
                    "_id integer primary key autoincrement,OrderCode TEXT,WORDER_CODE TEXT,WORDER_STATU Number,WORDER_STATU_NAME TEXT,WorkOrderID Number,WORK_TYPE text,TIME_COUNT_TYPE text,TIME_COUNT_NUM text,ORDER_ID Number,CUST_NAME text,CONTACT_P text,LOGIC_NUM text,ZJ_ADDR text,STATUS NUMBER,WRONG_MESSAGE TEXT,STAFF_ID TEXT,APPOIN_DATE TEXT,CON_BOK_DATE TEXT,APPLIC_DATE TEXT,IS_REPEAT text,IS_URGE text,LAN_ID text,PROD_CODE text,OVER_DATE text,IP_PROPERTY text,USER_IP_PROPERTY_NAME text,DEVICE_IP_PROPERTY_NAME text,BUSIN_TYPE text" +
                    ")");

            //创建表：dz_if_resource
            db.execSQL("CREATE TABLE  if not exists dz_if_resource (" +
                    "_id integer primary key autoincrement,OrderCode TEXT,WORDER_CODE TEXT,BUSIN_TYPE TEXT,NATUR TEXT,ACCESS_MODE TEXT,ACCESS_TYPE TEXT,CHARGE TEXT,BROA_ACCO TEXT,BROA_PASS TEXT,BROA_RATE TEXT,RELA_NUM TEXT,BUSIN_PASS TEXT,DEVCOD_NEW TEXT,DEVCOD_OLD TEXT,PHYCODE_NEW TEXT,PHYCODE_OLD TEXT,SECTYPE_NEW TEXT,SECTYPE_OLD TEXT,ROW TEXT,ROW_OLD TEXT,LINE TEXT,LINE_OLD TEXT,AU_ROW TEXT,AU_ROW_OLD TEXT,DA_ROW TEXT,DA_ROW_OLD TEXT,BROA_PORT TEXT,BROA_PORT_OLD TEXT,TERM_INF TEXT,SPLI_DW_PORT TEXT,TERM_UP_PORT TEXT,LO_SN_NUM TEXT,LINK_INF TEXT,LINK_INF_OLD TEXT,ADSL_TEST TEXT,JBOX_INF TEXT,LINK_INF_NEW TEXT,WorkOrderID Number,SIP_PASSWORD TEXT,IPTV_PASSWORD TEXT,EXCH_NAME TEXT,NET_ACCO TEXT,RANGE_ADR TEXT,ODB_NAME TEXT,OLT_SB_IP_ADR TEXT,IS_FTTH TEXT,DEVICE_CLASS TEXT,DEVICE_SOURCE,IS_FLOW_ZLHT" +
                    ")");

        }
    }

    /**
     * Arguments go to db.query in the same order, and the returned Cursor stays open until the
     * caller closes it.
     */
    public Cursor queryRows(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy);
    }


    /**
     * Returns the row id that db.insert reports, and passes no null-column hack.
     */
    public long insertRow(String table, ContentValues rows) {
        return db.insert(table, null, rows);
    }

    /**
     * Returns true only when at least one row was removed, so no match gives false.
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs) > 0;
    }

    /**
     * Same rule as delete: returns false when no row matched the where clause.
     */
    public boolean updateRows(String table, ContentValues rows, String whereClause, String[] whereArgs) {
        return db.update(table, rows, whereClause, whereArgs) > 0;
    }

}
