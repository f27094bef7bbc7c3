package com.talrivex.magnifier.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.FuturesFeedServer;

/** The quote socket: quotes of the subscribed type to every handler on the main thread, stop and restart, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {

    private FuturesFeedServer feed;

    private static class Collector extends NettyHandler {
        final List<FuturesQuotaData> quotes = new CopyOnWriteArrayList<>();

        @Override
        public void onReceiveSingleData(FuturesQuotaData data) {
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            quotes.add(data);
        }
    }

    @After
    public void stop() {
        NettyClient.getInstance().stop();
        feed.stop();
    }

    private void startFeed(int port) throws Exception {
        feed = new FuturesFeedServer(port);
        feed.addInstrument("au1712", 281.35, 0.05);
        feed.addInstrument("ag1712", 3900, 1);
        feed.start();
    }

    @Test
    public void handsTheSubscribedQuotesToEveryHandlerAndSurvivesStopsAndDrops() throws Exception {
        startFeed(0);
        NettyClient client = NettyClient.getInstance();
        Collector first = new Collector();
        Collector second = new Collector();
        client.addNettyHandler(first);
        client.addNettyHandler(second);
        client.setHostAndPort(feed.getHost(), feed.getPort());
        client.setFutureType("AU");
        client.start();
        client.start();
        await(() -> first.quotes.size() >= 2 && !second.quotes.isEmpty());
        assertTrue(first.quotes.stream().allMatch(q -> q.getInstrumentID().equals("au1712")));

        client.removeNettyHandler(second);
        client.stop();
        client.stop();
        idle();
        int seen = second.quotes.size();
        first.quotes.clear();
        Thread.sleep(700);
        idle();
        assertTrue(first.quotes.isEmpty());

        client.start();
        await(() -> !first.quotes.isEmpty());
        assertEquals(seen, second.quotes.size());

        // The feed goes away and comes back on its port: the running client connects again.
        int port = feed.getPort();
        feed.stop();
        startFeed(port);
        first.quotes.clear();
        await(() -> !first.quotes.isEmpty());
        client.removeNettyHandler(first);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
