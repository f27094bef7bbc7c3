/*
 * Holds one order's fields and carries them between screens as a Parcelable. It also derives
 * display values from them: a status label resource, profit at the current or previous-close
 * price, and flags for a halted stock, a stock with no price yet and one bought today. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. Boxed
 * fields go through readValue/writeValue so a null survives the trip, while tradeStatus is a plain
 * int. Apart from the stock name, only the quote fields have setters.
 */
package com.talrivex.magnifier.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrivex.magnifier.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stock order bought on financing, as the backend lists it (current orders, another user's
 * holdings), with the live price, previous close and trade status the quotes add.
 */
public class HoldingStock implements Parcelable {
    /** 持仓中 */
    public static final int STATUS_HOLDING = 3;
    /** 停牌 */
    public static final int TRADE_STATUS_HALT = 7;

    private Integer id;
    private String displayId;
    private String stockCode;
    private String stockName;
    private String typeCode;
    private Double buyPrice;
    private Double curPrice;
    private Double preClosePrice;
    private int tradeStatus;
    private Double cashFund;
    private Integer fundType;
    private Integer status;
    private Integer factBuyCount;
    private String multiple;
    private Double warnAmt;
    private Double maxLoss;
    private String buyDate;
    private String sysSetSaleDate;

    public HoldingStock() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both, or every later field is read from the wrong bytes.
     */
    protected HoldingStock(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        displayId = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        typeCode = in.readString();
        buyPrice = (Double) in.readValue(Double.class.getClassLoader());
        curPrice = (Double) in.readValue(Double.class.getClassLoader());
        preClosePrice = (Double) in.readValue(Double.class.getClassLoader());
        // readInt, matching writeInt below, because tradeStatus is a primitive and cannot be null.
        // An instance whose status was never set carries 0, which isHalt reads as not halted.
        tradeStatus = in.readInt();
        cashFund = (Double) in.readValue(Double.class.getClassLoader());
        fundType = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        factBuyCount = (Integer) in.readValue(Integer.class.getClassLoader());
        multiple = in.readString();
        warnAmt = (Double) in.readValue(Double.class.getClassLoader());
        maxLoss = (Double) in.readValue(Double.class.getClassLoader());
        buyDate = in.readString();
        sysSetSaleDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(displayId);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(typeCode);
        dest.writeValue(buyPrice);
        dest.writeValue(curPrice);
        dest.writeValue(preClosePrice);
        dest.writeInt(tradeStatus);
        dest.writeValue(cashFund);
        dest.writeValue(fundType);
        dest.writeValue(status);
        dest.writeValue(factBuyCount);
        dest.writeString(multiple);
        dest.writeValue(warnAmt);
        dest.writeValue(maxLoss);
        dest.writeString(buyDate);
        dest.writeString(sysSetSaleDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the field Android looks up to rebuild instances from a Parcel; newArray only
     * allocates empty slots.
     */
    public static final Creator<HoldingStock> CREATOR = new Creator<HoldingStock>() {
        @Override
        public HoldingStock createFromParcel(Parcel in) {
            return new HoldingStock(in);
        }

        @Override
        public HoldingStock[] newArray(int size) {
            return new HoldingStock[size];
        }
    };

    /**
     * 订单状态的说明：0、1 委托买入中，2 买入成功，3 持仓中，4 委托卖出中，5、6 已卖出，-2 买入失败
     */
    public static int getStatusMessageResId(Integer status) {
        // A null status is caught before the switch, which would otherwise throw when unboxing it.
        // Codes outside the listed set, such as 7, fall through to the unknown label.
        if (status == null) {
            return R.string.order_status_unknown;
        }
        switch (status) {
            case 0:
            case 1:
                return R.string.order_status_buying;
            case 2:
                return R.string.order_status_bought;
            case STATUS_HOLDING:
                return R.string.order_status_holding;
            case 4:
                return R.string.order_status_selling;
            case 5:
            case 6:
                return R.string.order_status_sold;
            case -2:
                return R.string.order_status_failed;
            default:
                return R.string.order_status_unknown;
        }
    }

    /** 按现价计算的盈亏：(现价 - 买入价) × 股数 */
    public Double getCashOrScoreProfit() {
        return profitAt(curPrice);
    }

    /** 按昨收价计算的盈亏（停牌、今日尚未成交时） */
    public Double getCashOrScoreProfitBaseOnPreClosePrice() {
        return profitAt(preClosePrice);
    }

    /**
     * Shared by both profit getters: any missing input gives 0.0 instead of null. For example, a
     * buy price of 10.00, a price of 10.50 and 200 shares give 0.50 × 200 = 100.0; a price below
     * the buy price gives a negative result.
     */
    private Double profitAt(Double price) {
        if (price == null || buyPrice == null || factBuyCount == null) {
            return 0.0;
        }
        return (price - buyPrice) * factBuyCount;
    }

    public boolean isHalt() {
        return tradeStatus == TRADE_STATUS_HALT;
    }

    /** 今日尚未成交：行情还没有现价 */
    public boolean isStart() {
        // A price of exactly 0 counts the same as no price at all.
        return curPrice == null || curPrice == 0;
    }

    /** 今天买入的不能卖出（T+1） */
    public boolean isBuyInToday() {
        // Compares the start of buyDate with today's date formatted as yyyy-MM-dd in the device's
        // default time zone, so only a buyDate that begins in that form can match. A null buyDate
        // is never today.
        return buyDate != null
                && buyDate.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
    }

    public Integer getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(Double curPrice) {
        this.curPrice = curPrice;
    }

    public Double getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(Double preClosePrice) {
        this.preClosePrice = preClosePrice;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Integer getFundType() {
        return fundType;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getFactBuyCount() {
        return factBuyCount;
    }

    public String getMultiple() {
        return multiple;
    }

    public Double getWarnAmt() {
        return warnAmt;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getSysSetSaleDate() {
        return sysSetSaleDate;
    }
}
