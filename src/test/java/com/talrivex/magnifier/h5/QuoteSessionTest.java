/*
 * Checks the session beneath H5DataCenter against the quote server replacement. The first test
 * makes one query, then confirms the protocol template was saved to a file and its CRC to
 * preferences, both keyed by an id built from the server address. It also checks that the client
 * logged in once and that heartbeats keep arriving. The second test fires four realtime requests
 * at once and checks that each answer reaches its own request's Handler. It then shortens the
 * session timeout and stops the server answering, so the next request fails with TIMEOUT.
 */
package com.talrivex.magnifier.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.message.net.HsSessionManager;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The session under H5DataCenter: template handshake, login, heartbeats, answers matched to requests, timeouts. */
public class QuoteSessionTest extends QuoteTestCase {

    @Test
    public void theSessionSyncsTheTemplateLogsInAndKeepsItsHeartbeat() throws Exception {
        // A one-second heartbeat, so several heartbeats pass within the test.
        quoteServer.setHeartbeatSeconds(1);
        H5DataCenter center = H5DataCenter.getInstance();
        assertEquals(3002, ask(h -> center.queryStocks("600000", 0, h, null)).what);

        String id = "quote_" + quoteServer.getAddress().replace(':', '_');
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), "h5_protocol_template_" + id).length() > 0);
        assertNotEquals(0, app.getSharedPreferences("H5SDK_PREFERCENES", 0).getInt("template_crc_" + id, 0));
        assertEquals(1, quoteServer.getLoginCount());
        await(() -> quoteServer.getHeartbeatCount() >= 1);
        // the main looper's clock, which the heartbeat's delay follows, runs on 100 ms a turn
        await(() -> {
            waitFor(Duration.ofMillis(100));
            return quoteServer.getHeartbeatCount() >= 3;
        });
    }

    @Test
    public void answersMeetTheirRequestsAndAnUnansweredOneTimesOut() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        List<String> answered = new ArrayList<>();
        String[] codes = { "600000", "601318", "000858", "600519" };
        for (String code : codes) {
            // Each request gets its own Handler, which records the code asked for next to the code
            // answered; 600000=600000 and so on for all four shows no answers were swapped.
            center.loadRealtime(new Stock(code, null), new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answered.add(code + "=" + ((StockRealtime) data(msg)).getCode());
                }
            }, null);
        }
        await(() -> answered.size() == codes.length);
        for (String code : codes) {
            assertTrue(answered.contains(code + "=" + code));
        }

        // Reaches the session by the same id the data centre uses and cuts its timeout to 1, so
        // the unanswered request fails quickly.
        HsSessionManager.createSession("quote_" + quoteServer.getAddress().replace(':', '_'), null)
                .getSessionSettings().setTimeout(1);
        quoteServer.setAnswering(false);
        Message failed = ask(h -> center.loadRealtime(new Stock("600000", "XSHG.ESA.M"), h, null));
        // The unanswered request reports QUERY_FAILED, with the string "TIMEOUT" as its object.
        assertEquals(H5DataCenter.QUERY_FAILED, failed.what);
        assertEquals("TIMEOUT", failed.obj);
    }
}
