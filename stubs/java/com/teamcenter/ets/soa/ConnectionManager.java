// Stands in for the dispatcher host's connection manager; the stand-in host has no server.
package com.teamcenter.ets.soa;

import com.teamcenter.soa.client.Connection;

public class ConnectionManager
{
	private static final Connection CONNECTION = new Connection();

	public static Connection getActiveConnection()
	{
		return CONNECTION;
	}
}
