/*
 * A Stock that reports itself as a favourite on every call, whatever its fields hold.
 */
package com.talrivex.magnifier.model.newmodel;

import com.wellebex.quote.model.Stock;

/**
 * 自选股：服务器保存的一只自选股票，favId 是删除时用的自选 id
 */
public class FavStock extends Stock {

    @Override
    public boolean isFav() {
        return true;
    }
}
