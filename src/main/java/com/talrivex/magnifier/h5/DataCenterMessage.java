package com.talrivex.magnifier.h5;

/** The payload of a quote answer, with the extra the caller passed along. */
public class DataCenterMessage {
    private final Object data;
    private final Object extra;

    public DataCenterMessage(Object data, Object extra) {
        this.data = data;
        this.extra = extra;
    }

    /** The payload as the caller's type; the argument only names that type. */
    @SuppressWarnings("unchecked")
    public <T> T getMessageData(T type) {
        return (T) data;
    }

    public Object getExtra() {
        return extra;
    }
}
