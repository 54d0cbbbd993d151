/*
 * Holds the details of one work order as plain strings, with a getter and setter per field and no
 * checks or conversions, so every value is returned exactly as set and is null until set. Two sets
 * of fields sit side by side: capitalised ones such as OrderCode and CustName, and lowercase
 * workOrder-prefixed ones such as workOrderCode and workOrderCustName. The two sets are
 * independent storage, so setting one field never updates its counterpart, and code that fills one
 * set but reads the other will see null.
 */
package com.welvitor.app.bean.workform.revision.kt;

import com.welvitor.app.bean.Entity;

/**
 * 工单详情返回
 */
public class WorkOrderDetailKt extends Entity 
{
	/**
	 * Serialization compares this with the value stored in a stream, so changing it stops older
	 * serialized instances from loading.
	 */
	private static final long serialVersionUID = 7812391894508344437L;
	
	/**
	 * Name of the node that carries the whole detail record; because it is a static constant, all
	 * instances share it and it is not part of the serialized state.
	 */
	public static final String WORK_ORDER_DETAIL_NODE="workorderDetail";
	
	
	public String getContactPhone()
	{
		return ContactPhone;
	}

	/**
	 * No this prefix is needed because Java names are case-sensitive: the parameter contactPhone
	 * differs from the field ContactPhone, and the other capitalised setters rely on the same
	 * difference.
	 */
	public void setContactPhone(String contactPhone)
	{
		ContactPhone = contactPhone;
	}

	public String getExtState()
	{
		return ExtState;
	}

	public void setExtState(String extState)
	{
		ExtState = extState;
	}

	public String getBokTime()
	{
		return BokTime;
	}

	public void setBokTime(String bokTime)
	{
		BokTime = bokTime;
	}

	/**
	 * BespDate and BokTime are two separate strings; neither is parsed, so their format is
	 * whatever the caller supplied.
	 */
	public String getBespDate()
	{
		return BespDate;
	}

	public void setBespDate(String bespDate)
	{
		BespDate = bespDate;
	}

	/**
	 * OrderCode is a separate field from workOrderCode, which getWorkOrderCode reads, so a value
	 * set here is not returned there.
	 */
	public String getOrderCode()
	{
		return OrderCode;
	}

	public void setOrderCode(String orderCode)
	{
		OrderCode = orderCode;
	}

	/**
	 * OrderID and WorkOrderID are two fields, and getOrderID never falls back to WorkOrderID when
	 * OrderID is null.
	 */
	public String getOrderID()
	{
		return OrderID;
	}

	public void setOrderID(String orderID)
	{
		OrderID = orderID;
	}

	public String getCustOrderCode() 
	{
		return CustOrderCode;
	}

	public void setCustOrderCode(String custOrderCode) 
	{
		CustOrderCode = custOrderCode;
	}

	public String getServiceName() 
	{
		return ServiceName;
	}

	public void setServiceName(String serviceName) 
	{
		ServiceName = serviceName;
	}

	public String getAccNbr() 
	{
		return AccNbr;
	}

	public void setAccNbr(String accNbr) 
	{
		AccNbr = accNbr;
	}

	/**
	 * CustName and workOrderCustName are distinct fields, as are CustLinkPerson and
	 * workOrderCustLinkPerson, and CustLinkPhone and workOrderCustLinkPhone.
	 */
	public String getCustName() 
	{
		return CustName;
	}

	public void setCustName(String custName)
	{
		CustName = custName;
	}

	public String getCustLinkPerson() 
	{
		return CustLinkPerson;
	}

	public void setCustLinkPerson(String custLinkPerson)
	{
		CustLinkPerson = custLinkPerson;
	}

	public String getCustLinkPhone() 
	{
		return CustLinkPhone;
	}

	public void setCustLinkPhone(String custLinkPhone) 
	{
		CustLinkPhone = custLinkPhone;
	}

	public String getAcceptDate() 
	{
		return AcceptDate;
	}

	public void setAcceptDate(String acceptDate)
	{
		AcceptDate = acceptDate;
	}

	public String getTacheName() 
	{
		return TacheName;
	}

	public void setTacheName(String tacheName) 
	{
		TacheName = tacheName;
	}

	public String getTacheCode() 
	{
		return TacheCode;
	}

	public void setTacheCode(String tacheCode)
	{
		TacheCode = tacheCode;
	}

	public String getAddress() 
	{
		return Address;
	}

	public void setAddress(String address) 
	{
		Address = address;
	}

	/**
	 * SlaTime is only stored; nothing here computes or compares a deadline from it.
	 */
	public String getSlaTime() 
	{
		return SlaTime;
	}

	public void setSlaTime(String slaTime)
	{
		SlaTime = slaTime;
	}

	public String getCreateDate() 
	{
		return CreateDate;
	}

	public void setCreateDate(String createDate)
	{
		CreateDate = createDate;
	}

	public String getAcceptStaff() 
	{
		return AcceptStaff;
	}

	public void setAcceptStaff(String acceptStaff)
	{
		AcceptStaff = acceptStaff;
	}

	public String getCustAddress() 
	{
		return CustAddress;
	}

	public void setCustAddress(String custAddress)
	{
		CustAddress = custAddress;
	}

	public String getComments() 
	{
		return Comments;
	}

	public void setComments(String comments)
	{
		Comments = comments;
	}

	public String getConnectNbr()
	{
		return ConnectNbr;
	}

	public void setConnectNbr(String connectNbr)
	{
		ConnectNbr = connectNbr;
	}

	/**
	 * workOrderAcceptDate and workOrderAcceptTime are stored separately from each other and from
	 * AcceptDate, and none of them is derived from another.
	 */
	public String getWorkOrderAcceptDate()
	{
		return workOrderAcceptDate;
	}

	/**
	 * Here the parameter has the field's exact name and shadows it, so this. is required; without
	 * it, the parameter would be assigned to itself and the field would stay null.
	 */
	public void setWorkOrderAcceptDate(String workOrderAcceptDate)
	{
		this.workOrderAcceptDate = workOrderAcceptDate;
	}

	public String getWorkOrderNeedCs()
	{
		return workOrderNeedCs;
	}

	public void setWorkOrderNeedCs(String workOrderNeedCs)
	{
		this.workOrderNeedCs = workOrderNeedCs;
	}

	public String getWorkOrderCode() 
	{
		return workOrderCode;
	}

	public void setWorkOrderCode(String workOrderCode) 
	{
		this.workOrderCode = workOrderCode;
	}

	public String getWorkOrderServiceName() 
	{
		return workOrderServiceName;
	}

	public void setWorkOrderServiceName(String workOrderServiceName) 
	{
		this.workOrderServiceName = workOrderServiceName;
	}

	public String getWorkOrderServiceNbr() 
	{
		return workOrderServiceNbr;
	}

	public void setWorkOrderServiceNbr(String workOrderServiceNbr) 
	{
		this.workOrderServiceNbr = workOrderServiceNbr;
	}

	public String getWorkOrderCustName() 
	{
		return workOrderCustName;
	}

	public void setWorkOrderCustName(String workOrderCustName)
	{
		this.workOrderCustName = workOrderCustName;
	}

	public String getWorkOrderCustTel() 
	{
		return workOrderCustTel;
	}

	public void setWorkOrderCustTel(String workOrderCustTel) 
	{
		this.workOrderCustTel = workOrderCustTel;
	}

	public String getWorkOrderAddress() 
	{
		return workOrderAddress;
	}

	public void setWorkOrderAddress(String workOrderAddress) 
	{
		this.workOrderAddress = workOrderAddress;
	}

	public String getWorkOrderSubscribeTime()
	{
		return workOrderSubscribeTime;
	}

	public void setWorkOrderSubscribeTime(String workOrderSubscribeTime)
	{
		this.workOrderSubscribeTime = workOrderSubscribeTime;
	}

	public String getWorkOrderAccount()
	{
		return workOrderAccount;
	}

	public void setWorkOrderAccount(String workOrderAccount) 
	{
		this.workOrderAccount = workOrderAccount;
	}

	public String getWorkOrderAcceptTime() 
	{
		return workOrderAcceptTime;
	}

	public void setWorkOrderAcceptTime(String workOrderAcceptTime)
	{
		this.workOrderAcceptTime = workOrderAcceptTime;
	}

	/**
	 * Reads the capitalised WorkOrderID field, so this getter belongs with the first naming set
	 * despite its workOrder prefix.
	 */
	public String getWorkOrderID() 
	{
		return WorkOrderID;
	}

	/**
	 * Assigns without this, like the capitalised setters, because the parameter workOrderID
	 * differs in case from the field.
	 */
	public void setWorkOrderID(String workOrderID)
	{
		WorkOrderID = workOrderID;
	}

	public String getWorkOrderType() 
	{
		return workOrderType;
	}

	public void setWorkOrderType(String workOrderType) 
	{
		this.workOrderType = workOrderType;
	}

	public String getWorkOrderCustLinkPerson() 
	{
		return workOrderCustLinkPerson;
	}

	public void setWorkOrderCustLinkPerson(String workOrderCustLinkPerson)
	{
		this.workOrderCustLinkPerson = workOrderCustLinkPerson;
	}

	public String getWorkOrderCustLinkPhone() 
	{
		return workOrderCustLinkPhone;
	}

	public void setWorkOrderCustLinkPhone(String workOrderCustLinkPhone) 
	{
		this.workOrderCustLinkPhone = workOrderCustLinkPhone;
	}

	public String getWorkOrderTacheName() 
	{
		return workOrderTacheName;
	}

	public void setWorkOrderTacheName(String workOrderTacheName)
	{
		this.workOrderTacheName = workOrderTacheName;
	}

	public String getWorkOrderTacheCode() 
	{
		return workOrderTacheCode;
	}

	public void setWorkOrderTacheCode(String workOrderTacheCode)
	{
		this.workOrderTacheCode = workOrderTacheCode;
	}

	/**
	 * Fields without a comment belong to the capitalised set, and nothing in this class assigns
	 * them before a setter is called.
	 */
	private String OrderID;
	
	private String OrderCode;
	
	private String CustOrderCode;
	
	private String ServiceName;
	
	private String AccNbr;
	
	private String CustName;
	
	private String CustLinkPerson;
	
	private String CustLinkPhone;
	
	private String AcceptDate;
	
	private String TacheName;
	
	private String TacheCode;
	
	private String Address;
	
	private String SlaTime;
	
	private String CreateDate;
	
	private String AcceptStaff;
	
	private String CustAddress;
	
	private String Comments;
	
	private String ConnectNbr;
	
	private String BespDate;
	
	private String BokTime;
	
	private String ExtState;
	
	/**
	 * ContactPhone is a separate field from CustLinkPhone and workOrderCustTel, so whichever one a
	 * caller fills decides which getter returns a value.
	 */
	private String ContactPhone;
	/**
	 * 工单ID
	 */
	private String WorkOrderID;
	/**
	 * 工单类型
	 */
	private String workOrderType;
	/**
	 * 工单客户联系人
	 */
	private String workOrderCustLinkPerson;
	/**
	 * 工单客户联系人电话
	 */
	private String workOrderCustLinkPhone;
	/**
	 * 工单环节名称 
	 */
	private String workOrderTacheName;
	/**
	 * 工单环节编号 
	 */
	private String workOrderTacheCode;
	/**
	 * 受理时间
	 */
	private String workOrderAcceptTime;
	/**
	 * 受理日期
	 */
	private String workOrderAcceptDate;
	
	/**
	 * 是否需要回访
	 */
	private String workOrderNeedCs;
	/**
	 * 工单编号
	 */
	private String workOrderCode;
	/**
	 * 工单业务类型名称
	 */
	private String workOrderServiceName;
	/**
	 * 工单客户业务流水号
	 */
	private String workOrderServiceNbr;
	/**
	 * 工单客户名称
	 */
	private String workOrderCustName;
	/**
	 * 工单客户联系电话
	 */
	private String workOrderCustTel;
	/**
	 * 工单客户地址
	 */
	private String workOrderAddress;
	/**
	 * 工单预约时间
	 */
	private String workOrderSubscribeTime;
	/**
	 * 工单受理帐号
	 */
	private String workOrderAccount;
}
