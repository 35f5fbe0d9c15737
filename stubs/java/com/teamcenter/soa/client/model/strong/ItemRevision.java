// Stands in for the dispatcher host's item revision: item id, revision id and its item.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ItemRevision extends ModelObject
{
	/** The item may be null. */
	public ItemRevision(String uid, String itemId, String itemRevisionId, Item item)
	{
		super(uid);
		set("item_id", itemId);
		set("item_revision_id", itemRevisionId);
		set("items_tag", item);
	}

	public String get_item_id() throws NotLoadedException
	{
		return getPropertyObject("item_id").getStringValue();
	}

	public String get_item_revision_id() throws NotLoadedException
	{
		return getPropertyObject("item_revision_id").getStringValue();
	}

	public Item get_items_tag() throws NotLoadedException
	{
		return (Item) getPropertyObject("items_tag").getValue();
	}
}
