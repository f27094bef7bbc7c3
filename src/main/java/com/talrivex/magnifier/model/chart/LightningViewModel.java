/*
 * Wraps a single last-price Float, taken either as given or converted from futures quota data, and
 * exposes it read-only.
 */
package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.utils.FinancialUtil;

public class LightningViewModel {
    private Float lastPrice;

    /**
     * Stores the value exactly as passed, including null.
     */
    public LightningViewModel(Float value) {
        this.lastPrice = value;
    }

    public LightningViewModel(FuturesQuotaData quotaData) {
        lastPrice = FinancialUtil.accurateToFloat(quotaData.getLastPrice());
    }

    public Float getLastPrice() {
        return lastPrice;
    }
}
