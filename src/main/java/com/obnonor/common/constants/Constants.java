/*
 * Default colors, widths and a line style for the borders drawn around selected elements and
 * groups. The first selected element or group gets its own color, apart from the rest.
 */
package com.obnonor.common.constants;

public class Constants
{
	public static final String DEFAULT_FIRST_SELECTED_BORDER_COLOR = "#ff0000";
	public static final String DEFAULT_SELECTED_BORDER_COLOR = "#0000ff";
	public static final int DEFAULT_SELECTED_BORDER_WIDTH = 2;
	public static final String DEFAULT_FIRST_GROUP_BORDER_COLOR = "#ff8000";
	public static final String DEFAULT_GROUP_BORDER_COLOR = "#00a000";
	public static final int DEFAULT_GROUP_BORDER_WIDTH = 1;
	public static final String DEFAULT_GROUP_BORDER_STYLE = "dashed";
}
