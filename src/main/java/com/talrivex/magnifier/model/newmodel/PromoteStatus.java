/*
 * Holds an application-status code and tells whether it marks an active promoter.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromoteStatus {
    Integer isPromote;// 1申请赢家圈推广员中，2申请赢家圈推广员被拒绝，3赢家圈推广员 ，其他非申请状态

    public Integer getIsPromote() {
        return isPromote;
    }

    public boolean isPromoter() {
        // Null, 1, 2 and any other code give false; only 3 gives true.
        return isPromote != null && isPromote == 3;
    }
}
