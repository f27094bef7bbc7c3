package com.talrivex.magnifier.model.gson;

/**
 * One movement of the score account: when ("yyyy-MM-dd HH:mm:ss"), what caused it, and the amount
 * moved in (type "1") or out (type "-1").
 */
public class ScoreFlowModel {

    /**
     * type is text, so compare it with "1" and "-1" as strings. curflowAmt is 0 when absent.
     */
    private String createDate;
    private String intro;
    private String type;
    private double curflowAmt;

    public String getCreateDate() {
        return createDate;
    }

    public String getIntro() {
        return intro;
    }

    public String getType() {
        return type;
    }

    public double getCurflowAmt() {
        return curflowAmt;
    }
}
