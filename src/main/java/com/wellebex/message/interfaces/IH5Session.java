/*
 * Contract for a session that starts with initiate, sends HsCommMessage objects with a response
 * handler, and changes lifecycle through pause, resume and destroy. Each of those three returns an
 * Errors code. It also exposes its settings and builds new messages from an id, a function id and
 * a variant version.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 *  提供底层数据交互。
*/
public interface IH5Session {
	
	/**
	 * Result codes returned by pause, resume and destroy.
	 */
	public enum Errors 
	{
		SUCCESS,								/**  成功  */
		TIMEOUT,								/**  超时  */
		INITIATING,								/**  连接初始化中或已经在初始中  */
		CONNECTED_FAIL,							/**  连接失败  */
		NETWORK_UNAVAILABLE,					/**  网络不可用,网络权限没有开启  */
		SERIALIZE_FAIL,							/**  消息序列化失败  */
		MSG_PARSE_FAIL,							/**  消息解析失败  */
		MSG_TOO_LONG,							/**  消息超过最大长度  */
		QUEUE_FULL,								/**  消息队列满，因此消息发送失败  */
		FILE_PERMISSION_DENIED,					/**  操作文件权限受限  */
		NET_PERMISSION_DENIED,					/**  操作网络权限受限  */
		
	}
	
	/**
	 *  session状态
	 */
	public enum SessionStatus
	{
		NEW,									/** 新建连接对象，未尝试连接 */
		INITIATING,								/** 连接中... */
		INITIATED,								/** 连接成功 */
		DESTROY									/** 连接已销毁 */
	}
	
	
	/**
	 * Reports one of the SessionStatus stages.
	 */
	public SessionStatus getStatus();
	
	public void sendMessage(HsCommMessage message, INetworkResponse handle);
	
	public void sendMessage(HsCommMessage message, INetworkResponse handle, Object context);

	/**
	 * The widest overload, which also takes a timeout and a header length; the shorter forms leave
	 * these arguments out.
	 */
	public void sendMessage(HsCommMessage message, INetworkResponse handle, Object context, int timeout, int headLen);

	public Errors pause();
	
	public Errors resume();
	
	public Errors destroy();
	
	public IH5SessionSettings getSessionSettings();
	
	public HsCommMessage createMessage(int id,int functionId,int variantVersion);
	public void initiate(ISessionReady listener);
}
