/*
 * Holds the pane layout names in one shared static array.
 */
package com.obnonor.common.utils;

public class LayoutUtil
{
	public static final String[] PANE_LAYOUTS = { "rootPane", "borderPane", "flowPane", "gridPane" };
}
