/*
 * Keeps the platform-created plugin instance in a static field and loads image descriptors from
 * the plugin's own class path.
 */
package com.obnonor.designer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ObnonorDesignerPlugin extends AbstractUIPlugin
{
	private static ObnonorDesignerPlugin _plugin;

	public ObnonorDesignerPlugin()
	{
		_plugin = this;
	}

	public static ObnonorDesignerPlugin getDefault()
	{
		return _plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		// The path is relative to the class path root. For example, "icons/undo.gif" is looked up
		// as "/icons/undo.gif".
		return ImageDescriptor.createFromURL(ObnonorDesignerPlugin.class.getResource("/" + path));
	}
}
