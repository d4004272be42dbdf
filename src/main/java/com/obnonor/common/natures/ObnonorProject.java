/*
 * Wraps a workspace project only when it carries the plugin's nature, and reads the project's
 * client configuration XML from its web application folder.
 */
package com.obnonor.common.natures;

import com.obnonor.common.xml.XmlParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;

public class ObnonorProject
{
	private IProject _project;

	private ObnonorProject(IProject project)
	{
		_project = project;
	}

	/**
	 * A lookup that throws, as on a closed or missing project, counts as not having the nature.
	 */
	private static boolean hasNature(IProject project, String nature)
	{
		try
		{
			return project.hasNature(nature);
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	public static boolean isJavaPlatformProject(IProject project)
	{
		return hasNature(project, "org.eclipse.jdt.core.javanature");
	}

	public static ObnonorProject create(IProject project)
	{
		// Gives null for projects without the nature, so callers must check before use.
		return hasNature(project, "com.obnonor.common.obnonornature") ? new ObnonorProject(project) : null;
	}

	public IProject getProject()
	{
		return _project;
	}

	public Document getClientXmlDocument()
	{
		// Needs the settings file, because getInstance returns null without it. A missing or
		// malformed client.xml gives null (see XmlParser.read).
		return XmlParser.read(ObnonorProjectSettings.getInstance(_project).getWebApplicationFolder() + "/WEB-INF/client.xml");
	}
}
