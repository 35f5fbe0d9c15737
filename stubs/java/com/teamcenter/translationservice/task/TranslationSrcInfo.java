// Stands in for the dispatcher host's description of the file sent to the translator.
package com.teamcenter.translationservice.task;

import com.teamcenter.translationservice.task.types.TranslationSrcInfoItemFiletypeType;

public class TranslationSrcInfo extends UserAttrHolder
{
	private String filename;
	private TranslationSrcInfoItemFiletypeType filetype;

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public TranslationSrcInfoItemFiletypeType getFiletype()
	{
		return filetype;
	}

	public void setFiletype(TranslationSrcInfoItemFiletypeType filetype)
	{
		this.filetype = filetype;
	}
}
