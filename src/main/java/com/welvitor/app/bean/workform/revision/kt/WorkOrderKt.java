/*
 * Extends WorkOrder with node-name constants and FIELD_MAPPING, a static table from node names to
 * lowerCamel field names that is filled once during class initialisation. The node constants are
 * plain strings and add no instance state. Only some names are in the table; for example, OrderID,
 * AccNbr and TacheCode have constants but no entry, so FIELD_MAPPING.get returns null for them.
 */
package com.welvitor.app.bean.workform.revision.kt;

import com.welvitor.app.bean.workform.revision.WorkOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * 工单基本信息
 */
public class WorkOrderKt extends WorkOrder 
{

	/**
	 * The same number pubcustBean uses; serialization also checks the class name, so the two
	 * classes stay distinct.
	 */
	private static final long serialVersionUID = 7820623558004321456L;
	
	public static final String WORK_ORDER_ID_NODE = "WorkOrderID";
	public static final String ORDER_CODE_NODE = "OrderCode";
	public static final String PROD_NAME_NODE = "ProdName";
	public static final String SERVICE_NAME_NODE = "ServiceName";
	public static final String CUST_NAME_NODE = "CustName";
    public static final String CONTACT_PHONE_NODE="ContactPhone";
	public static final String CUST_LINK_PERSON_NODE = "CustLinkPerson";
	public static final String CUST_LINK_PHONE_NODE = "CustLinkPhone";
	public static final String TACHE_NAME_NODE = "TacheName";
	/**
	 * WORK_ORDER_LIST_NODE, TOTAL_COUNT_NODE and WORK_ORDER_NODE have no FIELD_MAPPING entry
	 * either.
	 */
	public static final String WORK_ORDER_LIST_NODE="WorkOrderList";
	public static final String TOTAL_COUNT_NODE="totalCount";
	public static final String WORK_ORDER_NODE="WorkOrder";
	
	public static final String ORDER_ID_NODE = "OrderID";
	
	public static final String ACC_NBR_NODE ="AccNbr";
	
	public static final String ACCEPT_DATE_NODE ="AcceptDate";
	
	public static final String TACHE_CODE_NODE ="TacheCode";
	
	public static final String CREATE_DATE_NODE ="CreateDate";
	
	public static final String NEED_CS_NODE="NeedCs";
	
	public static final String ADDRESS_NODE ="Address";
	
	public static final String SLANUM_NODE="Slanum";
	
	public static final String SLATIME_NODE="SlaTime";
	
	public static final String WORK_ORDER_TYPE_NODE="WorkOrderType";
	
	public static final String ORDER_CLASS="OrderClass";

	public static final String BOOKSTATE_NODE="BookState";
	
	public static final String EXTSTATE_NODE="ExtState";
	
	public static final String ISPAUSE_NODE="IsPause";
	
	public static final String ACTIVATETIME_NODE="Activatetime";
	
	public static final String ORDERTIMEOUTFLAG_NODE="Ordertimeoutflag";
	
	public static final String PRODUCT_LIST_NODE="ProductList";
	
	public static final String WORKORDERCODE_NODE="WorkOrderCode";
	
	/**
	 * Keys match case exactly: get("Activatetime") returns "activatetime", while
	 * get("ActivateTime") returns null because HashMap compares keys with equals.
	 */
	public static final Map<String, String> FIELD_MAPPING = new HashMap<String, String>(); 
	static
	{
		// Each of the 15 entries turns a node name into the same word with its first letter
		// lowercased, for example "WorkOrderID" to "workOrderID" and "Slanum" to "slanum".
		FIELD_MAPPING.put("WorkOrderID", "workOrderID");
		FIELD_MAPPING.put("OrderCode", "orderCode");
		FIELD_MAPPING.put("ProdName", "prodName");
		FIELD_MAPPING.put("ServiceName", "serviceName");
		FIELD_MAPPING.put("CustName", "custName");
		FIELD_MAPPING.put("ContactPhone", "contactPhone");
		FIELD_MAPPING.put("CustLinkPerson", "custLinkPerson");
		FIELD_MAPPING.put("CustLinkPhone", "custLinkPhone");
		FIELD_MAPPING.put("TacheName", "tacheName");
		FIELD_MAPPING.put("Activatetime", "activatetime");
		FIELD_MAPPING.put("Address", "address");
		FIELD_MAPPING.put("Slanum", "slanum");
		FIELD_MAPPING.put("SlaTime", "slaTime");
		FIELD_MAPPING.put("WorkOrderType", "workOrderType");
		FIELD_MAPPING.put("Ordertimeoutflag", "ordertimeoutflag");
	}
}
