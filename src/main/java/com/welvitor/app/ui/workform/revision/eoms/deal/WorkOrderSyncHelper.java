/*
 * Stores work orders that arrive as JSON in local SQLite tables, and reads them back for one staff
 * member. saveWorkOrderSync works in a fixed order. OrderList rows are inserted into
 * dz_if_orderinfo and dz_if_worder, then WorkOrderList entries update those dz_if_worder rows by
 * WorkOrderID with staff and status. Last, ResourceList entries are inserted into dz_if_resource
 * and copy their business type onto the matching work order. updateOverDates fills OVER_DATE for
 * pending rows from the application time and the time-count fields, and the "cs" filter of
 * queryWorkOrders only matches rows where that has already happened.
 */
package com.welvitor.app.ui.workform.revision.eoms.deal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welvitor.app.AppContext;
import com.welvitor.app.common.StringTokens;
import com.welvitor.app.database.OrderDatabase;
import com.welvitor.app.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderSyncHelper {

	/**
	 * Opened in the constructor on the database named "sa"; queryWorkOrders reads dz_if_worder
	 * through it, and updateOverDates both reads and writes that table through it.
	 */
	private OrderDatabase dbHelper;

	private final Context context;
	
	public WorkOrderSyncHelper(Context context){
		this.context = context;
		dbHelper = new OrderDatabase(context, "sa");
	}
	
	/**
	 * Returns the WorkOrderIDs of the WorkOrderList entries in input order, split from a
	 * comma-joined string. The three lists are handled OrderList, WorkOrderList, ResourceList, so
	 * updates can reach rows inserted earlier in the same call. staffId and processingStatus are
	 * stamped on each work order row that a WorkOrderList entry updates.
	 */
	public String[] saveWorkOrderSync(JSONObject inStructObj, String staffId, String processingStatus){
		StringBuffer workOrderIds = new StringBuffer(""); 
		ContentValues cv = new ContentValues();
		ContentValues cvOrder = new ContentValues();
		
			ContentValues cvResource = new ContentValues();
			try {
				// optJSONArray yields null when the key is missing or is not an array, so the list
				// is skipped, as is an empty one.
				JSONArray orderArray = inStructObj.optJSONArray("OrderList");
				int orderArrayLength = orderArray != null ? orderArray.length() : 0;
				if(orderArray != null && orderArrayLength != 0){
					for(int i = 0; i < orderArrayLength; i++){
						// getJSONObject throws JSONException for an element that is not an object;
						// the catch below then ends the whole sync, and this method does not undo
						// rows already written.
						JSONObject jsonObject = orderArray.getJSONObject(i);
						cv = new ContentValues();
						cvOrder = new ContentValues();
						String obValue = "";
						// Every field is read with optString and a "" default, so a missing key is
						// stored as an empty string rather than NULL; updateOverDates has to cope
						// with that.
						cv.put("OrderCode",jsonObject.optString("OrderCode", ""));
						cv.put("Order_Level",jsonObject.optString("Order_Level",""));//定单级别	
						cv.put("Applic_Date", jsonObject.optString("Applic_Date", "")); // 申请时间
					 
						obValue = jsonObject.optString("Order_Codex", "");	
						cv.put("Order_Codex", obValue);     //受理号码
						
						cv.put("Logic_Num",jsonObject.optString("Logic_Num", "")); //电路编码 
						cv.put("Phy_Num", jsonObject.optString("Phy_Num", ""));
						
						obValue = jsonObject.optString("Appoin_Date", "");	
						cv.put("Appoin_Date", obValue);
						
						obValue = jsonObject.optString("Cust_Name", "");
						cv.put("Cust_Name", obValue);	//客户名称
				
						obValue = jsonObject.optString("Cust_Level", "");
						cv.put("Cust_Level", obValue); //客户级别
						
						cv.put("Cust_Brand", jsonObject.optString("Cust_Brand","")); //客户品牌		
						cv.put("Contact", jsonObject.optString("Contact", ""));
						cv.put("Contact_P",jsonObject.optString("Contact_P", "")); //客户联系电话
						cv.put("Zj_Addr", jsonObject.optString("Zj_Addr", ""));//装机地址	
						cv.put("WorkOrderID", jsonObject.optString("WorkOrderID",""));
						cv.put("Accep_U", jsonObject.optString("Accep_U",""));
						cv.put("Accep_D",jsonObject.optString("Accep_D",""));
						
						obValue = jsonObject.optString("Accep_R", "");
						cv.put("Accep_R", obValue);
						
						cv.put("Is_Repeat", jsonObject.optString("Is_Repeat", ""));//是否重复施工
						
						obValue = jsonObject.optString("Is_Urge", "");
						cv.put("Is_Urge", obValue);
						
						obValue = jsonObject.optString("Time_Count_Type", "");
						cv.put("Time_Count_Type", obValue);
						
						obValue = jsonObject.optString("Time_Count_Num", "");
						cv.put("Time_Count_Num", obValue);
						
						obValue = jsonObject.optString("User_Level", "");
						cv.put("User_Level", obValue);
						
						obValue = jsonObject.optString("Is_Need_Focus", "");
						cv.put("Is_Need_Focus", obValue);
						
						obValue = jsonObject.optString("Prod_Code", "");
						cv.put("Prod_Code", obValue);
						
						obValue = jsonObject.optString("Ip_Property", "");
						cv.put("Ip_Property", obValue);
						
						obValue = jsonObject.optString("User_Ip_Property_Name", "");
						cv.put("User_Ip_Property_Name", obValue);
						
						obValue = jsonObject.optString("Device_Ip_Property_Name", "");
						cv.put("Device_Ip_Property_Name", obValue);
						
						obValue = jsonObject.optString("Lan_ID", "");
						cv.put("Lan_ID", obValue);
						
						obValue = jsonObject.optString("Iom_Order_Code", "");
						cv.put("Iom_Order_Code", obValue);
						
						// dz_if_worder gets a subset of the same fields, including WorkOrderID,
						// which is the key the WorkOrderList and ResourceList steps update by.
						cvOrder.put("Cust_Name", jsonObject.optString("Cust_Name", "")); //客户名称
						cvOrder.put("Contact_P",jsonObject.optString("Contact_P", "")); //客户联系电话				
						cvOrder.put("Logic_Num",jsonObject.optString("Logic_Num", "")); //电路编码 
						
						cvOrder.put("Zj_Addr", jsonObject.optString("Zj_Addr", "")); //装机地址
						cvOrder.put("Appoin_Date", jsonObject.optString("Appoin_Date", ""));					
						cvOrder.put("Applic_Date", jsonObject.optString("Applic_Date", "")); // 申请时间
						
						cvOrder.put("Lan_ID", jsonObject.optString("Lan_ID",""));
						cvOrder.put("Prod_Code", jsonObject.optString("Prod_Code","")); //产品编码
						cvOrder.put("Ip_Property", jsonObject.optString("Ip_Property",""));
						cvOrder.put("User_Ip_Property_Name", jsonObject.optString("User_Ip_Property_Name",""));
						cvOrder.put("Device_Ip_Property_Name", jsonObject.optString("Device_Ip_Property_Name",""));
						cvOrder.put("Is_Repeat", jsonObject.optString("Is_Repeat",""));
						cvOrder.put("Is_Urge", jsonObject.optString("Is_Urge",""));
						
						cvOrder.put("WorkOrderID", jsonObject.optString("WorkOrderID",""));
						
						cvOrder.put("Time_Count_Type", jsonObject.optString("Time_Count_Type",""));
						cvOrder.put("Time_Count_Num", jsonObject.optString("Time_Count_Num",""));
						
						// No lookup for an existing WorkOrderID happens here before the two
						// inserts.
						AppContext.appDatabase.insertRow("dz_if_orderinfo", cv);		
						AppContext.appDatabase.insertRow("dz_if_worder", cvOrder);
					}
				}
				// Handled after OrderList so its updates can find rows inserted in this call; a
				// missing or empty list adds no IDs to the result.
				JSONArray workorderArray = inStructObj.optJSONArray("WorkOrderList");
				int workorderLength = workorderArray != null ? workorderArray.length() : 0;
				if(workorderArray != null && workorderLength != 0){
					for(int i = 0; i < workorderLength; i++){
						JSONObject jsonObject = workorderArray.getJSONObject(i);
						cv = new ContentValues();
						cv.put("Worder_Statu", jsonObject.optString("Worder_Statu", "")); //施工工单状态
						cv.put("Worder_Statu_Name", jsonObject.optString("Worder_Statu_Name", "")); //施工工单状态名字
						cv.put("Worder_Code", jsonObject.optString("Worder_Code", "")); //施工工单号
						cv.put("Work_Type", jsonObject.optString("Work_Type", ""));
						cv.put("Order_ID", jsonObject.optString("Order_ID", ""));
						cv.put("Status", jsonObject.optString("Status", ""));
						cv.put("Con_Bok_Date",jsonObject.optString("Con_Bok_Date", ""));
						cv.put("Busin_Type", jsonObject.optString("Busin_Type", ""));
						// Used only as the update key and for the returned list; it is not written
						// into the row itself.
						String workOrderId = jsonObject.optString("WorkOrderID", "");
						
						cv.put("STAFF_ID", staffId);			
						// The incoming Status value is dropped and processingStatus is written as
						// STATUS instead; the query methods below only see rows whose STATUS is
						// '2'.
						cv.remove("Status");
						cv.put("STATUS", processingStatus);
	
						// Only rows whose WorkOrderID matches are changed; an entry whose ID has
						// no row still contributes its ID to the result.
						AppContext.appDatabase.updateRows("dz_if_worder", cv, "WorkOrderID = ?", new String[] {workOrderId});
						
						// Each ID is followed by a comma: IDs A and B give "A,B,", and an entry
						// without WorkOrderID appends just ",".
						workOrderIds.append(workOrderId).append(",");
					}
				}		
				// Handled last, so its Busin_Type update below wins over the value the
				// WorkOrderList step wrote.
				JSONArray resourceArray = inStructObj.optJSONArray("ResourceList");
				int resourceLength = resourceArray != null ? resourceArray.length() : 0;
				if(resourceArray != null && resourceLength != 0){
					for(int i = 0; i < resourceLength; i++){
						JSONObject jsonObject = resourceArray.getJSONObject(i);
						cvResource = new ContentValues();
						cvResource.put("Natur", jsonObject.optString("Natur", ""));
						cvResource.put("Access_Mode", jsonObject.optString("Access_Mode", ""));
						cvResource.put("Access_Type", jsonObject.optString("Access_Type", ""));
						cvResource.put("Charge", jsonObject.optString("Charge", ""));
						cvResource.put("Broa_Acco", jsonObject.optString("Broa_Acco", ""));
						cvResource.put("Broa_Pass", jsonObject.optString("Broa_Pass", ""));
						cvResource.put("Broa_Rate", jsonObject.optString("Broa_Rate", ""));
						cvResource.put("Rela_Num", jsonObject.optString("Rela_Num", ""));
						cvResource.put("Busin_Pass", jsonObject.optString("Busin_Pass", ""));
						cvResource.put("Devcod_New", jsonObject.optString("Devcod_New", ""));
						cvResource.put("Devcod_Old", jsonObject.optString("Devcod_Old", ""));
						cvResource.put("Phycode_New", jsonObject.optString("Phycode_New", ""));
						cvResource.put("Phycode_Old", jsonObject.optString("Phycode_Old", ""));
						cvResource.put("Sectype_New", jsonObject.optString("Sectype_New", ""));
						cvResource.put("Sectype_Old", jsonObject.optString("Sectype_Old", ""));
						cvResource.put("Row", jsonObject.optString("Row", ""));
						cvResource.put("Row_Old", jsonObject.optString("Row_Old", ""));
						cvResource.put("Line", jsonObject.optString("Line", ""));
						cvResource.put("Line_Old", jsonObject.optString("Line_Old", ""));
						cvResource.put("Au_Row", jsonObject.optString("Au_Row", ""));
						cvResource.put("Au_Row_Old", jsonObject.optString("Au_Row_Old", ""));
						cvResource.put("Da_Row", jsonObject.optString("Da_Row", ""));
						cvResource.put("Da_Row_Old", jsonObject.optString("Da_Row_Old", ""));
						cvResource.put("Broa_Port", jsonObject.optString("Broa_Port", ""));
						cvResource.put("Broa_Port_Old", jsonObject.optString("Broa_Port_Old", ""));
						cvResource.put("Term_Inf", jsonObject.optString("Term_Inf", ""));
						cvResource.put("Spli_Dw_Port", jsonObject.optString("Spli_Dw_Port", ""));
						cvResource.put("Term_Up_Port", jsonObject.optString("Term_Up_Port", ""));
						cvResource.put("Lo_Sn_Num", jsonObject.optString("Lo_Sn_Num", ""));
						cvResource.put("Link_Inf", jsonObject.optString("Link_Inf", ""));
						cvResource.put("Link_Inf_Old", jsonObject.optString("Link_Inf_Old", ""));
						cvResource.put("Adsl_Test", jsonObject.optString("Adsl_Test", ""));
						cvResource.put("Jbox_Inf", jsonObject.optString("Jbox_Inf", ""));
						cvResource.put("Link_Inf_New", jsonObject.optString("Link_Inf_New", ""));
						cvResource.put("Sip_Password", jsonObject.optString("Sip_Password", ""));
						cvResource.put("Iptv_Password", jsonObject.optString("Iptv_Password", ""));
						cvResource.put("Exch_Name", jsonObject.optString("Exch_Name", ""));
						
						cvResource.put("Net_Acco", jsonObject.optString("Net_Acco", ""));
						cvResource.put("Range_Adr", jsonObject.optString("Range_Adr", ""));
						cvResource.put("Odb_Name", jsonObject.optString("Odb_Name", ""));
						cvResource.put("Olt_Sb_Ip_Adr", jsonObject.optString("Olt_Sb_Ip_Adr", ""));
						cvResource.put("Is_Ftth", jsonObject.optString("Is_Ftth", ""));
						cvResource.put("Device_Class", jsonObject.optString("Device_Class", ""));
						cvResource.put("Device_Source", jsonObject.optString("Device_Source", ""));
						cvResource.put("Is_Flow_Zlht",jsonObject.optString("Is_Flow_Zlht", ""));
						cvResource.put("Busin_Type",jsonObject.optString("Busin_Type", ""));
						cvResource.put("WorkOrderID",jsonObject.optString("WorkOrderID", ""));
						AppContext.appDatabase.insertRow("dz_if_resource", cvResource);
						
						// 用资源的业务类型更新对应工单
                        String businType = (String) cvResource.get("Busin_Type");
                        // Read back from cvResource, so these are the optString values just
                        // inserted, "" when the key was missing.
                        String workOrderId = (String) cvResource.get("WorkOrderID"); 
                        ContentValues cvWorder = new ContentValues();
                        cvWorder.put("Busin_Type", businType);
						
                        // With several resources for one WorkOrderID the last one processed sets
                        // Busin_Type, and a resource without Busin_Type overwrites it with "".
                        AppContext.appDatabase.updateRows("dz_if_worder", cvWorder, "WorkOrderID = ?", new String[] {workOrderId});	
					}
				}
	
				return StringTokens.split(workOrderIds.toString(), ",");		
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return StringTokens.split(workOrderIds.toString(),",");

	}
	
	/**
	 * 获取WorkOrder
	 * @param staffId 员工ID
	 * @param cdcs "cd" 只查催单，"cs" 只查已超时工单
	 * @param context
	 * @return
	 */
	public List<Map<String, Object>> queryWorkOrders(String staffId,String cdcs, Context context) {
		
		// Only pending rows with STATUS '2' for this staff member; a null staffId is passed on as
		// the string "null" by String.valueOf.
		String selection = "STATUS = '2' AND STAFF_ID = ?";
		// "cd" and "cs" each add one filter; any other value, null included, lists every pending
		// row of the staff member.
		if (cdcs != null && cdcs.equals("cd")) {
			selection += " AND IS_URGE = '1'"; //工单催单
		}	
		if (cdcs != null && cdcs.equals("cs")) {
			// In SQLite datetime(NULL) is NULL, so rows whose OVER_DATE has not yet been filled by
			// updateOverDates never match this filter.
			selection += " and datetime(OVER_DATE) < CURRENT_TIMESTAMP";
		}	
		
		// Reads go through dbHelper, while saveWorkOrderSync writes through AppContext.appDatabase.
		Cursor cursor = dbHelper.queryRows("dz_if_worder", new String[] {
				"_id", "WorkOrderID", "WORDER_CODE", "CUST_NAME",
				"CONTACT_P", "LOGIC_NUM", "ZJ_ADDR", "APPOIN_DATE",
				"APPLIC_DATE", "BUSIN_TYPE", "LAN_ID", "PROD_CODE","ORDER_ID"}, selection, new String[] {String.valueOf(staffId)}, null, null,
				"APPOIN_DATE ASC");
		// Each row becomes a map with camelCase keys, with _id stored under "id"; values may be
		// null, and the list is empty when nothing matches.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			String worderCode = cursor.getString(cursor.getColumnIndexOrThrow("WORDER_CODE"));
			String custName = cursor.getString(cursor.getColumnIndexOrThrow("CUST_NAME"));
			String contactP = cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_P"));
			String logicNum = cursor.getString(cursor.getColumnIndexOrThrow("LOGIC_NUM"));
			String zjAddr = cursor.getString(cursor.getColumnIndexOrThrow("ZJ_ADDR"));
			String workOrderId = cursor.getString(cursor.getColumnIndexOrThrow("WorkOrderID"));		
			String appoinDate = cursor.getString(cursor.getColumnIndexOrThrow("APPOIN_DATE"));
			String orderId = cursor.getString(cursor.getColumnIndexOrThrow("ORDER_ID"));
			String businType = cursor.getString(cursor.getColumnIndexOrThrow("BUSIN_TYPE"));
			String lanId = cursor.getString(cursor.getColumnIndexOrThrow("LAN_ID"));
			String prodCode = cursor.getString(cursor.getColumnIndexOrThrow("PROD_CODE"));
			String applicDate = cursor.getString(cursor.getColumnIndexOrThrow("APPLIC_DATE"));

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("worderCode", worderCode);
			map.put("custName", custName);
			map.put("contactP", contactP);
			map.put("logicNum", logicNum);
			map.put("zjAddr", zjAddr);
			map.put("workOrderId", workOrderId);
			map.put("orderId", orderId);
			map.put("appoinDate", appoinDate);
			map.put("applicDate", applicDate);
			map.put("businType", businType);
			map.put("lanId", lanId);
			map.put("prodCode", prodCode);	
			map.put("id", _id);
			list.add(map);						
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 计算尚无超时时间的工单的超时时间并写入工单表
	 * @param staffId 员工ID
	 */
	public void updateOverDates(String staffId) {
		
		String overDate;
		// Restricting to OVER_DATE is null means each row gets its deadline once; later changes to
		// APPLIC_DATE or the time counts are not recomputed.
		String selection = "STATUS = '2' AND STAFF_ID = ? and OVER_DATE is null";
		
		Cursor cursor = dbHelper.queryRows("dz_if_worder", new String[] {
				"_id", "APPLIC_DATE", "TIME_COUNT_TYPE", "TIME_COUNT_NUM"}, selection, new String[] {String.valueOf(staffId)}, null, null,
				"APPOIN_DATE ASC");
		List<String> oldOverDateList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			String applicDate = cursor.getString(cursor.getColumnIndexOrThrow("APPLIC_DATE"));
			String timeoutType = cursor.getString(cursor.getColumnIndexOrThrow("TIME_COUNT_TYPE"));
			// A NULL type defaults to hours; a stored "" also ends in the hours branch below,
			// since only "0" selects minutes.
			if(timeoutType == null){
				timeoutType = "1";
			}
			String timeoutNum = cursor.getString(cursor.getColumnIndexOrThrow("TIME_COUNT_NUM"));
			// Null and a stored empty string, which saveWorkOrderSync writes when the key is
			// missing, are both defaulted to "0".
			if(timeoutNum == null || timeoutNum.length() == 0){
				timeoutNum = "0";
			}
			
			
			// APPLIC_DATE must be in this pattern; the deadline is the application time plus
			// timeoutNum units, formatted back in the same pattern.
			Date applicTime = DateUtil.parseDate(applicDate,"yyyy-MM-dd HH:mm:ss");
			// For an application at 09:30:00 with count "2", type "0" gives 09:32:00 and any other
			// type gives 11:30:00. A non-numeric count makes Integer.parseInt throw
			// NumberFormatException, which ends the loop and leaves later rows without OVER_DATE.
			if(timeoutType.equals("0")){

				//分钟
				overDate = DateUtil.formatDate(DateUtil.addMinutes(applicTime, Integer.parseInt(timeoutNum)),"yyyy-MM-dd HH:mm:ss");
			}else{
				//小时
				overDate = DateUtil.formatDate(DateUtil.addHours(applicTime, Integer.parseInt(timeoutNum)),"yyyy-MM-dd HH:mm:ss");
			}
				
				
				ContentValues cv = new ContentValues();
				
				cv.put("OVER_DATE", overDate);		
				
				
				// Written by _id through dbHelper, the same database the cursor reads from, while
				// the cursor is still open.
				dbHelper.updateRows("dz_if_worder", cv, "_id = " + _id, null);
		}
		cursor.close();
	}


}
