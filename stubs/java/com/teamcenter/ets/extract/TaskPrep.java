// Stands in for the dispatcher host's base of a service's TaskPrep: the host hands in the request,
// the staging directory and a logger, then calls prepareTask().
package com.teamcenter.ets.extract;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.IProcessLogger;

public abstract class TaskPrep
{
	protected ModelObject request;
	protected String stagingLoc;
	protected IProcessLogger m_zTaskLogger;

	public void init(ModelObject request, String stagingLoc, IProcessLogger logger)
	{
		this.request = request;
		this.stagingLoc = stagingLoc;
		this.m_zTaskLogger = logger;
	}

	public abstract TranslationTask prepareTask() throws Exception;
}
