/*
 * Holds a withdrawal count with a limit check that is true from 2 up, e.g. count 2.
 */
package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 今日提现次数
 */
public class Count {

    int count;

    public int getCount() {
        return count;
    }

    public boolean touchTodayWithDrawLimit() {
        return this.count>=2;
    }

    public boolean isPresent() {
        return count>0;
    }
}
