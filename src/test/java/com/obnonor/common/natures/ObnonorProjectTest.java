/*
 * Builds a small project on disk and checks that project settings, the context root, the client
 * configuration, plugin jars, path conversion and the UI schema parser read it as expected.
 * IProject and IFile are faked with dynamic proxies that answer five methods by name. The files
 * are written as path and content pairs under a temporary directory before ObnonorProject.create
 * runs.
 */
package com.obnonor.common.natures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class ObnonorProjectTest
{
	/**
	 * Prefix for files under the web application's WEB-INF folder.
	 */
	static final String W = "WebContent/WEB-INF/";

	static Object proxy(Class<?> type, Object project, File dir, String path)
	{
		// Any other method returns null, so a method with a primitive return type other than
		// hasNature would fail when null is unboxed.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> switch (method.getName())
		{
			// Project and file proxies both report the temporary directory as their location.
			case "getLocation" -> new Path(dir.getPath());
			case "hasNature" -> true;
			// The file proxy gets the calling proxy as its project and the requested path as its
			// project-relative path.
			case "getFile" -> proxy(IFile.class, self, dir, (String) args[0]);
			case "getProject" -> project;
			case "getProjectRelativePath" -> new Path(path);
			default -> null;
		});
	}

	@Test
	public void readsProjectSettingsAndSchemas() throws Exception
	{
		File dir = Files.createTempDirectory("p").toFile();
		// Alternating path and content. The prefs set the syntax type and web folder, the
		// component file sets the context root "shop", and client.xml maps one tag file and two
		// stylesheets, the second being the default.
		String[] files = { ".settings/com.obnonor.common.prefs", "ui_syntax_type=XAL_HTML\nweb_application_folder=WebContent",
			".settings/org.eclipse.wst.common.component", "<project-modules><wb-module><property name='context-root' value='shop'/></wb-module></project-modules>",
			W + "client.xml", "<client-configuration><tag-mapping file='/WEB-INF/tags.xml'/><stylesheet file='/css/a.css'/><stylesheet file='/css/b.css' default='true'/></client-configuration>",
			W + "tags.xsd", "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='http://openxal.org/ui'><element name='chart'><complexType/></element></schema>",
			W + "lib/p.jar", "", W + "lib/r.txt", "" };
		for (int index = 0; index < files.length; index += 2)
		{
			// Parent folders are created first because Files.writeString does not create them.
			new File(dir, files[index]).getParentFile().mkdirs();
			Files.writeString(new File(dir, files[index]).toPath(), files[index + 1]);
		}
		IProject project = (IProject) proxy(IProject.class, null, dir, null);
		var obnonor = ObnonorProject.create(project);

		assertEquals(UISyntaxType.XAL_HTML, ObnonorProjectSettings.getProjectUiSyntaxType(project));
		// The web folder comes back as an absolute path: the temporary directory plus
		// "/WebContent".
		assertEquals(dir + "/WebContent", ObnonorProjectSettings.getInstance(project).getWebApplicationFolder());
		// The context root "shop" is reported with a leading slash.
		assertEquals("/shop", new WebToolsProjectInfoParser(project).getContextName());
		var client = obnonor.getClientXmlDocument();
		assertEquals(Arrays.asList("/WEB-INF/tags.xml"), ClientConfigurationParser.getTagMappingFiles(client));
		assertEquals(Arrays.asList("/css/a.css", "/css/b.css"), ClientConfigurationParser.getStylesheetFiles(client));
		assertEquals("/css/b.css", ClientConfigurationParser.getDefaultStylesheetFiles(client));
		var jars = PluginInfo.getInstance(project).getPluginJarResources();
		// Only p.jar counts, though r.txt sits in the same folder.
		assertEquals(1, jars.length);
		assertEquals("WebContent/WEB-INF/lib/p.jar", jars[0].getProjectRelativePath().toString());
		assertEquals("WebContent/WEB-INF/tags.xml", FileUtil.convertToProjectRelativeString(obnonor, "/WEB-INF/tags.xml"));
		// The web folder prefix is stripped, so "WebContent/dir/a.xal" becomes "/dir/a.xal".
		assertEquals("/dir/a.xal", FileUtil.convertFileToAppRelativeString(project.getFile("WebContent/dir/a.xal")));

		SchemaParser parser = SchemaManager.getSchemaRepository(null).getSchemaParser("http://openxal.org/ui");
		assertTrue(parser.containsAttribute("button", "onCommand"));
		assertFalse(parser.containsAttribute("label", "onCommand"));
		assertTrue(parser.getComplexType("textArea").isMixed());
		// The built-in UI schema has no chart type until tags.xsd, which declares chart in the
		// same target namespace, is merged.
		assertNull(parser.getComplexType("chart"));
		parser.mergeSchema(obnonor, "/WEB-INF/tags.xsd");
		assertNotNull(parser.getComplexType("chart"));
	}
}
