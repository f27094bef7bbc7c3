/*
 * Checks the map CommodityPayData builds for an order body: a single stop price is left out, and
 * upPrice and downPrice appear only once both are set. A TreeMap orders the keys, so the body can
 * be compared as a fixed string.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/** The body of an order as the pay screens send it. */
public class CommodityPayDataTest {

    @Test
    public void stopPricesGoOnlyAsAPair() {
        CommodityPayData limit = new CommodityPayData("t", "N1", "S", "AGT", 3900, 2);
        limit.setUpPrice(4000);
        // With only upPrice set, neither stop price appears in the body.
        assertEquals("{buyOrSal=S, num=2, price=3900.0, token=t, traderId=N1, wareId=AGT}", body(limit));
        limit.setDownPrice(3800);
        assertEquals("{buyOrSal=S, downPrice=3800.0, num=2, price=3900.0, token=t, traderId=N1, upPrice=4000.0, wareId=AGT}",
                body(limit));
    }

    private static String body(CommodityPayData data) {
        Map<String, Object> sorted = new TreeMap<>(data.makeMap());
        return sorted.toString();
    }
}
