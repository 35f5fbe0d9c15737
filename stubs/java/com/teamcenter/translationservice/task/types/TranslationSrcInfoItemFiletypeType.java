// Stands in for the dispatcher host's type of a translation source file.
package com.teamcenter.translationservice.task.types;

public enum TranslationSrcInfoItemFiletypeType
{
	source
}
