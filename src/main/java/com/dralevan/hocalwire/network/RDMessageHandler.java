package com.dralevan.hocalwire.network;

/**
 * Takes the reply to one message sent with RDNetworkHandler.sendRDMSync(RDM, RDMessageHandler).
 */
public interface RDMessageHandler
{

	enum MESSAGE_STATE
	{
		/**
		 * sendRDMSync calls the handler at most once per message, with one of these.
		 */
		SUCCESS, FAILURE
	}

	/**
	 * @param state   SUCCESS with the raw reply body (one RDM a line), or FAILURE with the error
	 * @param message the reply body or the error
	 */
	void updateMessageState(MESSAGE_STATE state, String message);
}
