/*
 * Records whether a stock may be sold, and can be passed between Android components as a
 * Parcelable. It extends OrderStatus to reuse the id and status fields, but here status holds one
 * of the sell-check codes below, not an order stage. The Parcel constructor and writeToParcel must
 * handle the same eight fields in the same order, and CREATOR is how Android rebuilds instances.
 */
package com.talrivex.magnifier.model.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class StockStatus extends OrderStatus implements Parcelable {
    public static final int STATUS_SELLABLE = 0;  //可卖
    public static final int STATUS_BLACKLIST = 1;  //黑名单
    public static final int STATUS_NAME_FILTER = 2;  //名称过滤
    public static final int STATUS_PRICE_CHANGE_FILTER = 3; //涨幅过滤
    public static final int STATUS_INVALID = 4;  //代码无效
    public static final int STATUS_SUSPENSION = 5;  //停牌
    public static final int STATUS_TOUCH_LIMIT = 6;  //移仓买入涨停
    public static final int STATUS_UNSELLABLE = 7;  //非红盘不卖
    public static final int STATUS_CONSECUTIVE_GAIN = 8;  //连续涨停
    public static final int STATUS_MARKET_CLOSED = 9; //非交易时间不卖

    //股票代码
    private String stockCode;
    //股票名称
    private String stockName;
    //类型代码 A：股票 J：基金
    private String typeCode;
    //市场id 1：沪市(SH) 2：深圳(SZ)
    private Integer marketId;
    //创建时间(黑名单)
    private String createDate;
    //修改时间(黑名单)
    private String modifyDate;

    /**
     * Reads in the exact order that writeToParcel writes: id, code, name, type, market, status,
     * then the two dates. Reads go by position, so swapping or adding a field on only one side
     * shifts every later value.
     */
    public StockStatus(Parcel source) {
        id = source.readInt();
        stockCode = source.readString();
        stockName = source.readString();
        typeCode = source.readString();
        // marketId goes through readValue and writeValue, so a null survives the round trip; id
        // and status are primitive ints and cannot carry null.
        marketId = (Integer) source.readValue(Integer.class.getClassLoader());
        status = source.readInt();
        createDate = source.readString();
        modifyDate = source.readString();
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public Integer getMarketId() {
        return marketId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    /**
     * Android calls this to rebuild single instances and arrays from a Parcel; createFromParcel
     * hands off to the Parcel constructor.
     */
    public static final Creator<StockStatus> CREATOR = new Creator<StockStatus>() {
        @Override
        public StockStatus createFromParcel(Parcel source) {
            return new StockStatus(source);
        }

        @Override
        public StockStatus[] newArray(int size) {
            return new StockStatus[size];
        }
    };

    public boolean allowSell() {
        // True only for code 0; blacklist, filter, suspension, limit and closed-market codes all
        // block selling. Status must be non-null.
        return status == STATUS_SELLABLE;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id and status, so both must be set before the object is parceled.
        dest.writeInt(id);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(typeCode);
        dest.writeValue(marketId);
        dest.writeInt(status);
        dest.writeString(createDate);
        dest.writeString(modifyDate);
    }

}
