package com.solneno.ipemsoa.ets.duplicate.TC08;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;

import java.io.File;

/**
 * Keeps the source objects of the translation and checks the staging
 * directory for an error log left by the batch program.
 */

public class DatabaseOperation extends com.teamcenter.ets.load.DatabaseOperation

{
	private ItemRevision sourceItemRev = null;
    private Dataset sourceDataset = null;

	public void query() throws Exception
	{
		super.query();
		
		// These casts depend on super.query() having set primaryObj and secondaryObj. A primary
		// object that is not a Dataset, or a secondary object that is not an ItemRevision, throws
		// ClassCastException.
		sourceDataset = (Dataset)primaryObj;
		sourceItemRev = (ItemRevision)secondaryObj;
	}
	
	/**
	 * Logs an error message if the batch program left an error log in the
	 * staging directory.
	 */
	
	public void load() throws Exception
	{
		m_zTaskLogger.info("Entering creoduplicate service DatabaseOperation");
		String result_dir = m_scResultDir;
		// The staging directory is the parent of the result directory, so "/stg/job1/result" gives
		// "/stg/job1". A path with no separator gives -1, and substring then throws.
		int index = result_dir.lastIndexOf(File.separator);
		
		// This errordir i.e. stgdir is retrieved from the result directory path 
		String stg_dir = result_dir.substring(0,index); // Remove the result dir and extract the staging dir.
		
		File exportError = new File(stg_dir+File.separator+"Error.log");	
		String msgKey ="An error occured while executing ipemduplicate batch file. Check the error log files in the Staging Directory "+
						stg_dir+" for details";
		
			// Only the presence of Error.log is checked, not its content. When it exists, load
			// fails with the message, and the exit message is not logged.
			if(exportError.exists())
			{
				m_zTaskLogger.info(msgKey);
				throw new Exception(msgKey);
			}
		
		m_zTaskLogger.info("Exiting creoduplicate service DatabaseOperation");
	}

	/*
	 * Garbage collection is attempted after each translation
	 */
	public void processTaskPost()throws Exception
	{
		System.gc();
		
	}
}
