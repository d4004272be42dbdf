/*
 * Loads localized strings into the public static fields, matched by name, from the messages bundle
 * when the class initializes; categories() lists the four tab names.
 */
package com.obnonor.designer.properties;

import org.eclipse.osgi.util.NLS;

public class PropertiesMessages extends NLS {

	private static final String BUNDLE_NAME = "com.obnonor.designer.properties.messages";

	public static String property_tab_general, property_tab_customize_attributes_category, property_tab_events, property_tab_all,
		property_name, property_value, display_attribute_names, display_attributes_with_values,
		display_attributes_with_data_bound_values, data_binding_menus, data_binding_menu_end,
		add_attribute_action_id, add_attribute_action_tooltip, add_attribute_action_icon, add_attribute_action_disabled_icon,
		remove_attribute_action_id, remove_attribute_action_tooltip, remove_attribute_action_icon, remove_attribute_action_disabled_icon;

	static {
		// Fills each field from the bundle key of the same name, before any caller can reach
		// categories().
		NLS.initializeMessages(BUNDLE_NAME, PropertiesMessages.class);
	}

	// The fields themselves, in list order: categories are compared with ==.
	public static String[] categories() {
		// A new array on each call, but holding the same String objects, so identity checks still
		// match.
		return new String[] {property_tab_general, property_tab_customize_attributes_category, property_tab_events, property_tab_all};
	}
}
