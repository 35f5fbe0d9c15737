// Stands in for the dispatcher host's item, the owner of item revisions.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;

public class Item extends ModelObject
{
	public Item(String uid)
	{
		super(uid);
	}
}
