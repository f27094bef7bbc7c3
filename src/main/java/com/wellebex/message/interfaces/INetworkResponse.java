package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/** The answer to one sent message: SUCCESS with the reply, or TIMEOUT with the request. */
public interface INetworkResponse {
	/**
	 * result tells whether message is the reply or the request that was sent.
	 */
	void handleMessage(IH5Session.Errors result, HsCommMessage message);
}
