/*
 * Helpers that sort a quote Stock into A-share or US market by its code type, flag index codes,
 * map K-line period constants to H5 values, and convert Stock or Realtime to and from a
 * hyphen-joined string. isUsStock relies on getStockCategory, which checks isDtkStock first.
 */
package com.talrivex.magnifier.h5;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;

import java.util.Locale;
import java.util.regex.Pattern;

public final class QiiStockUtils {

    public static final int KLINE_PERIOD_TYPE_DAY = 0;
    public static final int KLINE_PERIOD_TYPE_WEEK = 1;
    public static final int KLINE_PERIOD_TYPE_MONTH = 2;
    public static final int KLINE_PERIOD_TYPE_MINUTE5 = 3;
    public static final int KLINE_PERIOD_TYPE_MINUTE15 = 4;
    public static final int KLINE_PERIOD_TYPE_MINUTE30 = 5;
    public static final int KLINE_PERIOD_TYPE_MINUTE60 = 6;

    // Indexed by KLINE_PERIOD_TYPE_*, gives the H5 quote period value
    static int[] H5_PEROID = new int[] { 6, 7, 8, 2, 3, 4, 5 };

    public enum StockCategory {
        CN_STOCK, // A 股
        US_STOCK, // 美股
    }

    /**
     * True only when the whole code type is digits, since matches() must cover the entire string.
     */
    static boolean isDtkStock(Stock stock) {
    	String codeType = stock.getCodeType();
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(codeType).matches();
    }
    
    /**
     * A null stock, an all-digit code type, XSHG./XSHE. prefixes and any unknown prefix give
     * CN_STOCK; only XNAS., XNYS. and XASE. give US_STOCK.
     */
    public static StockCategory getStockCategory(Stock stock) {
        if (stock == null) {
            return StockCategory.CN_STOCK;
        }
        
        String codeType = stock.getCodeType();

        if (isDtkStock(stock)) {
            return StockCategory.CN_STOCK;
        } else if (codeType.startsWith("XSHG.")
                || codeType.startsWith("XSHE.")) {
            return StockCategory.CN_STOCK;
        } else if (codeType.startsWith("XNAS.")
                || codeType.startsWith("XNYS.")
                || codeType.startsWith("XASE.")) {
            return StockCategory.US_STOCK;
        }

        return StockCategory.CN_STOCK;
    }

    /**
     * Upper-cases with the default locale first, so "abc.mri" also matches.
     */
    public static boolean isIndex(Stock stock) {
    	String codeType = stock.getCodeType().toUpperCase(Locale.getDefault());
        return codeType.contains(".MRI");
    }

    /**
     * peroid must be 0 to 6 or the lookup throws; MINUTE5 (3) gives 2.
     */
    public static int getKlinePeroid(Stock stock, int peroid) {
        return H5_PEROID[peroid];
        
    }

    public static boolean isUsStock(Stock stock) {
        return getStockCategory(stock) == StockCategory.US_STOCK;
    }
    
    public static Stock createStock(Realtime realtime) {
        final Stock stock = new Stock();
        stock.setCodeType(realtime.getCodeType());
        stock.setStockCode(realtime.getCode());
        stock.setStockName(realtime.getName());
        return stock;
    }
    
    /**
     * Passes the second hyphen part, then the first, to the Stock constructor; extra parts are
     * ignored, and input without a hyphen gives null.
     */
    public static Stock parseStock(String codeStr) {
        if (codeStr == null || codeStr.length() == 0) {
            return null;
        }
        Stock stock = null;
        final String[] ayCode = codeStr.split("-");
        if (null != ayCode && ayCode.length >= 2) {
            stock = new Stock(ayCode[1], ayCode[0]);
        }
        return stock;
    }
    
    public static String serializeStock(Stock stock) {
        if (stock == null) {
            return null;
        }
        // Market type, hyphen, code: the form parseStock splits back apart.
        return stock.getMarketType() + "-" + stock.getStockCode();
    }
    
    public static String serializeStock(Realtime realtime) {
        if (realtime == null) {
            return null;
        }
        // Reuses createStock so both overloads share one format.
        final Stock stock = QiiStockUtils.createStock(realtime);
        return stock.getMarketType() + "-" + stock.getStockCode();
    }

}
