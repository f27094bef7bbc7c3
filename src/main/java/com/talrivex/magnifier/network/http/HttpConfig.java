package com.talrivex.magnifier.network.http;

import com.talrivex.magnifier.model.newmodel.local.Environment;

/**
 * 旧接口（HttpServiceHelper 等）的服务器配置
 */
public class HttpConfig {

    /**
     * 服务器域名，不含 "http://"：the domain of the saved Environment, the same one as
     * ApiConfig.getHost(). Environment.saveEnvironment keeps it up to date.
     */
    public static String SERVER_DOMAIN = Environment.getEnvironment().getDomain();
}
