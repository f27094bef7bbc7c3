/*
 * Configuration read and written by a session: template path, timeout, host, port and queue size,
 * plus a heartbeat time that has only a getter.
 */
package com.wellebex.message.interfaces;

/**
 *  Session 配置类.
*/
public interface IH5SessionSettings {
	void setTemplatePath(String path);
	String getTemplatePath();
	
	int getTimeout();

	void setTimeout(int value);
	
	int getHeartbeatTime();
	
	String getHost();
	
	void setHost(String host);
	
	int getPort();
	
	void setPort(int port);
	
	int getQueueSize();
	
	void setQueueSize(int value);
}
