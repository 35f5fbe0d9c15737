/*
 * Turns a translation request into a TranslationTask for a batch program whose expected output is
 * a .txt file named after the dataset. prepareTask pairs each primary dataset with the secondary
 * item revision at the same index. For each pair it first calls WriteInputFile to leave the
 * program's argument file and a placeholder source file in stagingLoc. It then records the source
 * file name, the two UIDs and the expected output name on the task. WriteInputFile reads the login
 * from the ETS properties and writes the password only in encrypted form.
 */
package com.solneno.ipemsoa.ets.duplicate.TC08;

import com.teamcenter.ets.ETSInit;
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

/**
 * Builds the translation task and writes the input file for the batch program.
 */

public class TaskPrep extends com.teamcenter.ets.extract.TaskPrep
{ 
	/**
	 * Option keys for processModel.txt; each is written as "-" + key + "=" + value, so ARG_USER
	 * with user value U becomes "-u=U".
	 */
	public static final String ARG_GROUP = "g";
	public static final String ARG_PASS = "p";
	public static final String ARG_USER = "u";
	public static final String ARG_EXP_DIR = "export_dir";
	public static final String ARG_MODEL_UID = "model_uid";
	public static final String ARG_LOG = "log";
	
	private IProcessLogger m_zETSLogger;

	/**
	 * Filled from the ETS properties and DebugUtil on every WriteInputFile call and read only
	 * inside that call.
	 */
	private String dbPassword;
	private String dbGroup;
	private String dbUser;
	

	/**
	 *   Prepares the information necessary for the batch program and
	 *   the translation task for each dataset and item revision pair.
	 */
	public TranslationTask prepareTask() throws Exception
	{
		
		m_zTaskLogger.info("Entering creoduplicate service TaskPrep");
	
		TranslationTask   transTask   = new TranslationTask();

		// The arrays are read as parallel lists: the revision for datasets[i] is revs[i], so revs
		// needs at least as many entries as datasets or the loop throws
		// ArrayIndexOutOfBoundsException; an empty datasets array returns a task with no
		// translation data.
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
		
			// An IOException or NotLoadedException from writing the staging files ends prepareTask
			// before this pair's task entries are added.
			WriteInputFile(d,r);
		
			//   Add info about the item being sent to the translator.
			//
			transData = new TranslationData();
			transSourceInfo = new TranslationSrcInfo();
			// substring(3) drops the first three characters of the type, as WriteInputFile does
			// for its placeholder, so for "Bracket" with type remainder "PRT" both give
			// "bracket.prt"; a type shorter than three characters throws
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
		
			String dupFileName=d.get_object_name().toLowerCase();
			
			// The expected output is the lowercased dataset name plus ".txt", so "Bracket" gives
			// "bracket.txt".
			TranslationTaskUtil.setUserAttrValue(transDBMapInfo, "visfilename", dupFileName+".txt");
			m_zTaskLogger.info("   Dupfilename = "+TranslationTaskUtil.getUserAttrValue(transDBMapInfo, "visfilename"));
			transData.setTranslationDBMapInfo(transDBMapInfo);
			
			transData.setId("0");
			transTask.addTranslationData(0, transData);
			
			//   Give this translator task an ID "0".
		    //
			TranslationDataRef transDataRef = new TranslationDataRef();
		    transDataRef.setId("0");
		    transTask.setTranslationDataRef(transDataRef);           
		}
		   m_zTaskLogger.info("Exiting creoduplicate service TaskPrep");

		return transTask;
	}
	

	/*
	 * Writes the batch program arguments to processModel.txt and a dummy
	 * source file into the staging directory.
	 */
	public void WriteInputFile(Dataset dataSet,ItemRevision revision) throws IOException, NotLoadedException
	{
		
		String encryptedPasswd=null;
		CryptoLibrary  cl = new CryptoLibrary();
		
		// Builds one line of space-separated options, e.g. "-u=U -p=E -g=G -export_dir=S
		// -model_uid=ID -log=S/duplicate.txt", with E the encrypted password and S the staging
		// directory.
		StringBuffer buf = new StringBuffer();
		String op="=";

		String dsName = dataSet.get_object_name();
		String dsType = dataSet.get_object_type();
		dsType = dsType.substring(3).toUpperCase();
		String datasetUID = dataSet.getUid();
		
		// Read the Teamcenter login from the ETS properties
		Properties zProp = ETSInit.getETSProperties();
		dbUser = zProp.getProperty("Service.Tc.User");
		dbGroup = zProp.getProperty("Service.Tc.Group");
		
		DebugUtil zDbgUtil = new DebugUtil(ETSInit.getETSHome(), m_zETSLogger);
		dbPassword = zDbgUtil.getPassWord();
		
		encryptedPasswd = cl.encrypt(dbPassword);
		
		buf.append("-").append(ARG_USER).append(op).append(dbUser);
		buf.append(" ").append("-").append(ARG_PASS).append(op).append(encryptedPasswd);
		buf.append(" ").append("-").append(ARG_GROUP).append(op).append(dbGroup);
		buf.append(" ").append("-").append(ARG_EXP_DIR).append(op).append(stagingLoc);
		buf.append(" ").append("-").append(ARG_MODEL_UID).append(op).append(datasetUID);
		
		// The -log option is left out when stagingLoc is null.
		if (stagingLoc!=null)
			buf.append(" ").append("-").append(ARG_LOG).append(op).append(stagingLoc+File.separator+"duplicate.txt");
	
		File file = new File(stagingLoc + File.separator+"processModel.txt");
		// The placeholder is named from the lowercased dataset name and type, matching the source
		// filename prepareTask records; stagingFile rejects a name that resolves outside
		// stagingLoc.
		File dummyFile = stagingFile(stagingLoc, dsName.toLowerCase()+"."+dsType.toLowerCase());
		
		FileWriter output = null; 
		FileWriter dummy = null;
		
		try 
		   { 
			  
		         // FileWriter(File) truncates, so each call replaces processModel.txt and the
		         // placeholder instead of appending.
		         output = new FileWriter(file);
		         output.write(buf.toString());
		         dummy = new FileWriter(dummyFile);
		         dummy.write("This is a dummy file");
		      }
		  catch (IOException e) 
		     { 
			   // A write failure is printed and thrown on to the caller.
			   e.printStackTrace(); 
			   throw e;
		     }
		  finally
		     { 
			   // Any writer that was opened is closed even after a failed write; a writer never
			   // opened is still null and is skipped.
			   if (output != null)
				   output.close();
			   if (dummy != null)
				   dummy.close();
		     }
		
	}

	/**
	 * Resolves name under dir and throws IOException when its canonical path falls outside dir,
	 * for example a name with "../" segments.
	 */
	private static File stagingFile(String dir, String name) throws IOException
	{
		File file = new File(dir + File.separator + name);
		String base = new File(dir + File.separator).getCanonicalPath();
		// Ending base with a separator keeps a sibling such as "/stg2/a" from counting as inside
		// "/stg".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name: " + name);
		return file;
	}
	

}
