/*
 * Serializable job record holding only an id and a name, a lighter counterpart to JobInfo without
 * organisation, area or staff fields.
 */
package com.welvitor.app.bean.workform.revision;

import com.welvitor.app.bean.Entity;

/**
 * 岗位简要信息
 */
public class SimJobInfo extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 岗位编号
	 */
	private Long jobId;

	/**
	 * 岗位名称
	 */
	private String jobName;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

}
