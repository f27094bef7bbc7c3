/*
 * Login response model that also persists the signed-in user. saveUser writes the whole model as
 * Gson JSON into AppPrefs and stores the userInfo's getTele() value as the login name. getUser
 * rebuilds a fresh instance from that JSON on each call, and clearUser overwrites the JSON with
 * null.
 */
package com.talrivex.magnifier.model.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.model.newmodel.TokenInfo;
import com.talrivex.magnifier.model.newmodel.UserInfo;

public class LoginModel {
    private Integer nickStatus;
    private String nickUpdateDate;
    private TokenInfo tokenInfo;
    private UserInfo userInfo;

    public void setNickStatus(Integer nickStatus) {
        this.nickStatus = nickStatus;
    }

    public void setNickUpdateDate(String nickUpdateDate) {
        this.nickUpdateDate = nickUpdateDate;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException if nickStatus was never set or
     * was absent from the data.
     */
    public int getNickStatus() {
        return nickStatus;
    }

    public String getNickUpdateDate() {
        return nickUpdateDate;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static void saveUser(LoginModel user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        AppPrefs.getInstance().setUserJson(json);
        // Requires a non-null userInfo; by this point the JSON has already been stored.
        AppPrefs.getInstance().saveLoginName(user.getUserInfo().getTele());
    }

    public static LoginModel getUser() {
        String json = AppPrefs.getInstance().getUserJson();
        // Null or empty JSON is treated as no stored user.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, LoginModel.class);
        }
        return null;
    }

    public static void clearUser() {
        AppPrefs.getInstance().setUserJson(null);
    }

}
