/*
 * Holds one session's settings as plain mutable fields behind IH5SessionSettings, with no checks
 * on any value. The constructor sets only the timeout, to TIMEOUT; every other field keeps its
 * Java default (0 or null) until its setter runs.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

class SessionSettings implements IH5SessionSettings {
	private int mHeartbeatTime;
	private int mTimeout;
	/**
	 * Starting value for mTimeout; getTimeout returns 6 until setTimeout replaces it.
	 */
	final int TIMEOUT = 6;
	private String mTemplatePath;
	private int mQueueSize;
	private String mHost;
	private int mPort;

	SessionSettings() {
		mTimeout = TIMEOUT;
	}

	public void setHeartbeatTime(int seconds) {
		this.mHeartbeatTime = seconds;
	}

	@Override
	public int getHeartbeatTime() {
		return mHeartbeatTime;
	}

	@Override
	public void setTimeout(int seconds) {
		this.mTimeout = seconds;
	}

	@Override
	public int getTimeout() {
		return mTimeout;
	}

	@Override
	public void setTemplatePath(String templatePath) {
		mTemplatePath = templatePath;
	}

	@Override
	public String getTemplatePath() {
		return mTemplatePath;
	}

	@Override
	public void setQueueSize(int queueSize) {
		this.mQueueSize = queueSize;
	}

	@Override
	public int getQueueSize() {
		return mQueueSize;
	}

	@Override
	public void setHost(String host) {
		this.mHost = host;
	}

	@Override
	public String getHost() {
		return mHost;
	}

	@Override
	public void setPort(int port) {
		this.mPort = port;
	}

	@Override
	public int getPort() {
		return mPort;
	}

}
