/*
 * Replacement for the futures quote feed that the app's netty.NettyClient connects to (the address
 * the backend hands out at /futuresquota/getQuotaUrl): a TCP server on 127.0.0.1. A client sends
 * one line {"futureType":"AU"} (again to change it); the server then sends it, one JSON line each,
 * the quote of every instrument of that type (au1712 for AU, not AGT for AG), at once and every
 * TICK_MS. Each instrument's last price walks by one price step per tick; bid is the last price,
 * ask one step above. The backend reads the same quotes to fill and settle orders.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FuturesFeedServer {

    static final long TICK_MS = 500;
    static final int HISTORY_SIZE = 240;

    /** One instrument's quote, with the fields of the app's FuturesQuotaData. */
    public static class Quote {
        public final String instrumentID;
        public double lastPrice;
        public final double preClosePrice;
        public double askPrice1;
        public int askVolume1;
        public double bidPrice1;
        public int bidVolume1;
        final transient double step;
        /** The opening price, then the last price at each tick, oldest first (at most HISTORY_SIZE): the day's trend. */
        final transient java.util.LinkedList<Double> history = new java.util.LinkedList<>();

        Quote(String instrumentID, double price, double step) {
            this.instrumentID = instrumentID;
            this.preClosePrice = price;
            this.step = step;
            askVolume1 = 10;
            bidVolume1 = 10;
            setLastPrice(price);
            history.add(lastPrice);
        }

        void setLastPrice(double price) {
            lastPrice = round(price);
            bidPrice1 = lastPrice;
            askPrice1 = round(lastPrice + step);
        }

        private double round(double price) {
            return BigDecimal.valueOf(price).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    private class Client {
        final Socket socket;
        volatile String futureType;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(Quote quote) {
            if (!matches(quote.instrumentID, futureType)) {
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write((gson.toJson(quote) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close(this);
            }
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final ServerSocket serverSocket;
    private final Map<String, Quote> quotes = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private volatile boolean moving = true;

    /** Binds 127.0.0.1 at once; port 0 takes a free port (see getPort). */
    public FuturesFeedServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Adds an instrument at the given price, moving by step. */
    public void addInstrument(String instrumentID, double price, double step) {
        quotes.put(instrumentID.toUpperCase(), new Quote(instrumentID, price, step));
    }

    /** Whether the instrument is the code's: the instrument itself, or of its type (au1712 less its month is AU). */
    static boolean matches(String instrumentID, String code) {
        return code != null && (instrumentID.equalsIgnoreCase(code) || instrumentID.replaceAll("[0-9]+$", "").equalsIgnoreCase(code));
    }

    /** The current quote of the code's instrument (see matches), null when none. */
    public Quote quote(String code) {
        for (Quote quote : quotes.values()) {
            if (matches(quote.instrumentID, code)) {
                return quote;
            }
        }
        return null;
    }

    /** The last prices of the code's instrument, oldest first. */
    public List<Double> history(String code) {
        Quote quote = quote(code);
        synchronized (quote) {
            return new java.util.ArrayList<>(quote.history);
        }
    }

    /** The price step of the code's instrument. */
    public double step(String code) {
        return quote(code).step;
    }

    /** Sets an instrument's last price, as the market moving there, and sends it out. */
    public void setPrice(String code, double price) {
        Quote quote = quote(code);
        synchronized (quote) {
            quote.setLastPrice(price);
        }
        broadcast(quote);
    }

    /** Stops (false) or resumes the prices' walk; quotes keep being sent. */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public void start() {
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "feed-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Thread ticker = new Thread(this::tickLoop, "feed-tick");
        ticker.setDaemon(true);
        ticker.start();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            close(client);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread reader = new Thread(() -> readLoop(client), "feed-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Client client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject request = gson.fromJson(line, JsonObject.class);
                if (request != null && request.has("futureType")) {
                    client.futureType = request.get("futureType").getAsString();
                    for (Quote quote : quotes.values()) {
                        client.send(quote);
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        close(client);
    }

    private void tickLoop() {
        while (running) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            for (Quote quote : quotes.values()) {
                synchronized (quote) {
                    if (moving) {
                        quote.setLastPrice(quote.lastPrice + (random.nextInt(3) - 1) * quote.step);
                    }
                    quote.history.add(quote.lastPrice);
                    if (quote.history.size() > HISTORY_SIZE) {
                        quote.history.removeFirst();
                    }
                    quote.askVolume1 = 1 + random.nextInt(50);
                    quote.bidVolume1 = 1 + random.nextInt(50);
                }
                broadcast(quote);
            }
        }
    }

    private void broadcast(Quote quote) {
        for (Client client : clients) {
            client.send(quote);
        }
    }

    private void close(Client client) {
        clients.remove(client);
        try {
            client.socket.close();
        } catch (IOException ignored) {
        }
    }
}
