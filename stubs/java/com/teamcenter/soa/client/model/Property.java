// Stands in for the dispatcher host's property of a model object: one value.
package com.teamcenter.soa.client.model;

public class Property
{
	private final Object value;

	Property(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public String getStringValue()
	{
		return (String) value;
	}

	public ModelObject[] getModelObjectArrayValue()
	{
		return (ModelObject[]) value;
	}
}
