// Stands in for the dispatcher host's task part that carries values from TaskPrep to the
// DatabaseOperation as user attributes.
package com.teamcenter.translationservice.task;

public class TranslationDBMapInfo extends UserAttrHolder
{
}
