/*
 * Estimates server time in milliseconds by adding a static offset to the local clock.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 服务器时间：记下服务器时间与本机时间之差，之后按本机时钟推算服务器当前时间
 */
public class ServerTime {
    private static long sOffset;

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis() + sOffset;
    }
}
