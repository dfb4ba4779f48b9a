/*
 * Holds one sensor reading mapped from JSON, with unknown properties ignored and no database
 * mapping. Values come in through the setters and go out through the getters.
 */
package com.dratevex.mobile.android.Model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class Reading
{
	/**
	 * These -1 and null defaults stay in place for any property the JSON leaves out.
	 */
	protected int sensorType = -1;
	protected String sensorClass = null;
	protected Date readAt = null;
	protected String siValue = null;
	protected String displayValue = null;

	/**
	 * This constructor is package-private, so code outside this package can't create a Reading
	 * directly.
	 */
	Reading()
	{
	}

	public String getSensorClass()
	{
		return this.sensorClass;
	}

	public void setSensorClass(String pSensorClass)
	{
		this.sensorClass = pSensorClass;
	}

	public int getSensorType()
	{
		return this.sensorType;
	}

	public void setSensorType(int pSensorType)
	{

		this.sensorType = pSensorType;
	}

	public Date getReadAt()
	{
		return this.readAt;
	}

	public void setReadAt(Date pReadAt)
	{
		this.readAt = pReadAt;
	}

	public String getSiValue()
	{
		return this.siValue;
	}

	public void setSiValue(String pSiValue)
	{
		this.siValue = pSiValue;
	}

	public String getDisplayValue()
	{
		return this.displayValue;
	}

	public void setDisplayValue(String pDisplayValue)
	{
		this.displayValue = pDisplayValue;
	}
}
