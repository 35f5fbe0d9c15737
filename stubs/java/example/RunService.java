// Example of the dispatcher host's part, and no more: it runs one translation request through one
// service. It builds the request, calls the service's TaskPrep, prints the task and then, as the
// host does once the translator has run, calls the service's DatabaseOperation for each
// translation data. The translator itself is not part of this project.
package example;

import com.teamcenter.ets.extract.TaskPrep;
import com.teamcenter.ets.load.DatabaseOperation;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.IProcessLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunService
{
	private static final String USAGE = "usage: java -Dets.home=DIR example.RunService duplicate|proetodxf|proetojt"
			+ " STAGING_DIR NAME/TYPE/ITEM_ID/REV_ID... [KEY=VALUE...]";

	/** Prints each message with its level. */
	static class PrintLogger implements IProcessLogger
	{
		public void info(String message)
		{
			System.out.println("INFO  " + message);
		}

		public void debug(String message)
		{
			System.out.println("DEBUG " + message);
		}
	}

	public static void main(String[] args)
	{
		List<String[]> pairs = new ArrayList<String[]>();
		Map<String, String> translationArgs = new LinkedHashMap<String, String>();
		boolean valid = args.length >= 3 && Arrays.asList("duplicate", "proetodxf", "proetojt").contains(args[0]);
		for (int i = 2; valid && i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq > 0)
				translationArgs.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			else
			{
				String[] pair = args[i].split("/", -1);
				valid = pair.length == 4;
				pairs.add(pair);
			}
		}
		if (!valid || pairs.isEmpty())
		{
			System.out.println(USAGE);
			System.exit(1);
		}
		ModelObject request = request(pairs, translationArgs);
		IProcessLogger logger = new PrintLogger();
		try
		{
			File staging = new File(args[1]);
			TranslationTask task = prepare(args[0], request, staging, logger);
			for (TranslationData data : task.getTranslationData())
			{
				System.out.println("Translation data " + data.getId() + ": "
						+ data.getTranslationSrcInfo().getFilename() + " (" + data.getTranslationSrcInfo().getFiletype()
						+ "), source info " + data.getTranslationSrcInfo().getUserAttrs()
						+ ", DB map info " + data.getTranslationDBMapInfo().getUserAttrs());
			}
			for (TranslationData data : task.getTranslationData())
				load(operation(args[0]), request, data, staging, logger);
			System.out.println("Request state: " + request.getPropertyObject("currentState").getStringValue());
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/**
	 * The request: dataset i and revision i of the parts {name, type, item id, revision id} of pair
	 * i, and the translation arguments. The host makes up the uids.
	 */
	public static ModelObject request(List<String[]> pairs, Map<String, String> translationArgs)
	{
		ModelObject[] datasets = new ModelObject[pairs.size()];
		ModelObject[] revisions = new ModelObject[pairs.size()];
		for (int i = 0; i < datasets.length; i++)
		{
			String[] pair = pairs.get(i);
			datasets[i] = new Dataset("dataset" + i, pair[0], pair[1]);
			revisions[i] = new ItemRevision("revision" + i, pair[2], pair[3], new Item("item" + i));
		}
		return new ModelObject("request").set("primaryObjects", datasets).set("secondaryObjects", revisions)
				.set("taskID", "task1").set("currentState", "TRANSLATING").set("translationArgs", translationArgs);
	}

	/** Creates the staging and result directories and runs the service's TaskPrep. */
	public static TranslationTask prepare(String service, ModelObject request, File staging, IProcessLogger logger)
			throws Exception
	{
		new File(staging, "result").mkdirs();
		TaskPrep taskPrep = (TaskPrep) Class.forName(serviceClass(service, "TaskPrep")).newInstance();
		taskPrep.init(request, staging.getPath(), logger);
		return taskPrep.prepareTask();
	}

	public static DatabaseOperation operation(String service) throws Exception
	{
		return (DatabaseOperation) Class.forName(serviceClass(service, "DatabaseOperation")).newInstance();
	}

	/** Runs the DatabaseOperation for one translation data, with the result directory in staging. */
	public static void load(DatabaseOperation operation, ModelObject request, TranslationData data, File staging,
			IProcessLogger logger) throws Exception
	{
		operation.init(request, data, new File(staging, "result").getPath(), logger);
		operation.query();
		operation.load();
		operation.processTaskPost();
	}

	private static String serviceClass(String service, String name)
	{
		return "com.solneno.ipemsoa.ets." + service + ".TC08." + name;
	}
}
