/*
 * Holds the host and port that NettyClient.setHostAndPort takes for the quote socket.
 */
package com.talrivex.magnifier.model.newmodel.futures;

/**
 * 期货行情 socket 的地址（/futuresquota/getQuotaUrl 的应答）
 */
public class FuturesQuotaServer {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
