// Stands in for the dispatcher host's translation task: the translation data that TaskPrep
// returns to the host.
package com.teamcenter.translationservice.task;

import java.util.ArrayList;
import java.util.List;

public class TranslationTask
{
	private final List<TranslationData> translationData = new ArrayList<TranslationData>();
	private TranslationDataRef translationDataRef;

	public List<TranslationData> getTranslationData()
	{
		return translationData;
	}

	/** Inserts the data at that index. */
	public void addTranslationData(int index, TranslationData data)
	{
		translationData.add(index, data);
	}

	public void setTranslationDataRef(TranslationDataRef translationDataRef)
	{
		this.translationDataRef = translationDataRef;
	}
}
