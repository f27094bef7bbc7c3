/*
 * Holds the trading account's credentials and session tokens, saved as JSON through AppPrefs keyed
 * by the given secret. getUser and setUser are the load and save pair that clear and
 * updateTradeLogin build on. updateTradeLogin reloads the stored user and, once enough minutes
 * have passed since the last token update, sends the app token, account and password to the
 * tradeLogin endpoint, saving the new tokens on success. updateTime is only stamped by setToken,
 * so a user built by the constructor counts as stale at once.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.util.Date;

public class CommodityUser {
    // traderId
    private String tradeAccount;
    private String token;
    private String httpToken;
    private String password;
    private long updateTime;

    public CommodityUser(String traderId, String token, String httpToken, String password) {
        super();
        this.tradeAccount = traderId;
        this.token = token;
        this.httpToken = httpToken;
        this.password = password;
    }

    public void setTradeAccount(String traderId) {
        this.tradeAccount = traderId;
    }

    /**
     * Replacing both tokens together also stamps updateTime with the current epoch milliseconds,
     * from which updateTradeLogin measures its interval.
     */
    public void setToken(String token, String httpToken) {
        this.token = token;
        this.httpToken = httpToken;
        this.updateTime = new Date().getTime();
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getTraderId() {
        return tradeAccount;
    }

    public String getToken() {
        return token;
    }

    public String getHttpToken() {
        return httpToken;
    }

    /**
     * Returns null when nothing, or an empty string, is stored for this secret; otherwise Gson
     * rebuilds the whole object, updateTime included.
     */
    public static CommodityUser getUser(String secret) {
        CommodityUser commodityUser = null;
        String userJson = AppPrefs.getInstance().getCashCommodityUser(secret);
        if (!TextUtils.isEmpty(userJson)) {
            commodityUser = new Gson().fromJson(userJson, CommodityUser.class);
        }
        return commodityUser;
    }

    public static void setUser(String secret, CommodityUser user) {
        String userJson = new Gson().toJson(user);
        AppPrefs.getInstance().setCashCommodityUser(secret, userJson);
    }

    /**
     * Wipes the credentials of the stored user and saves it back, so later loads give an object
     * whose isEmpty is true while updateTime is kept; does nothing when no user is stored.
     */
    public static void clear(String secret) {
        CommodityUser user = getUser(secret);
        if (user == null) {
            return;
        }
        user.clear();
        setUser(secret, user);
    }

    /**
     * 更新 trade user，距上次更新达到指定分钟数时重新登录
     */
    public static void updateTradeLogin(int time) {
        final String secret = UserInfoManager.getInstance().getUserSecret();
        final String token = UserInfoManager.getInstance().getToken();
        final CommodityUser commodityUser = getUser(secret);
        Log.e("aaron", "tradeLogin?>>>>>    " + (commodityUser == null || commodityUser.isEmpty() ? "null" : "***"));
        // A missing or incomplete user makes the whole call a no-op, since the login needs the
        // stored account and password.
        if (commodityUser != null && !commodityUser.isEmpty()) {
            long currentTime = new Date().getTime();
            long deltaTime = currentTime - commodityUser.getUpdateTime();
            Log.e("aaron", "tradeLogin?>>>>>    " + deltaTime);
            // Integer division turns milliseconds into whole minutes: 179,999 ms gives 2, so with
            // time 3 no login is sent.
            if (deltaTime / 1000 / 60 >= time) {
                Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>>> listener =
                        new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>> response) {
                        if (response.isSuccess()) {
                            // Only a successful response updates and saves; on failure the old
                            // tokens and timestamp stay, so the next call tries again.
                            commodityUser.setToken(response.getData().getToken(), response.getData().getHttpToken());
                            CommodityUser.setUser(secret, commodityUser);
                        }
                    }
                };
                new RequestBuilder().url(ApiConfig.getFullUrl("/cots/cots/tradeLogin"))
                        .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Object>>>() {
                        }.getType())
                        .put("cainiuToken", token)
                        .put("traderId", commodityUser.getTraderId())
                        .put("tradePass", commodityUser.getPassword())
                        .listener(listener).errorListener(new SimpleErrorListener(false))
                        .create().send();
            }
        }
    }

    /**
     * 立即更新 trade User
     */
    public static void updateRightNow() {
        // With 0 minutes any non-negative interval passes, so a login is sent whenever a complete
        // user is stored.
        updateTradeLogin(0);
    }

    /**
     * True when any of the four credentials is null or empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(tradeAccount) || TextUtils.isEmpty(httpToken) || TextUtils.isEmpty(password);
    }

    public void clear() {
        token = null;
        httpToken = null;
        tradeAccount = null;
        password = null;
    }
}
