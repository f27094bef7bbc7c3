/*
 * Turns a semicolon-separated intraday text of "minute,price" points into a list of price wrappers
 * and, as a side effect, rebuilds the stored per-minute bars for the product's contract.
 * createListData walks the points once, appending each valid price and folding it into a bar keyed
 * by its minute text, then cacheKlines swaps the stored rows.
 */
package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.greendao.DaoManager;
import com.talrivex.magnifier.greendao.KlineModel;
import com.talrivex.magnifier.greendao.KlineModelDao;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分时图的一个价格。分时数据的文本是以";"分隔的 "HH:mm,价格"。
 */
public class TrendViewModel {
    private final Float lastPrice;

    public TrendViewModel(Float lastPrice) {
        this.lastPrice = lastPrice;
    }

    public Float getLastPrice() {
        return lastPrice;
    }

    /**
     * 解析分时文本（格式不对的一项跳过），并把当天每分钟的 K 线（开、高、低、收）存进 K 线表
     */
    public static List<TrendViewModel> createListData(String data, Product product) {
        List<TrendViewModel> list = new ArrayList<>();
        // Insertion order keeps bars in the order their minutes first appear; e.g.
        // "09:30,10;09:30,12;09:31,11" yields prices 10, 12, 11 and two bars: 09:30 with high 12,
        // low 10, close 12, and 09:31 with every price at 11.
        Map<String, KlineModel> klines = new LinkedHashMap<>();
        for (String item : data.trim().split(";")) {
            String[] fields = item.split(",");
            // Items without a comma, such as the single empty item that blank input splits into,
            // are skipped; blank input still clears the contract's stored bars.
            if (fields.length < 2) {
                continue;
            }
            Float price;
            try {
                price = Float.valueOf(fields[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            list.add(new TrendViewModel(price));
            String minute = fields[0].trim();
            KlineModel kline = klines.get(minute);
            if (kline == null) {
                // A new minute seeds all four price slots with its first price; later points in
                // that minute only move max, min and close.
                klines.put(minute, new KlineModel(null, price, price, price, price, product.getInstrumentID(), 0, minute));
            } else {
                kline.setMaxPrice(Math.max(kline.getMaxPrice(), price));
                kline.setMinPrice(Math.min(kline.getMinPrice(), price));
                kline.setClosePrice(price);
            }
        }
        cacheKlines(new ArrayList<>(klines.values()), product);
        return list;
    }

    /** 本合约当天的 K 线换成新的；别的合约的数据删掉 */
    private static void cacheKlines(List<KlineModel> klines, Product product) {
        KlineModelDao dao = DaoManager.getInstance().getKlineModelDao();
        // Every stored row for this instrument ID is deleted before the insert, so a minute never
        // ends up stored twice for the contract.
        dao.queryBuilder().where(KlineModelDao.Properties.InstrumentID.eq(product.getInstrumentID()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertInTx(klines);
        DaoManager.getInstance().deleteOldProductData(product);
    }
}
