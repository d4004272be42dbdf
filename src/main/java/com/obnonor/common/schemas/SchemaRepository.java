/*
 * Caches one SchemaParser per namespace, created on first request. Only the ui namespace starts
 * with the bundled ui.xsd, and other parsers start empty until schemas are added.
 */
package com.obnonor.common.schemas;

import com.obnonor.common.xml.SchemaParser;

import java.util.HashMap;
import java.util.Map;

public class SchemaRepository
{
	private Map<String, SchemaParser> _parsers = new HashMap<String, SchemaParser>();

	public SchemaParser getSchemaParser(String namespace)
	{
		return _parsers.computeIfAbsent(namespace, key ->
		{
			SchemaParser parser = new SchemaParser(key);
			if ("http://openxal.org/ui".equals(key))
				parser.addSchema(getClass().getResource("/schemas/ui.xsd").toString());
			return parser;
		});
	}
}
