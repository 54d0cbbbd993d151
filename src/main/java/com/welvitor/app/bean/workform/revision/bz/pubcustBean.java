/*
 * Adds no state or behaviour to WorkOrder and only publishes string constants, one per field name,
 * so other code can use them as keys instead of repeating literals. Each constant's value is the
 * field name in its capitalised spelling; for example, CUSTNAME_INS holds "CustName". Several of
 * these strings are the same as names defined in WorkOrderKt, such as "WorkOrderID", "OrderCode",
 * "CustName" and "IsPause", so the two classes' constants compare equal for those fields.
 */
package com.welvitor.app.bean.workform.revision.bz;

import com.welvitor.app.bean.workform.revision.WorkOrder;

/**
 * This class declares no fields, so an instance holds only what WorkOrder holds; the constants are
 * static and can be read without creating an instance.
 */
public class pubcustBean extends WorkOrder {

	/**
	 * Java serialization compares this value with the one recorded in a stream, so changing it
	 * makes instances serialized under the old value fail to load with InvalidClassException. It
	 * is the same number WorkOrderKt uses.
	 */
	private static final long serialVersionUID = 7820623558004321456L;

	// 工单ID
	public static final String WORKORDERID_INS = "WorkOrderID";
	// 工单编码
	public static final String ORDERCODE_INS = "OrderCode";
	// 工单状态
	public static final String WORKORDERSTATE_INS = "WorkOrderState";
	// 业务类型
	public static final String BUSITYPE_INS = "BusiType";
	// 服务等级
	public static final String SERVEGRADE_INS = "ServeGrade";
	// 工单类型
	public static final String ORDERTYPE_INS = "OrderType";
	// 告警状态
	public static final String ALERT_STATE = "AlertState";
	// 电路编号
	public static final String CIRCUITNO_INS = "CircuitNo";
	// 客户名称
	public static final String CUSTNAME_INS = "CustName";
	// 故障发生时间
	public static final String FAULTTIME_INS = "FaultTime";
	// 客户地址
	public static final String CUSTADDRESS_INS = "CustAddress";
	// 报修时间
	public static final String REPORTTIME_INS = "ReportTime";
	// 时限
	public static final String LIMITTIME_INS = "LimitTime";
	// 客户联系电话
	public static final String CUSTLINKTEL_INS = "CustLinkTel";
	// 时限值
	public static final String LIMITVALUE_INS = "LimitValue";
	// 报障人
	public static final String REPORTER_INS = "Reporter";
	// 故障原因
	public static final String FAULTDESC_INS = "FaultDesc";
	// 故障区域
	public static final String FAULTAREA_INS = "FaultArea";
	// 故障省份
	public static final String FAULTPROVINCE_INS = "FaultProvince";
	// 故障类型
	public static final String FAULTKIND_INS = "FaultKind";
	// 上报来源
	public static final String REPORTSOURCE_INS = "ReportSource";
	// 报障人电话
	public static final String REPORTERTEL_INS = "ReporterTel";
	// 管控等级
	public static final String CONTROLGRADE_INS = "ControlGrade";
	// 工单状态名称
	public static final String WORKORDERSTATENAME_INS = "WorkOrderStateName";
	// 是否挂起
	public static final String ISPAUSE_INS = "IsPause";
	// 发送人
	public static final String SENDER_INS = "Sender";
	// 发送人部门
	public static final String SENDERDEPART_INS = "SenderDepart";
	// 受单人
	public static final String DEALMAN_INS = "DealMan";
	// 备注
	public static final String REMARK_INS = "Remark";
	// 是否完结
	public static final String ISOVER_INS = "IsOver";
	// 所属类别
	public static final String BELONGKIND_INS = "BelongKind";
	// 回单人
	public static final String CUSTENGINEER_INS = "CustEngineer";
	// 回单人部门
	public static final String CUSTDEPART_INS = "CustDepart";
	// 回单人联系电话
	public static final String CUSTLINK_INS = "CustLink";
	// 客户登录帐号
	public static final String CUSTCODE_INS = "CustCode";
	// 客户简称
	public static final String CUSTALIA_INS = "CustAlia";
	// 发送给的部门
	public static final String SENDTARGET_INS = "SendTarget";
}
