/*
 * Wraps a server Response as a VolleyError so a failure carries the server's code, message and
 * error parameter; each accessor falls back when the response is null.
 */
package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 服务器返回错误
 *
 */
public class ResponseError extends VolleyError {

    private Response response;

    public ResponseError(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * A null response yields -1 as the code.
     */
    public Integer getCode() {
        return response != null ? response.getCode() : Integer.valueOf(-1);
    }

    @Override
    public String getMessage() {
        // Without a response, the message comes from VolleyError itself.
        return response != null ? response.getMsg() : super.getMessage();
    }

    public String getErrorParam() {
        return response != null ? response.getErrparam() : null;
    }
}
