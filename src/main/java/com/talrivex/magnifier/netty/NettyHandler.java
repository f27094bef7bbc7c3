/*
 * Base for quote receivers: subclasses must handle each futures quote, and errors are ignored
 * unless onError is overridden.
 */
package com.talrivex.magnifier.netty;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * 行情 socket 的接收者：NettyClient 在主线程上把每条报价交给每个已添加的接收者
 */
public abstract class NettyHandler {

    public abstract void onReceiveSingleData(FuturesQuotaData data);

    /**
     * 连接出错或断开；默认不处理，客户端在运行中会自行重连
     */
    public void onError(String msg) {
    }
}
