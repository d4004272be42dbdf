/*
 * Lists the jar files in the web application's WEB-INF/lib folder as workspace file handles, using
 * the folder named in the project settings.
 */
package com.obnonor.common.pluginprojectinfo;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class PluginInfo
{
	private IProject _project;

	private PluginInfo(IProject project)
	{
		_project = project;
	}

	public static PluginInfo getInstance(IProject project)
	{
		return new PluginInfo(project);
	}

	// The jar files in the web application's WEB-INF/lib.
	public IResource[] getPluginJarResources()
	{
		// Needs the project settings file, because getInstance returns null without it.
		String lib = ObnonorProjectSettings.getInstance(_project).getWebApplicationPath() + "/WEB-INF/lib/";
		String[] names = new File(_project.getLocation().toFile(), lib).list((folder, name) -> name.endsWith(".jar"));
		// list returns null for a missing or unreadable folder, and the array is then empty.
		IResource[] resources = new IResource[names == null ? 0 : names.length];
		for (int index = 0; index < resources.length; index++)
			resources[index] = _project.getFile(lib + names[index]);
		return resources;
	}
}
