/*
 * Runs the backend's commodity exchange on a local port with one instrument whose price the tests
 * set by hand. It opens a trader with 100000 and posts the app's form requests to check order
 * matching, fund figures and stop orders. call posts a form carrying the trader's token and ids.
 * data also asserts code 200 and unwraps the data element, and fund reads the first DATAS row of
 * queryFund.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** The cash-commodity exchange's rules: fills against the feed's price, profit, risk rate, stop orders. */
public class CommodityApiTest {

    private BackendServer server;
    private FuturesFeedServer feed;
    private CommodityApi.Trader trader;

    @Before
    public void start() throws Exception {
        // Port 0 here, and every request then goes to the port that getPort reports.
        server = new BackendServer(0);
        server.start();
        feed = server.getFuturesApi().getFeed();
        feed.addInstrument("TST1", 4000, 1);
        feed.setMoving(false);
        trader = server.getCommodityApi().openTrader(server.addUser("13812345678", "x"), "T1", "p", new BigDecimal("100000"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLimitOrderWaitsForThePriceToCrossItAndTheFundCountsTheLiveProfit() throws Exception {
        // Bid 4000, ask 4001: a buy at 3990 waits, holding its margin and fee back.
        assertEquals(200, call("/cots/cots/queryLimitEntrust", "buyOrSal=B&price=3990&num=200").get("code").getAsInt());
        // 200 × 3990 = 798000; margin 79800 is 10% of that and fee 638.40 is 0.08%, so 100000 −
        // 79800 − 638.40 = 19561.60.
        assertEquals("19561.60", fund().get("ENABLEMONEY").getAsString());
        feed.setPrice("TST1", 3995);
        // At 3995 the order is still open. At 3989 the open list is empty and the position holds
        // 200 at the limit price 3990.
        assertEquals(1, data("/cots/cots/newEntrustList", "").getAsJsonArray().size());
        feed.setPrice("TST1", 3989);
        assertEquals(0, data("/cots/cots/newEntrustList", "").getAsJsonArray().size());
        JsonObject position = data("/cots/cots/querySinglePosition", "").getAsJsonObject();
        assertEquals(200, position.get("account").getAsInt());
        assertEquals(3990, position.get("price").getAsDouble(), 0);

        // Filled at 3990 (margin 79800 and fee 638.40 paid); at bid 3940 the long is 10000 down.
        feed.setPrice("TST1", 3940);
        JsonObject fund = fund();
        assertEquals("19561.60", fund.get("ENABLEMONEY").getAsString());
        // Net value takes the live loss, but available money does not: 100000 − 638.40 − 200 ×
        // (3990 − 3940) = 89361.60.
        assertEquals("89361.60", fund.get("ASSETNETVALUE").getAsString());
        assertEquals("0.8930", fund.get("SAFERATE").getAsString());
    }

    @Test
    public void aStopOrderClosesThePositionWhenTheBidReachesItsStopLoss() throws Exception {
        call("/cots/cots/queryMarketEntrust", "buyOrSal=B&price=4001&num=10");
        // A stop order for 11 lots is refused with 430 because only 10 are held; 10 is accepted
        // and leaves 0 available.
        assertEquals(430, call("/cots/cots/bullishBearishEntrust", "num=11&upPrice=4050&downPrice=3950").get("code").getAsInt());
        assertEquals(200, call("/cots/cots/bullishBearishEntrust", "num=10&upPrice=4050&downPrice=3950").get("code").getAsInt());
        assertEquals(0, data("/cots/cots/getEntrustAvailble", "").getAsJsonObject().get("count").getAsInt());
        feed.setPrice("TST1", 3960);
        // At 3960 the stop loss 3950 is not yet reached, so the 10 lots stay.
        assertEquals(10, data("/cots/cots/querySinglePosition", "").getAsJsonObject().get("account").getAsInt());
        feed.setPrice("TST1", 3950);
        JsonObject stop = data("/cots/cots/upDownList", "pageNo=1&pageSize=10").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("C", stop.get("state").getAsString());
        assertNull(trader.position("TST1"));
        // Bought at 4001, sold at 3950: 510 lost and the two fees (32.01 + 31.60) paid.
        assertEquals("99426.39", fund().get("ENABLEMONEY").getAsString());
    }

    private JsonObject fund() throws Exception {
        return data("/cots/cots/queryFund", "").getAsJsonObject().getAsJsonArray("DATAS").get(0).getAsJsonObject();
    }

    private JsonElement data(String path, String form) throws Exception {
        JsonObject answer = call(path, form);
        // answer.toString() is the failure message, so a refused call shows the server's whole
        // reply.
        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        return answer.get("data");
    }

    /** Posts the form with the trader's token, trader and ware, as the app does. */
    private JsonObject call(String path, String form) throws Exception {
        // The token is URL-encoded for the form body; T1 and TST1 are the trader and instrument
        // set up in start.
        String body = "token=" + URLEncoder.encode(trader.getToken(), StandardCharsets.UTF_8)
                + "&traderId=T1&wareId=TST1&" + form;
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // A new HttpClient per call; a reply that is not a JSON object makes getAsJsonObject
        // throw.
        String json = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
