/*
 * Sends quote queries over one messaging session and hands the replies back as Handler messages.
 * Each public query calls query with a Writer, which fills the request body, and a Reader, which
 * turns the reply body into a payload. whenReady either runs the send at once or parks it in
 * mPending until the session's ready callback flushes the list. On success the reply reaches the
 * caller as what = function id with a DataCenterMessage; what is 0 when the reader finds nothing,
 * and -1 with a plain error string on failure. getInstance keeps one shared instance and rebuilds
 * it whenever the saved address changes.
 */
package com.talrivex.magnifier.h5;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsSessionException;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.ISessionReady;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.model.StockTrendData;

import java.util.ArrayList;

/**
 * The quote data centre: one session with the quote server (its host:port from a saved setting,
 * like the backend's Environment), through which each query goes as a message of biz 3; the
 * answer goes to the caller's Handler (see IDataCenter). Queries made before the session is ready
 * wait for it; one that gets no answer in the session's timeout answers -1.
 */
public class H5DataCenter implements IDataCenter {

    /**
     * Business number written into every request message.
     */
    public static final int BIZ_QUOTE = 3;
    public static final int PACKET_REQUEST = 0;
    public static final int PACKET_ANSWER = 1;

    /**
     * Function ids; besides selecting the server function, each one is the Message.what of a
     * successful answer.
     */
    public static final int FUNC_REALTIME = 3001;
    public static final int FUNC_SEARCH = 3002;
    public static final int FUNC_BLOCK_RANKING = 5001;
    public static final int FUNC_TREND = 6001;
    public static final int FUNC_KLINE = 6002;
    public static final int FUNC_BLOCK_STOCKS = 8001;

    /**
     * Message.what when the Reader returns null.
     */
    public static final int QUERY_NONE = 0;
    /**
     * Message.what for send errors and queue timeouts; obj is then a String, not a
     * DataCenterMessage.
     */
    public static final int QUERY_FAILED = -1;

    /** Field ids of the quote functions (the server's template gives their types). */
    public static final int FIELD_CODE = 48;
    public static final int FIELD_CODE_TYPE = 49;
    public static final int FIELD_KEY = 50;
    public static final int FIELD_NAME = 55;
    public static final int FIELD_LETTER = 56;
    public static final int FIELD_PRE_CLOSE = 57;
    public static final int FIELD_STOCKS = 60;
    public static final int FIELD_ASKED = 61;
    public static final int FIELD_REALTIMES = 62;
    public static final int FIELD_NEW_PRICE = 70;
    public static final int FIELD_OPEN = 71;
    public static final int FIELD_HIGH = 72;
    public static final int FIELD_LOW = 73;
    public static final int FIELD_VOLUME = 74;
    public static final int FIELD_TURNOVER_RATIO = 75;
    public static final int FIELD_TRADE_STATUS = 76;
    public static final int FIELD_HIGH_52W = 77;
    public static final int FIELD_LOW_52W = 78;
    public static final int FIELD_RISE_COUNT = 80;
    public static final int FIELD_FALL_COUNT = 81;
    public static final int FIELD_TOTAL_STOCKS = 82;
    public static final int FIELD_LEADING = 83;
    public static final int FIELD_DATE = 90;
    public static final int FIELD_TREND = 91;
    public static final int FIELD_MINUTE = 92;
    public static final int FIELD_AVG_PRICE = 93;
    public static final int FIELD_PERIOD = 100;
    public static final int FIELD_COUNT = 101;
    public static final int FIELD_BEGIN = 102;
    public static final int FIELD_END = 103;
    public static final int FIELD_CANDLES = 104;
    public static final int FIELD_TIME = 105;
    public static final int FIELD_CLOSE = 106;
    public static final int FIELD_START = 110;
    public static final int FIELD_ORDER = 113;

    /** Prices travel as integers of thousandths, the turnover ratio in ten-thousandths. */
    public static final double PRICE_SCALE = 1000.0;
    /**
     * Example: a price field of 12345 reads as 12.345, and a ratio field of 250 reads as 0.025.
     */
    public static final double RATIO_SCALE = 10000.0;

    private static final String PREFS = "quote_server";
    private static final String KEY_ADDRESS = "address";

    /**
     * Shared instance, replaced when the saved address changes.
     */
    private static H5DataCenter sInstance;

    /**
     * Compared against the saved address on every getInstance call.
     */
    private final String mAddress;
    private final IH5Session mSession;
    /**
     * Queue timeouts are posted to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its lock also guards mReady, so checking the flag and queuing happen as one step.
     */
    private final ArrayList<Runnable> mPending = new ArrayList<Runnable>();
    /**
     * Only ever set to true, by runPending.
     */
    private boolean mReady;

    /** The data centre of the saved quote server; null when no session can be made. */
    public static synchronized H5DataCenter getInstance() {
        // The preferences are read on each call, so a saved address takes effect the next time
        // getInstance runs.
        String address = getQuoteServer();
        if (sInstance == null || !sInstance.mAddress.equals(address)) {
            try {
                sInstance = new H5DataCenter(App.getAppContext(), address);
            } catch (HsSessionException e) {
                e.printStackTrace();
                sInstance = null;
            }
        }
        return sInstance;
    }

    /** The quote server as host:port: the saved one, else the string default_quote_server. */
    public static String getQuoteServer() {
        Context context = App.getAppContext();
        String address = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ADDRESS, null);
        // A missing or empty saved value falls back to the default resource.
        return TextUtils.isEmpty(address) ? context.getString(R.string.default_quote_server) : address;
    }

    /** Saves the quote server (null goes back to the default); the next getInstance uses it. */
    public static void saveQuoteServer(String hostAndPort) {
        SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Storing null removes the key, so getQuoteServer returns the default again; commit writes
        // synchronously.
        editor.putString(KEY_ADDRESS, hostAndPort).commit();
    }

    private H5DataCenter(Context context, String address) throws HsSessionException {
        mAddress = address;
        // The address must be host:port. lastIndexOf splits at the final colon, so "host:9000"
        // gives host "host" and port 9000; without any colon the substring call throws.
        int colon = address.lastIndexOf(':');
        // The session name comes from the address with colons turned into underscores, so each
        // server gets its own name.
        mSession = HsSessionManager.createSession("quote_" + address.replace(':', '_'), context);
        IH5SessionSettings settings = mSession.getSessionSettings();
        settings.setHost(address.substring(0, colon));
        settings.setPort(Integer.parseInt(address.substring(colon + 1)));
        settings.setTemplatePath(context.getFilesDir().getAbsolutePath() + "/");
        settings.setQueueSize(100);
        // Only a SUCCESS result flushes the queue. After any other result, queued requests wait
        // until a later initiation succeeds or their timeout fires.
        mSession.initiate(new ISessionReady() {
            @Override
            public void onReady(IH5Session.Errors result, IH5Session session) {
                if (IH5Session.Errors.SUCCESS == result) {
                    runPending();
                }
            }
        });
    }

    private void runPending() {
        ArrayList<Runnable> pending;
        // The list is copied and cleared under the lock, and the requests run outside it, so each
        // one runs once. Any whenReady call made meanwhile sees mReady already true and sends
        // directly.
        synchronized (mPending) {
            mReady = true;
            pending = new ArrayList<Runnable>(mPending);
            mPending.clear();
        }
        for (Runnable request : pending) {
            request.run();
        }
    }

    /** Sends now when the session is ready, else when it gets ready; -1 if it does not in time. */
    private void whenReady(final Runnable request, final Handler handler, final int funcId) {
        synchronized (mPending) {
            // Checked under the same lock runPending takes, so no request can be queued after the
            // flush and then left behind.
            if (!mReady) {
                mPending.add(request);
                // The delay is getTimeout() × 2000 ms, so 5 gives 10000 ms. The timer answers -1
                // only if the request is still queued; if runPending already took it, remove
                // returns false and nothing is sent.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean waiting;
                        synchronized (mPending) {
                            waiting = mPending.remove(request);
                        }
                        if (waiting) {
                            answer(handler, QUERY_FAILED, "no quote session for " + funcId);
                        }
                    }
                }, mSession.getSessionSettings().getTimeout() * 2000L);
                // Starts initiation again unless one is already running, so a session that failed
                // earlier gets another attempt.
                if (mSession.getStatus() != IH5Session.SessionStatus.INITIATING) {
                    mSession.initiate(null);
                }
                return;
            }
        }
        // Runs on the calling thread, outside the lock.
        request.run();
    }

    private static void answer(Handler handler, int what, Object data) {
        // A null Handler drops the answer. Only failures carry a raw object; every other answer,
        // including QUERY_NONE with a null payload, is wrapped in DataCenterMessage.
        if (handler != null) {
            handler.obtainMessage(what, what == QUERY_FAILED ? data : new DataCenterMessage(data)).sendToTarget();
        }
    }

    /** Reads a reply's body into the payload of the answer; null means "none". */
    private interface Reader {
        Object read(HsCommRecord body);
    }

    /**
     * Fills the request body before it is sent.
     */
    private interface Writer {
        void write(HsCommRecord body);
    }

    private void query(final int funcId, final Writer writer, final Reader reader,
                       final Handler handler) {
        // The message is built inside the Runnable, so nothing touches the session until it is
        // ready.
        whenReady(new Runnable() {
            @Override
            public void run() {
                HsCommMessage message = mSession.createMessage(BIZ_QUOTE, funcId, PACKET_REQUEST);
                writer.write(message.getBodyRecord());
                mSession.sendMessage(message, new INetworkResponse() {
                    @Override
                    public void handleMessage(IH5Session.Errors result, HsCommMessage reply) {
                        if (IH5Session.Errors.SUCCESS != result) {
                            // The enum constant's name becomes the failure text.
                            answer(handler, QUERY_FAILED, result.name());
                            return;
                        }
                        Object data = reader.read(reply.getBodyRecord());
                        // Example: a search with no matches makes the Reader return null, so the
                        // caller gets what 0 rather than FUNC_SEARCH.
                        answer(handler, data == null ? QUERY_NONE : funcId, data);
                    }
                });
            }
        }, handler, funcId);
    }

    /**
     * Code and code type together name a stock in every request that asks about one.
     */
    private static void writeStock(HsCommRecord record, Stock stock) {
        record.setFieldValue(FIELD_CODE, stock.getStockCode());
        record.setFieldValue(FIELD_CODE_TYPE, stock.getCodeType());
    }

    private static double price(HsCommRecord record, int fieldId) {
        // Reads the 64-bit integer and scales it down by PRICE_SCALE.
        return record.getInt64Value(fieldId) / PRICE_SCALE;
    }

    private static ArrayList<HsCommRecord> records(HsCommRecord record, int fieldId) {
        ArrayList<HsCommRecord> records = new ArrayList<HsCommRecord>();
        HsFieldItem item = record.getItemByFieldId(fieldId);
        // A missing field, or one that is not a sequence, gives an empty list, so the loops over
        // it need no null checks.
        if (item instanceof HsCommSequenceItem && item.isExist()) {
            HsCommSequenceItem sequence = (HsCommSequenceItem) item;
            for (int i = 0; i < sequence.getRecordCount(); i++) {
                records.add(sequence.getRecord(i));
            }
        }
        return records;
    }

    private static StockRealtime readRealtime(HsCommRecord record) {
        StockRealtime realtime = new StockRealtime();
        realtime.setCode(record.getStringValue(FIELD_CODE));
        realtime.setCodeType(record.getStringValue(FIELD_CODE_TYPE));
        realtime.setName(record.getStringValue(FIELD_NAME));
        realtime.setNewPrice(price(record, FIELD_NEW_PRICE));
        realtime.setPreClosePrice(price(record, FIELD_PRE_CLOSE));
        // Needs the new and pre-close prices already set, because getPriceChange is read from the
        // model; the guard keeps a zero pre-close from dividing.
        if (realtime.getPreClosePrice() > 0) {
            realtime.setPriceChangePrecent(realtime.getPriceChange() / realtime.getPreClosePrice());
        }
        realtime.setOpenPrice(price(record, FIELD_OPEN));
        realtime.setHighPrice(price(record, FIELD_HIGH));
        realtime.setLowPrice(price(record, FIELD_LOW));
        realtime.setTotalVolume(record.getInt64Value(FIELD_VOLUME));
        realtime.setTurnoverRatio(record.getIntValue(FIELD_TURNOVER_RATIO) / RATIO_SCALE);
        realtime.setTradeStatus(record.getIntValue(FIELD_TRADE_STATUS));
        realtime.set52WeekHighPrice(price(record, FIELD_HIGH_52W));
        realtime.set52WeekLowPrice(price(record, FIELD_LOW_52W));
        // Counts of rising, falling and total stocks, present on block-level records.
        realtime.RiseCount = record.getIntValue(FIELD_RISE_COUNT);
        realtime.FallCount = record.getIntValue(FIELD_FALL_COUNT);
        realtime.TotalStocks = record.getIntValue(FIELD_TOTAL_STOCKS);
        // The leading-stocks list is created only when the field is present. Each nested record is
        // read by the same method, recursively.
        if (record.isFieldExist(FIELD_LEADING)) {
            realtime.RiseLeadingStocks = new ArrayList<StockRealtime>();
            for (HsCommRecord leading : records(record, FIELD_LEADING)) {
                realtime.RiseLeadingStocks.add(readRealtime(leading));
            }
        }
        return realtime;
    }

    private static ArrayList<StockRealtime> readRealtimes(HsCommRecord body) {
        ArrayList<StockRealtime> realtimes = new ArrayList<StockRealtime>();
        for (HsCommRecord record : records(body, FIELD_REALTIMES)) {
            realtimes.add(readRealtime(record));
        }
        return realtimes;
    }

    @Override
    public void queryStocks(final String key, int type, Handler handler, Object extra) {
        query(FUNC_SEARCH, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                body.setFieldValue(FIELD_KEY, key);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                // An empty result becomes null, so a search with no hits answers QUERY_NONE.
                ArrayList<Stock> stocks = new ArrayList<Stock>();
                for (HsCommRecord record : records(body, FIELD_STOCKS)) {
                    Stock stock = new Stock(record.getStringValue(FIELD_CODE), record.getStringValue(FIELD_CODE_TYPE));
                    stock.setStockName(record.getStringValue(FIELD_NAME));
                    stock.setStockLetter(record.getStringValue(FIELD_LETTER));
                    stock.setPreClosePrice(price(record, FIELD_PRE_CLOSE));
                    stocks.add(stock);
                }
                return stocks.isEmpty() ? null : stocks;
            }
        }, handler);
    }

    @Override
    public void loadRealtime(final Stock stock, Handler handler, Object extra) {
        query(FUNC_REALTIME, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                // One stock in a one-record request sequence; only the first realtime in the reply
                // is returned.
                writeStock(body.newSequenceField(FIELD_ASKED).newRecord(), stock);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                ArrayList<StockRealtime> realtimes = readRealtimes(body);
                return realtimes.isEmpty() ? null : realtimes.get(0);
            }
        }, handler);
    }

    @Override
    public void loadListRealtime(final Stock[] stocks, Handler handler, Object extra) {
        query(FUNC_REALTIME, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                // All stocks go in one request, and the reply list keeps the order the server
                // sends.
                HsCommSequenceItem asked = body.newSequenceField(FIELD_ASKED);
                for (Stock stock : stocks) {
                    writeStock(asked.newRecord(), stock);
                }
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                ArrayList<StockRealtime> realtimes = readRealtimes(body);
                return realtimes.isEmpty() ? null : realtimes;
            }
        }, handler);
    }

    @Override
    public void loadTrends(final Stock stock, Handler handler, Object extra) {
        query(FUNC_TREND, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                // Unlike the realtime calls, the stock goes straight into the body instead of a
                // sequence.
                writeStock(body, stock);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                StockTrendData trend = new StockTrendData();
                trend.setPreClosePrice(price(body, FIELD_PRE_CLOSE));
                trend.setDate(body.getIntValue(FIELD_DATE));
                for (HsCommRecord record : records(body, FIELD_TREND)) {
                    StockTrendData.TrendPoint point = new StockTrendData.TrendPoint();
                    point.time = record.getIntValue(FIELD_MINUTE);
                    point.price = price(record, FIELD_NEW_PRICE);
                    point.avgPrice = price(record, FIELD_AVG_PRICE);
                    point.volume = record.getInt64Value(FIELD_VOLUME);
                    trend.getPoints().add(point);
                }
                // Always returns a trend object, even without points, so this query never answers
                // QUERY_NONE.
                return trend;
            }
        }, handler);
    }

    @Override
    public void loadKline(final Stock stock, final long begin, final long end, final int period, final int count,
                          Handler handler, Object extra) {
        query(FUNC_KLINE, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                writeStock(body, stock);
                body.setFieldValue(FIELD_PERIOD, period);
                body.setFieldValue(FIELD_COUNT, count);
                body.setFieldValue(FIELD_BEGIN, begin);
                body.setFieldValue(FIELD_END, end);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                ArrayList<StockKlineItem> items = new ArrayList<StockKlineItem>();
                for (HsCommRecord record : records(body, FIELD_CANDLES)) {
                    StockKlineItem item = new StockKlineItem();
                    item.time = record.getInt64Value(FIELD_TIME);
                    item.openPrice = price(record, FIELD_OPEN);
                    item.highPrice = price(record, FIELD_HIGH);
                    item.lowPrice = price(record, FIELD_LOW);
                    item.closePrice = price(record, FIELD_CLOSE);
                    item.volume = record.getInt64Value(FIELD_VOLUME);
                    items.add(item);
                }
                // An empty list is still returned, so no candles arrive as what = FUNC_KLINE with
                // an empty list, not as QUERY_NONE.
                return items;
            }
        }, handler);
    }

    @Override
    public void queryRankingStocksData(final int start, final int count, Handler handler, Object extra) {
        query(FUNC_BLOCK_RANKING, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                body.setFieldValue(FIELD_START, start);
                body.setFieldValue(FIELD_COUNT, count);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                // Returns the list even when empty, so the caller gets FUNC_BLOCK_RANKING either
                // way.
                return readRealtimes(body);
            }
        }, handler);
    }

    @Override
    public void queryBlockStocks(final String blockCode, final String codeType, final int order, final int start,
                                 final int count, Handler handler, Object extra) {
        query(FUNC_BLOCK_STOCKS, new Writer() {
            @Override
            public void write(HsCommRecord body) {
                // The block is addressed through the same code and code-type fields that name a
                // single stock.
                body.setFieldValue(FIELD_CODE, blockCode);
                body.setFieldValue(FIELD_CODE_TYPE, codeType);
                body.setFieldValue(FIELD_ORDER, order);
                body.setFieldValue(FIELD_START, start);
                body.setFieldValue(FIELD_COUNT, count);
            }
        }, new Reader() {
            @Override
            public Object read(HsCommRecord body) {
                return readRealtimes(body);
            }
        }, handler);
    }
}
