/*
 * Replacement backend (see BackendServer): promotion. A user brings others (bring: as if they
 * registered through the user's promotion link) and their traded hands (trade) count for the
 * share rewards and, once the user is a promoter, earn a commission per hand. Becoming a
 * promoter: the user applies with a reason (status 1, waiting), the operator approves (3) or
 * refuses (2). The commission that can be drawn goes into the balance, at least 100 yuan at a time.
 */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;

public class PromoterApi {

    public static final int NOT_APPLIED = 0;
    public static final int WAITING = 1;
    public static final int REFUSED = 2;
    public static final int PROMOTER = 3;
    /** A commission to draw below the least or above what can be drawn. */
    public static final int CODE_COMMISSION_REFUSED = 43512;

    static final BigDecimal LEAST_DRAW = new BigDecimal(100);
    /** The commission a promoter earns for each hand a brought user trades, in yuan. */
    static final BigDecimal COMMISSION_PER_HAND = new BigDecimal(2);
    /** The share rewards, by code 1 to 3: the hands the brought users must have traded, and the reward. */
    private static final int[] TASK_HANDS = {10, 100, 300};
    private static final String[] TASK_NAMES = {"分享奖励10元", "分享奖励90积分", "分享奖励500积分"};

    /** One movement of the commission, as the app's WaterCommissionModel. */
    public static class Water {
        final String remark;
        final BigDecimal commission;
        final String createDate = FinanceApi.now();

        Water(String remark, BigDecimal commission) {
            this.remark = remark;
            this.commission = commission;
        }
    }

    static void register(BackendServer server) {
        server.route(ApiConfig.ApiURL.FOUND_PROMOTE_STATUS, call -> {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("isPromote", call.user().promoteStatus);
            return status;
        });
        server.route(ApiConfig.ApiURL.ROMOTE_REASON, PromoterApi::apply);
        server.route(ApiConfig.ApiURL.ROMOTE_DETAIL, call -> detail(promoter(call)));
        server.route(ApiConfig.ApiURL.PROMOTE_SUB_USERS, call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (User user : FinanceApi.page(promoter(call).broughtUsers, call)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", user.tele);
                row.put("nickName", user.nick != null ? user.nick : user.tele);
                row.put("consumerHands", user.tradedHands);
                row.put("subConsumerHands", broughtHands(user));
                row.put("createDate", user.registerDate);
                rows.add(row);
            }
            return rows;
        });
        server.route(ApiConfig.ApiURL.COMMISSION_WATER, call -> FinanceApi.page(promoter(call).commissionWater, call));
        server.route(ApiConfig.ApiURL.COMMISSION_TO_CASH, PromoterApi::draw);
        server.route("/promotion/getPromoteSt", call -> {
            User user = call.user();
            Map<String, Object> promotion = new LinkedHashMap<>();
            promotion.put("registCount", user.broughtUsers.size());
            promotion.put("consumerSum", broughtHands(user));
            return promotion;
        });
        server.route("/financy/financy/getUserTaskStatus", call -> {
            User user = call.user();
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (int code = 1; code <= TASK_HANDS.length; code++) {
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("code", code);
                task.put("status", user.claimedTasks.contains(code) ? 1 : 0);
                tasks.add(task);
            }
            return tasks;
        });
        server.route("/financy/financy/friendTotalConsume", PromoterApi::claim);
    }

    /** The user registered through the promoter's link. */
    public static void bring(User promoter, User user) {
        promoter.broughtUsers.add(user);
        user.promoter = promoter;
    }

    /** The user traded hands: a promoter who brought the user earns the commission on them. */
    public static void trade(User user, int hands) {
        user.tradedHands += hands;
        User promoter = user.promoter;
        if (promoter != null && promoter.promoteStatus == PROMOTER) {
            BigDecimal commission = COMMISSION_PER_HAND.multiply(new BigDecimal(hands));
            promoter.commission = promoter.commission.add(commission);
            promoter.commissionTotal = promoter.commissionTotal.add(commission);
            promoter.commissionWater.add(new Water((user.nick != null ? user.nick : user.tele) + " 交易" + hands + "手", commission));
        }
    }

    /** The operator's review of a waiting application. */
    public static void review(User user, boolean approve) {
        if (user.promoteStatus == WAITING) {
            user.promoteStatus = approve ? PROMOTER : REFUSED;
        }
    }

    /** The share rewards the user has reached and not claimed yet. */
    static int claimableTasks(User user) {
        int claimable = 0;
        for (int code = 1; code <= TASK_HANDS.length; code++) {
            if (broughtHands(user) >= TASK_HANDS[code - 1] && !user.claimedTasks.contains(code)) {
                claimable++;
            }
        }
        return claimable;
    }

    /** token, version, reason: 1 to 20 characters, not blank; not while waiting or a promoter. */
    private static Object apply(BackendServer.Call call) throws ApiError {
        User user = call.user();
        String reason = call.param("reason") == null ? "" : call.param("reason").trim();
        if (user.promoteStatus == WAITING || user.promoteStatus == PROMOTER) {
            throw new ApiError(ProfileApi.CODE_REFUSED, user.promoteStatus == WAITING ? "申请正在审核中" : "已是合伙人");
        }
        if (reason.isEmpty() || reason.length() > 20) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "请填写20字以内的申请理由");
        }
        user.promoteReason = reason;
        user.promoteStatus = WAITING;
        return null;
    }

    /** token, version, commissions: from 100 yuan up to the commission that can be drawn, into the balance. */
    private static Object draw(BackendServer.Call call) throws ApiError {
        User user = promoter(call);
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("commissions"));
        } catch (RuntimeException e) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "请输入提现金额");
        }
        if (amount.compareTo(LEAST_DRAW) < 0) {
            throw new ApiError(CODE_COMMISSION_REFUSED, "佣金满100元才可提现");
        }
        if (amount.compareTo(user.commission) > 0) {
            throw new ApiError(CODE_COMMISSION_REFUSED, "提现金额超过可提现佣金");
        }
        user.commission = user.commission.subtract(amount);
        user.commissionWater.add(new Water("佣金提现", amount.negate()));
        FinanceApi.move(user, amount, "佣金提现");
        return null;
    }

    /** token, code 1 to 3: a share reward the user has reached, once. */
    private static Object claim(BackendServer.Call call) throws ApiError {
        User user = call.user();
        int code;
        try {
            code = Integer.parseInt(call.param("code"));
        } catch (RuntimeException e) {
            code = 0;
        }
        if (code < 1 || code > TASK_HANDS.length) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "没有这个奖励");
        }
        if (user.claimedTasks.contains(code)) {
            throw new ApiError(ProfileApi.CODE_REFUSED, "奖励已领取");
        }
        if (broughtHands(user) < TASK_HANDS[code - 1]) {
            throw new ApiError(ProfileApi.CODE_REFUSED, "好友交易手数未达到");
        }
        user.claimedTasks.add(code);
        if (code == 1) {
            FinanceApi.move(user, BigDecimal.TEN, TASK_NAMES[0]);
        } else {
            user.score = user.score.add(new BigDecimal(code == 2 ? 90 : 500));
        }
        return null;
    }

    private static Map<String, Object> detail(User user) {
        int consumers = 0;
        for (User brought : user.broughtUsers) {
            if (brought.tradedHands > 0) {
                consumers++;
            }
        }
        int hands = broughtHands(user);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("consumerHandSum", hands);
        detail.put("consumerCount", consumers);
        detail.put("registCount", user.broughtUsers.size());
        detail.put("commissionsCurDraw", user.commission);
        detail.put("commissionTotal", user.commissionTotal);
        detail.put("canDraw", 0);
        detail.put("lastModifyTime", user.commissionWater.isEmpty() ? null
                : user.commissionWater.get(user.commissionWater.size() - 1).createDate);
        // 1 to 5 by the hands of the brought users: a level for every 100 hands
        detail.put("promoteLevel", Math.min(5, 1 + hands / 100));
        return detail;
    }

    /** The hands the users the user brought have traded. */
    private static int broughtHands(User user) {
        int hands = 0;
        for (User brought : user.broughtUsers) {
            hands += brought.tradedHands;
        }
        return hands;
    }

    /** The user of the call, who must be a promoter. */
    private static User promoter(BackendServer.Call call) throws ApiError {
        User user = call.user();
        if (user.promoteStatus != PROMOTER) {
            throw new ApiError(ProfileApi.CODE_REFUSED, "您还不是合伙人");
        }
        return user;
    }
}
