/*
 * Builds text property descriptors for one element and one category tab. The names come from the
 * element's schema-declared attributes and from the attributes present in its file element,
 * filtered by display preferences. One shared instance serves all callers.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.w3c.dom.NamedNodeMap;

public class PropertyManager {

	private static final PropertyManager _instance = new PropertyManager();

	public static PropertyManager getInstance() {
		return _instance;
	}

	public IPropertyDescriptor getPropertyDescriptor(ElementModel element, String id, String displayName, String category) {
		TextPropertyDescriptor descriptor = new TextPropertyDescriptor(id, displayName);
		descriptor.setCategory(category);
		return descriptor;
	}

	public Vector<IPropertyDescriptor> getPropertyDescriptors(ElementModel element, String category) {
		Vector<String> declared = SchemaManager.getSchemaRepository(element.getDesigner().getProject())
				.getSchemaParser(element.getNamespaceUri()).getAttributeNames(element.getLocalName());
		// Categories are compared by identity, so callers must pass the field itself from
		// PropertiesMessages.
		boolean all = category == PropertiesMessages.property_tab_all;
		Vector<String> names = new Vector<>();
		for (String name : declared) {
			// Declared names starting with "on" go to the events tab and the rest to the general
			// tab; the all tab takes both.
			if (all || category == (name.startsWith("on") ? PropertiesMessages.property_tab_events : PropertiesMessages.property_tab_general)) { names.add(name); }
		}
		if (all || category == PropertiesMessages.property_tab_customize_attributes_category) {
			NamedNodeMap attributes = element.getFileElement().getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.item(i).getNodeName();
				// Undeclared attributes, except namespace declarations, make up the customize tab.
				if (!declared.contains(name) && !name.startsWith("xmlns")) { names.add(name); }
			}
		}
		Vector<IPropertyDescriptor> descriptors = new Vector<>();
		for (String name : names) {
			String value = element.getAttribute(name);
			// Keeps a name when it has a value or empty attributes are shown, and its value is not
			// wrapped in braces unless bound values are shown; for example "{x}" is hidden when
			// that preference is off.
			if ((value.length() > 0 || !ObnonorPreferences.isDisplayAttributeWithValues())
					&& (ObnonorPreferences.isDisplayAttributeWithBoundValues() || !value.matches("\\{.*\\}"))) {
				// The display name is either the raw name or a spaced, capitalized form:
				// "backgroundColor" becomes "B" + "ackground Color" = "Background Color".
				descriptors.add(getPropertyDescriptor(element, name, ObnonorPreferences.isDisplayAttributeNames() ? name
						: Character.toUpperCase(name.charAt(0)) + name.substring(1).replaceAll("([A-Z])", " $1"), category));
			}
		}
		return descriptors;
	}
}
