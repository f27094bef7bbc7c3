/*
 * Turns a quote snapshot into a row of the followed-stock list and adds the id of the follow item.
 * The constructor copies a fixed set of quote fields from a Realtime. Equality is widened so that
 * a row matches either a Realtime or a FavStock by stock code, ignoring case.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.entity.HoldingStock;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.StockRealtime;

/**
 * 关注列表下返回的最新报价数据
 */

public class FavRealtimeStock extends StockRealtime {
    /**
     * Stays null until setFavId is called, because the constructor never fills it.
     */
    private Integer favId;  //关注子项id

    /**
     * Copies only code, name, newest and previous-close prices, change percent and trade status
     * from the snapshot; any other Realtime fields keep their defaults.
     */
    public FavRealtimeStock(Realtime realtime) {
        setCode(realtime.getCode());
        setName(realtime.getName());
        setNewPrice(realtime.getNewPrice());
        setPreClosePrice(realtime.getPreClosePrice());
        setPriceChangePrecent(realtime.getPriceChangePrecent());
        setTradeStatus(realtime.getTradeStatus());
    }

    public Integer getFavId() {
        return favId;
    }

    public void setFavId(Integer favId) {
        this.favId = favId;
    }

    public boolean isHalt(){
        return getTradeStatus() == HoldingStock.TRADE_STATUS_HALT;
    }

    @Override
    public boolean equals(Object object) {
        // A Realtime is compared through getCode and a FavStock through getStockCode, both
        // ignoring case; any other object falls back to the inherited equality.
        if (object instanceof  Realtime)
            return ((Realtime) object).getCode().equalsIgnoreCase(getCode());
        else if (object instanceof FavStock)
            return ((FavStock) object).getStockCode().equalsIgnoreCase(getCode());
        else
            return super.equals(object);
    }
}
