/*
 * Abstract base for a network connection. It keeps the message factory, the callback for replies
 * and timeouts, a timeout and a header size. Subclasses supply connecting, reconnecting, shutdown,
 * sending and the target address.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsSdkMessage;

import java.net.InetSocketAddress;

/**
 *  网络连接抽象基类。
 */
public abstract class NetworkConnection {
	/**
	 * Callback a connection uses to deliver a received message or report that a message timed out.
	 */
	public interface IConnectResponse{//Socket对象连接及发送功能的通知接口
		public void handleMessage(HsSdkMessage msg);
		
		public void handleTimeout(HsSdkMessage msg);
	}

    protected IConnectResponse mHandler;
	protected HSMessageFoctory mFoctory;
    /**
     * Defaults that apply until setTimeout or setHeaderSize is called; the header size starts at
     * 15.
     */
    protected int mTimeout = 100000;
    protected int mHeaderSize = 15;
	public NetworkConnection(HSMessageFoctory focctory)
    {
		mFoctory = focctory;
    }

    public void setHeaderSize(int size)
    {
        this.mHeaderSize = size;
    }

    public void setTimeout(int time)
    {
        this.mTimeout = time;
    }
    
    public int getTimeout(){
    	return this.mTimeout;
    }
    
    /**
     * Protected, so only subclasses and the same package can install the callback that mHandler
     * holds.
     */
    protected void setHandler(IConnectResponse handler)
    {
    	this.mHandler = handler;
    }

    /**
     * 是否已连接 
     * @return
     */
    public abstract boolean isConnected();
    /**
     * 重新连接
     * @return
     */
    public abstract boolean reConnnect();
    /**
     * 断开连接
     * @return
     */
    public abstract boolean shutdown();
    /**
     * 连接
     * @return
     */
    public abstract boolean connnect();

    /**
     * 发送一条数据
     * @param data
     */
    public abstract void send(byte[] data);
    /**
     * 设置网络地址
     * @param address
     */
    public abstract void setAddress(InetSocketAddress address);
}
