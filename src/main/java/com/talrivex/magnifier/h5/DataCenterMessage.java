package com.talrivex.magnifier.h5;

/** The payload of a quote answer. */
public class DataCenterMessage {
    private final Object data;

    public DataCenterMessage(Object data) {
        this.data = data;
    }

    /** The payload as the caller's type; the argument only names that type. */
    @SuppressWarnings("unchecked")
    public <T> T getMessageData(T type) {
        // The cast is unchecked. A wrong type fails with ClassCastException where the caller uses
        // the result.
        return (T) data;
    }
}
