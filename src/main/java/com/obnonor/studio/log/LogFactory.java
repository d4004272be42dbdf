/*
 * Wraps the JDK logger of the given name in the studio's Logger.
 */
package com.obnonor.studio.log;

public class LogFactory
{
	public static Logger getLog(String name)
	{
		return new Logger(java.util.logging.Logger.getLogger(name));
	}
}
