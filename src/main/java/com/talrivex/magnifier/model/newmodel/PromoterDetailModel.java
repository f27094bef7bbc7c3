/*
 * Read-only summary of a promoter: hand totals, the number of contributors and direct sub-users,
 * commission amounts, whether drawing is allowed, the time of the last change and the level. Most
 * fields are nullable wrapper types.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromoterDetailModel {

    private Integer consumerHandSum;    //	整个体系消耗的手数
    private Integer consumerCount;  //贡献人数
    private Integer registCount;    //直接下级总数
    private Double commissionsCurDraw;  //可提取的钱
    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double commissionTotal;     //已获得总佣金
    private Integer canDraw;    //是否可提取佣金
    private String lastModifyTime;  //佣金数变更时间
    private Integer promoteLevel;   //0 - 非推广员 1-B级推广员 2-A级推广员

    public Integer getConsumerHandSum() {
        return consumerHandSum;
    }

    public Integer getConsumerCount() {
        return consumerCount;
    }

    public Integer getRegistCount() {
        return registCount;
    }

    public double getCommissionsCurDraw() {
        // Unlike the other nullable getters, this one turns a missing amount into 0.0 so that
        // callers get a plain double.
        return commissionsCurDraw == null ? 0.0 : commissionsCurDraw;
    }

    public double getCommissionTotal() {
        return commissionTotal;
    }

    public Integer getCanDraw() {
        return canDraw;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public Integer getPromoteLevel() {
        return promoteLevel;
    }

}
