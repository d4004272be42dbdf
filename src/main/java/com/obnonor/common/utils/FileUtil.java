/*
 * Converts paths between the web-application-relative form and the project-relative form, using
 * the web application folder named in the project settings.
 */
package com.obnonor.common.utils;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;

import org.eclipse.core.resources.IFile;

public class FileUtil
{
	// "/WEB-INF/tags.xml" becomes e.g. "WebContent/WEB-INF/tags.xml".
	public static String convertToProjectRelativeString(ObnonorProject project, String path)
	{
		return ObnonorProjectSettings.getInstance(project.getProject()).getWebApplicationPath() + path;
	}

	// The reverse: "WebContent/dir/name.xal" becomes "/dir/name.xal".
	public static String convertFileToAppRelativeString(IFile file)
	{
		String path = ObnonorProjectSettings.getInstance(file.getProject()).getWebApplicationPath();
		// The file must lie under the web application folder, because the prefix is cut by its
		// length alone without comparing the text.
		return file.getProjectRelativePath().toString().substring(path.length());
	}
}
