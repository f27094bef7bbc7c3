/*
 * Replacement backend (see BackendServer): the shell area. The version check answers from the
 * versions set here; feedback is kept per user, with the replies the service gives (reply); the
 * information list pages through the articles added here. Also: opening the score account
 * (User.scoreOpened) and the staff's environment switch (one server: every area's domain is this
 * one).
 */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;

public class ShellApi {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One feedback of a user and, once given, the service's reply. */
    public static class Feedback {
        public final String content;
        public final String subTime;
        public String message;
        public String answerTime;
        /** Whether the user has seen the reply (FEED_BACK_UPDATE_IS_READ). */
        public boolean replyRead;

        Feedback(String content, String subTime) {
            this.content = content;
            this.subTime = subTime;
        }
    }

    private String minVersion;
    private final List<String> forcedVersions = new ArrayList<>();
    /** Feedback of each user (by phone number), oldest first. */
    private final Map<String, List<Feedback>> feedbacks = new HashMap<>();
    /** The articles, oldest first; an article's id is its place in the list, from 1. */
    private final List<Map<String, Object>> articles = new ArrayList<>();

    static ShellApi register(BackendServer server) {
        ShellApi api = new ShellApi();
        server.route("/market/sys/getVersion", call -> api.version());
        server.route(ApiConfig.ApiURL.FEEDBACK, call -> {
            api.addFeedback(call.user().tele, call.param("feedback"));
            return null;
        });
        server.route(ApiConfig.ApiURL.FEED_BACK_REPLY, call -> api.replyPage(call.user().tele,
                intParam(call, "page", 1), intParam(call, "rows", 20)));
        server.route(ApiConfig.ApiURL.FEED_BACK_IS_READ, call -> api.unreadReplies(call.user().tele));
        server.route(ApiConfig.ApiURL.FEED_BACK_UPDATE_IS_READ, call -> {
            api.markRepliesRead(call.user().tele);
            return null;
        });
        server.route("/user/newsArticle/newsList", call -> api.articlePage(
                intParam(call, "pageNo", 1), intParam(call, "pageSize", 10)));
        server.route(ApiConfig.ApiURL.USER_ACCOUNT_OPEN_SCORE, call -> {
            openScore(call.user());
            return null;
        });
        // Every area of the environment switch is served here.
        server.route("/user/sys/getUrl", call -> {
            int type = intParam(call, "type", 0);
            if (type < 1 || type > 3) {
                throw new ApiError(401, "请求参数错误");
            }
            return "127.0.0.1:" + server.getPort();
        });
        return api;
    }

    /** Versions below this one must update; null: none must. */
    public synchronized void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    /** Versions that must update whatever the minimum. */
    public synchronized void setForcedVersions(String... versions) {
        forcedVersions.clear();
        forcedVersions.addAll(List.of(versions));
    }

    /** The user's feedback, oldest first. */
    public synchronized List<Feedback> getFeedbacks(String tele) {
        return new ArrayList<>(feedbacksOf(tele));
    }

    /** The service answers the user's latest feedback; the user has not read it yet. */
    public synchronized void reply(String tele, String message) {
        List<Feedback> list = feedbacksOf(tele);
        Feedback latest = list.get(list.size() - 1);
        latest.message = message;
        latest.answerTime = LocalDateTime.now().format(TIME_FORMAT);
        latest.replyRead = false;
    }

    /**
     * Adds an article, published now.
     *
     * @return its id
     */
    public synchronized int addArticle(String sectionName, String title, String summary) {
        Map<String, Object> article = new LinkedHashMap<>();
        article.put("id", articles.size() + 1);
        article.put("createDate", LocalDateTime.now().format(TIME_FORMAT));
        article.put("sectionName", sectionName);
        article.put("title", title);
        article.put("summary", summary);
        article.put("allowComment", true);
        articles.add(article);
        return articles.size();
    }

    private static void openScore(User user) throws ApiError {
        if (user.scoreOpened) {
            throw new ApiError(400, "模拟账户已开通");
        }
        user.scoreOpened = true;
    }

    private synchronized Object version() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("minVersion", minVersion);
        version.put("upVersion", String.join(",", forcedVersions));
        return version;
    }

    private synchronized void addFeedback(String tele, String content) throws ApiError {
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "反馈内容不能为空");
        }
        feedbacksOf(tele).add(new Feedback(content, LocalDateTime.now().format(TIME_FORMAT)));
    }

    /** A page of the user's feedback, newest first: {onlist: [...]}. */
    private synchronized Object replyPage(String tele, int page, int rows) {
        List<Feedback> list = feedbacksOf(tele);
        List<Map<String, Object>> onlist = new ArrayList<>();
        for (int i = list.size() - 1 - (page - 1) * rows; i >= 0 && onlist.size() < rows; i--) {
            Feedback feedback = list.get(i);
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("subTime", feedback.subTime);
            entity.put("content", feedback.content);
            entity.put("message", feedback.message);
            entity.put("answerTime", feedback.answerTime);
            onlist.add(entity);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("onlist", onlist);
        return record;
    }

    /** {isbool: 1} when a reply is unread, else 0. */
    private synchronized Object unreadReplies(String tele) {
        int unread = 0;
        for (Feedback feedback : feedbacksOf(tele)) {
            if (feedback.message != null && !feedback.replyRead) {
                unread = 1;
            }
        }
        Map<String, Object> isRead = new LinkedHashMap<>();
        isRead.put("isbool", unread);
        return isRead;
    }

    private synchronized void markRepliesRead(String tele) {
        for (Feedback feedback : feedbacksOf(tele)) {
            feedback.replyRead = true;
        }
    }

    /** A page of the articles, newest first. */
    private synchronized Object articlePage(int pageNo, int pageSize) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = articles.size() - 1 - (pageNo - 1) * pageSize; i >= 0 && page.size() < pageSize; i--) {
            page.add(articles.get(i));
        }
        return page;
    }

    private List<Feedback> feedbacksOf(String tele) {
        return feedbacks.computeIfAbsent(tele, key -> new ArrayList<>());
    }

    private static int intParam(BackendServer.Call call, String name, int defaultValue) {
        String value = call.param(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
