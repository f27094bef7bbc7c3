/*
 * A ResponseError subtype adding no state; callers tell it apart only by type.
 */
package com.talrivex.magnifier.request;

import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 返回数据为空
 *
 */
public class EmptyDataError extends ResponseError {

    public EmptyDataError(Response response) {
        super(response);
    }
}
