package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.List;
import java.util.Map;

/**
 * 产品列表的一项：产品、用户在该品种的持仓单数和最新行情（本地组装，不来自服务器）
 */
public class ProductListItem {
    /**
     * Set only through the constructor; orderCount and quotation change as the list is refreshed.
     */
    private Product product;
    private PositionOrderCount orderCount;
    private ProductQuotation quotation;

    public ProductListItem(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public PositionOrderCount getOrderCount() {
        return orderCount;
    }

    public ProductQuotation getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotation quotation) {
        this.quotation = quotation;
    }

    /**
     * Appends one item per product to list (the caller clears it first when rebuilding), each
     * with the position count of the same instrument code, if any, and the quotation kept under
     * that code, if quotations is given. Nothing happens when list or products is null.
     */
    public static void updateProductList(List<ProductListItem> list, List<Product> products,
                                         List<PositionOrderCount> counts,
                                         Map<String, ProductQuotation> quotations) {
        if (list == null || products == null) {
            return;
        }
        for (Product product : products) {
            // Null entries are skipped, so list may grow by fewer items than products holds.
            if (product == null) {
                continue;
            }
            ProductListItem item = new ProductListItem(product);
            item.orderCount = findOrderCount(counts, product.getInstrumentCode());
            if (quotations != null) {
                // Quotations are looked up by the exact code, case included, unlike counts, which
                // ignore case.
                item.quotation = quotations.get(product.getInstrumentCode());
            }
            list.add(item);
        }
    }

    /**
     * Sets on every item the position count of its instrument code; an item whose code has no
     * count is left without one.
     */
    public static void updateProductList(List<ProductListItem> list, List<PositionOrderCount> counts) {
        if (list == null) {
            return;
        }
        for (ProductListItem item : list) {
            // Replaces every item's count, so an item whose position is gone loses its old count,
            // and a null counts list clears them all.
            item.orderCount = findOrderCount(counts, item.product.getInstrumentCode());
        }
    }

    /**
     * Drops the position counts of all items, e.g. after logging out.
     */
    public static void removePositionCounts(List<ProductListItem> list) {
        if (list == null) {
            return;
        }
        for (ProductListItem item : list) {
            item.orderCount = null;
        }
    }

    private static PositionOrderCount findOrderCount(List<PositionOrderCount> counts, String instrumentCode) {
        // A null list or code means no count, not an error.
        if (counts == null || instrumentCode == null) {
            return null;
        }
        for (PositionOrderCount count : counts) {
            // Codes match ignoring case, so "AU1712" finds the count for "au1712"; the first match
            // wins.
            if (count != null && instrumentCode.equalsIgnoreCase(count.getInstrumentCode())) {
                return count;
            }
        }
        return null;
    }
}
