/*
 * Narrow wrapper over a java.util.logging logger that logs errors at SEVERE with their throwable;
 * the constructor is package-private, so instances come from LogFactory.
 */
package com.obnonor.studio.log;

import java.util.logging.Level;

public class Logger
{
	private java.util.logging.Logger _logger;

	Logger(java.util.logging.Logger logger)
	{
		_logger = logger;
	}

	public void error(String message, Throwable throwable)
	{
		_logger.log(Level.SEVERE, message, throwable);
	}
}
