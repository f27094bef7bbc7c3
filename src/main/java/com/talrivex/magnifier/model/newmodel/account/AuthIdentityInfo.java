/*
 * Holds the identity-check state, the addresses of its three photos and the reviewer's remark.
 * status is a primitive, so a missing value reads as 0, under review, not -1.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 身份认证（证件照片）信息
 */
public class AuthIdentityInfo {
    /**
     * 认证状态：-1 未上传，0 审核中，1 认证通过，2 认证失败
     */
    private int status;
    private String image1; // 身份证正面照片地址
    private String image2; // 身份证背面照片地址
    private String image3; // 银行卡正面照片地址
    private String remark; // 审核意见（认证失败的原因）

    public int getStatus() {
        return status;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getRemark() {
        return remark;
    }
}
