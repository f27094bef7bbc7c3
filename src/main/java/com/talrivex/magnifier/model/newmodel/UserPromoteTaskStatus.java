/*
 * Holds a promotion-task result in which any non-zero status, such as 1 or -1, counts as
 * completed.
 */
package com.talrivex.magnifier.model.newmodel;

public class UserPromoteTaskStatus {
    private int code;
    private int status;

    /**
     * 用户是否完成推广任务
     *
     * @return true：完成，false：未成功
     */
    public boolean IsUserCompletePromote() {
        return status != 0;
    }
}
