/*
 * Holds the login token, the user secret and an expiry flag, each readable and writable.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录后的授权信息
 */
public class TokenInfo {
    private String token;
    private String userSecret;
    /**
     * Primitive, so it reads false unless it is set or parsed as true.
     */
    private boolean isDeline;// 授权是否过期

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public boolean getIsDeline() {
        return isDeline;
    }

    public void setIsDeline(boolean isDeline) {
        this.isDeline = isDeline;
    }
}
