/*
 * Mutable pair of promotion totals, people registered and hands consumed; both are primitive ints,
 * so unset values read 0, never null.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromotionModel {
    private int registCount; //推广总人数
    private int consumerSum; // 推广总手数

    public int getRegistCount() {
        return registCount;
    }

    public void setRegistCount(int registCount) {
        this.registCount = registCount;
    }

    public int getConsumerSum() {
        return consumerSum;
    }

    public void setConsumerSum(int consumerSum) {
        this.consumerSum = consumerSum;
    }
}
