package com.talrivex.magnifier.model.newmodel.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.network.http.HttpConfig;

/**
 * 服务器环境（区域）：名称、类型（1、2、3 区）和域名（不含 http://）。
 * The saved one decides the backend host of ApiConfig and HttpConfig.
 */
public class Environment {

    /** 未保存环境时使用的区域 */
    public static final int DEFAULT_TYPE = 1;

    private String name;
    /**
     * Boxed, so saved JSON without a type gives null; OnlineEnvironment skips such entries.
     */
    private Integer type;
    private String domain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Takes an int, so this setter can never store null in the Integer field.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the saved environment, or, when none is saved, a new one of area 1 on the domain
     * of the string resource default_domain; never null, as the settings screen reads it as is.
     */
    public static Environment getEnvironment() {
        String json = AppPrefs.getInstance().getEnvironmentJson();
        if (!TextUtils.isEmpty(json)) {
            Environment env = new Gson().fromJson(json, Environment.class);
            // A saved environment without a domain is ignored and the default takes over, so the
            // host is never empty.
            if (env != null && !TextUtils.isEmpty(env.getDomain())) {
                return env;
            }
        }
        Environment env = new Environment();
        env.setDomain(App.getAppContext().getString(R.string.default_domain));
        // There is no separate default name, so the name falls back to the domain itself.
        env.setName(env.getDomain());
        env.setType(DEFAULT_TYPE);
        return env;
    }

    /**
     * Saves the environment (null drops the saved one, back to the default) and points
     * HttpConfig.SERVER_DOMAIN at its domain.
     */
    public static void saveEnvironment(Environment env) {
        AppPrefs.getInstance().setEnvironmentJson(env != null ? new Gson().toJson(env) : null);
        // Read back through getEnvironment so that saving null yields the default domain rather
        // than null.
        HttpConfig.SERVER_DOMAIN = getEnvironment().getDomain();
    }
}
