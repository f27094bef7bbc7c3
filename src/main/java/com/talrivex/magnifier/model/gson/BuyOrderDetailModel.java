/*
 * Carries one buy order's details between Android components as a Parcelable: the parcel
 * constructor and writeToParcel move the ten fields in one fixed order, and CREATOR rebuilds
 * single instances and arrays on the receiving side. Getters are the only other access, so the
 * object is read-only once built.
 */
package com.talrivex.magnifier.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 买入订单详情：订单号、股票、金额、股数、止损金额、费用、时间、卖出方式、买入价和盈亏
 */
public class BuyOrderDetailModel implements Parcelable {

    private Integer orderId;
    private String stockCom;
    private Double amt;
    private Integer quantity;
    private Double lossAmt;
    private Double counterFee;
    private String createDate;
    private Integer saleType;
    private Double buyPrice;
    private Double lossProfit;

    protected BuyOrderDetailModel(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; adding or moving a field
        // means changing both places, or every later value lands in the wrong field.
        orderId = (Integer) in.readValue(Integer.class.getClassLoader());
        stockCom = in.readString();
        amt = (Double) in.readValue(Double.class.getClassLoader());
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        lossAmt = (Double) in.readValue(Double.class.getClassLoader());
        counterFee = (Double) in.readValue(Double.class.getClassLoader());
        createDate = in.readString();
        saleType = (Integer) in.readValue(Integer.class.getClassLoader());
        buyPrice = (Double) in.readValue(Double.class.getClassLoader());
        lossProfit = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each boxed number, so a null amount or count comes
        // back as null rather than 0; strings go through writeString, which also carries null.
        dest.writeValue(orderId);
        dest.writeString(stockCom);
        dest.writeValue(amt);
        dest.writeValue(quantity);
        dest.writeValue(lossAmt);
        dest.writeValue(counterFee);
        dest.writeString(createDate);
        dest.writeValue(saleType);
        dest.writeValue(buyPrice);
        dest.writeValue(lossProfit);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<BuyOrderDetailModel> CREATOR = new Creator<BuyOrderDetailModel>() {
        @Override
        public BuyOrderDetailModel createFromParcel(Parcel in) {
            return new BuyOrderDetailModel(in);
        }

        @Override
        public BuyOrderDetailModel[] newArray(int size) {
            return new BuyOrderDetailModel[size];
        }
    };

    public Integer getOrderId() {
        return orderId;
    }

    public String getStockCom() {
        return stockCom;
    }

    public Double getAmt() {
        return amt;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getLossAmt() {
        return lossAmt;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Integer getSaleType() {
        return saleType;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getLossProfit() {
        return lossProfit;
    }
}
