/*
 * Holds one trade reminder as read-only strings; callers parse or sort the creation time
 * themselves.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 交易提醒：标题、内容和时间（yyyy-MM-dd HH:mm:ss）。
 */
public class TradeMessage {
    private String title;
    private String content;
    private String createDate;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
