/*
 * Holds one count of lots; a missing value reads as 0.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

/**
 * 可设置止盈止损的手数（/cots/cots/getEntrustAvailble）
 */
public class AvailableAmount {
    private int count;

    public int getCount() {
        return count;
    }
}
