/*
 * Holds one coupon as read-only parsed data, with a helper that tells whether its status is the
 * available one.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 优惠券（/user/coupon/availableCouponList、/user/coupon/usedAndExpiredCouponList）
 */
public class Coupon {
    /**
     * 状态：4 可用，5 已使用，7 已过期
     */
    public static final int STATUS_AVAILABLE = 4;

    private int id;
    private String couponName; // 优惠券名称
    /**
     * Primitive, so a coupon missing its amount reads as 0.
     */
    private int amount; // 金额
    private String endTime; // 有效期至，yyyy-MM-dd HH:mm:ss
    private String useTypeName; // 使用限制
    private int variety; // 适用品种（产品 id），1001 为美股
    private int status;

    public int getId() {
        return id;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getAmount() {
        return amount;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUseTypeName() {
        return useTypeName;
    }

    public int getVariety() {
        return variety;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 4 counts; used (5), expired (7) and any other code return false.
     */
    public boolean isAvailable() {
        return status == STATUS_AVAILABLE;
    }

    /**
     * Lists every field except useTypeName.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "id=" + id +
                ", couponName='" + couponName + '\'' +
                ", amount=" + amount +
                ", endTime='" + endTime + '\'' +
                ", variety=" + variety +
                ", status=" + status +
                '}';
    }
}
