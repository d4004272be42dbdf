/*
 * The UI syntax types that a project's ui_syntax_type setting may name, matched by exact constant
 * name.
 */
package com.obnonor.common.xml;

public enum UISyntaxType
{
	NXML, XAL, XAL_HTML, XAL_JAVA
}
