/*
 * A plain holder that carries one element, its chosen event and the handler text into the event
 * handler wizard; event and handler stay null until set.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.visualeditor.element.ElementModel;

public class EventModel
{
	private ElementModel _element;
	private String _handlerText;
	private String _event;

	public EventModel(ElementModel element)
	{
		_element = element;
	}

	public ElementModel getElement()
	{
		return _element;
	}

	public String getHandlerText()
	{
		return _handlerText;
	}

	public void setHandlerText(String handlerText)
	{
		_handlerText = handlerText;
	}

	public String getEvent()
	{
		return _event;
	}

	public void setEvent(String event)
	{
		_event = event;
	}
}
