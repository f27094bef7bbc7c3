/*
 * Models one page of feedback entries with their replies, plus a separate type for the
 * unread-reply flag. Both types only expose parsed fields, with small boolean helpers derived from
 * those fields.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * 意见反馈的回复记录（一页），最新的反馈在前
 */
public class ReplyRecord {
    private List<ReplyRecordEntity> onlist;

    public List<ReplyRecordEntity> getOnlist() {
        return onlist;
    }

    /**
     * 一条反馈及其回复
     */
    public static class ReplyRecordEntity {
        private String subTime; // 反馈时间
        private String content; // 反馈内容
        private String message; // 客服回复，未回复时为空
        private String answerTime; // 回复时间

        public String getSubTime() {
            return subTime;
        }

        public String getContent() {
            return content;
        }

        public String getMessage() {
            return message;
        }

        public String getAnswerTime() {
            return answerTime;
        }

        /**
         * A reply counts only when message is non-null and non-empty, so an empty string reads as
         * no reply.
         */
        public boolean isHaveReply() {
            return message != null && message.length() > 0;
        }
    }

    /**
     * 是否有未读的回复
     */
    public static class ReplyRecordIsRead {
        private int isbool; // 1 有未读回复，0 没有

        public int getIsbool() {
            return isbool;
        }

        /**
         * Any value other than 1, including 0 or an unknown code, reads as no unread replies.
         */
        public boolean hasUnreadReplies() {
            return isbool == 1;
        }
    }
}
