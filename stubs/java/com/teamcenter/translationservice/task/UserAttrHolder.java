// Stands in for the dispatcher host's task part that holds named user attributes, each a list of
// values: the common base of TranslationSrcInfo and TranslationDBMapInfo.
package com.teamcenter.translationservice.task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class UserAttrHolder
{
	private final Map<String, List<String>> userAttrs = new LinkedHashMap<String, List<String>>();

	/** The user attributes by name, in the order they were first set. */
	public Map<String, List<String>> getUserAttrs()
	{
		return userAttrs;
	}
}
