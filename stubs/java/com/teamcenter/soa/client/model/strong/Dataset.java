// Stands in for the dispatcher host's dataset: a model object with a name and a type.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Dataset extends ModelObject
{
	public Dataset(String uid, String objectName, String objectType)
	{
		super(uid);
		set("object_name", objectName);
		set("object_type", objectType);
	}

	public String get_object_name() throws NotLoadedException
	{
		return getPropertyObject("object_name").getStringValue();
	}

	public String get_object_type() throws NotLoadedException
	{
		return getPropertyObject("object_type").getStringValue();
	}
}
