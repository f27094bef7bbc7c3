package com.talrivex.magnifier.model.newmodel;

/**
 * 服务器返回的统一结构 {code, msg, errparam, data}，code 为 200 时表示成功
 */
public class Response<T> {

    public static final int CODE_SUCCESS = 200;

    /**
     * Boxed so that a reply without a code stays null instead of reading as 0.
     */
    private Integer code;
    private String msg;
    private String errparam;
    private T data;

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
     * Empties the message. GsonRequest calls this on code 41022 (logged in elsewhere), where the
     * relogin dialog speaks instead, so callers that show a non-empty message stay silent.
     */
    public void setMsg() {
        msg = "";
    }

    /**
     * The name of the request parameter that the server rejected, if any.
     */
    public String getErrparam() {
        return errparam;
    }

    public T getData() {
        return data;
    }

    /**
     * The null check must come first, because comparing code with CODE_SUCCESS unboxes code and
     * would throw on null.
     */
    public boolean isSuccess() {
        return code != null && code == CODE_SUCCESS;
    }

    public boolean hasData() {
        return data != null;
    }
}
