/*
 * Keeps one SchemaRepository per project in a static map. Each one is created on first request and
 * never removed.
 */
package com.obnonor.common.schemas;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class SchemaManager
{
	private static Map<IProject, SchemaRepository> _repositories = new HashMap<IProject, SchemaRepository>();

	public static SchemaRepository getSchemaRepository(IProject project)
	{
		return _repositories.computeIfAbsent(project, key -> new SchemaRepository());
	}
}
