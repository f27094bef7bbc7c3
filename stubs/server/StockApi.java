/*
 * Replacement backend (see BackendServer): stocks bought on financing. It keeps a small catalogue
 * of stocks (names, halted ones), the financing amounts and the plans a user may take for each,
 * the users' orders and favourite stocks. A buy takes the margin and fee from the cash balance
 * (FinanceApi.move) or the score (TradeApi.addScore) and makes an order; each status query moves an
 * order one step on (1 -> 2 -> 3 holding, 4 -> 5 -> 6 sold); a sale is settled as it reaches 6:
 * the margin and the profit, (sale - buy price) x count, go back, and TradeApi keeps the finished
 * order. Favourites are kept per user. Today's hot stocks are served as text lines.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.talrivex.magnifier.config.ApiConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StockApi {

    /** Not enough cash or score for the margin and fee. */
    public static final int CODE_NOT_ENOUGH = 44007;
    /** Trading on cash is closed: only score trading is open. */
    public static final int CODE_NO_CASH_TRADING = 49998;
    /** The order can't be sold now (bought today, not held). */
    public static final int CODE_CANT_SELL = 44008;
    public static final String HOT_STOCKS = "/market/stock/hotRecommendStocks";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The financing amounts, in yuan; the last is not open yet. */
    private static final int[] ALLOCATIONS = {2000, 5000, 10000, 20000, 30000, 50000, 100000, 200000};
    /** Multiples offered on cash (fundType 0) and on score (1). */
    private static final int[][] MULTIPLES = {{2, 8}, {2, 10}};
    /** Daily interest per yuan financed; the fee shown is twice the interest. */
    private static final BigDecimal INTEREST_RATE = new BigDecimal("0.0005");

    /** A stock of the catalogue: code, name, code type, whether it is halted (status 5). */
    public static class Listing {
        final String code;
        final String name;
        final String codeType;
        public boolean halted;

        Listing(String code, String name, String codeType) {
            this.code = code;
            this.name = name;
            this.codeType = codeType;
        }
    }

    /** An order, with the fields of the app's HoldingStock. */
    public static class Order {
        public Integer id;
        public String displayId;
        public String stockCode;
        public String stockName;
        public String typeCode;
        public Double buyPrice;
        /** No live price here: 0 until the app takes the price from the quotes. */
        public Double curPrice = 0.0;
        public Double cashFund;
        public Integer fundType;
        public Integer status;
        public Integer factBuyCount;
        public String multiple;
        public Double warnAmt;
        public Double maxLoss;
        public String buyDate;
        public String sysSetSaleDate;
        transient User user;
        transient double financyAllocation;
        transient double interest;
        transient double counterFee;
        transient Double salePrice;
        transient String saleDate;
    }

    /** A favourite stock, as the app's FavStock. */
    static class Fav {
        final Integer favId;
        final String stockCode;
        final String stockName;
        final String codeType;
        final boolean fav = true;

        Fav(Integer favId, String stockCode, String stockName, String codeType) {
            this.favId = favId;
            this.stockCode = stockCode;
            this.stockName = stockName;
            this.codeType = codeType;
        }
    }

    private final TradeApi tradeApi;
    private final Map<String, Listing> listings = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, List<Fav>> favs = new HashMap<>();
    private int lastFavId;
    /** Whether trading on cash is open (49998 when not). */
    public boolean cashTrading = true;
    /** Whether the stock market is open: when closed, no stock can be bought (status 9) or sold. */
    public boolean marketOpen = true;

    private StockApi(TradeApi tradeApi) {
        this.tradeApi = tradeApi;
        list("600000", "浦发银行", "XSHG.ESA.M");
        list("600036", "招商银行", "XSHG.ESA.M");
        list("600519", "贵州茅台", "XSHG.ESA.M");
        list("601318", "中国平安", "XSHG.ESA.M");
        list("000001", "平安银行", "XSHE.ESA.M");
        list("000002", "万科A", "XSHE.ESA.M").halted = true;
        list("000651", "格力电器", "XSHE.ESA.M");
    }

    static StockApi register(BackendServer server) {
        StockApi api = new StockApi(server.getTradeApi());
        server.route(ApiConfig.ApiURL.GET_STOCK_TRADER_LIST, call -> allocations());
        server.route("/market/market/stockStatus", call -> api.status(call.param("stockCode")));
        server.route("/financy/financy/getUserStockTraderList", call -> {
            call.user();
            return traders(Double.parseDouble(call.param("financyAllocation")));
        });
        server.route(ApiConfig.ApiURL.BUY, call -> api.buy(call));
        server.route("/order/order/orderStatus", call -> api.advance(api.order(call)));
        server.route("/order/order/sale", call -> api.sale(call));
        server.route(ApiConfig.ApiURL.CURRENT_ORDER_LIST, call -> api.currentOrders(call.user()));
        server.route("/financy/fs/profitStatisticsList", call -> api.profitReports());
        server.route("/financy/fs/financyStatistics", call -> api.statistics());
        server.route("/order/order/hotProfitRank", call -> api.hotProfitRank(call));
        server.route(ApiConfig.ApiURL.FAV_STOCK_LIST, call -> api.favList(call));
        server.route(ApiConfig.ApiURL.ADD_FAV_STOCK, call -> api.addFav(call));
        server.route(ApiConfig.ApiURL.DEL_FAV_STOCK, call -> api.removeFav(call));
        return api;
    }

    /** Adds a stock to the catalogue (or finds it), as a test sets the market up. */
    public synchronized Listing list(String code, String name, String codeType) {
        return listings.computeIfAbsent(code, c -> new Listing(code, name, codeType));
    }

    /**
     * Makes a holding of the user as a test sets the state up: count shares bought at buyPrice on
     * the given day, on fundType 0 cash or 1 score, with multiple 2 of the amount they cost.
     */
    public synchronized Order hold(User user, String code, int fundType, double buyPrice, int count, LocalDate day) {
        Listing listing = listings.get(code);
        double allocation = buyPrice * count;
        Order order = newOrder(user, listing, fundType, 2, allocation);
        order.buyPrice = buyPrice;
        order.factBuyCount = count;
        order.buyDate = day.atTime(10, 0).format(TIME_FORMAT);
        order.status = 3;
        return order;
    }

    /** Sells the holding at the price and settles it, as a test sets the state up. */
    public synchronized void sell(Order order, double price) {
        order.salePrice = price;
        order.saleDate = LocalDateTime.now().format(TIME_FORMAT);
        order.status = 5;
        advance(order);
    }

    /** Makes the stock of the catalogue a favourite of the user, as a test sets the state up. */
    public synchronized void favour(User user, String code) {
        Listing listing = listings.get(code);
        favs.computeIfAbsent(user.tele, t -> new ArrayList<>()).add(new Fav(++lastFavId, code, listing.name, listing.codeType));
    }

    /** The codes of the user's favourites, oldest first. */
    public synchronized List<String> favourites(User user) {
        List<String> codes = new ArrayList<>();
        for (Fav fav : favs.computeIfAbsent(user.tele, t -> new ArrayList<>())) {
            codes.add(fav.stockCode);
        }
        return codes;
    }

    /** The user's orders, oldest first. */
    public synchronized List<Order> orders(User user) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.user == user) {
                list.add(order);
            }
        }
        return list;
    }

    /** The hot stocks as the search screen reads them: one "code,name,codeType" a line. */
    void serveHotStocks(HttpExchange exchange) throws IOException {
        StringBuilder text = new StringBuilder();
        synchronized (this) {
            for (Listing listing : listings.values()) {
                if (!listing.halted) {
                    text.append(listing.code).append(',').append(listing.name).append(',')
                            .append(listing.codeType).append('\n');
                }
            }
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object allocations() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < ALLOCATIONS.length; i++) {
            Map<String, Object> allocation = new LinkedHashMap<>();
            allocation.put("financyAllocation", String.valueOf(ALLOCATIONS[i]));
            allocation.put("enable", i < ALLOCATIONS.length - 1);
            list.add(allocation);
        }
        return list;
    }

    /** The plans for an amount: for each fund type and multiple, the margin, fee and limits. */
    private static Object traders(double allocation) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int fundType = 0; fundType < 2; fundType++) {
            for (int multiple = MULTIPLES[fundType][0]; multiple <= MULTIPLES[fundType][1]; multiple++) {
                Map<String, Object> trader = new LinkedHashMap<>();
                double cashFund = money(allocation / multiple);
                double interest = money(allocation * INTEREST_RATE.doubleValue());
                trader.put("id", traderId(allocation, fundType, multiple));
                trader.put("multiple", String.valueOf(multiple));
                trader.put("fundType", fundType);
                trader.put("cashFund", cashFund);
                trader.put("interest", interest);
                trader.put("theoryInterest", interest);
                trader.put("counterFee", money(allocation * 0.0003));
                trader.put("warnAmt", money(allocation - cashFund * 0.5));
                trader.put("maxLoss", money(cashFund * 0.8));
                list.add(trader);
            }
        }
        return list;
    }

    /** A plan's id tells its amount, fund type and multiple: amount x 1000 + fundType x 100 + multiple. */
    private static int traderId(double allocation, int fundType, int multiple) {
        return (int) allocation * 1000 + fundType * 100 + multiple;
    }

    private synchronized Object status(String code) throws BackendServer.ApiError {
        Listing listing = listings.get(code);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("id", listing == null ? 0 : new ArrayList<>(listings.keySet()).indexOf(code) + 1);
        status.put("stockCode", code);
        status.put("stockName", listing == null ? null : listing.name);
        // the type code the quotes know the stock by
        status.put("typeCode", listing == null ? null : listing.codeType);
        status.put("marketId", code != null && code.startsWith("6") ? 1 : 2);
        // 0 可买, 4 代码无效, 5 停牌, 9 非交易时间
        status.put("status", listing == null ? 4 : listing.halted ? 5 : marketOpen ? 0 : 9);
        return status;
    }

    private synchronized Object buy(BackendServer.Call call) throws BackendServer.ApiError {
        User user = call.user();
        Map<?, ?> data = new com.google.gson.Gson().fromJson(call.param("orderData"), Map.class);
        int traderId = ((Number) data.get("traderId")).intValue();
        double allocation = traderId / 1000;
        int fundType = traderId % 1000 / 100;
        int multiple = traderId % 100;
        String code = (String) data.get("stockCode");
        Listing listing = listings.get(code);
        if (listing == null || listing.halted || !marketOpen) {
            throw new BackendServer.ApiError(400, "该股票不可买入");
        }
        if (fundType == 0 && !cashTrading) {
            throw new BackendServer.ApiError(CODE_NO_CASH_TRADING, "暂不支持现金交易");
        }
        Order order = newOrder(user, listing, fundType, multiple, allocation);
        BigDecimal cost = BigDecimal.valueOf(order.cashFund + order.interest * 2);
        if (cost.compareTo(fundType == 0 ? user.balance : user.score) > 0) {
            orders.remove(order);
            throw new BackendServer.ApiError(CODE_NOT_ENOUGH, fundType == 0 ? "余额不足" : "积分不足");
        }
        if (fundType == 0) {
            FinanceApi.move(user, cost.negate(), "买入" + listing.name);
        } else {
            tradeApi.addScore(user, "买入" + listing.name, cost.negate());
        }
        order.buyPrice = ((Number) data.get("userBuyPrice")).doubleValue();
        order.factBuyCount = ((Number) data.get("userBuyCount")).intValue();
        order.buyDate = LocalDateTime.now().format(TIME_FORMAT);
        order.status = 1;
        user.tradeCount++;
        return order.id;
    }

    private Order newOrder(User user, Listing listing, int fundType, int multiple, double allocation) {
        Order order = new Order();
        order.user = user;
        order.id = orders.size() + 1;
        order.displayId = String.format("%010d", order.id);
        order.stockCode = listing.code;
        order.stockName = listing.name;
        order.typeCode = listing.codeType;
        order.fundType = fundType;
        order.multiple = String.valueOf(multiple);
        order.financyAllocation = allocation;
        order.cashFund = money(allocation / multiple);
        order.interest = money(allocation * INTEREST_RATE.doubleValue());
        order.counterFee = money(allocation * 0.0003);
        order.warnAmt = money(allocation - order.cashFund * 0.5);
        order.maxLoss = money(order.cashFund * 0.8);
        order.sysSetSaleDate = LocalDate.now().plusDays(1).toString();
        orders.add(order);
        return order;
    }

    private synchronized Order order(BackendServer.Call call) throws BackendServer.ApiError {
        User user = call.user();
        String id = call.param("orderId");
        for (Order order : orders) {
            if (order.user == user && String.valueOf(order.id).equals(id)) {
                return order;
            }
        }
        throw new BackendServer.ApiError(400, "订单不存在");
    }

    /** Answers the order's status, then moves it one step on; a sale is settled on reaching 6. */
    private synchronized Object advance(Order order) {
        int shown = order.status;
        if (shown == 1 || shown == 2 || shown == 4) {
            order.status++;
        } else if (shown == 5) {
            settle(order);
            order.status = 6;
        }
        return shown;
    }

    private synchronized Object sale(BackendServer.Call call) throws BackendServer.ApiError {
        Order order = order(call);
        if (order.status != 3 || order.buyDate.startsWith(LocalDate.now().toString()) || !marketOpen) {
            throw new BackendServer.ApiError(CODE_CANT_SELL, "该订单当前不能卖出");
        }
        order.salePrice = Double.parseDouble(call.param("userSalePrice"));
        order.saleDate = LocalDateTime.now().format(TIME_FORMAT);
        order.status = 4;
        return order.id.longValue();
    }

    /** The profit of a sold order: (sale - buy price) x count, a loss no more than maxLoss. */
    static double profit(Order order) {
        double profit = money((order.salePrice - order.buyPrice) * order.factBuyCount);
        return Math.max(profit, -order.maxLoss);
    }

    private void settle(Order order) {
        double profit = profit(order);
        BigDecimal back = BigDecimal.valueOf(order.cashFund + profit);
        if (order.fundType == 0) {
            FinanceApi.move(order.user, back, "卖出" + order.stockName);
        } else {
            tradeApi.addScore(order.user, "卖出" + order.stockName, back);
        }
        TradeApi.Order record = new TradeApi.Order();
        record.stockName = order.stockName;
        record.multiple = Float.valueOf(order.multiple);
        record.financyAllocation = order.financyAllocation;
        record.totalInterest = order.interest * 2;
        record.maxLoss = order.maxLoss;
        record.warnAmt = order.warnAmt;
        record.cashFund = order.cashFund;
        record.counterFee = order.counterFee;
        record.buyPrice = order.buyPrice;
        record.factBuyCount = order.factBuyCount;
        record.buyDate = order.buyDate;
        record.salePrice = order.salePrice;
        record.factSaleCount = order.factBuyCount;
        record.saleDate = order.saleDate;
        record.lossProfit = profit;
        record.sysSetSaleDate = order.sysSetSaleDate;
        tradeApi.finishOrder(order.user, order.fundType, record);
    }

    private synchronized Object currentOrders(User user) {
        List<Order> current = new ArrayList<>();
        for (Order order : orders(user)) {
            if (order.status >= 0 && order.status < 6) {
                current.add(order);
            }
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("orderList", current);
        model.put("usedAmt", user.balance);
        model.put("score", user.score);
        return model;
    }

    /** Who made how much: each sale with a profit, newest first. */
    private synchronized Object profitReports() {
        List<Map<String, Object>> reports = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.status == 6 && profit(order) > 0) {
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("nickName", nick(order.user));
                report.put("profit", profit(order));
                reports.add(report);
            }
        }
        return reports;
    }

    /** All the amounts financed, and the profit all sales made. */
    private synchronized Object statistics() {
        double amt = 0;
        double profit = 0;
        for (Order order : orders) {
            amt += order.financyAllocation;
            if (order.status == 6 && profit(order) > 0) {
                profit += profit(order);
            }
        }
        Map<String, Object> statistics = new LinkedHashMap<>();
        statistics.put("amt", money(amt));
        statistics.put("profit", money(profit));
        return statistics;
    }

    /** Users holding stocks, newest buy first, each with its holdings (pages from 1). */
    private synchronized Object hotProfitRank(BackendServer.Call call) {
        Map<User, List<Order>> holders = new LinkedHashMap<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.status == 3) {
                holders.computeIfAbsent(order.user, u -> new ArrayList<>()).add(order);
            }
        }
        List<Map<String, Object>> rank = new ArrayList<>();
        for (Map.Entry<User, List<Order>> holder : holders.entrySet()) {
            User user = holder.getKey();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("personalSign", user.personSign);
            entry.put("headPic", user.headPicture);
            entry.put("stockName", holder.getValue().get(0).stockName);
            entry.put("buyDate", holder.getValue().get(0).buyDate);
            entry.put("nickName", nick(user));
            entry.put("uuId", user.userSecret);
            entry.put("orderList", holder.getValue());
            rank.add(entry);
        }
        return page(rank, call);
    }

    private static <T> List<T> page(List<T> items, BackendServer.Call call) {
        int pageNo = call.param("pageNo") == null ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        int from = Math.min(items.size(), Math.max(0, pageNo - 1) * pageSize);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + pageSize)));
    }

    private static String nick(User user) {
        return user.nick != null ? user.nick : user.tele.substring(0, 3) + "****" + user.tele.substring(7);
    }

    private synchronized Object favList(BackendServer.Call call) throws BackendServer.ApiError {
        return page(favs.computeIfAbsent(call.user().tele, t -> new ArrayList<>()), call);
    }

    private synchronized Object addFav(BackendServer.Call call) throws BackendServer.ApiError {
        List<Fav> list = favs.computeIfAbsent(call.user().tele, t -> new ArrayList<>());
        String code = call.param("stockCode");
        for (Fav fav : list) {
            if (fav.stockCode.equals(code)) {
                return fav;
            }
        }
        Fav fav = new Fav(++lastFavId, code, call.param("stockName"), call.param("stockCodeType"));
        list.add(fav);
        return fav;
    }

    private synchronized Object removeFav(BackendServer.Call call) throws BackendServer.ApiError {
        List<Fav> list = favs.computeIfAbsent(call.user().tele, t -> new ArrayList<>());
        if (!list.removeIf(fav -> String.valueOf(fav.favId).equals(call.param("id")))) {
            throw new BackendServer.ApiError(400, "自选股不存在");
        }
        return "删除成功";
    }

    private static double money(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
