/*
 * Identifiers returned for a placed order: the serial number from the SERIALNO key and the order
 * id read by its field name.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

public class Entrust {
    /**
     * 流水号  |  委托表关联 SERIAL_NO 字段
     */
    @SerializedName("SERIALNO")
    private String serialNo;

    /**
     * cots系统委托信息表orderid  |  条件委托表关联 ORDER_ID 字段
     */
    private String orderId;

    public String getSerialNo() {
        return serialNo;
    }

    public String getOrderId() {
        return orderId;
    }
}
