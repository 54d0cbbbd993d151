/*
 * Wraps a request's business parameters together with its signing fields. params is fixed at
 * construction, while timestamp, method, signMethod and appToken are filled in later through
 * setters and stay null until then.
 */
package com.welvitor.app.bean;

/**
 * 请求实体：原业务参数（JSON字符串）与签名信息
 */
public class RequestEntity extends Entity {

	private static final long serialVersionUID = 1L;

	/** 原业务参数，JSON格式字符串 */
	private String params;
	/**
	 * Boxed Long, so an unset timestamp reads as null rather than 0.
	 */
	private Long timestamp;
	private String method;
	private String signMethod;
	private String appToken;

	public RequestEntity(String params) {
		this.params = params;
	}

	public String getParams() {
		return params;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getSignMethod() {
		return signMethod;
	}

	public void setSignMethod(String signMethod) {
		this.signMethod = signMethod;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
