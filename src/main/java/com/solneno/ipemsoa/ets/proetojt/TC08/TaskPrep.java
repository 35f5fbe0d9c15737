package com.solneno.ipemsoa.ets.proetojt.TC08;

import com.teamcenter.ets.ETSInit;
import com.teamcenter.ets.request.TranslationRequest;
import com.teamcenter.ets.soa.ConnectionManager;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.teamcenter.translationservice.task.TranslationDBMapInfo;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationDataRef;
import com.teamcenter.translationservice.task.TranslationSrcInfo;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.translationservice.task.types.TranslationSrcInfoItemFiletypeType;
import com.teamcenter.translationservice.util.DebugUtil;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.solneno.util.CryptoLibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class TaskPrep extends com.teamcenter.ets.extract.TaskPrep {

	public static final String ARG_AUXFILE_ONLY = "auxiliary_files_only";
	public static final String ARG_GROUP = "g";
	public static final String ARG_PASS = "p";
	public static final String ARG_USER = "u";
	public static final String ARG_DELETE_FILES = "delete_files";
	public static final String ARG_EXP_DIR = "export_dir";
	public static final String ARG_STG_DIR = "stg_dir";
	public static final String ARG_ITEM_ID = "item_id";
	public static final String ARG_UID = "item_uid";
	public static final String ARG_ITEM_REV_ID = "item_revision_id";
	public static final String ARG_MODEL_NAME = "model_name";
	public static final String ARG_MODEL_TYPE = "model_type";
	public static final String ARG_CHANGE_OWNER = "changeOwnership";
	public static final String ARG_SOURCE_VOLUME = "volume";
	private IProcessLogger		m_zETSLogger;
	private String dbPassword;
	private String dbGroup;
	private String dbUser;	
	private String ownershipUser;
	boolean changeOwnership = false;
	boolean sourceVolume = false;

    /**
     * Fetches these properties for both objects up front so the get_ accessors used afterwards do
     * not fail as not loaded. A failure here is only printed.
     */
    private void loadProperties(ModelObject itemRev, ModelObject dataset) {
        ModelObject[] mos = new ModelObject[2];

        mos[0] = itemRev;
        mos[1] = dataset;

        String[] props = {"item_id", "item_revision_id", "items_tag", "object_name", "object_type" };

        try {
            DataManagementService dmService = DataManagementService.getService(ConnectionManager.getActiveConnection());

            dmService.getProperties(mos, props);
        } catch (Exception e) {
            System.out.println("Exception while loading properties" + e);
        }

    }
	
	/**
	 * Prepare a TranslationTask object containing the primary object and source
	 * files.
	 */
	public TranslationTask prepareTask() throws Exception {
	
		m_zTaskLogger.info("Entering proetojt service TaskPrep");
		
		TranslationTask transTask = new TranslationTask();
		ModelObject[] datasets = request
				.getPropertyObject("primaryObjects").getModelObjectArrayValue();
        ModelObject[] revs = request
                .getPropertyObject("secondaryObjects").getModelObjectArrayValue();
		
		
		int n = datasets.length;
		if (0 < n){
			Dataset[] ds = new Dataset[n];

			for (int i = 0; i < n; i++ )
				ds[i] = (Dataset)datasets[i];
		}		
		
		// Revisions are paired with datasets by index, so secondaryObjects needs at least as many
		// entries as primaryObjects. Each pass adds its data at index 0 with id "0", resets the
		// data reference and rewrites the same staging files.
		for (int i = 0; i < n; i++) {
            ItemRevision itemRev = (ItemRevision)revs[i];
            Dataset dataset = (Dataset)datasets[i];
            
            loadProperties(itemRev, dataset);
            
            WriteTextInputFile(dataset, itemRev);
            
			TranslationData transData = new TranslationData();
			
			// Set up the translation source information
			TranslationSrcInfo transSourceInfo = new TranslationSrcInfo();
			TranslationTaskUtil.setUserAttrValue(transSourceInfo,
					"datasetname", dataset.get_object_name());

			String itemID = itemRev.get_item_id();
			TranslationTaskUtil.setUserAttrValue(transSourceInfo,
					"itemid", itemID);
			String revID = itemRev.get_item_revision_id();
			TranslationTaskUtil.setUserAttrValue(transSourceInfo,
					"revisionid", revID);
			// The source file name is the lowercased dataset name plus the type without its first
			// three characters. For example, name "Bracket" and type "abcPart" give
			// "bracket.part". This matches the dummy file written in WriteTextInputFile. A type
			// shorter than three characters throws.
			transSourceInfo.setFilename(dataset.get_object_name().toLowerCase() + "." +dataset.get_object_type().substring(3).toLowerCase() );

			TranslationSrcInfoItemFiletypeType fileType = TranslationSrcInfoItemFiletypeType
					.valueOf("source");
			transSourceInfo.setFiletype(fileType);
			transData.setTranslationSrcInfo(transSourceInfo);
			
			// Set up the database merge information
			TranslationDBMapInfo transDBMapInfo = new TranslationDBMapInfo();
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo,
					"priobjuid", dataset.getUid());
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo,
					"secobjuid", itemRev.getUid());
			// Set the JT file name to be uploaded to the dataset
			String visFileName = dataset.get_object_name().toLowerCase();
			// DatabaseOperation reads this name back and derives the JPEG name by replacing ".jt".
			TranslationTaskUtil
					.setUserAttrValue(transDBMapInfo, "visfilename", visFileName + ".jt");
			m_zTaskLogger
					.info("   Visfilename = " + TranslationTaskUtil.getUserAttrValue(transDBMapInfo, "visfilename"));
			transData.setTranslationDBMapInfo(transDBMapInfo);
			transData.setId("0");
			transTask.addTranslationData(0, transData);
			
			// Set the translation data reference
			TranslationDataRef transDataRef = new TranslationDataRef();
			transDataRef.setId("0");
			transTask.setTranslationDataRef(transDataRef);

		}
	
		m_zTaskLogger.info("Exiting proetojt service TaskPrep");
		return transTask;
	}

	/**
	 * Get the ipem argument setting, or use the default
	 * 
	 * @return the ASM translator argument value
	 */
	private String getTranslatorArgValue() {
		// Returned unchanged when the ASM argument cannot be read.
		String result = "This assembly only";
		try {
			result = TranslationRequest.getTranslationArgValue(request,
					"ASM");
		} catch (Exception e) {
			m_zTaskLogger
					.info("Error reading translator arguments, using default");
		}

		return result;
	}

	/**
	 * This function will read the informations from ets and write in a
	 * processModel.txt file under stging location.
	 * @throws NotLoadedException 
	 *
	 */
	public void WriteTextInputFile(Dataset dataSet, ItemRevision revision) throws IOException, NotLoadedException
	{
		String encryptedPasswd = null;
		CryptoLibrary crypto = new CryptoLibrary();
		StringBuffer buf = new StringBuffer();
		// Arguments are space-separated "-name=value" tokens plus bare flags, e.g.
		// "-item_id=000123 -delete_files".
		String op = "=";		
		String dsName = dataSet.get_object_name();
		String dsType = dataSet.get_object_type();
		// The type without its first three characters, uppercased, e.g. "abcPart" gives "PART".
		dsType = dsType.substring(3).toUpperCase();

		// Get ETS properties
		Properties etsProps = ETSInit.getETSProperties();
		dbUser = etsProps.getProperty("Service.Tc.User");
		dbGroup = etsProps.getProperty("Service.Tc.Group");
		
		DebugUtil debugUtil = new DebugUtil(ETSInit.getETSHome(), m_zETSLogger);
		dbPassword = debugUtil.getPassWord();
		
		ownershipUser = etsProps.getProperty("Service.DataSetOwner");
		// Only the value "CAD", in any case, turns on ownership change. A missing property makes
		// this throw.
		if(ownershipUser.equalsIgnoreCase("CAD"))
		{
			changeOwnership = true;
		}
		else
		{
			changeOwnership = false;
		}
		
		String volumeValue = etsProps.getProperty("Service.StoreJTFilesInSourceVol");
		// A missing property leaves sourceVolume false. It is never reset to false here, so once
		// set it stays true for later datasets handled by this instance.
		if("true".equalsIgnoreCase(volumeValue))
		{
			sourceVolume = true;
		}
		
		// Only the encrypted form of the password goes into the process file.
		encryptedPasswd = crypto.encrypt(dbPassword);
		
		//user
		buf.append("-").append(ARG_USER).append(op).append(dbUser);
		//Password
		buf.append(" " ).append("-").append(ARG_PASS).append(op).append(encryptedPasswd);
		//group
		buf.append(" " ).append("-").append(ARG_GROUP).append(op).append(dbGroup);
		//Delete or not
		buf.append(" " ).append("-").append(ARG_DELETE_FILES);
		//Export Folder
		buf.append(" " ).append("-").append(ARG_EXP_DIR).append(op).append(stagingLoc);
		//itemid
		buf.append(" " ).append("-").append(ARG_ITEM_ID).append(op).append(revision.get_item_id());
		//UID
		if(revision.get_items_tag() != null)
			buf.append(" " ).append("-").append(ARG_UID).append(op).append(revision.get_items_tag().getUid());
		else
			buf.append(" " ).append("-").append(ARG_UID).append(op).append(" ");
		//revision ID
		buf.append(" " ).append("-").append(ARG_ITEM_REV_ID).append(op).append(revision.get_item_revision_id());

		//dataset Name
		buf.append(" " ).append("-").append(ARG_MODEL_NAME).append(op).append(dsName);

		//Datset Type
		buf.append(" " ).append("-").append(ARG_MODEL_TYPE).append(op).append(dsType);

		// Flag to indicate that only auxillary files are to be exported
		buf.append(" " ).append("-").append(ARG_AUXFILE_ONLY);		
		
		//Staging Folder
		buf.append(" " ).append("-").append(ARG_STG_DIR).append(op).append(stagingLoc);
		// Flag to change the ownership of the dataset
		buf.append(" " ).append("-").append(ARG_CHANGE_OWNER).append(op).append(changeOwnership);	
		// Flag to save the dataset import file in source volume
		buf.append(" " ).append("-").append(ARG_SOURCE_VOLUME).append(op).append(sourceVolume);
		//input file import.txt
		File  importFile = new File(stagingLoc + File.separator +"import.txt");
		// The import.txt path follows the named arguments as a positional argument. The file is
		// not created here.
		buf.append(" " ).append(importFile);
		//translator option
		buf.append(" " ).append("\"" + getTranslatorArgValue() + "\"");

		// Create process file
		File file = new File(stagingLoc +File.separator +"processModel.txt");
		File dummyFile = new File(stagingLoc +File.separator +dsName.toLowerCase()+"."
				+dsType.toLowerCase());
		// This check runs before anything is written. A dataset name that resolves outside
		// stagingLoc aborts with IOException, and no file is created.
		if (!isInsideDir(stagingLoc, dummyFile))
		{
			throw new IOException("Dataset file " + dummyFile
					+ " is not located in the staging directory " + stagingLoc);
		}
		FileWriter output = null;
		FileWriter dummy = null;
		try
		{
			// write model file
			output = new FileWriter(file);
			output.write(buf.toString());
			// write dummy file of same name of dataset
			dummy = new FileWriter(dummyFile);
			dummy.write("This is a dummy file");
		}
		catch ( IOException e )
		{
			// A write failure is printed and, after both writers are closed, thrown on.
			e.printStackTrace();
			throw e;
		} 
		finally
		{
			if (output != null)
				output.close();
			if (dummy != null)
				dummy.close();
		}
	}

	private static boolean isInsideDir(String dir, File file) throws IOException
	{
		// Canonical forms let ".." and links resolve before ancestors are compared. The directory
		// itself does not count as inside.
		File base = new File(dir + File.separator).getCanonicalFile();
		for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile())
		{
			if (p.equals(base))
				return true;
		}
		return false;
	}
}
