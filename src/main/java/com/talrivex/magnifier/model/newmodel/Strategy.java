/*
 * Holds one analyst strategy as read-only text fields; the dates stay as strings, so callers parse
 * or compare them.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 分析师策略：分析师、发布时间、内容、过期时间（"yyyy-MM-dd HH:mm:ss"）
 */
public class Strategy {
    private String analystName;
    private String createDate;
    private String content;
    private String expiredDate;

    public String getAnalystName() {
        return analystName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
