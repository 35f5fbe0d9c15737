/*
 * Loads translation results for one request back into the database. The query method casts the
 * request's primary and secondary objects to a dataset and an item revision. The load method then
 * inspects the result directory. If a harness.log is there, it is deleted and the request is moved
 * to NO_TRANS state. An Error.log in the parent staging directory aborts the load with an
 * exception. Otherwise the visfilename attribute gives the JT file, which is deleted in the
 * harness case, and its JPEG counterpart, which is attached to the dataset when present. The query
 * method must run before load so that the source fields are set.
 */
package com.solneno.ipemsoa.ets.proetojt.TC08;

import com.teamcenter.ets.request.TranslationRequest;
import com.teamcenter.ets.util.DataSetHelper;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.translationservice.task.TranslationDBMapInfo;
import com.teamcenter.translationservice.task.TranslationTaskUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DatabaseOperation-- Call a TranslationServer method to update the database.
 */
public class DatabaseOperation extends com.teamcenter.ets.load.DatabaseOperation
{
	private ItemRevision	sourceItemRev	= null;
	private Dataset			sourceDataset	= null;
	
	/**
	 * Set only by load when harness.log is found; validateVisFiles reads it to decide whether to
	 * delete the JT file.
	 */
	private boolean			isHarness		= false;
	
	/**
	 * Resolve the source dataset (primary object) and item revision
	 * (secondary object) for this request.
	 */
	@Override
	public void query() throws Exception
	{
		super.query();
		
		sourceDataset = (Dataset) primaryObj;
		sourceItemRev = (ItemRevision) secondaryObj;
	}
	
	public void load() throws Exception
	{		
		m_zTaskLogger.info("Entering proetojt service DatabaseOperation");
		
		String result_dir = m_scResultDir;
		
		int index = result_dir.lastIndexOf(File.separator);	
		
		// Takes the staging directory as the result directory's parent: "/stg/req1/result" gives
		// "/stg/req1". A path with no separator gives index -1, and substring throws.
		String stg_dir = result_dir.substring(0,index);
		
		File harness = new File(result_dir + File.separator + "harness.log");
		System.out.println("Looking in " + harness.getAbsolutePath());
		if(harness.exists()) {

			harness.delete();

			isHarness = true;
			
			processHarness();
			
		}

		File exportError = new File(stg_dir + File.separator + "Error.log");
		String msgKey = "An error occured while executing ipemaux batch file. Check the error log files in the Staging Directory "
				+ stg_dir + " for details";
		
		
		// An Error.log in the staging directory fails the load before any JPEG is attached.
		if(exportError.exists()){
			m_zTaskLogger.info(msgKey);
			throw new Exception(msgKey);
		}

		TranslationDBMapInfo mapInfo = transData.getTranslationDBMapInfo();
		
		this.validateVisFiles(mapInfo);
		
	
		
		m_zTaskLogger.info("Exiting proetojt service DatabaseOperation");
	}
	
	// Mark the request as requiring no translation
	protected void processHarness()
	{
		try
		{
			String scTaskId = request.getPropertyObject("taskID")
					.getStringValue();
			String currentState = request.getPropertyObject("currentState")
					.getStringValue();

			TranslationRequest.removeReqObjString(scTaskId);
			TranslationRequest.updateTransRqstState(request, currentState,
					"NO_TRANS", m_zTaskLogger);

		} catch (Exception e)
		{
			// Failures are only logged at debug level, so load carries on to the Error.log check.
			m_zTaskLogger.debug(e.getMessage());
		}
	}
	
	protected void validateVisFiles(TranslationDBMapInfo mapInfo)
	{
		String jtFilenameValue = TranslationTaskUtil.getUserAttrValue(mapInfo, "visfilename").toString();
		// Drops the first and last characters of the attribute's string form; a value shorter than
		// two characters throws.
		String jtFilename = jtFilenameValue.substring(1, jtFilenameValue.length()-1);
		String jtFullPath= m_scResultDir + File.separator + jtFilename;
		
		// Every ".jt" is replaced, so "bracket.jt" becomes "bracket.jpg".
		String jpgFilename = jtFilename.replace(".jt", ".jpg");
		String jpgFullPath= jtFullPath.replace(".jt", ".jpg");
		
		if (isHarness)
		{
			// Delete the JT file that was copied to disk
			File jtFile = new File(jtFullPath);
			if (jtFile.exists() && isInsideDir(m_scResultDir, jtFile))
			{
				jtFile.delete();
			}			
		}

		File jpgFile = new File(jpgFullPath);
		// The file is loaded only if its canonical path lies below the result directory.
		if (jpgFile.exists() && isInsideDir(m_scResultDir, jpgFile))
		{
			loadJPGPart(mapInfo, jpgFilename, jpgFile);
		}
		
	}
	
	protected void loadJPGPart(TranslationDBMapInfo mapInfo,
			String jpgFilename, File jpgFile)
	{
		List jpgFileList = new ArrayList(1);
		jpgFileList.add(jpgFilename);
		
		try
		{
			DataSetHelper dtSetHelper = new DataSetHelper(m_zTaskLogger,
					updateExistingVisData, softFailureHandlingEnabled);
			dtSetHelper.addReplaceNR(sourceItemRev, sourceDataset,
					"JPEG", m_scResultDir, jpgFileList);

		} catch (Exception e)
		{
			// The exception detail is dropped, and load still completes normally.
			m_zTaskLogger
					.debug("A problem was encountered while trying to load JPEG preview file");
		}
	}

	/**
	 * Canonicalises both paths, which resolves ".." segments and symbolic links. It then walks up
	 * the file's parents, comparing each to the base. A file directly in dir counts; dir itself
	 * does not. An IOException yields false.
	 */
	private static boolean isInsideDir(String dir, File file)
	{
		try
		{
			File base = new File(dir + File.separator).getCanonicalFile();
			for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile())
			{
				if (p.equals(base))
					return true;
			}
		} catch (IOException e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Do any processing after the task has been done.
	 */
	public void processTaskPost() throws Exception
	{
		System.gc();
	}
}
