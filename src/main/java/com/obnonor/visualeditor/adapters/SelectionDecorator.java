/*
 * Supplies the colors, widths and border styles that mark selected elements and groups, with
 * separate colors for the first of each.
 */
package com.obnonor.visualeditor.adapters;

public interface SelectionDecorator
{
	String getFirstSelectionColor();

	String getSelectionColor();

	int getSelectionBorderWidth();

	String getFirstGroupColor();

	String getGroupColor();

	int getGroupBorderWidth();

	String getSelectionBorderStyle();

	String getGroupBorderStyle();
}
