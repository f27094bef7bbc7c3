/*
 * Envelope of a trading-server reply, mapping its upper-case keys to a message, state, adapter,
 * session tokens and a list of typed records.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Wrapper<T> {
    @SerializedName("MSG")
    private String message;

    @SerializedName("STATE")
    private String state;
    @SerializedName("ADAPTER")
    private String adapter;

    @SerializedName("HTTPTOKEN")
    private String httpToken;
    @SerializedName("TOKEN")
    private String token;
    /**
     * Holds the DATAS array as a list of T; it stays null when the reply has no DATAS key.
     */
    @SerializedName("DATAS")
    private List<T> data;

    public String getMessage() {
        return message;
    }

    public String getState() {
        return state;
    }

    public String getAdapter() {
        return adapter;
    }

    public List<T> getData() {
        return data;
    }

    public String getHttpToken() {
        return httpToken;
    }

    public String getToken() {
        return token;
    }
}
