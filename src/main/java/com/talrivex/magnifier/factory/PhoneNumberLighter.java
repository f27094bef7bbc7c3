/*
 * Flags text for highlighting only when Validator accepts it as a mobile number.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.utils.Validator;

/**
 * 手机号码高亮标记
 */
public class PhoneNumberLighter implements TextLighter {

    @Override
    public boolean light(String origin) {
        return Validator.isMobileNumber(origin);
    }
    
}
