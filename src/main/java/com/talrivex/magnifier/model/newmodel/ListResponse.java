package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * 服务器返回的列表结构 {code, msg, data: [...]}，code 为 200 时表示成功
 */
public class ListResponse<T> {

    /**
     * code is boxed, so a reply without a code can be told apart from any real code.
     */
    private Integer code;
    private String msg;
    private List<T> data;

    /**
     * Null when the reply carried no code.
     */
    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Empties the message, as {@link Response#setMsg()} does on code 41022.
     */
    public void setMsg() {
        msg = "";
    }

    public List<T> getData() {
        return data;
    }

    public boolean isSuccess() {
        // The null check comes first because comparing a null Integer with an int unboxes it and
        // throws.
        return code != null && code == Response.CODE_SUCCESS;
    }

    /**
     * True only for a non-empty list, so callers may read the first entry.
     */
    public boolean hasData() {
        return data != null && !data.isEmpty();
    }
}
