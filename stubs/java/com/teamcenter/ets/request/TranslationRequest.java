// Stands in for the dispatcher host's handling of translation requests. A request holds its
// translation arguments in the property translationArgs, a map from key to value.
package com.teamcenter.ets.request;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.tstk.util.log.IProcessLogger;

import java.util.Map;

public class TranslationRequest
{
	/** The request's translation argument; throws when the request has none by that key. */
	public static String getTranslationArgValue(ModelObject request, String key) throws Exception
	{
		Map<?, ?> args = (Map<?, ?>) request.getPropertyObject("translationArgs").getValue();
		if (!args.containsKey(key))
			throw new IllegalArgumentException("The request has no translation argument " + key);
		return (String) args.get(key);
	}

	/** Drops the host's record of the task; the stand-in host keeps no such record. */
	public static void removeReqObjString(String taskId)
	{
	}

	public static void updateTransRqstState(ModelObject request, String currentState, String newState,
			IProcessLogger logger)
	{
		request.set("currentState", newState);
		logger.info("Request state changed from " + currentState + " to " + newState);
	}
}
