/*
 * Keeps the plugin instance the platform creates in a static field, so static helpers can read its
 * preference store without holding a reference.
 */
package com.obnonor.common;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ObnonorCommonPlugin extends AbstractUIPlugin
{
	private static ObnonorCommonPlugin _plugin;

	public ObnonorCommonPlugin()
	{
		_plugin = this;
	}

	public static ObnonorCommonPlugin getDefault()
	{
		return _plugin;
	}

	public static String getPreferencesPropertyString(String key)
	{
		// Needs the constructor to have run first, since _plugin starts null.
		return _plugin.getPreferenceStore().getString(key);
	}

	public static int getPreferencesPropertyInt(String key)
	{
		return _plugin.getPreferenceStore().getInt(key);
	}
}
