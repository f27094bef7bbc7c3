package com.talrivex.magnifier.utils;

import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.List;

/**
 * Keeps the hall's product list (with the user's position counts) for the screens that open a
 * product from elsewhere, such as a coupon in the coupon list.
 */
public class ProductListHelper {

    /**
     * Created with the class, so getInstance needs no locking.
     */
    private static final ProductListHelper INSTANCE = new ProductListHelper();

    private List<ProductListItem> mProductList;

    public static ProductListHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The last list the hall loaded, or null before it loaded one.
     */
    public List<ProductListItem> getProductList() {
        return mProductList;
    }

    public void setProductList(List<ProductListItem> productList) {
        // The list is kept by reference, so later changes the hall makes to it show here too.
        mProductList = productList;
    }
}
