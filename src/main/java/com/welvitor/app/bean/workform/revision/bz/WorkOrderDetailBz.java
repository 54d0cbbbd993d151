/*
 * Carries the details of a single work order for display: identifiers, type, title, customer
 * contacts, service number, times, urgency, state and current step. Every value is a plain String,
 * including times and grades, so no parsing, format checking or defaulting happens here, and nulls
 * simply pass through. WORK_ORDER_DETAIL_NODE gives the node name for this detail. Each getter and
 * setter pair reads or writes exactly one field, with no side effects.
 */
package com.welvitor.app.bean.workform.revision.bz;

import com.welvitor.app.bean.Entity;

public class WorkOrderDetailBz extends Entity {
	/**
	 * The string is "workorderDetail" with a lowercase o, unlike the workOrder prefix of the field
	 * names. Lookups by this name are case-sensitive.
	 */
	public static final String WORK_ORDER_DETAIL_NODE="workorderDetail";
	/**
	 * A fixed value keeps detail objects serialized before compatible edits, such as added fields,
	 * readable. Altering it makes those streams fail to deserialize.
	 */
	private static final long serialVersionUID = 7812391894508344437L;
	/**
     * 工单标识
     */private String workOrderId ;
    /**
     * 工单类型
     */private String workOrderType ;
    /**
     *定单受理员工id
     */
    private String workOrderAcceptStaff;
    /**
     *定单客户等级
     */
    private String workOrderCustGrade;
    /**
     *定单服务等级
     */
    private String workOrderServGrade;
    /**
     * 工单主题
     */
    private String workOrderTitle;
    /**
     * The phenomenon and description fields have no notes of their own. Both are stored and
     * returned as given, with no length or content limit in this class.
     */
    private String workOrderPhenomenon;
    private String workOrderDesc;
    /**
     *  限定时间
     */
    private String workOrderLimitTime ;
    /**
     * 工单流水号
     */
    private String workOrderCode ;
    /**
     *  服务名称
     */
    private String workOrderServiceName ;
    /**
     * 业务号码
     */
    private String workOrderServiceNbr ;
    /**
     *  客户名称
     */
    private String workOrderCustName ;
    /**
     * 联系电话
     */
    private String workOrderCustTel ;
    /**
     * 客户地址
     */
    private String workOrderAddress ;
    /**
     * 受理时间
     */
    private String workOrderSubscribeTime;
    /**
     * 客户帐户
     */
    private String workOrderAccount ;
    /**
     * 受理时间
     */
    private String workOrderAcceptTime ;
    /**
     * 紧急程度
     */
    private String workOrderUrgeNum ;
    /**
     * 工单状态
     */
    private String workOrderState ;
    
    /**
     * 故障处理人
     */
    private String workOrderDealMan ;
    /**
     * 申请单联系人
     */
    private String workOrderCustLinkPerson;
	/**
     * 申请单联系人电话
     */
    private String workOrderCustLinkPhone;
    /**
     * 环节名称
     */
    private String workOrderTacheName;
    
    /**
     * 环节编码
     */
    private String workOrderTacheCode;

	/**
	 * The accessors appear in a different order from the fields, so find a property by its name
	 * rather than its position when editing.
	 */
	public String getWorkOrderDealMan() {
		return workOrderDealMan;
	}
	public void setWorkOrderDealMan(String workOrderDealMan) {
		this.workOrderDealMan = workOrderDealMan;
	}
	/**
	 * State is kept as a raw String, and no set of allowed states is enforced here.
	 */
	public String getWorkOrderState() {
		return workOrderState;
	}
	public void setWorkOrderState(String workOrderState) {
		this.workOrderState = workOrderState;
	}
	/**
	 * Urgency is a String, so comparing levels needs parsing by the caller. As text, "10" sorts
	 * before "9".
	 */
	public String getWorkOrderUrgeNum() {
		return workOrderUrgeNum;
	}
	public void setWorkOrderUrgeNum(String workOrderUrgeNum) {
		this.workOrderUrgeNum = workOrderUrgeNum;
	}
	public String getWorkOrderAcceptStaff() {
		return workOrderAcceptStaff;
	}
	public void setWorkOrderAcceptStaff(String workOrderAcceptStaff) {
		this.workOrderAcceptStaff = workOrderAcceptStaff;
	}
	public String getWorkOrderCustGrade() {
		return workOrderCustGrade;
	}
	public void setWorkOrderCustGrade(String workOrderCustGrade) {
		this.workOrderCustGrade = workOrderCustGrade;
	}
	public String getWorkOrderServGrade() {
		return workOrderServGrade;
	}
	public void setWorkOrderServGrade(String workOrderServGrade) {
		this.workOrderServGrade = workOrderServGrade;
	}
	public String getWorkOrderTitle() {
		return workOrderTitle;
	}
	public void setWorkOrderTitle(String workOrderTitle) {
		this.workOrderTitle = workOrderTitle;
	}
	public String getWorkOrderPhenomenon() {
		return workOrderPhenomenon;
	}
	public void setWorkOrderPhenomenon(String workOrderPhenomenon) {
		this.workOrderPhenomenon = workOrderPhenomenon;
	}
	public String getWorkOrderDesc() {
		return workOrderDesc;
	}
	public void setWorkOrderDesc(String workOrderDesc) {
		this.workOrderDesc = workOrderDesc;
	}
	/**
	 * The limit time is not checked against the accept or subscribe time; any string is accepted.
	 */
	public String getWorkOrderLimitTime() {
		return workOrderLimitTime;
	}
	public void setWorkOrderLimitTime(String workOrderLimitTime) {
		this.workOrderLimitTime = workOrderLimitTime;
	}
	public String getWorkOrderCode() {
		return workOrderCode;
	}
	public void setWorkOrderCode(String workOrderCode) {
		this.workOrderCode = workOrderCode;
	}
	public String getWorkOrderServiceName() {
		return workOrderServiceName;
	}
	public void setWorkOrderServiceName(String workOrderServiceName) {
		this.workOrderServiceName = workOrderServiceName;
	}
	public String getWorkOrderServiceNbr() {
		return workOrderServiceNbr;
	}
	public void setWorkOrderServiceNbr(String workOrderServiceNbr) {
		this.workOrderServiceNbr = workOrderServiceNbr;
	}
	public String getWorkOrderCustName() {
		return workOrderCustName;
	}
	public void setWorkOrderCustName(String workOrderCustName) {
		this.workOrderCustName = workOrderCustName;
	}
	public String getWorkOrderCustTel() {
		return workOrderCustTel;
	}
	public void setWorkOrderCustTel(String workOrderCustTel) {
		this.workOrderCustTel = workOrderCustTel;
	}
	public String getWorkOrderAddress() {
		return workOrderAddress;
	}
	public void setWorkOrderAddress(String workOrderAddress) {
		this.workOrderAddress = workOrderAddress;
	}
	/**
	 * Subscribe time and accept time share the same label but are separate fields. Each pair of
	 * accessors touches only its own field.
	 */
	public String getWorkOrderSubscribeTime() {
		return workOrderSubscribeTime;
	}
	public void setWorkOrderSubscribeTime(String workOrderSubscribeTime) {
		this.workOrderSubscribeTime = workOrderSubscribeTime;
	}
	public String getWorkOrderAccount() {
		return workOrderAccount;
	}
	public void setWorkOrderAccount(String workOrderAccount) {
		this.workOrderAccount = workOrderAccount;
	}
	public String getWorkOrderAcceptTime() {
		return workOrderAcceptTime;
	}
	public void setWorkOrderAcceptTime(String workOrderAcceptTime) {
		this.workOrderAcceptTime = workOrderAcceptTime;
	}
	/**
	 * The identifier and workOrderCode are distinct values, and neither accessor derives one from
	 * the other.
	 */
	public String getWorkOrderId() {
		return workOrderId;
	}
	public void setWorkOrderId(String workOrderId) {
		this.workOrderId = workOrderId;
	}
	public String getWorkOrderType() {
		return workOrderType;
	}
	public void setWorkOrderType(String workOrderType) {
		this.workOrderType = workOrderType;
	}
	public String getWorkOrderCustLinkPerson() {
		return workOrderCustLinkPerson;
	}
	public void setWorkOrderCustLinkPerson(String workOrderCustLinkPerson) {
		this.workOrderCustLinkPerson = workOrderCustLinkPerson;
	}
	/**
	 * Link person and phone are separate from customer name and telephone. Setting one pair leaves
	 * the other unchanged.
	 */
	public String getWorkOrderCustLinkPhone() {
		return workOrderCustLinkPhone;
	}
	public void setWorkOrderCustLinkPhone(String workOrderCustLinkPhone) {
		this.workOrderCustLinkPhone = workOrderCustLinkPhone;
	}
	public String getWorkOrderTacheName() {
		return workOrderTacheName;
	}
	public void setWorkOrderTacheName(String workOrderTacheName) {
		this.workOrderTacheName = workOrderTacheName;
	}
	/**
	 * Step code and step name are set independently, so nothing here keeps them consistent with
	 * each other.
	 */
	public String getWorkOrderTacheCode() {
		return workOrderTacheCode;
	}
	public void setWorkOrderTacheCode(String workOrderTacheCode) {
		this.workOrderTacheCode = workOrderTacheCode;
	}

}
