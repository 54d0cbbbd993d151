/*
 * An id paired with a display value, both fixed by the constructor because there are no setters.
 */
package com.welvitor.app.bean.workform.revision.kt;

/**
 * 挂起原因Bean
 */
public class HangUpReasonBean 
{
	
	public HangUpReasonBean(String id, String value)
	{
		this.Id = id;
		this.Value = value;
	}
	
	/**
	 * Returns Value, not Id, on any string conversion.
	 */
	@Override
	public String toString()
	{
		return Value;
	}
	
	public String getId()
	{
		return Id;
	}

	public String getValue()
	{
		return Value;
	}

	private String Id;

	private String Value;

}
