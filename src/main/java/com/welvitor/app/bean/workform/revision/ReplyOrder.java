/*
 * Carries a staff id, user name, content text and barcode for replying to a work order, and
 * defines the node names a reply uses. Each node string is an exact, case-sensitive name. Only
 * staffId and userName also have fields here; the other values the constants name are not stored
 * in this class.
 */
package com.welvitor.app.bean.workform.revision;

import com.welvitor.app.bean.Entity;

/**
 * 回复工单需要的XML节点
 */
public class ReplyOrder extends Entity {
	
	/**
	 * Each constant's value is the literal node name, and its casing can differ from the Java
	 * name. For example, TIMEOUT_REASON_ID_NODE is "timeOutReasonId" with a capital O. Change a
	 * string only together with whatever reads or writes that node.
	 */
	public static final String WORK_ORDER_ID_NODE="workOrderId";
	public static final String WORK_ORDER_CODE_NODE="workOrderCode";
	public static final String STAFF_ID_NODE="staffId";
	public static final String USER_NAME_NODE="userName";
	public static final String RES_CHANGE_DESC_NODE="resChangeDes";
	public static final String HANDLE_RESULT_NODE="handleResult";
	public static final String MAINTAIN_ORG_ID_NODE="maintainOrgId";
	public static final String BUILDER_ORG_ID_NODE="builderOrgId";
	public static final String BUILDER_NAME_NODE="builderName";
	public static final String BUILDER_ID_NODE="builderId";
	public static final String MAINTAIN_STAFF_ID_NODE="maintainStaffId";
	public static final String MAINTAIN_STAFF_NAME_NODE="maintainStaffName";
	public static final String MAINTAIN_STAFF_TEL_NODE="maintainStaffTel";
	public static final String CONFIRM_TEL_NODE="confirmTel";
	public static final String EQUIP_NO_NODE="equipNo";
	public static final String TRACK_HELP_ORG_ID_NODE="trackHelpOrgId";
	public static final String TRACK_HELP_NAME_NODE="trackHelpName";
	public static final String TRACK_HELP_ID_NODE="trackHelpId";
	public static final String TRACK_HELP_PROPORTION_NODE="trackHelpProportion";
	/**
	 * The overTimeReason nodes and the timeOutReason nodes are separate sets with distinct names,
	 * not aliases of each other.
	 */
	public static final String OVER_TIME_REASON_ID_NODE="overTimeReasonId";
	public static final String ORDER_TYPE_NODE="orderType";
	public static final String OVER_TIME_REASON_NAME_NODE="overTimeReasonName";
	public static final String EXECUTE_TIME_NODE="executeTime";
	public static final String IS_VISIT_NODE="isVisit";
	public static final String DESC_NODE="desc";
	public static final String OVER_TIME_REASON_DESC_NODE="overTimeReasonDesc";
	public static final String RECOVER_CONFIRM_STAFF_NODE="recoverConfirmStaff";
	public static final String RECOVER_REASON_ID_NODE="recoverReasonId";
	public static final String RECOVER_REASON_NAME_NODE="recoverReasonName";
	public static final String ARRIVE_TIME_NODE="arriveTime";
	public static final String FINISH_TIME_NODE="finishTime";
	public static final String RECOVER_TIME_NODE="recoverTime";
	public static final String TIMEOUT_REASON_ID_NODE="timeOutReasonId";
	public static final String TIMEOUT_REASON_NAME_NODE="timeOutReasonName";
	public static final String HANDLE_PROCESS_NODE="handleProcess";
	public static final String RELIEF_REMARK_NODE="reliefRemark";
	public static final String AUTO_RETURN_VISIT_NODE="autoReturnVisit";
	public static final String REMARK_NODE="remark";
	
	/**
	 * 防拆标签流水号
	 */
	private String barcode;
	
	/**
	 * These two field names equal the strings of STAFF_ID_NODE and USER_NAME_NODE.
	 */
	private String staffId;
	private String userName;
	/**
	 * content has no node constant of its own. No setter here checks its input, so empty or null
	 * values are kept as given.
	 */
	private String content;
	
	public String getStaffId() {
		return staffId;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	
}
