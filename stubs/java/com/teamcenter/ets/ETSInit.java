// Stands in for the dispatcher host's settings: the ets home directory and its ets.properties.
package com.teamcenter.ets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ETSInit
{
	/** The system property ets.home. */
	public static String getETSHome()
	{
		return System.getProperty("ets.home");
	}

	/** Loads ets.properties from the ets home directory. */
	public static Properties getETSProperties() throws IOException
	{
		Properties props = new Properties();
		InputStream in = new FileInputStream(new File(getETSHome(), "ets.properties"));
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
		return props;
	}
}
