/*
 * Replacement backend (see BackendServer): the found tab's messages. System messages are one list
 * for every user (the app asks for them without a token); trade reminders are the user's own,
 * each unread until the user's reminder list has shown it. The counts of the found tab: unread
 * reminders, and the share rewards the user may claim (PromoterApi).
 */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;

public class FoundApi {

    static final int CODE_NOT_FOUND = 404;

    /** A system message, as the app's MessageInfoModel. */
    static class SystemMessage {
        final String id;
        final String title;
        final String content;
        final String updateDate = FinanceApi.now();

        SystemMessage(String id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    /** A trade reminder, as the app's TradeMessage. */
    public static class TradeReminder {
        final String title;
        final String content;
        final String createDate = FinanceApi.now();
        transient boolean read;

        TradeReminder(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    private final List<SystemMessage> systemMessages = new ArrayList<>();

    static FoundApi register(BackendServer server) {
        FoundApi api = new FoundApi();
        server.route("/sms/message/systemMessages", call -> FinanceApi.page(api.systemMessages, call));
        server.route("/sms/message/systemMessageInfo", call -> api.systemMessage(call.param("messageId")));
        server.route("/sms/message/messageCount", call -> {
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("system", api.systemMessages.size());
            count.put("trader", unread(call.user()));
            return count;
        });
        server.route("/activity/taskManage/display", call -> PromoterApi.claimableTasks(call.user()));
        server.route(ApiConfig.ApiURL.TRADER_MESSAGES, call -> {
            List<TradeReminder> page = FinanceApi.page(call.user().tradeReminders, call);
            for (TradeReminder reminder : page) {
                reminder.read = true;
            }
            return page;
        });
        return api;
    }

    /** Publishes a system message to every user; returns its id. */
    public synchronized String publish(String title, String content) {
        String id = String.valueOf(systemMessages.size() + 1);
        systemMessages.add(new SystemMessage(id, title, content));
        return id;
    }

    /** Gives the user a trade reminder, unread. */
    public synchronized void remind(User user, String title, String content) {
        user.tradeReminders.add(new TradeReminder(title, content));
    }

    private SystemMessage systemMessage(String id) throws ApiError {
        for (SystemMessage message : systemMessages) {
            if (message.id.equals(id)) {
                return message;
            }
        }
        throw new ApiError(CODE_NOT_FOUND, "消息不存在");
    }

    /** The trade reminders the user has not seen yet. */
    public static int unread(User user) {
        int unread = 0;
        for (TradeReminder reminder : user.tradeReminders) {
            if (!reminder.read) {
                unread++;
            }
        }
        return unread;
    }
}
