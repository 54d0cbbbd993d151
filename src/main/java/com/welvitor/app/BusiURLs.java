/*
 * Abstract subclass that adds nothing beyond the inherited URL builders.
 */
package com.welvitor.app;

public abstract class BusiURLs extends BaseURLs{

	private static final long serialVersionUID = -5719338784897735705L;
}
