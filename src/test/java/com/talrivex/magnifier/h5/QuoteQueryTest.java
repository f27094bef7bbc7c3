package com.talrivex.magnifier.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.wellebex.quote.model.Stock;

import org.junit.Test;

import java.util.ArrayList;

/** The quote queries of H5DataCenter, through the session, against the quote server replacement. */
public class QuoteQueryTest extends QuoteTestCase {

    private static String codes(ArrayList<Stock> stocks) {
        StringBuilder codes = new StringBuilder();
        for (Stock stock : stocks) {
            codes.append(stock.getStockCode()).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void searchFindsStocksByCodeNameAndPinyinInitials() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        Message byCode = ask(h -> center.queryStocks("6000", 0, h, null));
        assertEquals(3002, byCode.what);
        assertEquals("600000 600036 600028 600050", codes(data(byCode)));
        ArrayList<Stock> byName = data(ask(h -> center.queryStocks("银行", 0, h, null)));
        assertEquals("600000 600036 601398 000001", codes(byName));
        assertEquals("XSHE.ESA.M", byName.get(3).getCodeType());
        ArrayList<Stock> byLetters = data(ask(h -> center.queryStocks("zg", 0, h, null)));
        assertEquals("601318 601628 600028 601857 600050", codes(byLetters));
        assertEquals("中国平安", byLetters.get(0).getStockName());
        assertEquals("ZGPA", byLetters.get(0).getStockLetter());
        assertTrue(byLetters.get(0).getPreClosePrice() > 0);
        assertEquals(0, ask(h -> center.queryStocks("XYZ", 0, h, null)).what);
    }
}
