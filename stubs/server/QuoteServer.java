/*
 * Replacement for the quote server that com.wellebex.message's Session talks to: a TCP server on
 * 127.0.0.1 (port given, or a free one with 0), built on the project's own codec classes. Frames
 * are the 15-byte HsProtoHeader and a body. It answers the SYN with status 1 and its own template
 * (zlib XML: biz 3 with login 1001, heartbeat 1003 and the quote functions of H5DataCenter, request
 * packet type 0, answer 1), the login with a session id and the heartbeat interval, heartbeats,
 * and each quote function from its market (QuoteMarket), echoing the request's header user key
 * (field 7) so that the client matches the answer to its request.
 */
package server;

import com.talrivex.magnifier.h5.H5DataCenter;
import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.talrivex.magnifier.h5.H5DataCenter.*;

public class QuoteServer {

    public static final int FUNC_LOGIN = 1001;
    public static final int FUNC_HEARTBEAT = 1003;
    public static final int FIELD_SESSION_ID = 20004;
    public static final int FIELD_HEARTBEAT = 108;
    static final int TEMPLATE_VERSION = 1;

    private final QuoteMarket market = new QuoteMarket();
    private final ServerSocket serverSocket;
    private final byte[] template;
    private final int templateCrc;
    private final Templates templates;
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private volatile int heartbeatSeconds = 30;
    private volatile boolean answering = true;

    /** The codec's message factory over this server's own template. */
    static class Templates extends HSMessageFoctory {
        Templates(File file) {
            mBizs = new TemplateParser(file.getPath()).getBizs();
        }
    }

    public QuoteServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        template = deflate(templateXml().getBytes(StandardCharsets.UTF_8));
        CRC32 crc = new CRC32();
        crc.update(template);
        templateCrc = (int) crc.getValue();
        File file = File.createTempFile("quote_template", ".zlib");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(template);
        }
        templates = new Templates(file);
    }

    public void start() {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        connections.add(socket);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "QuoteServerConnection");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "QuoteServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** host:port, as the app's quote server setting takes it. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public QuoteMarket getMarket() {
        return market;
    }

    public int getLoginCount() {
        return logins.get();
    }

    public int getHeartbeatCount() {
        return heartbeats.get();
    }

    /** The heartbeat interval the login answer gives. */
    public void setHeartbeatSeconds(int seconds) {
        heartbeatSeconds = seconds;
    }

    /** While false, quote requests get no answer (a server that hangs). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    private void serve(Socket socket) {
        byte[] sessionId = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] headerBytes = new byte[HsProtoHeader.HEADER_SIZE];
            while (true) {
                in.readFully(headerBytes);
                HsProtoHeader header = new HsProtoHeader(headerBytes);
                byte[] body = new byte[header.getBodyLength()];
                in.readFully(body);
                byte[] answer;
                if (header.getProtoFlag() == HsSdkMessage.SDK_SYN) {
                    answer = frame(HsSdkMessage.SDK_SYN, header.getMessageId(), synAnswer());
                } else {
                    HsCommMessage request = new HsCommMessage(body, templates);
                    HsCommMessage reply = answer(request, sessionId);
                    if (reply == null) {
                        continue;
                    }
                    answer = frame(HsSdkMessage.SDK_MSG, reply.getFuncId(), reply.serialize());
                }
                synchronized (out) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (IOException | HsMessageException e) {
            // the client went away, or sent what is not a frame
        } finally {
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] frame(byte flag, int messageId, byte[] body) {
        HsProtoHeader header = new HsProtoHeader();
        header.setProtoFlag(flag);
        header.setMessageAttr((short) 1);
        header.setMessageId(messageId);
        header.setmBodyLength(body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.serialize(), 0, HsProtoHeader.HEADER_SIZE);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** status 1 (a template follows), crc, version, length, the zlib template. */
    private byte[] synAnswer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(ByteUtils.intToBytes(templateCrc), 0, 4);
        out.write(ByteUtils.intToBytes(TEMPLATE_VERSION), 0, 4);
        out.write(ByteUtils.intToBytes(template.length), 0, 4);
        out.write(template, 0, template.length);
        return out.toByteArray();
    }

    private HsCommMessage answer(HsCommMessage request, byte[] sessionId) {
        int funcId = request.getFuncId();
        if (funcId != FUNC_LOGIN && funcId != FUNC_HEARTBEAT && !answering) {
            return null;
        }
        HsCommMessage reply = templates.createMessage(request.getBizId(), funcId, PACKET_ANSWER);
        reply.getHeaderRecord().setUserKey(request.getHeaderRecord().getUserKey());
        reply.getHeaderRecord().setFieldValue(8, sessionId);
        HsCommRecord in = request.getBodyRecord();
        HsCommRecord out = reply.getBodyRecord();
        switch (funcId) {
            case FUNC_LOGIN:
                logins.incrementAndGet();
                out.setFieldValue(FIELD_SESSION_ID, sessionId);
                out.setFieldValue(FIELD_HEARTBEAT, heartbeatSeconds);
                break;
            case FUNC_HEARTBEAT:
                heartbeats.incrementAndGet();
                break;
            case FUNC_SEARCH:
                search(in, out);
                break;
            case FUNC_REALTIME:
                List<QuoteMarket.Security> asked = new ArrayList<QuoteMarket.Security>();
                for (HsCommRecord record : records(in, FIELD_ASKED)) {
                    QuoteMarket.Security security = market.find(record.getStringValue(FIELD_CODE), record.getStringValue(FIELD_CODE_TYPE));
                    if (security != null) {
                        asked.add(security);
                    }
                }
                writeRealtimes(out, asked);
                break;
            case FUNC_BLOCK_RANKING:
                writePage(out, market.rankedBlocks(), in);
                break;
            case FUNC_BLOCK_STOCKS:
                QuoteMarket.Security block = market.find(in.getStringValue(FIELD_CODE), in.getStringValue(FIELD_CODE_TYPE));
                if (block != null) {
                    writePage(out, market.members(block, in.getIntValue(FIELD_ORDER) == 1), in);
                }
                break;
            case FUNC_TREND:
                trend(in, out);
                break;
            case FUNC_KLINE:
                kline(in, out);
                break;
            default:
                return null;
        }
        return reply;
    }

    private static List<HsCommRecord> records(HsCommRecord record, int fieldId) {
        List<HsCommRecord> records = new ArrayList<HsCommRecord>();
        HsFieldItem item = record.getItemByFieldId(fieldId);
        if (item instanceof HsCommSequenceItem) {
            HsCommSequenceItem sequence = (HsCommSequenceItem) item;
            for (int i = 0; i < sequence.getRecordCount(); i++) {
                records.add(sequence.getRecord(i));
            }
        }
        return records;
    }

    private static long price(double price) {
        return Math.round(price * PRICE_SCALE);
    }

    /** The code type goes only where it differs from the previous record's (the template copies it). */
    private static void writeCode(HsCommRecord record, QuoteMarket.Security security, QuoteMarket.Security previous) {
        record.setFieldValue(FIELD_CODE, security.code);
        if (previous == null || !security.codeType.equals(previous.codeType)) {
            record.setFieldValue(FIELD_CODE_TYPE, security.codeType);
        }
        record.setFieldValue(FIELD_NAME, security.name);
    }

    private void search(HsCommRecord in, HsCommRecord out) {
        List<QuoteMarket.Security> found = market.search(in.getStringValue(FIELD_KEY));
        if (found.isEmpty()) {
            return;
        }
        HsCommSequenceItem stocks = out.newSequenceField(FIELD_STOCKS);
        QuoteMarket.Security previous = null;
        for (QuoteMarket.Security security : found) {
            HsCommRecord record = stocks.newRecord();
            writeCode(record, security, previous);
            previous = security;
            record.setFieldValue(FIELD_LETTER, security.letters);
            record.setFieldValue(FIELD_PRE_CLOSE, price(market.preClose(security)));
        }
    }

    private void writeRealtime(HsCommSequenceItem sequence, QuoteMarket.Security security, QuoteMarket.Security previous) {
        HsCommRecord record = sequence.newRecord();
        writeCode(record, security, previous);
        record.setFieldValue(FIELD_NEW_PRICE, price(market.price(security)));
        record.setFieldValue(FIELD_PRE_CLOSE, price(market.preClose(security)));
        record.setFieldValue(FIELD_TRADE_STATUS, security.tradeStatus);
        if (security.isBlock()) {
            int[] riseFall = market.riseFall(security);
            record.setFieldValue(FIELD_RISE_COUNT, riseFall[0]);
            record.setFieldValue(FIELD_FALL_COUNT, riseFall[1]);
            record.setFieldValue(FIELD_TOTAL_STOCKS, security.members.size());
            HsCommSequenceItem leading = record.newSequenceField(FIELD_LEADING);
            writeRealtime(leading, market.members(security, true).get(0), null);
            return;
        }
        double[] today = market.dayCandle(security, 0);
        if (today != null) {
            record.setFieldValue(FIELD_OPEN, price(today[0]));
            record.setFieldValue(FIELD_HIGH, price(today[1]));
            record.setFieldValue(FIELD_LOW, price(today[2]));
            record.setFieldValue(FIELD_VOLUME, (long) today[4]);
            if (security.floatShares > 0) {
                record.setFieldValue(FIELD_TURNOVER_RATIO, (int) Math.round(today[4] * RATIO_SCALE / security.floatShares));
            }
        }
        double[] range = market.range52Weeks(security);
        record.setFieldValue(FIELD_HIGH_52W, price(range[0]));
        record.setFieldValue(FIELD_LOW_52W, price(range[1]));
    }

    private void writePage(HsCommRecord out, List<QuoteMarket.Security> all, HsCommRecord in) {
        int start = Math.max(0, in.getIntValue(FIELD_START));
        int end = Math.min(all.size(), start + Math.max(0, in.getIntValue(FIELD_COUNT)));
        writeRealtimes(out, all.subList(Math.min(start, end), end));
    }

    private void writeRealtimes(HsCommRecord out, List<QuoteMarket.Security> securities) {
        if (securities.isEmpty()) {
            return;
        }
        HsCommSequenceItem realtimes = out.newSequenceField(FIELD_REALTIMES);
        QuoteMarket.Security previous = null;
        for (QuoteMarket.Security security : securities) {
            writeRealtime(realtimes, security, previous);
            previous = security;
        }
    }

    /** The day's minutes; minute, price and average go as the change from the minute before (delta), left out when 0. */
    private void trend(HsCommRecord in, HsCommRecord out) {
        QuoteMarket.Security security = market.find(in.getStringValue(FIELD_CODE), in.getStringValue(FIELD_CODE_TYPE));
        if (security == null) {
            return;
        }
        out.setFieldValue(FIELD_PRE_CLOSE, price(market.preClose(security)));
        out.setFieldValue(FIELD_DATE, QuoteMarket.today());
        HsCommSequenceItem points = out.newSequenceField(FIELD_TREND);
        long[] previous = null;
        double amount = 0;
        long volume = 0;
        int traded = market.minutesTraded(security);
        for (int minute = 0; minute < traded; minute++) {
            double[] bar = market.minute(security, minute, minute == traded - 1);
            amount += bar[0] * bar[1];
            volume += (long) bar[1];
            long[] point = { QuoteMarket.clockOf(minute), price(bar[0]), price(volume > 0 ? amount / volume : bar[0]) };
            HsCommRecord record = points.newRecord();
            int[] ids = { FIELD_MINUTE, FIELD_NEW_PRICE, FIELD_AVG_PRICE };
            for (int i = 0; i < ids.length; i++) {
                long value = previous == null ? point[i] : point[i] - previous[i];
                if (previous == null || value != 0) {
                    if (i == 0) {
                        record.setFieldValue(ids[i], (int) value);
                    } else {
                        record.setFieldValue(ids[i], value);
                    }
                }
            }
            record.setFieldValue(FIELD_VOLUME, (long) bar[1]);
            previous = point;
        }
    }

    private void kline(HsCommRecord in, HsCommRecord out) {
        QuoteMarket.Security security = market.find(in.getStringValue(FIELD_CODE), in.getStringValue(FIELD_CODE_TYPE));
        if (security == null) {
            return;
        }
        int count = Math.max(0, Math.min(1000, in.getIntValue(FIELD_COUNT)));
        HsCommSequenceItem candles = out.newSequenceField(FIELD_CANDLES);
        for (double[] bar : market.klines(security, in.getIntValue(FIELD_PERIOD), count)) {
            HsCommRecord record = candles.newRecord();
            record.setFieldValue(FIELD_TIME, (long) bar[0]);
            record.setFieldValue(FIELD_OPEN, price(bar[1]));
            record.setFieldValue(FIELD_HIGH, price(bar[2]));
            record.setFieldValue(FIELD_LOW, price(bar[3]));
            record.setFieldValue(FIELD_CLOSE, price(bar[4]));
            record.setFieldValue(FIELD_VOLUME, (long) bar[5]);
        }
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    private static String field(int id) {
        return "<field fieldid=\"" + id + "\" presence=\"optional\"/>";
    }

    private static String field(int id, String op) {
        return "<field fieldid=\"" + id + "\" presence=\"optional\" op=\"" + op + "\"/>";
    }

    private static String sequence(int id, String... fields) {
        StringBuilder xml = new StringBuilder("<hssequence fieldid=\"" + id + "\" presence=\"optional\">");
        for (String field : fields) {
            xml.append(field);
        }
        return xml.append("</hssequence>").toString();
    }

    private static String function(int id, int packetType, String... fields) {
        StringBuilder xml = new StringBuilder("<hsfunction functionid=\"" + id + "\" packettype=\"" + packetType + "\">");
        for (String field : fields) {
            xml.append(field);
        }
        return xml.append("</hsfunction>").toString();
    }

    private static String type(String type, int id, String name) {
        return "<" + type + " fieldid=\"" + id + "\" fieldname=\"" + name + "\"/>";
    }

    /** The template: field types, then each function's request (0) and answer (1) records. */
    static String templateXml() {
        String realtime = sequence(FIELD_REALTIMES, field(FIELD_CODE), field(FIELD_CODE_TYPE, "copy"), field(FIELD_NAME),
                field(FIELD_NEW_PRICE), field(FIELD_PRE_CLOSE), field(FIELD_OPEN), field(FIELD_HIGH), field(FIELD_LOW),
                field(FIELD_VOLUME), field(FIELD_TURNOVER_RATIO), field(FIELD_TRADE_STATUS), field(FIELD_HIGH_52W),
                field(FIELD_LOW_52W), field(FIELD_RISE_COUNT), field(FIELD_FALL_COUNT), field(FIELD_TOTAL_STOCKS),
                sequence(FIELD_LEADING, field(FIELD_CODE), field(FIELD_CODE_TYPE, "copy"), field(FIELD_NAME),
                        field(FIELD_NEW_PRICE), field(FIELD_PRE_CLOSE), field(FIELD_TRADE_STATUS)));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<hsinterface id=\"" + BIZ_QUOTE + "\"><hsfields>"
                + type("string", 20001, "user_name") + type("string", 20002, "password")
                + type("string", 20003, "dynamic_password") + type("bytevector", 20051, "user_token")
                + type("rawdata", FIELD_SESSION_ID, "session_id") + type("int32", FIELD_HEARTBEAT, "heartbeat_seconds")
                + type("string", FIELD_CODE, "prod_code") + type("string", FIELD_CODE_TYPE, "code_type")
                + type("string", FIELD_KEY, "prod_key") + type("string", FIELD_NAME, "prod_name")
                + type("string", FIELD_LETTER, "pinyin_initials")
                + type("int64", FIELD_PRE_CLOSE, "preclose_px") + type("int64", FIELD_NEW_PRICE, "last_px")
                + type("int64", FIELD_OPEN, "open_px") + type("int64", FIELD_HIGH, "high_px")
                + type("int64", FIELD_LOW, "low_px") + type("int64", FIELD_CLOSE, "close_px")
                + type("int64", FIELD_AVG_PRICE, "avg_px") + type("int64", FIELD_VOLUME, "business_amount")
                + type("int32", FIELD_TURNOVER_RATIO, "turnover_ratio") + type("int32", FIELD_TRADE_STATUS, "trade_status")
                + type("int64", FIELD_HIGH_52W, "week52_high") + type("int64", FIELD_LOW_52W, "week52_low")
                + type("int32", FIELD_RISE_COUNT, "rise_count") + type("int32", FIELD_FALL_COUNT, "fall_count")
                + type("int32", FIELD_TOTAL_STOCKS, "member_count") + type("int32", FIELD_DATE, "date")
                + type("int32", FIELD_MINUTE, "min_time") + type("int64", FIELD_TIME, "candle_time")
                + type("int32", FIELD_PERIOD, "candle_period") + type("int32", FIELD_COUNT, "data_count")
                + type("int64", FIELD_BEGIN, "start_date") + type("int64", FIELD_END, "end_date")
                + type("int32", FIELD_START, "start_pos") + type("int32", FIELD_ORDER, "sort_type")
                + type("hssequence", FIELD_STOCKS, "prod_grp") + type("hssequence", FIELD_ASKED, "asked_grp")
                + type("hssequence", FIELD_REALTIMES, "snapshot_grp") + type("hssequence", FIELD_LEADING, "rise_first_grp")
                + type("hssequence", FIELD_TREND, "trend_grp") + type("hssequence", FIELD_CANDLES, "candle_grp")
                + "</hsfields>"
                + function(FUNC_LOGIN, PACKET_REQUEST, field(20001), field(20002), field(20051), field(20003))
                + function(FUNC_LOGIN, PACKET_ANSWER, field(FIELD_SESSION_ID), field(FIELD_HEARTBEAT))
                + function(FUNC_HEARTBEAT, PACKET_REQUEST) + function(FUNC_HEARTBEAT, PACKET_ANSWER)
                + function(FUNC_SEARCH, PACKET_REQUEST, field(FIELD_KEY))
                + function(FUNC_SEARCH, PACKET_ANSWER, sequence(FIELD_STOCKS, field(FIELD_CODE), field(FIELD_CODE_TYPE, "copy"),
                        field(FIELD_NAME), field(FIELD_LETTER), field(FIELD_PRE_CLOSE)))
                + function(FUNC_REALTIME, PACKET_REQUEST, sequence(FIELD_ASKED, field(FIELD_CODE), field(FIELD_CODE_TYPE)))
                + function(FUNC_REALTIME, PACKET_ANSWER, realtime)
                + function(FUNC_BLOCK_RANKING, PACKET_REQUEST, field(FIELD_START), field(FIELD_COUNT))
                + function(FUNC_BLOCK_RANKING, PACKET_ANSWER, realtime)
                + function(FUNC_BLOCK_STOCKS, PACKET_REQUEST, field(FIELD_CODE), field(FIELD_CODE_TYPE), field(FIELD_ORDER),
                        field(FIELD_START), field(FIELD_COUNT))
                + function(FUNC_BLOCK_STOCKS, PACKET_ANSWER, realtime)
                + function(FUNC_TREND, PACKET_REQUEST, field(FIELD_CODE), field(FIELD_CODE_TYPE))
                + function(FUNC_TREND, PACKET_ANSWER, field(FIELD_PRE_CLOSE), field(FIELD_DATE),
                        sequence(FIELD_TREND, field(FIELD_MINUTE, "delta"), field(FIELD_NEW_PRICE, "delta"),
                                field(FIELD_AVG_PRICE, "delta"), field(FIELD_VOLUME)))
                + function(FUNC_KLINE, PACKET_REQUEST, field(FIELD_CODE), field(FIELD_CODE_TYPE), field(FIELD_PERIOD),
                        field(FIELD_COUNT), field(FIELD_BEGIN), field(FIELD_END))
                + function(FUNC_KLINE, PACKET_ANSWER, sequence(FIELD_CANDLES, field(FIELD_TIME), field(FIELD_OPEN),
                        field(FIELD_HIGH), field(FIELD_LOW), field(FIELD_CLOSE), field(FIELD_VOLUME)))
                + "</hsinterface>";
    }
}
