/*
 * Replacement backend (see BackendServer): futures. It owns the futures quote feed
 * (FuturesFeedServer, started with it on a free port), hands out its address at
 * /futuresquota/getQuotaUrl and the day's trend text, and serves the products of each lobby
 * (1 cash, 2 score simulation, 3 holiday game), market hours and status per market, the trader
 * plans, orders bought long or short on the cash balance or the score, their status moving on
 * (processing, then held), positions with live P/L, closing at the feed's bid (long) or ask
 * (short), stop-loss and take-profit closing an order as the price crosses them, the settled
 * orders paged, the analysts' notes, the holiday flag and quote. Margin and fee are taken at the buy; the margin and
 * the P/L come back at the close.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrivex.magnifier.config.ApiConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;

public class FuturesApi {

    public static final int CODE_BALANCE_TOO_LOW = 44007;
    public static final int CODE_PRICE_LIMIT = 44026;
    public static final int CODE_BUY_PRICE_MOVED = 44031;
    public static final int CODE_SALE_PRICE_MOVED = 44032;
    /** How far (in price steps) the price the user saw may be from the market's. */
    static final int PRICE_CHECK_STEPS = 20;
    /** The price limit of a day: this fraction of the previous close either way. */
    static final double PRICE_LIMIT = 0.1;
    /** A new order is held after this long. */
    static final long PROCESSING_MS = 300;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A product, with the fields of the app's Product. */
    static class Product {
        final Integer id;
        final String instrumentCode;
        final String instrumentID;
        final String commodityName;
        final int loddyType;
        final String accountCode;
        final Integer marketId;
        Integer marketStatus;
        final String currencyUnit;
        final String currencySign;
        final Double multiple;
        final int priceScale;

        Product(int id, String code, String instrumentID, String name, int lobby, String accountCode, int marketId,
                String unit, String sign, double multiple, int priceScale) {
            this.id = id;
            this.instrumentCode = code;
            this.instrumentID = instrumentID;
            this.commodityName = name;
            this.loddyType = lobby;
            this.accountCode = accountCode;
            this.marketId = marketId;
            this.currencyUnit = unit;
            this.currencySign = sign;
            this.multiple = multiple;
            this.priceScale = priceScale;
        }
    }

    /** A trader plan, with the fields of the app's GoldStockTrader: margin, fee, stop loss per lot. */
    static class Trader {
        final Integer id;
        final Double rate;
        final Integer fundType;
        final Double cashFund;
        final Double maxLoss;
        final Double counterFee;

        Trader(int id, double rate, int fundType, double cashFund, double maxLoss, double counterFee) {
            this.id = id;
            this.rate = rate;
            this.fundType = fundType;
            this.cashFund = cashFund;
            this.maxLoss = maxLoss;
            this.counterFee = counterFee;
        }
    }

    /** An order, with the fields of the app's FuturesModel and FuturesTradeRecord. */
    static class Order {
        Integer id;
        String displayId;
        int fundType;
        int tradeType;
        Integer count;
        Double buyPrice;
        String buyDate;
        Double stopLoss;
        Double stopProfit;
        int status;
        Double cashFund;
        Double counterFee;
        double rate;
        String futuresCode;
        String sysSetSaleDate;
        Double salePrice;
        String saleDate;
        Integer saleType;
        double lossProfit;
        transient String tele;
        transient Product product;
        transient long createdAt;
    }

    private static final List<Product> PRODUCTS = new ArrayList<>();
    private static final Map<String, Double[]> PRICES = new HashMap<>();

    static {
        PRODUCTS.add(new Product(1, "AU", "au1712", "沪金", 1, "cainiu", 1, "元", "￥", 1000, 2));
        PRODUCTS.add(new Product(2, "AG", "ag1712", "沪银", 1, "cainiu", 1, "元", "￥", 15, 0));
        PRODUCTS.add(new Product(3, "CL", "CL1712", "美原油", 1, "cainiu", 2, "美元", "$", 1000, 2));
        PRODUCTS.add(new Product(4, "AGT", "AGT", "现货白银", 1, "nanjs", 3, "元", "￥", 1, 0));
        PRODUCTS.add(new Product(11, "AU", "au1712", "沪金", 2, "score", 1, "元", "￥", 1000, 2));
        PRODUCTS.add(new Product(12, "CL", "CL1712", "美原油", 2, "score", 2, "美元", "$", 1000, 2));
        // The holiday game trades an instrument of its own, so its orders stay apart from the simulation's.
        PRODUCTS.add(new Product(21, "JR", "jr1712", "节日沪金", 3, "score", 1, "元", "￥", 1000, 2));
        // price, step
        PRICES.put("au1712", new Double[]{281.35, 0.05});
        PRICES.put("jr1712", new Double[]{281.35, 0.05});
        PRICES.put("ag1712", new Double[]{3900.0, 1.0});
        PRICES.put("CL1712", new Double[]{52.30, 0.01});
        PRICES.put("AGT", new Double[]{3910.0, 1.0});
    }

    private final BackendServer server;
    private final FuturesFeedServer feed;
    private final Gson gson = new Gson();
    private final Map<Integer, Boolean> marketsOpen = new HashMap<>();
    /** The analysts' notes per product code, newest last. */
    private final Map<String, List<Map<String, String>>> strategies = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private boolean holiday;

    private FuturesApi(BackendServer server, FuturesFeedServer feed) {
        this.server = server;
        this.feed = feed;
    }

    static FuturesApi register(BackendServer server, HttpServer httpServer) throws IOException {
        FuturesFeedServer feed = new FuturesFeedServer(0);
        for (Map.Entry<String, Double[]> price : PRICES.entrySet()) {
            feed.addInstrument(price.getKey(), price.getValue()[0], price.getValue()[1]);
        }
        feed.start();
        FuturesApi api = new FuturesApi(server, feed);
        httpServer.createContext("/futuresquota/getQuotaUrl", exchange -> api.answer(exchange,
                "{\"ip\":\"" + feed.getHost() + "\",\"port\":" + feed.getPort() + "}"));
        httpServer.createContext("/futuresquota/getTrendData", api::trend);
        server.route("/market/futureCommodity/selectByType", call -> api.products(Integer.parseInt(call.param("lobby"))));
        server.route("/order/posiOrderCount", call -> api.positionCounts(call.user()));
        server.route("/market/market/marketStatus", call -> api.marketInfos(Integer.parseInt(call.param("marketId"))));
        server.route("/market/market/getHoldTimeLast", call -> api.holdTimeLast(call.param("futuresType")));
        server.route("/market/market/futuresStatus", call -> api.futuresStatus(call.param("futureType")));
        BackendServer.Endpoint stockTraders = server.endpoint(ApiConfig.ApiURL.GET_STOCK_TRADER_LIST);
        // The stock screens ask the same path without a traderType.
        server.route(ApiConfig.ApiURL.GET_STOCK_TRADER_LIST, call -> call.param("traderType") == null && stockTraders != null
                ? stockTraders.handle(call) : traders(call.param("traderType")));
        server.route("/order/futures/buy", api::buy);
        server.route("/order/futures/orderStatus", api::orderStatus);
        server.route("/order/futures/positionList", api::positions);
        server.route("/order/futures/sale", api::sale);
        server.route("/order/futures/balancedList", api::balanced);
        server.route("/market/market/isHoliday", call -> {
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("holiday", api.holiday ? "1" : "0");
            return model;
        });
        server.route("/futuresquota/getStrategy", call -> api.strategy(call.param("futuresType")));
        server.route("/futuresquota/getCacheData", call -> api.cacheData(call.param("futuresType")));
        server.route(ApiConfig.ApiURL.TOTAL_PROFILT, call -> api.totalProfit(call.user()));
        return api;
    }

    public FuturesFeedServer getFeed() {
        return feed;
    }

    void stop() {
        feed.stop();
    }

    /** Opens or closes a market (all open at first): a closed one has its next hours tomorrow. */
    public synchronized void setMarketOpen(int marketId, boolean open) {
        marketsOpen.put(marketId, open);
    }

    /** Publishes an analyst's note on a product code, valid until expiredDate ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized void addStrategy(String code, String analystName, String content, String expiredDate) {
        Map<String, String> strategy = new LinkedHashMap<>();
        strategy.put("analystName", analystName);
        strategy.put("createDate", now());
        strategy.put("content", content);
        strategy.put("expiredDate", expiredDate);
        strategies.computeIfAbsent(code.toUpperCase(), c -> new ArrayList<>()).add(strategy);
    }

    /** The newest note on the product code, null when none. */
    private synchronized Object strategy(String code) {
        List<Map<String, String>> notes = strategies.get(String.valueOf(code).toUpperCase());
        return notes == null ? null : notes.get(notes.size() - 1);
    }

    public synchronized void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    private synchronized boolean isOpen(Integer marketId) {
        return marketsOpen.getOrDefault(marketId, true);
    }

    private static Product product(String code, int lobby) {
        for (Product product : PRODUCTS) {
            if (product.instrumentCode.equalsIgnoreCase(code) && (lobby == 0 || product.loddyType == lobby)) {
                return product;
            }
        }
        return null;
    }

    private List<Product> products(int lobby) {
        List<Product> list = new ArrayList<>();
        for (Product product : PRODUCTS) {
            if (product.loddyType == lobby) {
                product.marketStatus = isOpen(product.marketId) ? 1 : 0;
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Open markets trade all day; a closed one is in a closed (invalid) period until it next trades
     * tomorrow 09:00-11:30 and 13:30-15:00.
     */
    private List<Map<String, Object>> marketInfos(int marketId) {
        List<Map<String, Object>> infos = new ArrayList<>();
        LocalDate today = LocalDate.now();
        if (isOpen(marketId)) {
            infos.add(marketInfo(today.atStartOfDay(), today.atTime(LocalTime.MAX)));
        } else {
            LocalDate tomorrow = today.plusDays(1);
            infos.add(marketInfo(today.atStartOfDay(), tomorrow.atTime(9, 0), true));
            infos.add(marketInfo(tomorrow.atTime(9, 0), tomorrow.atTime(11, 30)));
            infos.add(marketInfo(tomorrow.atTime(13, 30), tomorrow.atTime(15, 0)));
        }
        return infos;
    }

    private static Map<String, Object> marketInfo(LocalDateTime start, LocalDateTime end) {
        return marketInfo(start, end, false);
    }

    private static Map<String, Object> marketInfo(LocalDateTime start, LocalDateTime end, boolean invalid) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("startTime", millis(start));
        info.put("endTime", millis(end));
        info.put("invalid", invalid);
        return info;
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Positions are held until the end of the day's session. */
    private Map<String, Object> holdTimeLast(String code) {
        Map<String, Object> endTime = new LinkedHashMap<>();
        Product product = product(code, 0);
        if (product != null && isOpen(product.marketId)) {
            endTime.put("timestamp", millis(LocalDate.now().atTime(LocalTime.MAX)));
        }
        return endTime;
    }

    private Map<String, Object> futuresStatus(String code) throws ApiError {
        Product product = product(code, 0);
        if (product == null) {
            throw new ApiError(404, "没有该品种");
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("id", product.id);
        status.put("name", product.commodityName);
        status.put("code", product.instrumentCode);
        status.put("marketId", product.marketId);
        status.put("status", isOpen(product.marketId) ? 0 : 9);
        return status;
    }

    /** Each product has three plans per account: stop loss 500, 1000 and 2000 a lot. */
    private static List<Trader> traders(String code) {
        List<Trader> traders = new ArrayList<>();
        Product product = product(code, 0);
        double rate = product != null && "$".equals(product.currencySign) ? 6.8 : 1.0;
        int id = 1;
        for (int fundType = 0; fundType <= 1; fundType++) {
            for (double maxLoss : new double[]{500, 1000, 2000}) {
                traders.add(new Trader(id++, rate, fundType, maxLoss * 1.2, maxLoss, 20));
            }
        }
        return traders;
    }

    private synchronized Object buy(BackendServer.Call call) throws ApiError {
        User user = call.user();
        JsonObject data = gson.fromJson(call.param("orderData"), JsonObject.class);
        String futuresCode = data.get("futuresCode").getAsString();
        Trader trader = null;
        for (Trader t : traders(futuresCode.replaceAll("[0-9]", ""))) {
            if (t.id == data.get("traderId").getAsInt()) {
                trader = t;
            }
        }
        Product product = productOfInstrument(futuresCode, trader == null || trader.fundType == 0 ? 1 : 2);
        if (trader == null || product == null) {
            throw new ApiError(49999, "当前商品不支持当前类型交易");
        }
        if (!isOpen(product.marketId)) {
            throw new ApiError(44001, "已闭市");
        }
        int tradeType = data.get("tradeType").getAsInt();
        int count = data.get("count").getAsInt();
        FuturesFeedServer.Quote quote = feed.quote(futuresCode);
        double price;
        synchronized (quote) {
            if (Math.abs(quote.lastPrice - quote.preClosePrice) > quote.preClosePrice * PRICE_LIMIT) {
                throw new ApiError(CODE_PRICE_LIMIT, "申报失败，超过涨跌幅限制");
            }
            price = tradeType == 0 ? quote.askPrice1 : quote.bidPrice1;
        }
        double userPrice = data.get("userBuyPrice").getAsDouble();
        if (Math.abs(userPrice - price) > PRICE_CHECK_STEPS * quote.step) {
            throw new ApiError(CODE_BUY_PRICE_MOVED, "行情波动较大，申报失败|当前价格 " + price);
        }
        BigDecimal cost = BigDecimal.valueOf((trader.cashFund + trader.counterFee) * count);
        // The coupons (the user's usable ones of this product) are taken off the charge.
        List<Integer> couponIds = new ArrayList<>();
        JsonArray ids = data.has("couponIds") ? data.getAsJsonArray("couponIds") : new JsonArray();
        // A quick buy names no coupons: useCoupon takes all of the product's usable ones.
        if (data.has("useCoupon") && data.get("useCoupon").getAsBoolean()) {
            server.getCouponApi().usableIds(user, product.id).forEach(ids::add);
        }
        for (JsonElement id : ids) {
            CouponApi.Coupon coupon = server.getCouponApi().usable(user, id.getAsInt(), product.id);
            if (coupon == null) {
                throw new ApiError(CouponApi.CODE_BAD_COUPON, "优惠券不可用");
            }
            couponIds.add(coupon.id);
            cost = cost.subtract(BigDecimal.valueOf(coupon.amount)).max(BigDecimal.ZERO);
        }
        pay(user, trader.fundType, cost.negate(), "期货买入 " + product.commodityName);
        for (int id : couponIds) {
            server.getCouponApi().use(user, id);
        }

        Order order = new Order();
        order.id = orders.size() + 1;
        order.displayId = String.format("F%011d", order.id);
        order.tele = user.tele;
        order.product = product;
        order.fundType = trader.fundType;
        order.tradeType = tradeType;
        order.count = count;
        order.buyPrice = price;
        order.buyDate = now();
        order.stopLoss = trader.maxLoss * count;
        order.stopProfit = data.get("stopProfit").getAsDouble();
        order.cashFund = trader.cashFund * count;
        order.counterFee = trader.counterFee * count;
        order.rate = trader.rate;
        order.futuresCode = futuresCode;
        order.sysSetSaleDate = LocalDate.now().atTime(23, 59, 59).format(TIME_FORMAT);
        order.status = 1;
        order.createdAt = System.currentTimeMillis();
        orders.add(order);
        user.tradeCount++;

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("futuredOrderIdsStr", "[" + order.id + "]");
        answer.put("fundType", trader.fundType);
        return answer;
    }

    /**
     * Makes a held order of the user, as a test sets the state up: on the product of the lobby
     * (1 cash, 2 score, 3 holiday), long (tradeType 0) or short at the buy price, with its stops.
     */
    public synchronized int hold(User user, String instrumentID, int lobby, int tradeType, double buyPrice, int count,
                                 double stopLoss, double stopProfit) {
        Order order = new Order();
        order.id = orders.size() + 1;
        order.displayId = String.format("F%011d", order.id);
        order.tele = user.tele;
        order.product = productOfInstrument(instrumentID, lobby);
        order.fundType = lobby == 1 ? 0 : 1;
        order.tradeType = tradeType;
        order.count = count;
        order.buyPrice = buyPrice;
        order.buyDate = now();
        order.stopLoss = stopLoss;
        order.stopProfit = stopProfit;
        order.cashFund = stopLoss * 1.2;
        order.counterFee = 20.0 * count;
        order.rate = 1;
        order.futuresCode = instrumentID;
        order.sysSetSaleDate = LocalDate.now().atTime(23, 59, 59).format(TIME_FORMAT);
        order.status = 3;
        orders.add(order);
        return order.id;
    }

    /** Closes a held order at the price, by the user's hand, as a test sets the state up. */
    public synchronized void close(int orderId, double price) {
        settle(orders.get(orderId - 1), price, 0);
    }

    /** The product of the instrument in the lobby; a score buy (lobby 2) finds the holiday's instrument too. */
    private static Product productOfInstrument(String instrumentID, int lobby) {
        for (Product product : PRODUCTS) {
            if (product.instrumentID.equalsIgnoreCase(instrumentID)
                    && (product.loddyType == lobby || lobby == 2 && product.loddyType == 3)) {
                return product;
            }
        }
        return null;
    }

    /** Moves the user's cash (fundType 0) or score (1) by amount; too little answers 44007. */
    private void pay(User user, int fundType, BigDecimal amount, String intro) throws ApiError {
        BigDecimal held = fundType == 0 ? user.balance : user.score;
        if (held.add(amount).signum() < 0) {
            throw new ApiError(CODE_BALANCE_TOO_LOW, fundType == 0 ? "余额不足" : "积分不足");
        }
        if (fundType == 0) {
            FinanceApi.move(user, amount, intro);
        } else {
            server.getTradeApi().addScore(user, intro, amount);
        }
    }

    /**
     * Moves the orders on: a new order is held once PROCESSING_MS passed; a held one is closed at
     * the market when its P/L reaches minus its stop loss (saleType 1) or its stop profit (2).
     */
    private void advance() {
        for (Order order : orders) {
            if (order.status < 3 && System.currentTimeMillis() - order.createdAt >= PROCESSING_MS) {
                order.status = 3;
            }
            if (order.status == 3) {
                double profit = profit(order, closePrice(order));
                if (profit <= -order.stopLoss) {
                    settle(order, closePrice(order), 1);
                } else if (profit >= order.stopProfit) {
                    settle(order, closePrice(order), 2);
                }
            }
        }
    }

    /** A long order closes at the bid, a short one at the ask. */
    private double closePrice(Order order) {
        FuturesFeedServer.Quote quote = feed.quote(order.futuresCode);
        synchronized (quote) {
            return order.tradeType == 0 ? quote.bidPrice1 : quote.askPrice1;
        }
    }

    /** P/L at a price: the move in the order's favour times the multiple and the lots. */
    static double profit(Order order, double price) {
        double move = order.tradeType == 0 ? price - order.buyPrice : order.buyPrice - price;
        return BigDecimal.valueOf(move).multiply(BigDecimal.valueOf(order.product.multiple))
                .multiply(BigDecimal.valueOf(order.count)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Closes the order at the price: the margin and the P/L (at most the margin lost) come back. */
    private void settle(Order order, double price, int saleType) {
        User user = server.getUser(order.tele);
        order.salePrice = price;
        order.saleDate = now();
        order.saleType = saleType;
        order.lossProfit = profit(order, price);
        order.status = 6;
        BigDecimal back = BigDecimal.valueOf(order.cashFund).add(BigDecimal.valueOf(order.lossProfit)).max(BigDecimal.ZERO);
        try {
            pay(user, order.fundType, back, "期货平仓 " + order.product.commodityName);
        } catch (ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Order> ordersOf(User user, int[] ids) {
        List<Order> list = new ArrayList<>();
        for (int id : ids) {
            if (id >= 1 && id <= orders.size() && orders.get(id - 1).tele.equals(user.tele)) {
                list.add(orders.get(id - 1));
            }
        }
        return list;
    }

    private synchronized Object orderStatus(BackendServer.Call call) throws ApiError {
        User user = call.user();
        advance();
        int[] ids = gson.fromJson(call.param("futuredOrderIdsStr"), int[].class);
        List<Map<String, Object>> statuses = new ArrayList<>();
        for (Order order : ordersOf(user, ids)) {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("id", order.id);
            status.put("status", order.status);
            statuses.add(status);
        }
        return statuses;
    }

    /** The user's open orders of a product code and account, with today's P/L of each account. */
    private synchronized Object positions(BackendServer.Call call) throws ApiError {
        User user = call.user();
        advance();
        int fundType = Integer.parseInt(call.param("fundType"));
        double cash = 0;
        double score = 0;
        List<Order> open = new ArrayList<>();
        for (Order order : orders) {
            if (order.tele.equals(user.tele) && order.product.instrumentCode.equalsIgnoreCase(call.param("futuresType"))
                    && order.fundType == fundType && order.status < 6) {
                open.add(order);
            }
            if (order.tele.equals(user.tele) && order.status == 6 && order.saleDate.startsWith(LocalDate.now().toString())) {
                if (order.fundType == 0) {
                    cash += order.lossProfit;
                } else {
                    score += order.lossProfit;
                }
            }
        }
        List<Map<String, Object>> positions = new ArrayList<>();
        for (Order order : open) {
            Map<String, Object> position = new LinkedHashMap<>();
            position.put("todayCashLossProfit", String.valueOf(cash));
            position.put("todayScoreLossProfit", String.valueOf(score));
            position.put("futuresOrder", order);
            positions.add(position);
        }
        return positions;
    }

    /**
     * Closes the given held orders at the market. With shouldCheckPrice, a market price more than
     * PRICE_CHECK_STEPS steps from the user's answers 44032 with the P/L the close would give.
     */
    private synchronized Object sale(BackendServer.Call call) throws ApiError {
        User user = call.user();
        advance();
        List<Integer> idList = new ArrayList<>();
        for (JsonElement group : gson.fromJson(call.param("orderId"), JsonArray.class)) {
            for (JsonElement id : group.getAsJsonObject().getAsJsonArray("orderIds")) {
                idList.add(Integer.parseInt(id.getAsString()));
            }
        }
        int[] ids = idList.stream().mapToInt(Integer::intValue).toArray();
        List<Order> toSell = ordersOf(user, ids);
        if (toSell.isEmpty()) {
            throw new ApiError(201, "订单已平仓");
        }
        boolean check = Boolean.parseBoolean(call.param("shouldCheckPrice"));
        double userPrice = call.param("userSalePrice") == null ? 0 : Double.parseDouble(call.param("userSalePrice"));
        Double cashProfit = null;
        Double scoreProfit = null;
        boolean moved = false;
        for (Order order : toSell) {
            double price = closePrice(order);
            moved |= Math.abs(price - userPrice) > PRICE_CHECK_STEPS * feed.step(order.futuresCode);
            double profit = profit(order, price);
            if (order.fundType == 0) {
                cashProfit = (cashProfit == null ? 0 : cashProfit) + profit;
            } else {
                scoreProfit = (scoreProfit == null ? 0 : scoreProfit) + profit;
            }
        }
        if (check && moved) {
            Map<String, Object> profit = new LinkedHashMap<>();
            profit.put("cashLossProfit", cashProfit);
            profit.put("scoreLossProfit", scoreProfit);
            throw new ApiError(CODE_SALE_PRICE_MOVED, "行情波动较大，是否按市价平仓？|预计盈亏", null, profit);
        }
        for (Order order : toSell) {
            if (order.status == 3) {
                settle(order, closePrice(order), 0);
            }
        }
        return null;
    }

    /** The user's settled orders of an account and product (its id, or its code), newest first. */
    private synchronized Object balanced(BackendServer.Call call) throws ApiError {
        User user = call.user();
        advance();
        int fundType = Integer.parseInt(call.param("fundType"));
        String product = call.param("futuresType");
        int pageNo = call.param("pageNo") == null ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        List<Order> settled = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.tele.equals(user.tele) && order.status == 6 && order.fundType == fundType
                    && (String.valueOf(order.product.id).equals(product) || order.product.instrumentCode.equalsIgnoreCase(product))) {
                settled.add(order);
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, settled.size());
        return new ArrayList<>(settled.subList(from, Math.min(from + pageSize, settled.size())));
    }

    private synchronized Map<String, Integer> countsOf(User user, String code) {
        Map<String, Integer> counts = new HashMap<>();
        for (Order order : orders) {
            if (order.tele.equals(user.tele) && order.status < 6 && order.product.instrumentCode.equals(code)) {
                counts.merge(order.fundType == 0 ? "cash" : "score", 1, Integer::sum);
            }
        }
        return counts;
    }

    private synchronized Object positionCounts(User user) {
        advance();
        List<Map<String, Object>> counts = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        for (Product product : PRODUCTS) {
            if (!codes.contains(product.instrumentCode)) {
                codes.add(product.instrumentCode);
                Map<String, Integer> of = countsOf(user, product.instrumentCode);
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("instrumentCode", product.instrumentCode);
                count.put("cashOrderCount", of.getOrDefault("cash", 0));
                count.put("scoreOrderCount", of.getOrDefault("score", 0));
                counts.add(count);
            }
        }
        return counts;
    }

    /** The product's last price and its change from the previous close, as "+0.52%". */
    private Object cacheData(String code) {
        FuturesFeedServer.Quote quote = feed.quote(code);
        Map<String, Object> quotation = new LinkedHashMap<>();
        synchronized (quote) {
            double change = (quote.lastPrice - quote.preClosePrice) / quote.preClosePrice * 100;
            quotation.put("lastPrice", quote.lastPrice);
            quotation.put("percentage", (change >= 0 ? "+" : "") + BigDecimal.valueOf(change).setScale(2, RoundingMode.HALF_UP) + "%");
        }
        return quotation;
    }

    /** The P/L of the user's settled score orders, all told. */
    private synchronized Object totalProfit(User user) {
        BigDecimal total = BigDecimal.ZERO;
        for (Order order : orders) {
            if (order.tele.equals(user.tele) && order.status == 6 && order.fundType == 1) {
                total = total.add(BigDecimal.valueOf(order.lossProfit));
            }
        }
        return total.toPlainString();
    }

    /** The trend text: "HH:mm,price" of the last prices, ";" between them, one a tick back from now. */
    private void trend(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String code = query == null ? null : query.replaceAll(".*futuresType=([^&]*).*", "$1");
        StringBuilder text = new StringBuilder();
        FuturesFeedServer.Quote quote = code == null ? null : feed.quote(code);
        if (quote != null) {
            List<Double> history = feed.history(code);
            LocalDateTime time = LocalDateTime.now().minusSeconds(history.size() * FuturesFeedServer.TICK_MS / 1000);
            DateTimeFormatter minute = DateTimeFormatter.ofPattern("HH:mm");
            for (Double price : history) {
                text.append(text.length() > 0 ? ";" : "").append(time.format(minute)).append(',').append(price);
                time = time.plusNanos(FuturesFeedServer.TICK_MS * 1000000);
            }
        }
        answer(exchange, text.toString());
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME_FORMAT);
    }
}
