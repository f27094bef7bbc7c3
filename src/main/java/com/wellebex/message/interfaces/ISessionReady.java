package com.wellebex.message.interfaces;

/** Told when a session has connected, synced its template and logged in (or failed). */
public interface ISessionReady {
	/**
	 * result carries the failure when connecting, syncing or logging in fails.
	 */
	void onReady(IH5Session.Errors result, IH5Session session);
}
