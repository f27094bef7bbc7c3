/*
 * Replacement backend (see BackendServer): the score account and the finished orders. A user's
 * score (User.score) moves with addScore, which keeps each movement for the score flow; finished
 * stock orders are kept per user and fund type (0 cash, 1 score) as finishOrder hands them in. The
 * score flow's pages count from 0 and the order lists' from 1, as their screens ask.
 */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeApi {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One movement of the score, in (type 1) or out (type -1), as the app's FundsFlow. */
    static class ScoreFlow {
        final String createDate = LocalDateTime.now().format(TIME_FORMAT);
        final String intro;
        final int type;
        final BigDecimal curflowAmt;

        ScoreFlow(String intro, BigDecimal amount) {
            this.intro = intro;
            this.type = amount.signum() < 0 ? -1 : 1;
            this.curflowAmt = amount.abs();
        }
    }

    /** A finished (sold) stock order, with the fields of the app's TradeRecord. */
    public static class Order {
        public Integer id;
        public String displayId;
        public String stockName;
        public Float multiple;
        public Double financyAllocation;
        public Double totalInterest;
        public Double maxLoss;
        public Double warnAmt;
        public Double cashFund;
        public Double counterFee;
        public Double buyPrice;
        public Integer factBuyCount;
        public String buyDate;
        public Double salePrice;
        public Integer factSaleCount;
        public String saleDate;
        public Double lossProfit;
        public String sysSetSaleDate;
    }

    /** Score movements and finished orders of each user (by phone number), oldest first. */
    private final Map<String, List<ScoreFlow>> scoreFlows = new HashMap<>();
    private final Map<String, List<Order>> cashOrders = new HashMap<>();
    private final Map<String, List<Order>> scoreOrders = new HashMap<>();
    private int lastOrderId;

    static TradeApi register(BackendServer server) {
        TradeApi api = new TradeApi();
        server.route("/financy/financy/apiScoreFinancyFlowList", call -> api.page(api.scoreFlows, call, 0));
        server.route(ApiConfig.ApiURL.CASH_FINISH_ORDER_LIST, call -> api.page(api.cashOrders, call, 1));
        server.route(ApiConfig.ApiURL.SCORE_FINISH_ORDER_LIST, call -> api.page(api.scoreOrders, call, 1));
        return api;
    }

    /** Moves the user's score by amount (negative: out) and keeps the movement in the score flow. */
    public synchronized void addScore(User user, String intro, BigDecimal amount) {
        user.score = user.score.add(amount);
        list(scoreFlows, user).add(new ScoreFlow(intro, amount));
    }

    /** Keeps a finished order of the user: fundType 0 paid in money, 1 in score. */
    public synchronized Order finishOrder(User user, int fundType, Order order) {
        order.id = ++lastOrderId;
        order.displayId = String.format("%012d", order.id);
        list(fundType == 0 ? cashOrders : scoreOrders, user).add(order);
        return order;
    }

    private static <T> List<T> list(Map<String, List<T>> lists, User user) {
        return lists.computeIfAbsent(user.tele, tele -> new ArrayList<>());
    }

    /** The user's page (pageNo from firstPage, pageSize) of the items, newest first. */
    private synchronized <T> List<T> page(Map<String, List<T>> lists, BackendServer.Call call, int firstPage)
            throws BackendServer.ApiError {
        List<T> items = list(lists, call.user());
        // A page before the first is the first.
        int pageNo = call.param("pageNo") == null ? firstPage : Math.max(firstPage, Integer.parseInt(call.param("pageNo")));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        List<T> page = new ArrayList<>();
        for (int i = items.size() - 1 - (pageNo - firstPage) * pageSize; i >= 0 && page.size() < pageSize; i--) {
            page.add(items.get(i));
        }
        return page;
    }
}
