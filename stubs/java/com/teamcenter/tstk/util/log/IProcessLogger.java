// Stands in for the dispatcher host's process logger: the host hands one to each service.
package com.teamcenter.tstk.util.log;

public interface IProcessLogger
{
	void info(String message);

	void debug(String message);
}
