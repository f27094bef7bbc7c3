/*
 * Keeps one shared map from stock code to StockRealtime, built on the first getInstance call. add
 * stores each quote under its own code and get looks it up, returning null when a code was never
 * added.
 */
package com.talrivex.magnifier.utils;

import com.wellebex.quote.model.StockRealtime;

import java.util.HashMap;
import java.util.Map;

/**
 *  StockRealtime缓存，按代码存取
 */
public class StockCacheUtil {
    private static StockCacheUtil mInstance;
    private Map<String,StockRealtime> mStockCacheMap;

    private StockCacheUtil(){
        mStockCacheMap = new HashMap<String, StockRealtime>();
    }

    public static StockCacheUtil getInstance(){
        if(mInstance==null){
            mInstance = new StockCacheUtil();
        }
        return mInstance;
    }

    public StockRealtime get(String code){
        return mStockCacheMap.get(code);
    }

    public void add(StockRealtime stock){
        if(stock!=null){
            // A later quote with the same code replaces the earlier one, and null quotes are
            // skipped.
            mStockCacheMap.put(stock.getCode(), stock);
        }
    }

}
