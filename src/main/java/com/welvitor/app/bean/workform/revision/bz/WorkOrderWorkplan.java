/*
 * Adds no fields or behaviour to WorkOrder. It only names the keys used for work-plan data, each
 * an exact, case-sensitive string starting with a capital letter.
 */
package com.welvitor.app.bean.workform.revision.bz;

import com.welvitor.app.bean.workform.revision.WorkOrder;

public class WorkOrderWorkplan extends WorkOrder  {
	/**
	 * These strings start with a capital letter, so they differ from the lowerCamel field names in
	 * WorkOrderDetailBz. For example, "WorkOrderState" here sits against the workOrderState field
	 * there.
	 */
	public static final String WORK_ORDER_STATE="WorkOrderState";//工单状态
	public static final String CUR_TYPE="CurType";//状态
	public static final String CUR_TYPE_NAME="CurTypeName";//环节名称
	public static final String MAINTAIN_OBJECT_ID="MaintainObjectId";//对象着编码
	public static final String OPER_TYPE_ID="OperTypeId";//操作类型编码
	/**
	 * Nothing in this class checks a value stored under this key against the two listed plan
	 * types.
	 */
	public static final String EXEC_MAINOBJECT_ID="ExecMainobjectId";//计划类型 1 单站点，2组站点
	public static final String PLAN_BEGIN_DATE_NODE="PlanBeginDate";//计划开始日期
	public static final String PLAN_END_DATE_NODE="PlanEndDate";//计划截止日期
	public static final String WORK_COMMENTS="Workcomments";//施性计划说明
	public static final String BEGIN_TIME_NODE="BeginTime";//施维工时
	public static final String END_TIME_NODE="EndTime";//施维计划结束工时
	
	public static final String CREATE_DATE="CreateDate";//工单创建时间
	public static final String WO_SOURCE_TYPE_NAME="WoSourceTypeName";//施维计划来源类型名称
	public static final String WO_SOURCE_TYPE="WoSourceType";//施维计划来源类型
	public static final String WO_SOURCE_ID="WoSourceId";//施维计划来源ID
	public static final String WORKORDER_OPER_ID="WorkOrderOperId";//施维计划操作ID
	
	public static final String MAINTAIN_OBJECT_GRP_ID="MaintainObjectGrpId";//站点组ID
	public static final String MAINTAIN_OBJECT_LIST="MaintainObjectList";//站点列表
	
	public static final String MAINTAIN_OBJECT_NAME="MaintainObjectName";//站点名称/站点组名称
	public static final String WORK_CONTENT="WorkContent";//施维计划描述
	public static final String WORK_ORDER_TITLE="WorkOrderTitle";//施维计划标题
	/**
	 * Constants prefixed WORK_ here map to shorter keys; for example, WORK_STAFF_NAME is
	 * "StaffName". Search by the string, not the constant name, when tracing data.
	 */
	public static final String WORK_STAFF_NAME="StaffName";//填报人
	public static final String WORK_ORG_NAME="OrgName";//填报部门
	public static final String WORK_ROLE_NAME="RoleName";//填报人角色
	public static final String WORK_WORK_TIME="WorkTime";//填报时间
	
}
