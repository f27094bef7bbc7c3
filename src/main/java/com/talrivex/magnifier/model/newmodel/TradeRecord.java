/*
 * Trade record holding a position's leverage, funding, interest, risk and fee amounts, buy and
 * sale details, and profit or loss; it is passed between Android components as a Parcelable.
 * writeToParcel sends each field through a write overload chosen by its type, and that overload
 * swaps null for 0 or an empty string. The Parcel constructor then reads the same eighteen fields
 * back in the same order with matching primitive reads. Because of that swap, a round trip never
 * yields null: missing numbers return as zero and missing strings as "".
 */
package com.talrivex.magnifier.model.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeRecord implements Parcelable{

    /**
     * Every field is a wrapper type, so it may be null until set, and the setters do no checks.
     */
    private Integer id;
    private String displayId;
    private String stockName;
    private Float multiple;    // 杠杆倍数
    private Double financyAllocation;
    private Double totalInterest;
    private Double maxLoss;
    private Double warnAmt;
    private Double cashFund; // 保证金
    private Double counterFee;
    private Double buyPrice;  // 买入价格
    private Integer factBuyCount; // 买入数量
    private String buyDate;
    private Double salePrice;  // 卖出的价格
    private Integer factSaleCount;
    private String saleDate;
    private Double lossProfit;
    private String sysSetSaleDate;

    /**
     * Each read must match the type and position that writeToParcel used: readInt for id and the
     * two counts, readFloat for multiple, readString for text, and readDouble for every Double.
     * Parcels are read by position, so adding a field to one method but not the other misassigns
     * every later value.
     */
    public TradeRecord(Parcel in){
        this.id = in.readInt();
        this.displayId = in.readString();
        this.stockName = in.readString();
        this.multiple = in.readFloat();
        this.financyAllocation = in.readDouble();
        this.totalInterest = in.readDouble();
        this.maxLoss = in.readDouble();
        this.warnAmt = in.readDouble();
        this.cashFund = in.readDouble();
        this.counterFee = in.readDouble();
        this.buyPrice = in.readDouble();
        this.factBuyCount = in.readInt();
        this.buyDate = in.readString();
        this.salePrice = in.readDouble();
        this.factSaleCount = in.readInt();
        this.saleDate = in.readString();
        this.lossProfit = in.readDouble();
        this.sysSetSaleDate = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public Float getMultiple() {
        return multiple;
    }

    public void setMultiple(Float multiple) {
        this.multiple = multiple;
    }

    public Double getFinancyAllocation() {
        return financyAllocation;
    }

    public void setFinancyAllocation(Double financyAllocation) {
        this.financyAllocation = financyAllocation;
    }

    public Double getTotalInterest() {
        return totalInterest;
    }

    public void setTotalInterest(Double totalInterest) {
        this.totalInterest = totalInterest;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }

    public void setMaxLoss(Double maxLoss) {
        this.maxLoss = maxLoss;
    }

    public Double getWarnAmt() {
        return warnAmt;
    }

    public void setWarnAmt(Double warnAmt) {
        this.warnAmt = warnAmt;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public void setCashFund(Double cashFund) {
        this.cashFund = cashFund;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public void setCounterFee(Double counterFee) {
        this.counterFee = counterFee;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getFactBuyCount() {
        return factBuyCount;
    }

    public void setFactBuyCount(Integer factBuyCount) {
        this.factBuyCount = factBuyCount;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Integer getFactSaleCount() {
        return factSaleCount;
    }

    public void setFactSaleCount(Integer factSaleCount) {
        this.factSaleCount = factSaleCount;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public Double getLossProfit() {
        return lossProfit;
    }

    public void setLossProfit(Double lossProfit) {
        this.lossProfit = lossProfit;
    }

    public String getSysSetSaleDate() {
        return sysSetSaleDate;
    }

    public void setSysSetSaleDate(String sysSetSaleDate) {
        this.sysSetSaleDate = sysSetSaleDate;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Overloads are picked by each field's declared type, for example Float to writeFloat and
        // Integer to writeInt. This keeps the byte layout in step with the constructor's reads
        // even when a value is null.
        write(dest,this.id);
        write(dest,this.displayId);
        write(dest,this.stockName);
        write(dest,this.multiple);
        write(dest,this.financyAllocation);
        write(dest,this.totalInterest);
        write(dest,this.maxLoss);
        write(dest,this.warnAmt);
        write(dest,this.cashFund);
        write(dest,this.counterFee);
        write(dest,this.buyPrice);
        write(dest,this.factBuyCount);
        write(dest,this.buyDate);
        write(dest,this.salePrice);
        write(dest,this.factSaleCount);
        write(dest,this.saleDate);
        write(dest,this.lossProfit);
        write(dest,this.sysSetSaleDate);
    }

    /**
     * Android rebuilds records through this; createFromParcel hands off to the position-based
     * Parcel constructor.
     */
    public static final Creator<TradeRecord> CREATOR = new Creator<TradeRecord>() {

        @Override
        public TradeRecord createFromParcel(Parcel in) {
            return new TradeRecord(in);
        }

        @Override
        public TradeRecord[] newArray(int size) {
            return new TradeRecord[size];
        }
    };

    private void write(Parcel dest,Long value){
        if (value!=null){
            dest.writeLong(value);
        }else{
            dest.writeLong(0L);
        }
    }

    /**
     * Writes eight bytes either way. For null, the long 0L has the same all-zero bits as 0.0, so
     * the constructor's readDouble gets 0.0.
     */
    private void write(Parcel dest,Double value){
        if (value!=null){
            dest.writeDouble(value);
        }else{
            dest.writeLong(0L);
        }
    }
    /**
     * A null Float becomes 0f, so a missing multiple reads back as 0.
     */
    private void write(Parcel dest,Float value){
        if (value!=null){
            dest.writeFloat(value);
        }else{
            dest.writeFloat(0f);
        }
    }
    /**
     * Null becomes 0, so after unparceling a missing id or count looks the same as a real zero.
     */
    private void write(Parcel dest,Integer value){
        if (value!=null){
            dest.writeInt(value);
        }else{
            dest.writeInt(0);
        }
    }
    /**
     * Null is written as an empty string, so readers get "" back instead of null.
     */
    private void write(Parcel dest,String value){
        if (value!=null){
            dest.writeString(value);
        }else{
            dest.writeString("");
        }
    }

    @Override
    public String toString() {
        // Lists all eighteen fields in the order they are declared; null values print as "null".
        return "TradeRecord [id=" + id + ", displayId=" + displayId + ", stockName=" + stockName + ", multiple="
                + multiple + ", financyAllocation=" + financyAllocation + ", totalInterest=" + totalInterest
                + ", maxLoss=" + maxLoss + ", warnAmt=" + warnAmt + ", cashFund=" + cashFund + ", counterFee="
                + counterFee + ", buyPrice=" + buyPrice + ", factBuyCount=" + factBuyCount + ", buyDate=" + buyDate
                + ", salePrice=" + salePrice + ", factSaleCount=" + factSaleCount + ", saleDate=" + saleDate
                + ", lossProfit=" + lossProfit + ", sysSetSaleDate=" + sysSetSaleDate + "]";
    }

}
