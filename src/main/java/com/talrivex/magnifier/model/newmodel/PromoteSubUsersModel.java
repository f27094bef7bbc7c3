/*
 * Read-only row for one sub-user: id, nickname, hands consumed and ordered, and creation time as a
 * string. The hand counts are nullable Integers, so callers must handle missing values.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromoteSubUsersModel {

    private String userId;
    private String nickName;
    private Integer consumerHands;	//消耗手数
    private Integer subConsumerHands;   //下单手数
    private String createDate;	//创建时间

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getConsumerHands() {
        return consumerHands;
    }

    public Integer getSubConsumerHands() {
        return subConsumerHands;
    }

    public String getCreateDate() {
        return createDate;
    }
}
