// Stands in for the dispatcher host's model object (a dataset, a revision, the request): a uid
// and the named properties that the host sets on it.
package com.teamcenter.soa.client.model;

import com.teamcenter.soa.exceptions.NotLoadedException;

import java.util.HashMap;
import java.util.Map;

public class ModelObject
{
	private final String uid;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public ModelObject(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	/** Sets a property, as the host does; returns this object. */
	public ModelObject set(String name, Object value)
	{
		properties.put(name, value);
		return this;
	}

	public Property getPropertyObject(String name) throws NotLoadedException
	{
		if (!properties.containsKey(name))
			throw new NotLoadedException("Property " + name + " is not loaded on " + uid);
		return new Property(properties.get(name));
	}
}
