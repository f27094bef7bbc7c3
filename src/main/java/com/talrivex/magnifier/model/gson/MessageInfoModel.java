/*
 * Read-only system message with id, title, content and update time, all kept as strings; nothing
 * here parses the time.
 */
package com.talrivex.magnifier.model.gson;

/**
 * 系统消息：标题、内容和更新时间（yyyy-MM-dd HH:mm:ss）。
 */
public class MessageInfoModel {
    private String id;
    private String title;
    private String content;
    private String updateDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUpdateDate() {
        return updateDate;
    }
}
