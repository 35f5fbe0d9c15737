/*
 * Drives the duplicate, proetodxf and proetojt services through example.RunService, checking what
 * their TaskPrep writes into a per-test staging directory and what their DatabaseOperation does
 * with the result. All tests share one ets home, written once before any test and published as the
 * system property ets.home. Staging files checked afterwards include processModel.txt,
 * ProeToDxf.bom and the dummy part file. Output from both logger levels goes into one buffer,
 * which tests search for messages that show how far a load got. An Error.log placed in staging
 * makes the next load throw.
 */
package com.solneno.ipemsoa.ets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teamcenter.ets.load.DatabaseOperation;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.tstk.util.log.IProcessLogger;
import example.RunService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the services as the host's part in example.RunService joins them. */
public class ServicesTest
{
	/**
	 * Shared by all tests; one proetojt test rewrites its ets.properties and restores it before
	 * returning.
	 */
	@ClassRule
	public static final TemporaryFolder ETS_HOME = new TemporaryFolder();
	/**
	 * Fresh for each test; stg() is its "stg" subfolder, which RunService.prepare creates along
	 * with stg/result.
	 */
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An empty translationArgs map, so proetojt prepares without an ASM argument and falls back to
	 * "This assembly only".
	 */
	private static final Map<String, String> NO_ARGS = Collections.emptyMap();
	/**
	 * The user and group show up as -u=tcuser and -g=dba in every expected argument line.
	 */
	private static final String LOGIN = "Service.Tc.User=tcuser\nService.Tc.Group=dba\nService.DataSetOwner=cad\n";
	/**
	 * Tests clear it with setLength(0) before a step whose missing message they assert, so earlier
	 * runs cannot satisfy the check.
	 */
	private final StringBuilder log = new StringBuilder();
	private final IProcessLogger logger = new IProcessLogger()
	{
		public void info(String message)
		{
			log.append(message).append('\n');
		}

		public void debug(String message)
		{
			log.append(message).append('\n');
		}
	};

	/** Exposes what the host's query() resolved. */
	static class DuplicateLoad extends com.solneno.ipemsoa.ets.duplicate.TC08.DatabaseOperation
	{
		/**
		 * Returns the two protected fields that query() filled, so the test can compare them by
		 * identity with the request's own objects.
		 */
		ModelObject[] resolved()
		{
			return new ModelObject[] { primaryObj, secondaryObj };
		}
	}

	/**
	 * Also called from proetojt's test to restore the full ets.properties after it is overwritten.
	 */
	@BeforeClass
	public static void writeEtsHome() throws IOException
	{
		write(new File(ETS_HOME.getRoot(), "ets.properties"), LOGIN + "Service.StoreJTFilesInSourceVol=false\n");
		write(new File(ETS_HOME.getRoot(), "password.txt"), "secret\n");
		// ETSInit.getETSHome reads this property, so it must be set before any prepare.
		System.setProperty("ets.home", ETS_HOME.getRoot().getPath());
	}

	@Test
	public void duplicatePrepareWritesArgumentsAndDummyFile() throws Exception
	{
		// One dataset, so the task holds one translation data at index 0.
		TranslationData data = prepare("duplicate", request(NO_ARGS, "Bracket")).getTranslationData().get(0);

		// model_uid is dataset0 because RunService.request numbers the uids from 0.
		assertEquals("-u=tcuser -p=ENC -g=dba -export_dir=" + stg() + " -model_uid=dataset0 -log=" + stg()
				+ File.separator + "duplicate.txt", arguments());
		// The dataset name is lowercased: "Bracket" gives bracket.prt.
		assertTrue(new File(stg(), "bracket.prt").isFile());
		assertEquals("bracket.prt", data.getTranslationSrcInfo().getFilename());
		// attr prints the value list, hence the brackets.
		assertEquals("[bracket.txt]", attr(data, "visfilename"));
		assertEquals("[dataset0]", attr(data, "priobjuid"));
		assertEquals("[revision0]", attr(data, "secobjuid"));
	}

	@Test
	public void duplicateLoadResolvesObjectsAndFailsOnBatchError() throws Exception
	{
		ModelObject request = request(NO_ARGS, "Bracket");
		TranslationData data = prepare("duplicate", request).getTranslationData().get(0);
		DuplicateLoad operation = new DuplicateLoad();

		// Runs init, query, load and processTaskPost in that order.
		RunService.load(operation, request, data, stg(), logger);
		assertSame(request.getPropertyObject("primaryObjects").getModelObjectArrayValue()[0], operation.resolved()[0]);
		assertSame(request.getPropertyObject("secondaryObjects").getModelObjectArrayValue()[0], operation.resolved()[1]);
		assertTrue(log.toString().contains("Exiting creoduplicate service DatabaseOperation"));

		// Any text in Error.log makes the same load fail, and the missing exit message shows it
		// stopped before finishing.
		write(new File(stg(), "Error.log"), "failed");
		log.setLength(0);
		assertTrue(loadError(operation, request, data).contains("error occured while executing ipemduplicate batch file"));
		assertFalse(log.toString().contains("Exiting creoduplicate service DatabaseOperation"));
	}

	@Test
	public void proetodxfPrepareWritesArgumentsAndBom() throws Exception
	{
		TranslationData data = prepare("proetodxf", request(NO_ARGS, "Bracket")).getTranslationData().get(0);

		assertEquals(auxiliaryArguments(), arguments());
		assertEquals("bracket.prt\n\n:\n\nbracket.dxf\n\n;", read(new File(stg(), "ProeToDxf.bom")));
		assertEquals("[bracket.dxf]", attr(data, "visfilename"));
	}

	@Test
	public void proetodxfLoadFailsOnBatchError() throws Exception
	{
		ModelObject request = request(NO_ARGS, "Bracket");
		TranslationData data = prepare("proetodxf", request).getTranslationData().get(0);
		write(new File(stg(), "Error.log"), "failed");

		assertTrue(loadError(RunService.operation("proetodxf"), request, data).contains(
				"error occured while executing ipemaux batch file"));
		assertFalse(log.toString().contains("Exiting proetodxf service DatabaseOperation"));
	}

	@Test
	public void proetojtPrepareEndsWithAssemblyArgument() throws Exception
	{
		prepare("proetojt", request(Collections.singletonMap("ASM", "All levels"), "Bracket"));
		assertEquals(auxiliaryArguments() + " \"All levels\"", arguments());

		// Drops Service.StoreJTFilesInSourceVol; finally restores it even if prepare throws, so
		// later tests still see the full file.
		write(new File(ETS_HOME.getRoot(), "ets.properties"), LOGIN);
		try
		{
			prepare("proetojt", request(NO_ARGS, "Bracket"));
		}
		finally
		{
			writeEtsHome();
		}
		// Even without that setting the argument stays -volume=false, and without ASM the last
		// argument is "This assembly only".
		assertTrue(arguments().endsWith(" -volume=false " + new File(stg(), "import.txt") + " \"This assembly only\""));
	}

	@Test
	public void proetojtLoadAttachesPreviewAndHandlesHarness() throws Exception
	{
		ModelObject request = request(NO_ARGS, "Bracket");
		TranslationData data = prepare("proetojt", request).getTranslationData().get(0);
		File result = new File(stg(), "result");
		// Files.write makes no parent folders; stg/result exists because prepare created it.
		write(new File(result, "bracket.jpg"), "jpeg");

		RunService.load(RunService.operation("proetojt"), request, data, stg(), logger);
		// DataSetHelper logs this line in place of an upload; 000123/A are the item and revision
		// ids given by request().
		assertTrue(log.toString().contains("Attached bracket.jpg as a JPEG dataset to item revision 000123/A"));

		// With harness.log in the result folder, load sets the request state to NO_TRANS and
		// removes bracket.jt.
		write(new File(result, "harness.log"), "");
		write(new File(result, "bracket.jt"), "jt");
		RunService.load(RunService.operation("proetojt"), request, data, stg(), logger);
		assertEquals("NO_TRANS", request.getPropertyObject("currentState").getStringValue());
		assertFalse(new File(result, "bracket.jt").exists());

		write(new File(stg(), "Error.log"), "failed");
		log.setLength(0);
		assertTrue(loadError(RunService.operation("proetojt"), request, data).contains(
				"error occured while executing ipemaux batch file"));
		assertFalse(log.toString().contains("Attached"));
	}

	@Test
	public void everyServiceRefusesDatasetNameOutsideStagingAndPreparesEachPair() throws Exception
	{
		for (String service : Arrays.asList("duplicate", "proetodxf", "proetojt"))
		{
			try
			{
				// "../x" would place files outside staging, so prepare must throw an IOException.
				prepare(service, request(NO_ARGS, "../x"));
				fail(service + " accepted ../x");
			}
			catch (IOException expected)
			{
			}
			// The refused request must leave nothing in staging but the result folder, and nothing
			// beside stg.
			assertArrayEquals(service, new String[] { "result" }, stg().list());
			assertArrayEquals(service, new String[] { "stg" }, tmp.getRoot().list());

			Set<String> names = new HashSet<String>();
			// Two names give one translation data each; their order is not checked, hence a set.
			for (TranslationData data : prepare(service, request(NO_ARGS, "Bracket", "Cover")).getTranslationData())
				names.add(data.getTranslationSrcInfo().getFilename());
			assertEquals(service, new HashSet<String>(Arrays.asList("bracket.prt", "cover.prt")), names);
			// Clears the staging files so the next service's "../x" check again finds only the
			// result folder.
			for (File file : stg().listFiles())
				if (file.isFile())
					file.delete();
		}
	}

	private File stg()
	{
		return new File(tmp.getRoot(), "stg");
	}

	private static ModelObject request(Map<String, String> translationArgs, String... names)
	{
		// Every name gets the same type, item id and revision id.
		String[][] pairs = new String[names.length][];
		for (int i = 0; i < names.length; i++)
			pairs[i] = new String[] { names[i], "ABCprt", "000123", "A" };
		return RunService.request(Arrays.asList(pairs), translationArgs);
	}

	private TranslationTask prepare(String service, ModelObject request) throws Exception
	{
		return RunService.prepare(service, request, stg(), logger);
	}

	/** The message of the failure that load must end in. */
	private String loadError(DatabaseOperation operation, ModelObject request, TranslationData data)
	{
		// Any step of load may throw; its message is returned, and a normal end fails the test.
		try
		{
			RunService.load(operation, request, data, stg(), logger);
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
		throw new AssertionError("load ended normally");
	}

	private static String attr(TranslationData data, String name)
	{
		// String.valueOf turns an unset attribute into "null".
		return String.valueOf(TranslationTaskUtil.getUserAttrValue(data.getTranslationDBMapInfo(), name));
	}

	/** processModel.txt, with the encrypted password, which must not be the plain one, as ENC. */
	private String arguments() throws IOException
	{
		String text = read(new File(stg(), "processModel.txt"));
		// The password is the second space-separated token, right after -u=tcuser.
		String password = text.split(" ")[1];
		// The stub CryptoLibrary uses a random IV and a key made per run, so the token differs
		// each time and is masked as ENC.
		assertTrue(password.matches("-p=\\S+"));
		assertNotEquals("-p=secret", password);
		return text.replace(password, "-p=ENC");
	}

	private String auxiliaryArguments()
	{
		// Shared by proetodxf and proetojt; staging appears as both export_dir and stg_dir.
		return "-u=tcuser -p=ENC -g=dba -delete_files -export_dir=" + stg() + " -item_id=000123 -item_uid=item0"
				+ " -item_revision_id=A -model_name=Bracket -model_type=PRT -auxiliary_files_only -stg_dir=" + stg()
				+ " -changeOwnership=true -volume=false " + new File(stg(), "import.txt");
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
