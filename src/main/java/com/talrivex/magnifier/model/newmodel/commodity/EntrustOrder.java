/*
 * Model of one placed order as listed on the orders screen, exposing its type, status, direction,
 * prices and quantities. Its header is the creation date reformatted to a day key, and it sorts by
 * order type so that higher numeric types come first and orders without a type come last. Status
 * checks compare orderStatus with the string codes declared here, and getState never returns null.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;

import com.talrivex.magnifier.fragment.commodity.CommodityOrdersFragment;
import com.talrivex.magnifier.utils.DateUtil;

public class EntrustOrder implements CommodityOrdersFragment.HeaderOrder, Comparable<EntrustOrder> {
    /**
     * 流水号
     */
    private String serialNo;
    /**
     * 类型   0买市|1买限|2买止|-0卖市|-1卖限|-2卖止
     */
    private String orderType;

    /**
     * 委托状态
     */
    private String orderStatus;

    /**
     * 显示状态
     */
    private String state;

    /**
     * 买卖方向
     */
    private String buyOrSal;

    /**
     * 品种号
     */
    private String wareId;

    /**
     * 委托价格
     */
    private double price;

    /**
     * 合同价格
     */
    private double conPrice;

    /**
     * 止损价格
     */
    private double downPrice;

    /**
     * 止盈价格(数据库)
     */
    private double upPrice;

    /**
     * 委托数量
     */
    private int num;

    /**
     * 成交数量
     */
    private int contNum;

    /**
     * 委托时间
     */
    private String createTime;

    /**
     * id
     */
    private String id;

    /**
     * 其他信息
     */
    private String fDate;
    private String billNo;

    /**
     * Asks DateUtil to read createTime with the pattern yyyy-MM-dd HH:mm:ss and write it as
     * yyyyMMdd, so orders created on one day share a header text.
     */
    @Override
    public String getHeader() {
        return DateUtil.getFormattedTime(getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }

    /**
     * True only for "B", ignoring case; a null direction gives false.
     */
    public boolean isBuy() {
        return buyOrSal != null ? buyOrSal.equalsIgnoreCase("B") : false;
    }

    public String getWareId() {
        return wareId;
    }

    public double getPrice() {
        return price;
    }

    public double getConPrice() {
        return conPrice;
    }

    public double getDownPrice() {
        return downPrice;
    }

    public double getUpPrice() {
        return upPrice;
    }

    public int getNum() {
        return num;
    }

    public int getContNum() {
        return contNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * 牛商委托状态记录
     * 6:sml委托成功
     * 7:成交
     * -2:撤销
     */
    public static final String ENTRUST_SUCCESS = "6";
    public static final String BARGAIN_SUCCESS = "7";
    public static final String REVOKED_SUCCESS = "-2";

    /**
     * 委托是否成功，非成交
     */
    public boolean isEntrustSuccess() {
        // Null-safe exact match on "6"; a filled order reports "7" instead, so this is false for
        // it.
        return orderStatus != null ? orderStatus.equals(ENTRUST_SUCCESS) : false;
    }

    /**
     * 委托成功，且已成交
     */
    public boolean isBargainSuccess() {
        return orderStatus != null ? orderStatus.equals(BARGAIN_SUCCESS) : false;
    }

    /**
     * Lets the screen change the status locally, which changes what isEntrustSuccess and
     * isBargainSuccess return.
     */
    public void setOrderStatus(String status) {
        this.orderStatus = status;
    }

    /**
     * orderType 订单类型，市价
     */
    public static final String TYPE_MARKET_PRICE = "0";
    /**
     * orderType 委托类型，限价（没触发）
     */
    public static final String TYPE_LIMIT = "1";
    /**
     * orderType 委托类型，止损
     */
    public static final String TYPE_STOP = "2";

    /**
     * state 委托状态，可撤单
     */
    public static final String STATE_REVOCABLE = "A";
    /**
     * state 触发状态，已触发
     */
    public static final String STATE_TRIGGERED = "C";
    /**
     * state 到期状态，可撤单
     */
    public static final String STATE_EXPIRED = "B";
    /**
     * state 撤销状态，已撤销
     */
    public static final String STATE_REVOKED = "D";

    /**
     * 显示状态，为空时返回空字符串
     */
    public String getState() {
        String result = "";
        if (state != null) {
            result = state;
        } else {
            result = "";
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getfDate() {
        return fDate;
    }

    public String getBillNo() {
        return billNo;
    }

    @Override
    public String toString() {
        return "EntrustOrder{" +
                "serialNo='" + serialNo + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", state='" + state + '\'' +
                ", buyOrSal='" + buyOrSal + '\'' +
                ", wareId='" + wareId + '\'' +
                ", price=" + price +
                ", conPrice=" + conPrice +
                ", downPrice=" + downPrice +
                ", upPrice=" + upPrice +
                ", num=" + num +
                ", contNum=" + contNum +
                ", createTime='" + createTime + '\'' +
                ", id='" + id + '\'' +
                ", fDate='" + fDate + '\'' +
                ", billNo='" + billNo + '\'' +
                '}';
    }

    @Override
    public int compareTo(EntrustOrder another) {
        // Orders with an empty type sort after any typed order, and two untyped orders compare
        // equal.
        int num = 0;
        if (TextUtils.isEmpty(orderType) && TextUtils.isEmpty(another.getOrderType())) {
            num = 0;
        } else if (TextUtils.isEmpty(orderType)) {
            num = 1;
        } else if (TextUtils.isEmpty(another.getOrderType())) {
            num = -1;
        } else {
            // Type codes are parsed as ints, so "-0" equals "0" and a non-numeric type throws
            // NumberFormatException.
            int orderTypeC = Integer.parseInt(orderType);
            int orderTypeAnother = Integer.parseInt(another.getOrderType());
            // Subtracting this type from the other gives descending order: "2" against "0" yields
            // 0 - 2 = -2, so the stop order comes first, and "1" sorts before "-1".
            num = orderTypeAnother - orderTypeC;
        }
        return num;
    }
}
