// Stands in for the dispatcher host's translation data: one file of a translation task.
package com.teamcenter.translationservice.task;

public class TranslationData
{
	private String id;
	private TranslationSrcInfo translationSrcInfo;
	private TranslationDBMapInfo translationDBMapInfo;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public TranslationSrcInfo getTranslationSrcInfo()
	{
		return translationSrcInfo;
	}

	public void setTranslationSrcInfo(TranslationSrcInfo translationSrcInfo)
	{
		this.translationSrcInfo = translationSrcInfo;
	}

	public TranslationDBMapInfo getTranslationDBMapInfo()
	{
		return translationDBMapInfo;
	}

	public void setTranslationDBMapInfo(TranslationDBMapInfo translationDBMapInfo)
	{
		this.translationDBMapInfo = translationDBMapInfo;
	}
}
