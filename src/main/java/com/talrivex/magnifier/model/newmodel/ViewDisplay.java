package com.talrivex.magnifier.model.newmodel;

/**
 * Switches for parts of the screens that may be shown or hidden, one instance for the app.
 * Nothing in the app loads other values, so each switch keeps its default: "1" shows the part.
 */
public class ViewDisplay {

    private static ViewDisplay sInstance;

    private String alipay = "1";    // 充值方式中的支付宝："1" 显示

    /**
     * Synchronized so that two threads never create two instances; every caller shares one set of
     * switches.
     */
    public static synchronized ViewDisplay getInstance() {
        if (sInstance == null) {
            sInstance = new ViewDisplay();
        }
        return sInstance;
    }

    public String getAlipay() {
        return alipay;
    }
}
