/*
 * Gathers the local details of one work order into a single flat map by querying three tables in
 * turn, each filtered by WorkOrderID. Column values are stored under lowercase, camelCase or
 * mixed-case keys, which callers must use exactly. No key is shared across the three tables, so
 * later queries never overwrite earlier ones. If several rows match in one table, each row
 * overwrites the previous one, so the last row's values stay. Any exception stops loading and is
 * printed, and the map is returned with whatever keys were filled; an unknown id yields an empty
 * map.
 */
package com.welvitor.app.ui.workform.revision.eoms.deal;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.welvitor.app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkOrderInfoLoader {
	private static ArrayList<HashMap<String, Object>> workOrderList = new ArrayList<HashMap<String, Object>>();

    /**
     * Returns a new map on each call; a NULL column is stored as a null entry, because getString
     * returns null for it, rather than being skipped.
     */
    public Map<String, Object> loadOrderDetails(String workOrderId, Context context) {
        Map<String, Object> maps = new HashMap<String, Object>();
        Cursor cursor=null;
        // One try block covers all three queries, so a failure in the first skips the other two.
        try {
        	// First query reads order-level fields from dz_if_orderinfo. The selected columns must
        	// include every column read in the loop, because getColumnIndexOrThrow throws for any
        	// column not selected.
        	cursor = AppContext.appDatabase.queryRows(
                        "dz_if_orderinfo",
                        new String[]{"ORDERCODE", "ORDER_LEVEL", "APPLIC_DATE", "APPOIN_DATE", "LOGIC_NUM", "PHY_NUM",
                                "ACCEP_U", "ACCEP_D", "ACCEP_R", "CUST_NAME","CUST_LEVEL","CUST_BRAND","CONTACT","CONTACT_P","ZJ_ADDR","WorkOrderID","USER_LEVEL","IS_NEED_FOCUS",
                                "IOM_ORDER_CODE"},
                        "WorkOrderID = ?", new String[]{workOrderId}, null, null, null);
            // Zero matching rows leave all of this block's keys absent from the map, unlike a NULL
            // column, which stores null.
            while (cursor.moveToNext()) {
                maps.put("order_code", cursor.getString(cursor.getColumnIndexOrThrow("ORDERCODE")));
                maps.put("order_level", cursor.getString(cursor.getColumnIndexOrThrow("ORDER_LEVEL")));

                String applicDate = cursor.getString(cursor.getColumnIndexOrThrow("APPLIC_DATE"));
                // Values longer than two characters lose their last two characters: a 10-character
                // value keeps its first 8. Null, empty or values of two characters or fewer pass
                // through unchanged.
                if (applicDate != null && !applicDate.equals("") && applicDate.length() > 2)
                    applicDate = applicDate.substring(0, applicDate.length() - 2);
                maps.put("applic_date", applicDate);

                String appoinDate = cursor.getString(cursor.getColumnIndexOrThrow("APPOIN_DATE"));
                // Same trimming rule as the application date.
                if (appoinDate != null && !appoinDate.equals("") && appoinDate.length() > 2)
                    appoinDate = appoinDate.substring(0, appoinDate.length() - 2);
                maps.put("appoin_date", appoinDate);
                // The remaining order columns are copied unchanged under lowercase versions of
                // their names.
                maps.put("logic_num", cursor.getString(cursor.getColumnIndexOrThrow("LOGIC_NUM")));
                maps.put("phy_num", cursor.getString(cursor.getColumnIndexOrThrow("PHY_NUM")));
                maps.put("accep_u", cursor.getString(cursor.getColumnIndexOrThrow("ACCEP_U")));
                maps.put("accep_d", cursor.getString(cursor.getColumnIndexOrThrow("ACCEP_D")));
                maps.put("accep_r", cursor.getString(cursor.getColumnIndexOrThrow("ACCEP_R")));
                maps.put("cust_name", cursor.getString(cursor.getColumnIndexOrThrow("CUST_NAME")));
                maps.put("contact_p", cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_P")));
                maps.put("cust_level", cursor.getString(cursor.getColumnIndexOrThrow("CUST_LEVEL")));
                maps.put("cust_brand", cursor.getString(cursor.getColumnIndexOrThrow("CUST_BRAND")));
                maps.put("contact", cursor.getString(cursor.getColumnIndexOrThrow("CONTACT")));
                maps.put("zj_addr", cursor.getString(cursor.getColumnIndexOrThrow("ZJ_ADDR")));
                // This key is camelCase (workOrderId), unlike the snake_case keys around it.
                maps.put("workOrderId", cursor.getString(cursor.getColumnIndexOrThrow("WorkOrderID")));
                maps.put("user_level", cursor.getString(cursor.getColumnIndexOrThrow("USER_LEVEL")));
                maps.put("is_need_focus", cursor.getString(cursor.getColumnIndexOrThrow("IS_NEED_FOCUS")));
                maps.put("iom_order_code", cursor.getString(cursor.getColumnIndexOrThrow("IOM_ORDER_CODE")));
            }
            // Each cursor is closed before the variable is reused for the next query.
            cursor.close();
            
            
            // Second query reads resource fields from dz_if_resource into the same map; every
            // column selected here is read in the loop below.
            cursor = AppContext.appDatabase.queryRows(
                    "dz_if_resource",
                    new String[]{"BUSIN_TYPE", "NATUR", "ACCESS_MODE", "ACCESS_TYPE", "BROA_ACCO", "BROA_PASS", "BROA_RATE", "CHARGE", "RELA_NUM",
                    		"BUSIN_PASS","DEVCOD_NEW","DEVCOD_OLD","PHYCODE_NEW","PHYCODE_OLD","SECTYPE_NEW","SECTYPE_OLD",
                            "ROW","ROW_OLD","LINE","LINE_OLD","AU_ROW","AU_ROW_OLD","DA_ROW","DA_ROW_OLD","BROA_PORT","BROA_PORT_OLD",
                            "TERM_INF","SPLI_DW_PORT","TERM_UP_PORT","LO_SN_NUM","LINK_INF","LINK_INF_OLD","ADSL_TEST","JBOX_INF","LINK_INF_NEW",
                            "SIP_PASSWORD","IPTV_PASSWORD","EXCH_NAME","NET_ACCO","RANGE_ADR","ODB_NAME","OLT_SB_IP_ADR","IS_FTTH","DEVICE_CLASS","DEVICE_SOURCE", "IS_FLOW_ZLHT"},
                    "WorkOrderID = ?", new String[]{workOrderId}, null, null, null);
            while (cursor.moveToNext()) {
                // These six columns use camelCase keys while the rest of the block uses
                // snake_case; lookups must match that spelling.
                maps.put("exchName", cursor.getString(cursor.getColumnIndexOrThrow("EXCH_NAME")));
                maps.put("netAcco", cursor.getString(cursor.getColumnIndexOrThrow("NET_ACCO")));
                maps.put("rangeAdr", cursor.getString(cursor.getColumnIndexOrThrow("RANGE_ADR")));
                maps.put("odbName", cursor.getString(cursor.getColumnIndexOrThrow("ODB_NAME")));
                maps.put("oltSbIpAdr", cursor.getString(cursor.getColumnIndexOrThrow("OLT_SB_IP_ADR")));
                maps.put("iptvPassword", cursor.getString(cursor.getColumnIndexOrThrow("IPTV_PASSWORD")));
                maps.put("busin_type", cursor.getString(cursor.getColumnIndexOrThrow("BUSIN_TYPE")));
                maps.put("sip_password", cursor.getString(cursor.getColumnIndexOrThrow("SIP_PASSWORD")));
                maps.put("natur", cursor.getString(cursor.getColumnIndexOrThrow("NATUR")));
                maps.put("access_mode", cursor.getString(cursor.getColumnIndexOrThrow("ACCESS_MODE")));
                maps.put("access_type", cursor.getString(cursor.getColumnIndexOrThrow("ACCESS_TYPE")));
                maps.put("broa_acco", cursor.getString(cursor.getColumnIndexOrThrow("BROA_ACCO")));
                maps.put("broa_pass", cursor.getString(cursor.getColumnIndexOrThrow("BROA_PASS")));
                maps.put("broa_rate", cursor.getString(cursor.getColumnIndexOrThrow("BROA_RATE")));
                maps.put("charge", cursor.getString(cursor.getColumnIndexOrThrow("CHARGE")));
                maps.put("rela_num", cursor.getString(cursor.getColumnIndexOrThrow("RELA_NUM")));
                maps.put("busin_pass", cursor.getString(cursor.getColumnIndexOrThrow("BUSIN_PASS")));

                // The _new and _old keys mirror the NEW/OLD column pairs one to one, with no
                // trimming or parsing.
                maps.put("devcod_new", cursor.getString(cursor.getColumnIndexOrThrow("DEVCOD_NEW")));
                maps.put("devcod_old", cursor.getString(cursor.getColumnIndexOrThrow("DEVCOD_OLD")));
                maps.put("phycode_new", cursor.getString(cursor.getColumnIndexOrThrow("PHYCODE_NEW")));
                maps.put("phycode_old", cursor.getString(cursor.getColumnIndexOrThrow("PHYCODE_OLD")));
                maps.put("sectype_new", cursor.getString(cursor.getColumnIndexOrThrow("SECTYPE_NEW")));
                maps.put("sectype_old", cursor.getString(cursor.getColumnIndexOrThrow("SECTYPE_OLD")));

                maps.put("row", cursor.getString(cursor.getColumnIndexOrThrow("ROW")));
                maps.put("row_old", cursor.getString(cursor.getColumnIndexOrThrow("ROW_OLD")));
                maps.put("line", cursor.getString(cursor.getColumnIndexOrThrow("LINE")));
                maps.put("line_old", cursor.getString(cursor.getColumnIndexOrThrow("LINE_OLD")));
                maps.put("au_row", cursor.getString(cursor.getColumnIndexOrThrow("AU_ROW")));
                maps.put("au_row_old", cursor.getString(cursor.getColumnIndexOrThrow("AU_ROW_OLD")));

                maps.put("da_row", cursor.getString(cursor.getColumnIndexOrThrow("DA_ROW")));
                maps.put("da_row_old", cursor.getString(cursor.getColumnIndexOrThrow("DA_ROW_OLD")));
                maps.put("broa_port", cursor.getString(cursor.getColumnIndexOrThrow("BROA_PORT")));
                maps.put("broa_port_old", cursor.getString(cursor.getColumnIndexOrThrow("BROA_PORT_OLD")));

                maps.put("term_inf", cursor.getString(cursor.getColumnIndexOrThrow("TERM_INF")));
                maps.put("spli_dw_port", cursor.getString(cursor.getColumnIndexOrThrow("SPLI_DW_PORT")));
                maps.put("term_up_port", cursor.getString(cursor.getColumnIndexOrThrow("TERM_UP_PORT")));
                maps.put("lo_sn_num", cursor.getString(cursor.getColumnIndexOrThrow("LO_SN_NUM")));
                maps.put("link_inf", cursor.getString(cursor.getColumnIndexOrThrow("LINK_INF")));
                maps.put("link_inf_old", cursor.getString(cursor.getColumnIndexOrThrow("LINK_INF_OLD")));
                maps.put("adsl_test", cursor.getString(cursor.getColumnIndexOrThrow("ADSL_TEST")));
                maps.put("jbox_inf", cursor.getString(cursor.getColumnIndexOrThrow("JBOX_INF")));
                maps.put("link_inf_new", cursor.getString(cursor.getColumnIndexOrThrow("LINK_INF_NEW")));
                // The FTTH flag, terminal class and terminal source are also written to the info
                // log as they are read.
                String is_ftth=cursor.getString(cursor.getColumnIndexOrThrow("IS_FTTH"));//FTTH标识
                maps.put("is_ftth", is_ftth);
                Log.i("is_ftth", is_ftth);
                String device_class=cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_CLASS"));//终端分类
                maps.put("device_class", device_class);
                Log.i("device_class", device_class);
                String device_source=cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_SOURCE"));//终端来源
                maps.put("device_source", device_source);
                Log.i("device_source", device_source);
                // The key keeps the mixed casing is_Flow_Zlht, unlike the other snake_case keys.
                String is_Flow_Zlht=cursor.getString(cursor.getColumnIndexOrThrow("IS_FLOW_ZLHT"));
                maps.put("is_Flow_Zlht", is_Flow_Zlht);
                Log.i("is_Flow_Zlht", is_Flow_Zlht);
      

            }
            cursor.close();
            
            // Third query reads fields from dz_if_worder; CON_BOK_DATE is stored under
            // performance_time rather than under a key taken from its column name.
            cursor = AppContext.appDatabase.queryRows(
                    "dz_if_worder",
                    new String[]{"CON_BOK_DATE","LAN_ID","PROD_CODE","IP_PROPERTY","USER_IP_PROPERTY_NAME",
                    		"DEVICE_IP_PROPERTY_NAME",},
                    "WorkOrderID = ?", new String[]{workOrderId}, null, null, null);
            // As with the other tables, zero rows leave these six keys absent.
            while (cursor.moveToNext()) {
                maps.put("performance_time", cursor.getString(cursor.getColumnIndexOrThrow("CON_BOK_DATE")));
                maps.put("lan_id", cursor.getString(cursor.getColumnIndexOrThrow("LAN_ID")));
                maps.put("prod_code", cursor.getString(cursor.getColumnIndexOrThrow("PROD_CODE")));
                maps.put("ip_property", cursor.getString(cursor.getColumnIndexOrThrow("IP_PROPERTY")));
                maps.put("user_ip_property_name", cursor.getString(cursor.getColumnIndexOrThrow("USER_IP_PROPERTY_NAME")));
                maps.put("device_ip_property_name", cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_IP_PROPERTY_NAME")));              
            }
            cursor.close();
        } catch (Exception e) {
            // Errors from any of the three queries are printed and swallowed, so callers cannot
            // tell a failure from a work order with no stored data.
            e.printStackTrace();
        }
        return maps;
    }


}
