/*
 * Serializable result of an order-flow query: a result code string plus untyped lists of orders
 * and of per-order flows.
 */
package com.welvitor.app.bean.workform.revision;

import java.io.Serializable;
import java.util.List;

/**
 * ftth 订单流程查询结果
 */
public class FtthInfoQryVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 查询结果：1 成功
	 */
	private String result;

	/**
	 * 订单列表
	 */
	private List orderList;

	/**
	 * 各订单的流程列表
	 */
	private List flowList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * The order list can be set but has no getter; because the lists are raw types, whoever reads
	 * flowList must cast its elements.
	 */
	public void setOrderList(List orderList) {
		this.orderList = orderList;
	}

	public List getFlowList() {
		return flowList;
	}

	public void setFlowList(List flowList) {
		this.flowList = flowList;
	}

}
