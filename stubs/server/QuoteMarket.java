/*
 * The market of the quote server replacement (QuoteServer): its own table of A-share stocks, the
 * two indices and the industry blocks, and prices that follow a smooth path over trading minutes,
 * so that every quote, trend and K-line is computed from the path at the moment it is asked for.
 * The day under way has 240 trading minutes (09:30-11:30, 13:00-15:00); when the server starts
 * 180 of them have passed, and one more passes every 30 seconds. Earlier days are the days of the
 * same path before today's, Mondays to Fridays.
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class QuoteMarket {

    public static final String INDEX_SH = "XSHG.MRI";
    public static final String INDEX_SZ = "XSHE.MRI";
    public static final String BLOCK = "XBHS.HY";
    public static final int HALTED = 7;

    static final int MINUTES_OF_DAY = 240;
    /** Trading days of history before today. */
    static final int HISTORY_DAYS = 2400;
    static final int FIRST_MINUTE = 180;
    static final long MILLIS_PER_MINUTE = 30000;

    /** A stock, an index or a block. */
    public static class Security {
        final String code;
        final String codeType;
        final String name;
        final String letters;
        final double base;
        /** shares in float, for the turnover ratio (stocks) */
        final long floatShares;
        final String block;
        int tradeStatus;
        final List<Security> members = new ArrayList<Security>();
        private final double phase;

        Security(String code, String codeType, String name, String letters, double base, long floatShares, String block) {
            this.code = code;
            this.codeType = codeType;
            this.name = name;
            this.letters = letters;
            this.base = base;
            this.floatShares = floatShares;
            this.block = block;
            this.phase = (code.hashCode() & 0xffff) / 1000.0;
        }

        boolean isBlock() {
            return BLOCK.equals(codeType);
        }
    }

    private final List<Security> securities = new ArrayList<Security>();
    private final List<Security> blocks = new ArrayList<Security>();
    private final long startMillis = System.currentTimeMillis();

    public QuoteMarket() {
        index("1A0001", INDEX_SH, "上证指数", "SZZS", 3050);
        index("2A01", INDEX_SZ, "深证成指", "SZCZ", 10200);
        block("HY001", "银行");
        block("HY002", "保险");
        block("HY003", "酿酒");
        block("HY004", "石油");
        block("HY005", "通信");
        block("HY006", "汽车");
        block("HY007", "房地产");
        block("HY008", "电子");
        stock("600000", "XSHG.ESA.M", "浦发银行", "PFYH", 10.5, 28_100_000_000L, "HY001");
        stock("600036", "XSHG.ESA.M", "招商银行", "ZSYH", 33.2, 20_600_000_000L, "HY001");
        stock("601398", "XSHG.ESA.M", "工商银行", "GSYH", 5.1, 269_600_000_000L, "HY001");
        stock("000001", "XSHE.ESA.M", "平安银行", "PAYH", 11.8, 19_400_000_000L, "HY001");
        stock("601318", "XSHG.ESA.M", "中国平安", "ZGPA", 48.6, 10_800_000_000L, "HY002");
        stock("601628", "XSHG.ESA.M", "中国人寿", "ZGRS", 31.4, 20_800_000_000L, "HY002");
        stock("600519", "XSHG.ESA.M", "贵州茅台", "GZMT", 1650.0, 1_256_000_000L, "HY003");
        stock("000858", "XSHE.ESA.M", "五粮液", "WLY", 142.0, 3_880_000_000L, "HY003");
        stock("600028", "XSHG.ESA.M", "中国石化", "ZGSH", 6.2, 95_500_000_000L, "HY004");
        stock("601857", "XSHG.ESA.M", "中国石油", "ZGSY", 7.9, 161_900_000_000L, "HY004");
        stock("600050", "XSHG.ESA.M", "中国联通", "ZGLT", 4.7, 30_900_000_000L, "HY005");
        stock("000063", "XSHE.ESA.M", "中兴通讯", "ZXTX", 28.5, 3_900_000_000L, "HY005");
        stock("002594", "XSHE.ESA.SMSE", "比亚迪", "BYD", 245.0, 1_160_000_000L, "HY006");
        stock("000625", "XSHE.ESA.M", "长安汽车", "CAQC", 13.6, 8_000_000_000L, "HY006");
        stock("300750", "XSHE.ESA.GEMS", "宁德时代", "NDSD", 198.0, 3_900_000_000L, "HY006");
        stock("000002", "XSHE.ESA.M", "万科A", "WKA", 9.8, 9_700_000_000L, "HY007");
        stock("600401", "XSHG.ESA.M", "*ST海润", "STHR", 1.9, 4_700_000_000L, "HY007");
        stock("002415", "XSHE.ESA.SMSE", "海康威视", "HKWS", 32.1, 9_300_000_000L, "HY008");
        stock("300059", "XSHE.ESA.GEMS", "东方财富", "DFCF", 15.4, 13_200_000_000L, "HY008");
        find("000002", "XSHE.ESA.M").tradeStatus = HALTED;
    }

    private void index(String code, String codeType, String name, String letters, double base) {
        securities.add(new Security(code, codeType, name, letters, base, 0, null));
    }

    /** A block's index goes out in thousands: the block screen shows it times 1000. */
    private void block(String code, String name) {
        blocks.add(new Security(code, BLOCK, name, "", 1.2, 0, null));
    }

    private void stock(String code, String codeType, String name, String letters, double base, long floatShares, String block) {
        Security stock = new Security(code, codeType, name, letters, base, floatShares, block);
        securities.add(stock);
        find(block, BLOCK).members.add(stock);
    }

    /** The security of that code (and code type, when one is given), or null. */
    public Security find(String code, String codeType) {
        for (Security security : BLOCK.equals(codeType) ? blocks : securities) {
            if (security.code.equalsIgnoreCase(code) && (codeType == null || codeType.isEmpty() || security.codeType.equals(codeType))) {
                return security;
            }
        }
        return null;
    }

    /** Stocks and indices whose code starts with the key, whose name holds it or whose pinyin initials start with it. */
    public List<Security> search(String key) {
        List<Security> found = new ArrayList<Security>();
        if (key == null || key.trim().isEmpty()) {
            return found;
        }
        String upper = key.trim().toUpperCase(Locale.ROOT);
        for (Security security : securities) {
            if (security.code.startsWith(upper) || security.name.contains(key.trim()) || security.letters.startsWith(upper)) {
                found.add(security);
            }
        }
        return found;
    }

    /** The industry blocks, the biggest riser first. */
    public List<Security> rankedBlocks() {
        List<Security> ranked = new ArrayList<Security>(blocks);
        Collections.sort(ranked, byChange(true));
        return ranked;
    }

    /** The members of a block, the biggest riser first (rising) or the biggest faller first. */
    public List<Security> members(Security block, boolean rising) {
        List<Security> members = new ArrayList<Security>(block.members);
        Collections.sort(members, byChange(rising));
        return members;
    }

    private Comparator<Security> byChange(final boolean rising) {
        return new Comparator<Security>() {
            @Override
            public int compare(Security a, Security b) {
                int order = Double.compare(changeOf(b), changeOf(a));
                return rising ? order : -order;
            }
        };
    }

    /** The trading minute of today under way, with its fraction: from 180 up to 239. */
    public double now() {
        return Math.min(MINUTES_OF_DAY - 1, FIRST_MINUTE + (System.currentTimeMillis() - startMillis) / (double) MILLIS_PER_MINUTE);
    }

    private static long todayStart() {
        return (long) HISTORY_DAYS * MINUTES_OF_DAY;
    }

    /** The price at a minute of the whole path (today's minutes start at todayStart()). */
    double priceAt(Security security, double minute) {
        if (security.isBlock()) {
            double change = 0;
            for (Security member : security.members) {
                change += member.tradeStatus == HALTED ? 0 : priceAt(member, minute) / preClose(member) - 1;
            }
            return security.base * (1 + change / Math.max(1, security.members.size()));
        }
        double p = security.phase;
        double wave = 0.06 * Math.sin(minute / 4000.0 + p) + 0.03 * Math.sin(minute / 300.0 + 2 * p)
                + 0.012 * Math.sin(minute / 37.0 + 3 * p) + 0.004 * Math.sin(minute / 7.0 + p);
        return round(security.base * (1 + wave));
    }

    long volumeAt(Security security, long minute) {
        double scale = security.floatShares > 0 ? security.floatShares / 40000.0 : 2_000_000;
        return (long) (scale * (1.2 + Math.sin(minute / 13.0 + security.phase)));
    }

    static double round(double price) {
        return Math.round(price * 1000) / 1000.0;
    }

    public double preClose(Security security) {
        return security.isBlock() ? security.base : priceAt(security, todayStart() - 1);
    }

    /** The last price: the previous close while halted. */
    public double price(Security security) {
        return security.tradeStatus == HALTED ? preClose(security) : priceAt(security, todayStart() + now());
    }

    public double changeOf(Security security) {
        return price(security) / preClose(security) - 1;
    }

    /** Today's minutes traded so far (none while halted). */
    public int minutesTraded(Security security) {
        return security.tradeStatus == HALTED ? 0 : (int) now() + 1;
    }

    /** One day's candle: day 0 is today, 1 the day before and so on; null for a halted today. */
    public double[] dayCandle(Security security, int daysBack) {
        long first = todayStart() - (long) daysBack * MINUTES_OF_DAY;
        int minutes = daysBack == 0 ? minutesTraded(security) : MINUTES_OF_DAY;
        return candle(security, first, minutes, daysBack == 0);
    }

    /** open, high, low, close, volume of the minutes from first on; the last one now when live. */
    double[] candle(Security security, long first, int minutes, boolean live) {
        if (minutes <= 0) {
            return null;
        }
        double open = priceAt(security, first);
        double high = open;
        double low = open;
        double close = open;
        long volume = 0;
        for (int i = 0; i < minutes; i++) {
            close = live && i == minutes - 1 ? price(security) : priceAt(security, first + i);
            high = Math.max(high, close);
            low = Math.min(low, close);
            volume += volumeAt(security, first + i);
        }
        return new double[] { open, high, low, close, volume };
    }

    /** Today's minute: {price, volume}; the last one live is the price now. */
    public double[] minute(Security security, int minute, boolean live) {
        long at = todayStart() + minute;
        return new double[] { live ? price(security) : priceAt(security, at), volumeAt(security, at) };
    }

    /** The day's volume so far. */
    public long volume(Security security) {
        double[] today = dayCandle(security, 0);
        return today == null ? 0 : (long) today[4];
    }

    /** Highest and lowest close of the last 250 days. */
    public double[] range52Weeks(Security security) {
        double high = 0;
        double low = Double.MAX_VALUE;
        for (int day = 1; day <= 250; day++) {
            double close = priceAt(security, todayStart() - (long) (day - 1) * MINUTES_OF_DAY - 1);
            high = Math.max(high, close);
            low = Math.min(low, close);
        }
        return new double[] { high, low };
    }

    /** The time as HHmm at the end of a minute: 0 ends at 09:31, 119 at 11:30, 120 at 13:01. */
    public static int clockOf(int minute) {
        int clock = minute < 120 ? 9 * 60 + 31 + minute : 13 * 60 + 1 + minute - 120;
        return clock / 60 * 100 + clock % 60;
    }

    /** Today's trading day as yyyyMMdd (the Friday before on a weekend). */
    public static int today() {
        Calendar day = Calendar.getInstance();
        toTradingDay(day);
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    /** Members rising and falling today. */
    public int[] riseFall(Security block) {
        int[] counts = new int[2];
        for (Security member : block.members) {
            double change = changeOf(member);
            if (change > 0) {
                counts[0]++;
            } else if (change < 0) {
                counts[1]++;
            }
        }
        return counts;
    }

    /**
     * The last count candles, oldest first, each {time, open, high, low, close, volume}; period as
     * the quote protocol numbers it: 1, 2, 3, 4, 5 = 1, 5, 15, 30, 60 minutes, 6 day, 7 week, 8 month.
     */
    public List<double[]> klines(Security security, int period, int count) {
        List<double[]> candles = new ArrayList<double[]>();
        int[] minutes = { 1, 5, 15, 30, 60 };
        Calendar day = Calendar.getInstance();
        toTradingDay(day);
        for (int back = 0; back < HISTORY_DAYS && candles.size() < count + (period >= 7 ? 1 : 0); back++, previousTradingDay(day)) {
            int date = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
            if (period >= 1 && period <= 5) {
                int size = minutes[period - 1];
                int traded = back == 0 ? minutesTraded(security) : MINUTES_OF_DAY;
                long first = todayStart() - (long) back * MINUTES_OF_DAY;
                for (int end = (traded - 1) / size * size; end >= 0 && candles.size() < count; end -= size) {
                    double[] bar = candle(security, first + end, Math.min(size, traded - end), back == 0 && end + size >= traded);
                    int last = Math.min(end + size, traded) - 1;
                    candles.add(withTime(date * 10000L + clockOf(last), bar));
                }
            } else {
                double[] bar = dayCandle(security, back);
                if (bar == null) {
                    continue;
                }
                long group = period == 7 ? day.get(Calendar.YEAR) * 100 + day.get(Calendar.WEEK_OF_YEAR)
                        : period == 8 ? day.get(Calendar.YEAR) * 100 + day.get(Calendar.MONTH) : date;
                double[] newest = candles.isEmpty() ? null : candles.get(candles.size() - 1);
                if (newest != null && period != 6 && (long) newest[6] == group) {
                    newest[1] = bar[0];
                    newest[2] = Math.max(newest[2], bar[1]);
                    newest[3] = Math.min(newest[3], bar[2]);
                    newest[5] += bar[4];
                } else {
                    double[] candle = withTime(date, bar);
                    candle = java.util.Arrays.copyOf(candle, 7);
                    candle[6] = group;
                    candles.add(candle);
                }
            }
        }
        while (candles.size() > count) {
            candles.remove(candles.size() - 1);
        }
        Collections.reverse(candles);
        return candles;
    }

    private static double[] withTime(long time, double[] bar) {
        return new double[] { time, bar[0], bar[1], bar[2], bar[3], bar[4] };
    }

    private static void toTradingDay(Calendar day) {
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    private static void previousTradingDay(Calendar day) {
        day.add(Calendar.DAY_OF_MONTH, -1);
        toTradingDay(day);
    }
}
