/*
 * Text convertor that passes a phone number to TextUtil's secret formatter for masked display.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.utils.TextUtil;

/**
 * 带*显示手机号码
 */
public class StarPhoneNumber implements TextConvertor {

    @Override
    public String convert(String origin) {
        return TextUtil.formatSecretPhoneNumber(origin);
    }
}
