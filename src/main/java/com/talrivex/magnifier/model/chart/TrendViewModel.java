package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图的一分钟的价格。分时数据的文本是以";"分隔的 "HH:mm,价格"。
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
     * 解析分时文本；格式不对的一项跳过
     */
    public static List<TrendViewModel> createListData(String data, Product product) {
        List<TrendViewModel> list = new ArrayList<>();
        for (String item : data.trim().split(";")) {
            String[] fields = item.split(",");
            if (fields.length < 2) {
                continue;
            }
            try {
                list.add(new TrendViewModel(Float.valueOf(fields[1].trim())));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }
}
