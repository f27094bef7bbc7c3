/*
 * Replacement backend (see BackendServer): the cash-commodity ("cots") exchange the backend proxies.
 * Each trader account (openTrader: its traderId, trade password and money) belongs to a user; the
 * app logs it in with /cots/cots/tradeLogin (a new TOKEN and HTTPTOKEN each time, each valid for 30
 * minutes) and sends that token with every call. Orders: market orders fill at once at the current
 * ask (buy) or bid (sell); limit orders freeze their margin and fee and fill when the price crosses
 * them (ask <= price to buy, bid >= price to sell); stop-loss / take-profit orders close the
 * position when the bid (long) or ask (short) crosses one of their prices, and show filled at that
 * price. Pending orders are matched whenever a call of their trader comes in. A position per ware
 * has one direction: an order the other way closes it. Margin is 10% of price x lots, the fee 0.08%
 * of it. The prices are the futures feed's. Answers from the exchange are wrapped in its upper-case
 * envelope {MSG, STATE, TOKEN, HTTPTOKEN, DATAS}; the position, entrust lists and order status come
 * bare, as the app reads them.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.BackendServer.ApiError;

public class CommodityApi {

    public static final BigDecimal MARGIN_RATE = new BigDecimal("0.1");
    public static final BigDecimal FEE_RATE = new BigDecimal("0.0008");
    /** Limit prices may lie within this share of the previous close, either way. */
    static final double LIMIT_RANGE = 0.1;
    /** How long a trade token stays valid (the app logs in again every 20 minutes). */
    static final long TOKEN_LIFE_MS = 30 * 60 * 1000;
    /** A refused order or call of the exchange. */
    static final int CODE_REFUSED = 430;

    static final String BUY = "B";
    static final String SELL = "S";
    static final String TYPE_MARKET = "0";
    static final String TYPE_LIMIT = "1";
    static final String TYPE_STOP = "2";
    static final String STATUS_ENTRUSTED = "6";
    static final String STATUS_FILLED = "7";
    static final String STATUS_REVOKED = "-2";
    static final String STATE_PENDING = "A";
    static final String STATE_TRIGGERED = "C";
    static final String STATE_REVOKED = "D";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A trader account of the exchange. */
    public static class Trader {
        public final String traderId;
        final String password;
        final User user;
        String token;
        String httpToken;
        /** The tokens handed out, with when each was; one is valid for TOKEN_LIFE_MS. */
        final Map<String, Long> tokens = new LinkedHashMap<>();
        /** Money free to trade, and money frozen by pending limit orders. */
        public BigDecimal money;
        public BigDecimal frozen = BigDecimal.ZERO;
        final Map<String, Position> positions = new LinkedHashMap<>();
        /** Market and limit orders, stop orders, fills: oldest first. */
        final List<Order> orders = new ArrayList<>();
        final List<Order> stopOrders = new ArrayList<>();
        final List<Bargain> bargains = new ArrayList<>();

        Trader(User user, String traderId, String password, BigDecimal money) {
            this.user = user;
            this.traderId = traderId;
            this.password = password;
            this.money = money;
        }

        public String getToken() {
            return token;
        }

        public String getHttpToken() {
            return httpToken;
        }

        /** The position in the ware, or null. */
        public Position position(String wareId) {
            return positions.get(wareId);
        }
    }

    /** The trader's position in one ware: its direction, lots, average price and margin. */
    public static class Position {
        public final String wareId;
        public final String buyOrSal;
        public int lots;
        public BigDecimal price = BigDecimal.ZERO;
        BigDecimal margin = BigDecimal.ZERO;

        Position(String wareId, String buyOrSal) {
            this.wareId = wareId;
            this.buyOrSal = buyOrSal;
        }

        boolean isLong() {
            return BUY.equals(buyOrSal);
        }

        /** The floating profit at the price it would close at: the bid for a long, the ask for a short. */
        BigDecimal profit(Quote quote) {
            BigDecimal close = BigDecimal.valueOf(isLong() ? quote.bid : quote.ask);
            BigDecimal perLot = isLong() ? close.subtract(price) : price.subtract(close);
            return perLot.multiply(BigDecimal.valueOf(lots));
        }
    }

    /** An entrust (market, limit) or stop order, with the fields of the app's EntrustOrder. */
    static class Order {
        String id;
        String serialNo;
        String billNo;
        String orderType;
        String orderStatus = STATUS_ENTRUSTED;
        String state = STATE_PENDING;
        String buyOrSal;
        String wareId;
        double price;
        double conPrice;
        double upPrice;
        double downPrice;
        int num;
        int contNum;
        String createTime;
        String fDate;
        /** Money a pending opening limit order holds back. */
        transient BigDecimal frozen = BigDecimal.ZERO;

        boolean isPending() {
            return STATUS_ENTRUSTED.equals(orderStatus) && STATE_PENDING.equals(state);
        }
    }

    /** A fill, with the fields of the app's BargainOrder. */
    static class Bargain {
        String contNo;
        String buyOrSal;
        String wareId;
        double conPrice;
        int contNum;
        /** The value (price x lots) and the fee. */
        double contQty;
        double tmpMoney;
        String bargainTime;
        String date;
    }

    private final Map<String, Trader> traders = new LinkedHashMap<>();
    private final FuturesFeedServer feed;
    private int lastId;

    static CommodityApi register(BackendServer server, FuturesFeedServer feed) {
        CommodityApi api = new CommodityApi(feed);
        server.route("/cots/cots/tradeLogin", api::tradeLogin);
        server.route("/cots/cots/queryFund", call -> wrap(api.fund(api.trader(call))));
        server.route("/cots/cots/querySingleInfo", call -> wrap(api.info(api.trader(call), call.param("wareId"))));
        server.route("/cots/cots/querySinglePosition", call -> api.position(api.trader(call), call.param("wareId")));
        server.route("/cots/cots/getEntrustAvailble", call -> {
            Map<String, Object> available = new LinkedHashMap<>();
            available.put("count", api.closable(api.trader(call), call.param("wareId")));
            return available;
        });
        server.route("/cots/cots/newEntrustList", call -> api.pending(api.trader(call), call.param("wareId")));
        server.route("/cots/cots/entrustCashOrder", api::orderStatus);
        server.route("/cots/cots/queryMarketEntrust", call -> api.entrust(call, TYPE_MARKET));
        server.route("/cots/cots/queryLimitEntrust", call -> api.entrust(call, TYPE_LIMIT));
        server.route("/cots/cots/bullishBearishEntrust", api::stopEntrust);
        server.route("/cots/sale/saleOrder", api::closeAll);
        server.route("/cots/cots/entrustRevoke", call -> api.revoke(call, false));
        server.route("/cots/cots/bullishBearishRevoke", call -> api.revoke(call, true));
        server.route("/cots/cots/entrustList", call -> page(api.trader(call).orders, call));
        server.route("/cots/cots/upDownList", call -> page(api.trader(call).stopOrders, call));
        server.route("/cots/cots/bargainList", call -> page(api.trader(call).bargains, call));
        server.route("/futuresquota/getNewCotsData", call -> api.fiveLevels(call.param("futuresType")));
        // The user's accounts include the exchange's (code nanjs): open once the user has a trader.
        BackendServer.Endpoint accounts = server.endpoint("/user/account/getAccountsInfo");
        server.route("/user/account/getAccountsInfo", call -> api.withTraderAccount(call.user(), accounts.handle(call)));
        return api;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object withTraderAccount(User user, Object accounts) {
        Trader opened = null;
        for (Trader trader : traders.values()) {
            if (trader.user == user) {
                opened = trader;
            }
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("code", "nanjs");
        account.put("status", opened != null ? 1 : 0);
        account.put("name", "现货账户");
        account.put("amt", opened != null ? money(opened.money) : "0");
        account.put("type", 1);
        ((List<Object>) accounts).add(account);
        return accounts;
    }

    /** Orders fill at the feed's quotes. */
    private CommodityApi(FuturesFeedServer feed) {
        this.feed = feed;
    }

    /** Opens a trader account for the user (as the exchange's H5 pages do), with money to trade. */
    public synchronized Trader openTrader(User user, String traderId, String password, BigDecimal money) {
        Trader trader = new Trader(user, traderId, password, money);
        newTokens(trader);
        traders.put(traderId, trader);
        return trader;
    }

    public synchronized Trader getTrader(String traderId) {
        return traders.get(traderId);
    }

    /** cainiuToken (the app's session), traderId, tradePass: new exchange tokens. */
    private synchronized Object tradeLogin(BackendServer.Call call) throws ApiError {
        Trader trader = traders.get(call.param("traderId"));
        if (trader == null || trader.user.token == null || !trader.user.token.equals(call.param("cainiuToken"))
                || !trader.password.equals(call.param("tradePass"))) {
            throw new ApiError(CODE_REFUSED, "交易账户或密码错误");
        }
        newTokens(trader);
        Map<String, Object> wrapper = wrapper(Collections.emptyList());
        wrapper.put("TOKEN", trader.token);
        wrapper.put("HTTPTOKEN", trader.httpToken);
        return wrapper;
    }

    private static void newTokens(Trader trader) {
        trader.token = UUID.randomUUID().toString().replace("-", "");
        trader.httpToken = UUID.randomUUID().toString().replace("-", "");
        trader.tokens.put(trader.token, System.currentTimeMillis());
    }

    /** The trader of the call's token (and traderId, where given), its pending orders matched. */
    private Trader trader(BackendServer.Call call) throws ApiError {
        for (Trader trader : traders.values()) {
            Long issued = trader.tokens.get(call.param("token"));
            if (issued != null && System.currentTimeMillis() - issued < TOKEN_LIFE_MS
                    && (call.param("traderId") == null || trader.traderId.equals(call.param("traderId")))) {
                match(trader);
                return trader;
            }
        }
        throw new ApiError(CODE_REFUSED, "交易账户登录已失效，请重新登录");
    }

    private Quote quote(String wareId) throws ApiError {
        FuturesFeedServer.Quote fed = feed.quote(wareId);
        if (fed == null) {
            throw new ApiError(CODE_REFUSED, "暂无该商品行情");
        }
        synchronized (fed) {
            return new Quote(fed.bidPrice1, fed.askPrice1, fed.lastPrice, fed.preClosePrice);
        }
    }

    /** One quote read from the feed: bid 1, ask 1, last and the previous close. */
    static class Quote {
        final double bid;
        final double ask;
        final double last;
        final double preClose;

        Quote(double bid, double ask, double last, double preClose) {
            this.bid = bid;
            this.ask = ask;
            this.last = last;
            this.preClose = preClose;
        }
    }

    private Map<String, Object> fund(Trader trader) throws ApiError {
        BigDecimal margin = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        for (Position position : trader.positions.values()) {
            margin = margin.add(position.margin);
            profit = profit.add(position.profit(quote(position.wareId)));
        }
        BigDecimal net = trader.money.add(trader.frozen).add(margin).add(profit);
        Map<String, Object> fund = new LinkedHashMap<>();
        fund.put("FIRMID", trader.traderId);
        fund.put("FDATE", LocalDateTime.now().format(DAY_FORMAT));
        fund.put("ENABLEMONEY", money(trader.money));
        fund.put("FREEZEMONEY", money(trader.frozen));
        fund.put("BALANCEMONEY", money(trader.money.add(trader.frozen)));
        fund.put("ASSETNETVALUE", money(net));
        fund.put("ASSETTOTALVALUE", money(net));
        fund.put("SAFERATE", net.signum() > 0 ? margin.divide(net, 4, RoundingMode.HALF_UP).toPlainString() : "0");
        return fund;
    }

    /**
     * The price limits (previous close +-10%) and the lots the trader may buy and sell: lots held the
     * other way that are free to close, else what the money pays margin and fee for at the price.
     */
    private Map<String, Object> info(Trader trader, String wareId) throws ApiError {
        Quote quote = quote(wareId);
        Position position = trader.position(wareId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("NEWPRICE", String.valueOf(quote.last));
        info.put("LIMITUP", price(quote.preClose * (1 + LIMIT_RANGE)));
        info.put("LIMITDOWN", price(quote.preClose * (1 - LIMIT_RANGE)));
        info.put("MAXBQTY", position != null && !position.isLong() ? closable(trader, wareId) : affordable(trader, quote.ask));
        info.put("MAXSQTY", position != null && position.isLong() ? closable(trader, wareId) : affordable(trader, quote.bid));
        return info;
    }

    private static int affordable(Trader trader, double price) {
        BigDecimal perLot = BigDecimal.valueOf(price).multiply(MARGIN_RATE.add(FEE_RATE));
        return perLot.signum() > 0 ? trader.money.divide(perLot, 0, RoundingMode.DOWN).intValue() : 0;
    }

    /** The lots of the position that no pending limit close or stop order holds already. */
    private static int closable(Trader trader, String wareId) {
        Position position = trader.position(wareId);
        if (position == null) {
            return 0;
        }
        int held = 0;
        for (Order order : trader.orders) {
            if (order.isPending() && order.wareId.equals(wareId) && !order.buyOrSal.equals(position.buyOrSal)) {
                held += order.num;
            }
        }
        for (Order order : trader.stopOrders) {
            if (order.isPending() && order.wareId.equals(wareId)) {
                held += order.num;
            }
        }
        return Math.max(0, position.lots - held);
    }

    /** The position in the ware with its live price, or no data when there is none. */
    private Object position(Trader trader, String wareId) throws ApiError {
        Position position = trader.position(wareId);
        if (position == null) {
            return null;
        }
        Quote quote = quote(wareId);
        // Break-even: the average price with the fees of opening and closing on it.
        BigDecimal fees = position.price.multiply(FEE_RATE).multiply(BigDecimal.valueOf(2));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("account", position.lots);
        model.put("price", position.price.setScale(2, RoundingMode.HALF_UP).doubleValue());
        model.put("newPrice", quote.last);
        model.put("consultCost", (position.isLong() ? position.price.add(fees) : position.price.subtract(fees))
                .setScale(2, RoundingMode.HALF_UP).doubleValue());
        model.put("wareId", wareId);
        model.put("buyOrSal", position.buyOrSal);
        return model;
    }

    /** The pending limit and stop orders of the ware. */
    private static List<Order> pending(Trader trader, String wareId) {
        List<Order> pending = new ArrayList<>();
        for (List<Order> orders : List.of(trader.orders, trader.stopOrders)) {
            for (Order order : orders) {
                if (order.isPending() && order.wareId.equals(wareId)) {
                    pending.add(order);
                }
            }
        }
        return pending;
    }

    /** token, id: the order as it stands, once the current price has been matched against it. */
    private synchronized Object orderStatus(BackendServer.Call call) throws ApiError {
        Trader trader = trader(call);
        for (List<Order> orders : List.of(trader.orders, trader.stopOrders)) {
            for (Order order : orders) {
                if (order.id.equals(call.param("id"))) {
                    return order;
                }
            }
        }
        throw new ApiError(CODE_REFUSED, "委托单不存在");
    }

    /**
     * token, traderId, wareId, num, buyOrSal and price (the app leaves both out of a market order
     * when it has no quote), upPrice and downPrice (a stop order on what fills). A market order fills
     * at once; a limit order waits for the price.
     */
    private synchronized Object entrust(BackendServer.Call call, String type) throws ApiError {
        Trader trader = trader(call);
        String wareId = call.param("wareId");
        String buyOrSal = call.param("buyOrSal");
        int num = number(call.param("num"));
        Quote quote = quote(wareId);
        if (!BUY.equals(buyOrSal) && !SELL.equals(buyOrSal)) {
            throw new ApiError(CODE_REFUSED, "委托价格或买卖方向有误");
        }
        if (num <= 0) {
            throw new ApiError(CODE_REFUSED, "委托数量有误");
        }
        double price = TYPE_MARKET.equals(type) ? (BUY.equals(buyOrSal) ? quote.ask : quote.bid)
                : parse(call.param("price"));
        if (TYPE_LIMIT.equals(type) && (price <= 0 || price > quote.preClose * (1 + LIMIT_RANGE) + 1e-9
                || price < quote.preClose * (1 - LIMIT_RANGE) - 1e-9)) {
            throw new ApiError(CODE_REFUSED, "委托价格超出涨跌停范围");
        }
        Position position = trader.position(wareId);
        boolean closing = position != null && !position.buyOrSal.equals(buyOrSal);
        BigDecimal cost = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(num)).multiply(MARGIN_RATE.add(FEE_RATE));
        if (closing && num > closable(trader, wareId)) {
            throw new ApiError(CODE_REFUSED, "可平仓数量不足");
        }
        if (!closing && cost.compareTo(trader.money) > 0) {
            throw new ApiError(CODE_REFUSED, "可用资金不足");
        }
        Order order = newOrder(type, buyOrSal, wareId, price, num);
        order.upPrice = parse(call.param("upPrice"));
        order.downPrice = parse(call.param("downPrice"));
        trader.orders.add(order);
        if (TYPE_MARKET.equals(type)) {
            fill(trader, order, price);
        } else if (!closing) {
            order.frozen = cost;
            trader.money = trader.money.subtract(cost);
            trader.frozen = trader.frozen.add(cost);
        }
        match(trader);
        return entrusted(order);
    }

    /** token, traderId, wareId, num, upPrice (take profit) and downPrice (stop loss) on the position. */
    private synchronized Object stopEntrust(BackendServer.Call call) throws ApiError {
        Trader trader = trader(call);
        String wareId = call.param("wareId");
        Position position = trader.position(wareId);
        int num = number(call.param("num"));
        double up = parse(call.param("upPrice"));
        double down = parse(call.param("downPrice"));
        if (position == null || num <= 0 || num > closable(trader, wareId)) {
            throw new ApiError(CODE_REFUSED, "可设置数量不足");
        }
        Quote quote = quote(wareId);
        double close = position.isLong() ? quote.bid : quote.ask;
        boolean valid = position.isLong() ? up > close && down > 0 && down < close : down > close && up > 0 && up < close;
        if (!valid) {
            throw new ApiError(CODE_REFUSED, "止盈止损价格有误");
        }
        Order order = newOrder(TYPE_STOP, position.buyOrSal, wareId, 0, num);
        order.upPrice = up;
        order.downPrice = down;
        trader.stopOrders.add(order);
        return entrusted(order);
    }

    /** token, traderId, wareId: closes all the closable lots of the position at the market. */
    private synchronized Object closeAll(BackendServer.Call call) throws ApiError {
        Trader trader = trader(call);
        String wareId = call.param("wareId");
        Position position = trader.position(wareId);
        int lots = closable(trader, wareId);
        if (position == null || lots == 0) {
            throw new ApiError(CODE_REFUSED, "没有可平仓的持仓");
        }
        Quote quote = quote(wareId);
        double price = position.isLong() ? quote.bid : quote.ask;
        Order order = newOrder(TYPE_MARKET, position.isLong() ? SELL : BUY, wareId, price, lots);
        trader.orders.add(order);
        fill(trader, order, price);
        return entrusted(order);
    }

    /** token, traderId, wareId, serialNo (billNo of a stop order), orderId: a pending order revoked. */
    private synchronized Object revoke(BackendServer.Call call, boolean stopOrder) throws ApiError {
        Trader trader = trader(call);
        for (Order order : stopOrder ? trader.stopOrders : trader.orders) {
            if (order.id.equals(call.param("orderId"))
                    && call.param("serialNo") != null && call.param("serialNo").equals(stopOrder ? order.billNo : order.serialNo)) {
                if (!order.isPending()) {
                    throw new ApiError(CODE_REFUSED, "该委托已成交或已撤销");
                }
                order.orderStatus = STATUS_REVOKED;
                order.state = STATE_REVOKED;
                release(trader, order);
                return new BackendServer.Answer(wrapper(List.of(entrust(order))), "撤单成功");
            }
        }
        throw new ApiError(CODE_REFUSED, "委托单不存在");
    }

    /** The five levels around the current price: ask 5 to ask 1 a price step apart upwards, bid 1 to bid 5 downwards. */
    private synchronized Object fiveLevels(String instrumentCode) throws ApiError {
        Quote quote = quote(instrumentCode);
        double tick = feed.step(instrumentCode);
        double[] asks = new double[5];
        double[] bids = new double[5];
        int[] askVolumes = new int[5];
        int[] bidVolumes = new int[5];
        long seed = Math.round(quote.last * 100);
        for (int level = 0; level < 5; level++) {
            asks[4 - level] = Double.parseDouble(price(quote.ask + level * tick));
            bids[level] = Double.parseDouble(price(quote.bid - level * tick));
            askVolumes[4 - level] = (int) (10 + (seed * (level + 3)) % 90);
            bidVolumes[level] = (int) (10 + (seed * (level + 7)) % 90);
        }
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("askPrices", asks);
        book.put("askVolumes", askVolumes);
        book.put("bidPrices", bids);
        book.put("bidVolumes", bidVolumes);
        return book;
    }

    /**
     * Fills the pending orders the current price crosses: a limit buy when the ask is at or below its
     * price, a limit sell when the bid is at or above it; a stop order when the price it would close
     * at (bid for a long, ask for a short) reaches the take profit (upPrice) or the stop loss
     * (downPrice).
     */
    void match(Trader trader) throws ApiError {
        for (Order order : new ArrayList<>(trader.orders)) {
            if (order.isPending() && TYPE_LIMIT.equals(order.orderType)) {
                Quote quote = quote(order.wareId);
                boolean crossed = BUY.equals(order.buyOrSal) ? quote.ask <= order.price : quote.bid >= order.price;
                if (crossed) {
                    release(trader, order);
                    fill(trader, order, order.price);
                }
            }
        }
        for (Order stop : new ArrayList<>(trader.stopOrders)) {
            Position position = trader.position(stop.wareId);
            if (!stop.isPending() || position == null || !position.buyOrSal.equals(stop.buyOrSal)) {
                continue;
            }
            Quote quote = quote(stop.wareId);
            boolean triggered = position.isLong()
                    ? quote.bid >= stop.upPrice || quote.bid <= stop.downPrice
                    : quote.ask <= stop.upPrice || quote.ask >= stop.downPrice;
            if (triggered) {
                double price = position.isLong() ? quote.bid : quote.ask;
                Order close = newOrder(TYPE_MARKET, position.isLong() ? SELL : BUY, stop.wareId, price,
                        Math.min(stop.num, position.lots));
                trader.orders.add(close);
                fill(trader, close, price);
                stop.orderStatus = STATUS_FILLED;
                stop.state = STATE_TRIGGERED;
                stop.conPrice = price;
                stop.contNum = close.num;
            }
        }
    }

    /** Gives back what a pending order froze. */
    private static void release(Trader trader, Order order) {
        trader.money = trader.money.add(order.frozen);
        trader.frozen = trader.frozen.subtract(order.frozen);
        order.frozen = BigDecimal.ZERO;
    }

    /**
     * Fills the order at the price: it closes the position the other way (its margin and profit back
     * to the money), or opens / adds to one in its own direction (margin out of the money); the fee
     * goes either way. An opening order with both upPrice and downPrice leaves a stop order on its lots.
     */
    private void fill(Trader trader, Order order, double price) {
        BigDecimal value = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(order.num));
        BigDecimal fee = value.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
        Position position = trader.position(order.wareId);
        if (position != null && !position.buyOrSal.equals(order.buyOrSal)) {
            BigDecimal share = position.margin.multiply(BigDecimal.valueOf(order.num))
                    .divide(BigDecimal.valueOf(position.lots), 2, RoundingMode.HALF_UP);
            BigDecimal perLot = BigDecimal.valueOf(price).subtract(position.price);
            BigDecimal profit = (position.isLong() ? perLot : perLot.negate()).multiply(BigDecimal.valueOf(order.num));
            trader.money = trader.money.add(share).add(profit).subtract(fee);
            position.margin = position.margin.subtract(share);
            position.lots -= order.num;
            if (position.lots == 0) {
                trader.positions.remove(order.wareId);
            }
        } else {
            if (position == null) {
                position = new Position(order.wareId, order.buyOrSal);
                trader.positions.put(order.wareId, position);
            }
            BigDecimal margin = value.multiply(MARGIN_RATE);
            position.price = position.price.multiply(BigDecimal.valueOf(position.lots)).add(value)
                    .divide(BigDecimal.valueOf(position.lots + order.num), 6, RoundingMode.HALF_UP);
            position.lots += order.num;
            position.margin = position.margin.add(margin);
            trader.money = trader.money.subtract(margin).subtract(fee);
            if (order.upPrice > 0 && order.downPrice > 0) {
                Order stop = newOrder(TYPE_STOP, order.buyOrSal, order.wareId, 0, order.num);
                stop.upPrice = order.upPrice;
                stop.downPrice = order.downPrice;
                trader.stopOrders.add(stop);
            }
        }
        order.orderStatus = STATUS_FILLED;
        order.state = STATE_TRIGGERED;
        order.conPrice = price;
        order.contNum = order.num;
        Bargain bargain = new Bargain();
        bargain.contNo = "C" + order.id;
        bargain.buyOrSal = order.buyOrSal;
        bargain.wareId = order.wareId;
        bargain.conPrice = price;
        bargain.contNum = order.num;
        bargain.contQty = value.doubleValue();
        bargain.tmpMoney = fee.doubleValue();
        LocalDateTime now = LocalDateTime.now();
        bargain.bargainTime = now.format(TIME_FORMAT);
        bargain.date = now.format(DAY_FORMAT);
        trader.bargains.add(bargain);
    }

    private Order newOrder(String type, String buyOrSal, String wareId, double price, int num) {
        Order order = new Order();
        order.id = String.valueOf(++lastId);
        order.serialNo = "S" + order.id;
        order.billNo = "B" + order.id;
        order.orderType = type;
        order.buyOrSal = buyOrSal;
        order.wareId = wareId;
        order.price = price;
        order.num = num;
        LocalDateTime now = LocalDateTime.now();
        order.createTime = now.format(TIME_FORMAT);
        order.fDate = now.format(DAY_FORMAT);
        return order;
    }

    /** The exchange's answer to an order: its serial number and id. */
    private static Object entrusted(Order order) {
        return new BackendServer.Answer(wrapper(List.of(entrust(order))), "委托成功");
    }

    private static Map<String, Object> entrust(Order order) {
        Map<String, Object> entrust = new LinkedHashMap<>();
        entrust.put("SERIALNO", TYPE_STOP.equals(order.orderType) ? order.billNo : order.serialNo);
        entrust.put("orderId", order.id);
        return entrust;
    }

    private static Map<String, Object> wrap(Object data) {
        return wrapper(List.of(data));
    }

    private static Map<String, Object> wrapper(List<?> data) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("MSG", "成功");
        wrapper.put("STATE", "0");
        wrapper.put("DATAS", data);
        return wrapper;
    }

    /** A page (pageNo from 1, pageSize) of the items, newest first. */
    private static <T> List<T> page(List<T> items, BackendServer.Call call) {
        int pageNo = call.param("pageNo") == null ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        List<T> page = new ArrayList<>();
        for (int i = items.size() - 1 - (pageNo - 1) * pageSize; i >= 0 && page.size() < pageSize; i--) {
            page.add(items.get(i));
        }
        return page;
    }

    private static int number(String value) throws ApiError {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_REFUSED, "委托数量有误");
        }
    }

    private static double parse(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String price(double price) {
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
