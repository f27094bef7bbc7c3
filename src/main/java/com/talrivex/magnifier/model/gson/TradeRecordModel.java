/*
 * Trade record model read from JSON, where the keys id and displayId map to the two order id
 * fields, and passed between Android components as a Parcelable. All nineteen fields are strings,
 * written by writeToParcel and read back by CREATOR in one fixed sequence. The two methods must
 * therefore list the fields in the same order: a mismatch shifts every later value into the wrong
 * field without any error.
 */
package com.talrivex.magnifier.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// 交易记录
public class TradeRecordModel implements Parcelable {
    /**
     * Gson fills orderId from the JSON key id and serializes it back under that key.
     */
    @SerializedName("id")
    private String orderId;

    /**
     * Filled from the JSON key displayId rather than from a key matching the field name.
     */
    @SerializedName("displayId")
    private String orderdetailId;

    /**
     * Declared first but written eighth in the parcel, after buyPrice; the parcel sequence, not
     * the declaration order, is what must stay aligned.
     */
    private String salePrice;
    private String stockCode;
    private String stockName;
    private String proType;
    private String operateAmt;
    private String buyPrice;
    private String curPrice;
    private String buyType;
    private String buyCount;
    private String lossFund;
    private String counterFee;
    private String curScoreProfit;
    private String curCashProfit;
    private String marketValue;
    private String createDate;
    private String finishDate;
    private String stockCodeType;

    public static final Creator<TradeRecordModel> CREATOR = new Creator<TradeRecordModel>() {
        @Override
        public TradeRecordModel createFromParcel(Parcel source) {
            // Builds through the implicit no-argument constructor and setters, so each readString
            // call must mirror the matching writeString position in writeToParcel.
            TradeRecordModel tradeRecordModel = new TradeRecordModel();
            tradeRecordModel.setOrderId(source.readString());
            tradeRecordModel.setOrderdetailId(source.readString());
            tradeRecordModel.setStockCode(source.readString());
            tradeRecordModel.setStockName(source.readString());
            tradeRecordModel.setProType(source.readString());
            tradeRecordModel.setOperateAmt(source.readString());
            tradeRecordModel.setBuyPrice(source.readString());
            // Eighth read, matching salePrice's eighth write; Parcel readString returns null where
            // null was written, so absent values survive the round trip.
            tradeRecordModel.setSalePrice(source.readString());
            tradeRecordModel.setCurPrice(source.readString());
            tradeRecordModel.setBuyType(source.readString());
            tradeRecordModel.setBuyCount(source.readString());
            tradeRecordModel.setLossFund(source.readString());
            tradeRecordModel.setCounterFee(source.readString());
            tradeRecordModel.setCurScoreProfit(source.readString());
            tradeRecordModel.setCurCashProfit(source.readString());
            tradeRecordModel.setMarketValue(source.readString());
            tradeRecordModel.setCreateDate(source.readString());
            tradeRecordModel.setFinishDate(source.readString());
            // Nineteenth and last value; adding a field means appending it both here and at the
            // end of writeToParcel.
            tradeRecordModel.setStockCodeType(source.readString());
            return tradeRecordModel;
        }

        // Allocates an array of nulls of the requested size for the framework to fill.
        @Override
        public TradeRecordModel[] newArray(int size) {
            return new TradeRecordModel[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string in the exact order createFromParcel reads them; the flags are
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.orderdetailId);
        dest.writeString(this.stockCode);
        dest.writeString(this.stockName);
        dest.writeString(this.proType);
        dest.writeString(this.operateAmt);
        dest.writeString(this.buyPrice);
        dest.writeString(this.salePrice);
        dest.writeString(this.curPrice);
        dest.writeString(this.buyType);
        dest.writeString(this.buyCount);
        dest.writeString(this.lossFund);
        dest.writeString(this.counterFee);
        dest.writeString(this.curScoreProfit);
        dest.writeString(this.curCashProfit);
        dest.writeString(this.marketValue);
        dest.writeString(this.createDate);
        dest.writeString(this.finishDate);
        dest.writeString(this.stockCodeType);
    }

    /**
     * Holds the value that came from the JSON key id.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderdetailId() {
        return orderdetailId;
    }

    public void setOrderdetailId(String orderdetailId) {
        this.orderdetailId = orderdetailId;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getOperateAmt() {
        return operateAmt;
    }

    public void setOperateAmt(String operateAmt) {
        this.operateAmt = operateAmt;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(String curPrice) {
        this.curPrice = curPrice;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public String getLossFund() {
        return lossFund;
    }

    public void setLossFund(String lossFund) {
        this.lossFund = lossFund;
    }

    public String getCounterFee() {
        return counterFee;
    }

    public void setCounterFee(String counterFee) {
        this.counterFee = counterFee;
    }

    public String getCurScoreProfit() {
        return curScoreProfit;
    }

    public void setCurScoreProfit(String curScoreProfit) {
        this.curScoreProfit = curScoreProfit;
    }

    public String getCurCashProfit() {
        return curCashProfit;
    }

    public void setCurCashProfit(String curCashProfit) {
        this.curCashProfit = curCashProfit;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * Last value in the parcel sequence.
     */
    public String getStockCodeType() {
        return stockCodeType;
    }

    public void setStockCodeType(String stockCodeType) {
        this.stockCodeType = stockCodeType;
    }
}
