/*
 * Prefixes the sign, unchanged and with no space, to the price text the parent formats for the
 * same product; the sign is fixed per instance.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 带货币符号的产品金额显示：货币符号加上按产品价格小数位数的金额，如"￥802.00"
 */
public class UTProductPriceConvertor extends ProductPriceConvertor {

    private final String mSign;

    public UTProductPriceConvertor(Product product, String sign) {
        super(product);
        mSign = sign;
    }

    @Override
    public String convert(double number) {
        return mSign + super.convert(number);
    }
}
