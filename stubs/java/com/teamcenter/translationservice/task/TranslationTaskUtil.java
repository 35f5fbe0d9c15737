// Stands in for the dispatcher host's helper for the user attributes of a task part.
package com.teamcenter.translationservice.task;

import java.util.ArrayList;
import java.util.List;

public class TranslationTaskUtil
{
	/** Sets the attribute to the one value given. */
	public static void setUserAttrValue(UserAttrHolder info, String name, String value)
	{
		List<String> values = new ArrayList<String>(1);
		values.add(value);
		info.getUserAttrs().put(name, values);
	}

	/** The attribute's values, e.g. [bracket.jt], or null when it is not set. */
	public static List<String> getUserAttrValue(UserAttrHolder info, String name)
	{
		return info.getUserAttrs().get(name);
	}
}
