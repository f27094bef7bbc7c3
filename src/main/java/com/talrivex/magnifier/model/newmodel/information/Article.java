/*
 * Holds one news list item as read-only data: section, title, summary, banner, counts, and flags
 * for strategy articles and comment permission.
 */
package com.talrivex.magnifier.model.newmodel.information;

/**
 * 资讯文章，/user/newsArticle/newsList 的列表项
 */
public class Article {
    private int id;
    private String createDate; // 发布时间 yyyy-MM-dd HH:mm:ss
    private String sectionName; // 栏目
    private String title;
    private String bannerUrl; // 配图地址，没有配图时为空
    private String summary; // 摘要
    private boolean strategy; // 是否策略类文章
    /**
     * Kept as one comma-separated string; callers split it themselves.
     */
    private String plateName; // 相关板块，逗号分隔
    /**
     * Primitive counts read as 0 when the server omits them.
     */
    private int cmtCount; // 评论数
    private boolean allowComment; // 是否允许评论
    private int readCount; // 阅读数

    public int getId() {
        return id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isStrategy() {
        return strategy;
    }

    public String getPlateName() {
        return plateName;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    /**
     * Unlike the other boolean getters it has no is prefix; it returns the allowComment field.
     */
    public boolean allowedComment() {
        return allowComment;
    }

    public int getReadCount() {
        return readCount;
    }
}
