/*
 * Loads per-project properties from the prefs file on every getInstance call, with nothing cached,
 * and answers the UI syntax type and web application folder from them.
 */
package com.obnonor.common.natures;

import com.obnonor.common.xml.UISyntaxType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class ObnonorProjectSettings
{
	private IProject _project;
	private Properties _properties = new Properties();

	private ObnonorProjectSettings(IProject project)
	{
		_project = project;
	}

	// From .settings/com.obnonor.common.prefs; null without that file.
	public static ObnonorProjectSettings getInstance(IProject project)
	{
		ObnonorProjectSettings settings = new ObnonorProjectSettings(project);
		// Read straight from disk under the project location, so an edit to the file shows up on
		// the next call.
		try (Reader reader = new FileReader(new File(project.getLocation().toFile(), ".settings/com.obnonor.common.prefs")))
		{
			settings._properties.load(reader);
			return settings;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static UISyntaxType getProjectUiSyntaxType(IProject project)
	{
		ObnonorProjectSettings settings = getInstance(project);
		String type = settings == null ? null : settings._properties.getProperty("ui_syntax_type");
		// valueOf needs the exact constant name: "XAL" works, but "xal" throws
		// IllegalArgumentException.
		return type == null ? null : UISyntaxType.valueOf(type);
	}

	// The web application folder relative to the project, e.g. "WebContent".
	public String getWebApplicationPath()
	{
		return _properties.getProperty("web_application_folder");
	}

	// Absolute, with no trailing slash.
	public String getWebApplicationFolder()
	{
		// Needs web_application_folder to be set, because a null child makes the File constructor
		// throw NullPointerException. For example, location /ws/app and "WebContent" give
		// /ws/app/WebContent.
		return new File(_project.getLocation().toFile(), getWebApplicationPath()).getPath();
	}
}
