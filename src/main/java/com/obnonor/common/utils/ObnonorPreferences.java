/*
 * Reads and writes three boolean attribute-display preferences through the common plugin's
 * preference store, each under its own fixed key. A key that was never set and has no registered
 * default reads as false.
 */
package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class ObnonorPreferences
{
	public static IPreferenceStore getPreferenceStore()
	{
		// Needs the common plugin to be constructed first, because getDefault returns its static
		// instance.
		return ObnonorCommonPlugin.getDefault().getPreferenceStore();
	}

	public static boolean isDisplayAttributeNames()
	{
		return getPreferenceStore().getBoolean("attribute_names");
	}

	public static boolean isDisplayAttributeWithValues()
	{
		return getPreferenceStore().getBoolean("attribute_with_values");
	}

	public static boolean isDisplayAttributeWithBoundValues()
	{
		return getPreferenceStore().getBoolean("attribute_with_bound_values");
	}

	public static void setDisplayAttributeNames(boolean value)
	{
		getPreferenceStore().setValue("attribute_names", value);
	}

	public static void setDisplayAttributeWithValues(boolean value)
	{
		getPreferenceStore().setValue("attribute_with_values", value);
	}

	public static void setDisplayAttributeWithBoundValues(boolean value)
	{
		getPreferenceStore().setValue("attribute_with_bound_values", value);
	}
}
