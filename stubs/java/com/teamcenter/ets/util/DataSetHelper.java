// Stands in for the dispatcher host's dataset upload: the stand-in host has no server, so it
// logs each file that it would attach as a dataset to the item revision.
package com.teamcenter.ets.util;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.tstk.util.log.IProcessLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class DataSetHelper
{
	private final IProcessLogger logger;

	public DataSetHelper(IProcessLogger logger, boolean updateExisting, boolean softFailure)
	{
		this.logger = logger;
	}

	/** Throws when a named file is not in dir. */
	public void addReplaceNR(ItemRevision itemRev, Dataset dataset, String type, String dir, List fileNames)
			throws Exception
	{
		for (Object name : fileNames)
		{
			if (!new File(dir, (String) name).isFile())
				throw new FileNotFoundException(name + " is not in " + dir);
			logger.info("Attached " + name + " as a " + type + " dataset to item revision "
					+ itemRev.get_item_id() + "/" + itemRev.get_item_revision_id());
		}
	}
}
