// Stands in for the server's data management service. The stand-in model objects hold their
// properties from the start, so loading them needs no server and does nothing.
package com.teamcenter.services.strong.core;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;

public class DataManagementService
{
	public static DataManagementService getService(Connection connection)
	{
		return new DataManagementService();
	}

	public void getProperties(ModelObject[] objects, String[] propertyNames)
	{
	}
}
