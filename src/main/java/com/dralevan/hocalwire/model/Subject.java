package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;

/**
 * The objects implementing the subject interface can publish events
 */
public interface Subject
{

	public void dispatchEvent(EventData eventData);

	/**
	 * Listeners are keyed by event name, so one observer can register for several events.
	 */
	public void addListener(CommonConstants.ALL_EVENTS eventName, Observer observer);

	public void removeListener(CommonConstants.ALL_EVENTS eventName, Observer observer);

}
