// Stands in for the dispatcher host's base of a service's DatabaseOperation: once the translator
// has run, the host hands in the request, one translation data of the task, the result directory
// and a logger, then calls query(), load() and processTaskPost().
package com.teamcenter.ets.load;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.teamcenter.translationservice.task.TranslationDBMapInfo;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.tstk.util.log.IProcessLogger;

public abstract class DatabaseOperation
{
	protected ModelObject request;
	protected IProcessLogger m_zTaskLogger;
	protected String m_scResultDir;
	protected TranslationData transData;
	protected ModelObject primaryObj;
	protected ModelObject secondaryObj;
	protected boolean updateExistingVisData;
	protected boolean softFailureHandlingEnabled;

	public void init(ModelObject request, TranslationData transData, String resultDir, IProcessLogger logger)
	{
		this.request = request;
		this.transData = transData;
		this.m_scResultDir = resultDir;
		this.m_zTaskLogger = logger;
	}

	/** Finds the request's objects whose uids TaskPrep put in the DB map info. */
	public void query() throws Exception
	{
		TranslationDBMapInfo mapInfo = transData.getTranslationDBMapInfo();
		primaryObj = find("primaryObjects", TranslationTaskUtil.getUserAttrValue(mapInfo, "priobjuid").get(0));
		secondaryObj = find("secondaryObjects", TranslationTaskUtil.getUserAttrValue(mapInfo, "secobjuid").get(0));
	}

	private ModelObject find(String property, String uid) throws NotLoadedException
	{
		for (ModelObject object : request.getPropertyObject(property).getModelObjectArrayValue())
		{
			if (object.getUid().equals(uid))
				return object;
		}
		throw new NotLoadedException("The request's " + property + " hold no object " + uid);
	}

	public abstract void load() throws Exception;

	public abstract void processTaskPost() throws Exception;
}
