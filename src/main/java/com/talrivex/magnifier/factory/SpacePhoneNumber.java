/*
 * Text convertor that passes a phone number to TextUtil's space-separated formatter unchanged.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.utils.TextUtil;

/**
 * 带空格手机号
 */
public class SpacePhoneNumber implements TextConvertor {

    @Override
    public String convert(String origin) {
        return TextUtil.formatPhoneNumberWithSpace(origin);
    }

}
