/*
 * Loads XSD schemas into an EMF resource set and answers which attributes an element of this
 * parser's namespace may have. Schemas are searched in the order they were added, so the first
 * matching global element declaration wins. Elements that are not found give an empty attribute
 * list rather than null.
 */
package com.obnonor.common.xml;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;

import java.util.Vector;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

// The schemas of one namespace: the built-in one and those merged in for tag extensions.
public class SchemaParser
{
	private String _namespace;
	private ResourceSet _resourceSet = new ResourceSetImpl();
	private Vector<XSDSchema> _schemas = new Vector<XSDSchema>();

	public SchemaParser(String namespace)
	{
		_namespace = namespace;
		// Registers the XSD resource factory for the xsd extension, so that getResource on a .xsd
		// URI yields an XSDResourceImpl. The cast in addSchema relies on this.
		_resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xsd", new XSDResourceFactoryImpl());
	}

	public void addSchema(String uri)
	{
		// Loads on demand. The same URI asked for twice gives back the same resource, so its
		// schema would then appear twice in the list.
		_schemas.add(((XSDResourceImpl) _resourceSet.getResource(URI.createURI(uri), true)).getSchema());
	}

	public void mergeSchema(ObnonorProject project, String schemaLocation)
	{
		String folder = ObnonorProjectSettings.getInstance(project.getProject()).getWebApplicationFolder();
		// schemaLocation must start with a slash, because it is appended straight to the absolute
		// folder path. For example, "/WEB-INF/ext.xsd".
		addSchema(URI.createFileURI(folder + schemaLocation).toString());
	}

	public XSDComplexTypeDefinition getComplexType(String elementName)
	{
		for (XSDSchema schema : _schemas)
		{
			for (XSDElementDeclaration element : schema.getElementDeclarations())
			{
				// Only global element declarations are searched. The name must match exactly and
				// the target namespace must equal this parser's, and elements with simple types
				// are skipped.
				if (element.getName().equals(elementName) && _namespace.equals(element.getTargetNamespace())
					&& element.getTypeDefinition() instanceof XSDComplexTypeDefinition type)
					return type;
			}
		}
		return null;
	}

	public Vector<String> getAttributeNames(String elementName)
	{
		Vector<String> names = new Vector<String>();
		// A null type gives an empty list, so containsAttribute answers false for unknown
		// elements.
		XSDComplexTypeDefinition type = getComplexType(elementName);
		if (type != null)
		{
			for (XSDAttributeUse use : type.getAttributeUses())
				names.add(use.getAttributeDeclaration().getName());
		}
		return names;
	}

	public boolean containsAttribute(String elementName, String attribute)
	{
		return getAttributeNames(elementName).contains(attribute);
	}
}
