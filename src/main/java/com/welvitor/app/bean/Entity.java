/*
 * Common Serializable base for the bean classes, carrying only a fixed serialVersionUID.
 */
package com.welvitor.app.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

}
