// Stands in for the dispatcher host's reference of a translation task to its data.
package com.teamcenter.translationservice.task;

public class TranslationDataRef
{
	private String id;

	public void setId(String id)
	{
		this.id = id;
	}
}
