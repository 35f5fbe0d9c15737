/*
 * Builds a TranslationTask for a batch program that produces a .dxf file from each dataset.
 * prepareTask pairs each primary dataset with the item revision at the same index and loads the
 * properties the getters need through loadProperties. It then calls WriteTextInputFile to leave
 * the argument file, a placeholder source file and a .bom file in stagingLoc. Next it records the
 * dataset name, item and revision ids, source file name, both UIDs and the expected .dxf name on
 * the task. WriteTextInputFile takes the login and service options from the ETS properties and
 * sets the changeOwnership and sourceVolume fields it writes out.
 */
package com.solneno.ipemsoa.ets.proetodxf.TC08;

import com.teamcenter.ets.ETSInit;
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
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.CryptoLibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Builds the translation task and writes the input files for the batch program.
 */

public class TaskPrep extends com.teamcenter.ets.extract.TaskPrep
{ 
	
	/**
	 * Keyed options are written as "-key=value", while delete_files and auxiliary_files_only are
	 * written as bare flags.
	 */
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
	
	
	private IProcessLogger m_zETSLogger;
	/**
	 * Overwritten from the ETS properties and DebugUtil on each WriteTextInputFile call.
	 */
	private String dbPassword;
	private String dbGroup;
	private String dbUser;
	private String ownershipUser;
	/**
	 * Written as "-changeOwnership=true" or "=false"; unlike sourceVolume, it is set afresh on
	 * every call.
	 */
	boolean changeOwnership = false;
	boolean sourceVolume = false;	

	/**
	 * Requests the listed properties for both objects in one getProperties call so that getters
	 * such as get_item_id and get_items_tag have values. An exception is printed and not rethrown,
	 * so a property left unloaded surfaces later as NotLoadedException from its getter.
	 */
	private void loadProperties(ModelObject itemRev, ModelObject dataset)
	{
		ModelObject[] mos={itemRev, dataset};

		String[] props={ "item_id", "item_revision_id", "items_tag", "object_name", "object_type"};
		try {
			DataManagementService dmService = DataManagementService.getService(ConnectionManager.getActiveConnection());
			dmService.getProperties(mos, props);
		} catch (Exception e)
		{
			System.out.println("Exception while loading properties"+e);
		}
		
	}
	
	/**
	 *   Prepares the information necessary for the batch program and
	 *   the translation task for each dataset and item revision pair.
	 */
	public TranslationTask prepareTask() throws Exception
	{
		
		m_zTaskLogger.debug("Entering proetodxf service TaskPrep");
	
		TranslationTask   transTask   = new TranslationTask();

		// revs[i] is the revision for datasets[i], so revs needs at least as many entries as
		// datasets or the loop throws ArrayIndexOutOfBoundsException.
		ModelObject[] datasets =  request.getPropertyObject("primaryObjects").getModelObjectArrayValue();
		ModelObject[] revs =  request.getPropertyObject("secondaryObjects").getModelObjectArrayValue();
		
		Dataset ds[];
		ItemRevision r;
		Dataset d;
		int i;
		int n = datasets.length;
		
		if (n>0)
		{
			ds = new Dataset[n];
		for(i=0;i<n;i++)
		{
			ds[i] = (Dataset)datasets[i];
		}
		}
			
		for(i=0;i<n;i++)
		{
			TranslationData   transData  = null;
			TranslationSrcInfo transSourceInfo = null;
			TranslationSrcInfoItemFiletypeType fileType = null;
			TranslationDBMapInfo transDBMapInfo = null;
			r =(ItemRevision)revs[i];
			d = (Dataset)datasets[i];
			
			// Runs before WriteTextInputFile and the getters below, which read item_id,
			// item_revision_id, items_tag, object_name and object_type.
			loadProperties(r,d);
			
		
			WriteTextInputFile(d,r);
		
			//   Add info about the item being sent to the translator.
			//
			transData = new TranslationData();
			transSourceInfo = new TranslationSrcInfo();
			// These attributes keep the dataset name and ids unchanged, while the filename below
			// is lowercased.
			TranslationTaskUtil.setUserAttrValue(transSourceInfo, "datasetname", d.get_object_name());

			String itemID = r.get_item_id();
			TranslationTaskUtil.setUserAttrValue(transSourceInfo, "itemid", itemID);
			
			String revID = r.get_item_revision_id();
			TranslationTaskUtil.setUserAttrValue(transSourceInfo, "revisionid", revID);
			
			
			// substring(3) drops the first three characters of the type, as WriteTextInputFile
			// does, so "Bracket" with type remainder "PRT" names "bracket.prt", the placeholder
			// written to staging; a type under three characters throws
			// StringIndexOutOfBoundsException.
			transSourceInfo.setFilename(d.get_object_name().toLowerCase() + "." + d.get_object_type().substring(3).toLowerCase());
			
			fileType = TranslationSrcInfoItemFiletypeType.valueOf("source");
			transSourceInfo.setFiletype(fileType);
			transData.setTranslationSrcInfo(transSourceInfo);
			
			//  Add information that will be needed in the dataupdate method.
			//
			transDBMapInfo = new TranslationDBMapInfo();
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo, "priobjuid", d.getUid());
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo, "secobjuid", r.getUid());

			//   Name of the file the translator is expected to produce.
			// A dataset named "Bracket" gives "bracket.dxf".
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo, "visfilename", d.get_object_name().toLowerCase()+".dxf");
			m_zTaskLogger.info("   Visfilename = "+TranslationTaskUtil.getUserAttrValue(transDBMapInfo, "visfilename"));
			transData.setTranslationDBMapInfo(transDBMapInfo);
			
			transData.setId("0");
			transTask.addTranslationData(0, transData);
			
			//   Give this translator task an ID "0".
		    //
			TranslationDataRef transDataRef = new TranslationDataRef();
		    transDataRef.setId("0");
		    transTask.setTranslationDataRef(transDataRef);           
		}
		   m_zTaskLogger.debug("Exiting proetodxf service TaskPrep");

		return transTask;
	}
	
	/*
	 * Writes the batch program arguments to processModel.txt, a dummy
	 * source file and the BOM file into the staging directory.
	 */
	public void WriteTextInputFile(Dataset dataSet,ItemRevision revision) throws NotLoadedException, IOException, CADPDMException
	{
		
		String encryptedPasswd=null;
		CryptoLibrary  cl = new CryptoLibrary();
		
		// Builds one line, e.g. "-u=U -p=E -g=G -delete_files -export_dir=S -item_id=I -item_uid=X
		// -item_revision_id=R -model_name=Bracket -model_type=PRT -auxiliary_files_only -stg_dir=S
		// -changeOwnership=false -volume=false S/import.txt", with the import path last as a bare
		// argument.
		StringBuffer buf = new StringBuffer();
		String op="=";

		String dsName =dataSet.get_object_name();
		String dsType = dataSet.get_object_type();
		// Kept uppercase for -model_type and lowercased again for the file names and .bom content.
		dsType=dsType.substring(3).toUpperCase();
		
		// Read the Teamcenter login and service options from the ETS properties
		Properties zProp = ETSInit.getETSProperties();
		dbUser = zProp.getProperty("Service.Tc.User");
		dbGroup = zProp.getProperty("Service.Tc.Group");
		
		DebugUtil zDbgUtil = new DebugUtil(ETSInit.getETSHome(), m_zETSLogger);
		dbPassword = zDbgUtil.getPassWord();

		// A missing Service.DataSetOwner makes getProperty return null and equalsIgnoreCase then
		// throws NullPointerException, so the property must be set; only "CAD", in any case, turns
		// changeOwnership on.
		ownershipUser = zProp.getProperty("Service.DataSetOwner");
		if (ownershipUser.equalsIgnoreCase("CAD"))
			changeOwnership = true;
		else
			changeOwnership = false;

		// A missing property leaves sourceVolume false. sourceVolume is a field that is only ever
		// set to true, so once true it stays true for later calls on this instance.
		String vl = zProp.getProperty("Service.StoreJTFilesInSourceVol");
		
		if ("true".equalsIgnoreCase(vl))
			sourceVolume = true;

		encryptedPasswd = cl.encrypt(dbPassword);
		
		buf.append("-").append(ARG_USER).append(op).append(dbUser);
		buf.append(" ").append("-").append(ARG_PASS).append(op).append(encryptedPasswd);
		buf.append(" ").append("-").append(ARG_GROUP).append(op).append(dbGroup);
		buf.append(" ").append("-").append(ARG_DELETE_FILES);
		buf.append(" ").append("-").append(ARG_EXP_DIR).append(op).append(stagingLoc);
		buf.append(" ").append("-").append(ARG_ITEM_ID).append(op).append(revision.get_item_id());	
		// Without an item tag the uid option is still written, with a single space as its value:
		// "-item_uid= ".
		if(revision.get_items_tag()!=null)
			buf.append(" ").append("-").append(ARG_UID).append(op).append(revision.get_items_tag().getUid());
		else
			buf.append(" ").append("-").append(ARG_UID).append(op).append(" ");
		
		buf.append(" ").append("-").append(ARG_ITEM_REV_ID).append(op).append(revision.get_item_revision_id());
		buf.append(" ").append("-").append(ARG_MODEL_NAME).append(op).append(dsName);
		buf.append(" ").append("-").append(ARG_MODEL_TYPE).append(op).append(dsType);
		buf.append(" ").append("-").append(ARG_AUXFILE_ONLY);
		buf.append(" ").append("-").append(ARG_STG_DIR).append(op).append(stagingLoc);
		buf.append(" ").append("-").append(ARG_CHANGE_OWNER).append(op).append(changeOwnership);
		buf.append(" ").append("-").append(ARG_SOURCE_VOLUME).append(op).append(sourceVolume);	
		// Only the path of import.txt is added to the arguments; this method does not create that
		// file.
		File importFile=new File(stagingLoc + File.separator+"import.txt");
		buf.append(" ").append(importFile);
	
		File file = new File(stagingLoc + File.separator+"processModel.txt");
		// Only the placeholder name comes from the dataset, so only it goes through stagingFile;
		// the argument and .bom files use fixed names.
		File dummyFile = stagingFile(stagingLoc, dsName.toLowerCase()+"."+dsType.toLowerCase());
		File bomFile = new File(stagingLoc+File.separator+"ProeToDxf.bom");
		
		FileWriter output = null; 
		FileWriter dummy = null;
		FileWriter bom = null;
		
		try 
		   { 
			  
		         // FileWriter(File) truncates, so each call replaces processModel.txt, the
		         // placeholder and the .bom file.
		         output = new FileWriter(file);
		         output.write(buf.toString());
		         
		         dummy = new FileWriter(dummyFile);
		         dummy.write("This is a dummy file");
		         
		         bom = new FileWriter(bomFile);
		         // The type was uppercased above and is lowercased again here. For "Bracket" of
		         // type "PRT" the content is "bracket.prt\n\n:\n\nbracket.dxf\n\n;", whose output
		         // name is the visfilename the task expects.
		         String bomFileContent=dsName.toLowerCase()+"."+dsType.toLowerCase()+"\n\n:\n\n"+dsName.toLowerCase()+"."+"dxf"+"\n\n;";
		         bom.write(bomFileContent);
		      }
		  catch (IOException e) 
		     { 
			   // A write failure is printed and thrown on to the caller.
			   e.printStackTrace(); 
			   throw e;
		     }
		  finally
		     { 
			   // Any writer that was opened is closed even after a failed write; writers never
			   // opened are still null and are skipped.
			   if (output != null)
				   output.close();
			   if (dummy != null)
				   dummy.close();
			   if (bom != null)
				   bom.close();
		     }
		
	}

	/**
	 * Resolves name under dir and throws IOException when its canonical path falls outside dir,
	 * e.g. a name with "../" segments; appending a separator to base keeps "/stg2/a" from counting
	 * as inside "/stg".
	 */
	private static File stagingFile(String dir, String name) throws IOException
	{
		File file = new File(dir + File.separator + name);
		String base = new File(dir + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name: " + name);
		return file;
	}
	

}
