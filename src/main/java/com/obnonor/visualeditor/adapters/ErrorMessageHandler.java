/*
 * Callback through which the designer puts messages and questions to the user;
 * Designer.load(String) reports parse failures through errorMessage, so a handler must be set
 * before text is loaded.
 */
package com.obnonor.visualeditor.adapters;

import com.obnonor.visualeditor.element.ElementModel;

public interface ErrorMessageHandler
{
	void errorMessage(String title, String message);

	void informationMessage(String title, String message);

	boolean questionMessage(String title, String message);

	int questionMessage(String title, String message, String[] labels);

	String borderPlacement(String title, String message, String[] labels);

	boolean borderPosition(ElementModel elementModel);
}
