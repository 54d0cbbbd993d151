/*
 * Serializable notice message: title, content and source text; numeric status, type and priority
 * codes; the notice time as a String; and the id, name and type of the object it refers to. The
 * class only holds data. None of the codes are interpreted or validated here, and every field
 * reads null until its setter runs.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 消息通知
 */
public class AppNotice extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息编号
	 */
	private Long noticeId;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 来源
	 */
	private String source;

	/**
	 * 状态
	 */
	private Integer status;

	/**
	 * 类型
	 */
	private Integer type;

	/**
	 * 优先级
	 */
	private Integer priority;

	/**
	 * 通知时间
	 */
	private String noticeTime;

	/**
	 * 对象编号
	 */
	private Long objectId;

	/**
	 * 对象名称
	 */
	private String objectName;

	/**
	 * 对象类型
	 */
	private Integer objectType;

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Priority is a boxed Integer with no default, so comparing two notices by it needs a null
	 * check.
	 */
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * The time is kept as text, so ordering notices by it depends on the sender's format, not on a
	 * parsed date.
	 */
	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public Integer getObjectType() {
		return objectType;
	}

	public void setObjectType(Integer objectType) {
		this.objectType = objectType;
	}

}
