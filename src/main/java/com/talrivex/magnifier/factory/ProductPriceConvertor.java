/*
 * Adapts a Product to NumberConvertor: each number is formatted by FinancialUtil with the product
 * fixed at construction, so one convertor serves one product.
 */
package com.talrivex.magnifier.factory;

import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.utils.FinancialUtil;

/**
 * 产品价格显示：按产品的价格小数位数
 */
public class ProductPriceConvertor implements NumberConvertor {

    private final Product mProduct;

    public ProductPriceConvertor(Product product) {
        mProduct = product;
    }

    @Override
    public String convert(double number) {
        return FinancialUtil.formatPriceBasedOnFuturesType(number, mProduct);
    }
}
