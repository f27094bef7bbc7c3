/*
 * Drives the screens from the stock hall to the hot-industry list, then into one block's stocks,
 * and on to a single stock screen, checking what the test server serves at each step. The helper
 * members reads the codes shown in a plate list, so the order before and after switching the sort
 * can be compared.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.StockHotIndustryActivity;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockPlateActivity;
import com.talrivex.magnifier.adapter.StockPlateAdapter;
import com.talrivex.magnifier.model.StockBlockModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IndustryTest extends StockTestCase {

    /**
     * Collects the code of every row in adapter order; each item must be a plate-adapter model, or
     * the cast fails.
     */
    private static List<String> members(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            codes.add(((StockPlateAdapter.StockPlateModel) list.getItemAtPosition(i)).strStockCode);
        }
        return codes;
    }

    /** "更多": the industries; a block: its stocks rising or falling, GEM and ST left out; a stock. */
    @Test
    public void industriesLeadToTheirStocks() throws Exception {
        StockHallActivity hall = openStockHall();
        await(() -> visibleTexts(hall.getWindow().getDecorView()).contains("更多"));
        StockHotIndustryActivity industries = click(hall, R.id.tv_more_stocks);
        ListView blocks = (ListView) industries.findViewById(R.id.hot_in_lv);
        await(() -> blocks.getCount() == 8);
        int cars = 0;
        while (!"汽车".equals(((StockBlockModel) blocks.getItemAtPosition(cars)).getBlockName())) {
            cars++;
        }
        // The found position is passed both as position and as row id, with no row view.
        blocks.performItemClick(null, cars, cars);
        StockPlateActivity plate = next();
        ListView stocks = (ListView) plate.findViewById(R.id.lv_plate);
        // 比亚迪 and 长安汽车; 宁德时代 is on the GEM
        await(() -> stocks.getCount() == 2);
        List<String> rising = members(stocks);
        plate.findViewById(R.id.layout_fall).performClick();
        await(() -> stocks.getCount() == 2);
        List<String> falling = members(stocks);
        // With two rows, reversing the sort swaps them: rising [a, b] becomes falling [b, a], so
        // rising.get(0) equals falling.get(1).
        assertEquals(rising.get(0), falling.get(1));
        assertTrue(rising.containsAll(List.of("002594", "000625")));

        stocks.performItemClick(null, 0, 0);
        StockMainActivity stock = next();
        // The plate now shows the falling order, so row 0 opens the stock falling.get(0).
        assertEquals(falling.get(0), stock.getIntent().getStringExtra("stock_code"));
    }
}
