package com.dralevan.hocalwire.model;

/**
 * Receives events dispatched by an events manager
 *
 */
public interface Observer {
	/**
	 * Every implementing class inherits this constant.
	 */
	public static final String emptyString = "";

	/**
	 * Notifies about the event broadcasted
	 * @param data
	 */
	void onNotify(EventData data);

}
