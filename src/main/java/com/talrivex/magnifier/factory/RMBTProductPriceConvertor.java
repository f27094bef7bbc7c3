/*
 * Product price convertor that only supplies the yuan sign ￥ and inherits all conversion
 * behaviour.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 普通产品 人民币显示
 */
public class RMBTProductPriceConvertor extends UTProductPriceConvertor {

    public RMBTProductPriceConvertor(Product product) {
        super(product,"￥");
    }

}
