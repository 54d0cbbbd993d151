/*
 * Holds one raw, untyped List of flow entries as a Serializable value. The no-argument constructor
 * leaves the list null until setFlowList is called.
 */
package com.welvitor.app.bean.workform.revision;

import java.io.Serializable;
import java.util.List;

/**
 * ftth 流程直接对象
 */
public class FtthFlowInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List flowList;
	public FtthFlowInfoVO(){
		
	}
	
	
	public FtthFlowInfoVO(List flowList) {
		super();
		this.flowList = flowList;
	}


	public List getFlowList() {
		return flowList;
	}
	public void setFlowList(List flowList) {
		this.flowList = flowList;
	}
	

}
