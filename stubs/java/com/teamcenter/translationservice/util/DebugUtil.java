// Stands in for the dispatcher host's login helper: reads the server password from the ets home.
package com.teamcenter.translationservice.util;

import com.teamcenter.tstk.util.log.IProcessLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugUtil
{
	private final String etsHome;

	/** The logger may be null; this stand-in logs nothing. */
	public DebugUtil(String etsHome, IProcessLogger logger)
	{
		this.etsHome = etsHome;
	}

	/** The first line of password.txt in the ets home. */
	public String getPassWord() throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(etsHome, "password.txt")), "UTF-8"));
		try
		{
			return in.readLine();
		}
		finally
		{
			in.close();
		}
	}
}
