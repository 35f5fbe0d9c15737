package com.solneno.ipemsoa.ets.proetodxf.TC08;

import java.io.File;

/**
 * Checks the staging directory for an error log left by the batch program.
 */

public class DatabaseOperation extends com.teamcenter.ets.load.DatabaseOperation

{

	public void query() throws Exception
	{
		super.query();
	}
	
	/**
	 * Logs an error message if the batch program left an error log in the
	 * staging directory.
	 */
	
	public void load() throws Exception
	{
		m_zTaskLogger.info("Entering proetodxf service DatabaseOperation");
		String result_dir = m_scResultDir;
		// The staging directory is the parent of the result directory. A path with no separator
		// gives -1, and substring then throws.
		int index = result_dir.lastIndexOf(File.separator);
		
		// This errordir i.e. stgdir is retrieved from the result directory path 
		String stg_dir = result_dir.substring(0,index); // Remove the result dir and extract the staging dir.
		
		File exportError = new File(stg_dir+File.separator+"Error.log");	
		String msgKey ="An error occured while executing ipemaux batch file. Check the error log files in the Staging Directory "+
						stg_dir+" for details";
		
			// Only the presence of Error.log is checked. When it exists, load fails with the
			// message, without the exit message.
			if(exportError.exists())
			{
				m_zTaskLogger.info(msgKey);
				throw new Exception(msgKey);
			}
		
		m_zTaskLogger.info("Exiting proetodxf service DatabaseOperation");
	}

	/*
	 * Garbage collection is attempted after each translation
	 */
	public void processTaskPost()throws Exception
	{
		System.gc();
		
	}
	
}
