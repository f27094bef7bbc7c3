package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.futures.FuturesTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.presenter.CommodityPayPresent;
import com.talrivex.magnifier.widget.NumberEditText;

import org.junit.Before;

import java.math.BigDecimal;

import server.CommodityApi;
import server.FuturesFeedServer;

/**
 * A logged-in user with a trader account of 100,000 on the exchange, its login saved as the
 * exchange's H5 page saves it; the feed's cash commodity (AGT, bid 3910 / ask 3911) stands still.
 */
public abstract class CommodityTestCase extends FuturesTestCase {

    protected static final String NAME = "现货白银";
    protected static final String WARE = "AGT";

    protected FuturesFeedServer feed;
    protected CommodityApi.Trader trader;

    @Before
    public void openTraderAccount() throws Exception {
        logInUser();
        feed = server.getFuturesApi().getFeed();
        feed.setMoving(false);
        feed.setPrice(WARE, 3910);
        trader = server.getCommodityApi().openTrader(user, "N10001", "trade1", new BigDecimal("100000"));
        // As AppJs.postCashCommodityLogin saves it.
        CommodityUser.setUser(UserInfoManager.getInstance().getUserSecret(),
                new CommodityUser(trader.traderId, trader.getToken(), trader.getHttpToken(), "trade1"));
    }

    /** From the program's start: the hall's cash-commodity row, its trading screen once the live price shows. */
    protected CommodityHoldingActivity openCommodity() throws Exception {
        MainActivity main = openHall(NAME);
        ListView list = main.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(NAME)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        CommodityHoldingActivity trading = awaitNext();
        TextView price = trading.findViewById(R.id.tv_last_price);
        await(() -> price.getText().toString().equals(String.valueOf((int) feed.quote(WARE).lastPrice)));
        // The buttons act once the product's status has come.
        awaitAnswers();
        return trading;
    }

    /** From the program's start, the trading screen's holdings panel. */
    protected View openHoldings() throws Exception {
        CommodityHoldingActivity trading = openCommodity();
        trading.switchToFragment(1);
        return trading.findViewById(R.id.pull_refresh_scrollview);
    }

    /** Places an order as the pay screens do (type: CommodityPayPresent.TRADE_TYPE_*); whether it was taken. */
    protected boolean order(int type, String buyOrSal, double price, int num, double upPrice, double downPrice)
            throws Exception {
        CommodityPayData data = new CommodityPayData(trader.getToken(), trader.traderId, buyOrSal, WARE, price, num);
        data.setUpPrice(upPrice);
        data.setDownPrice(downPrice);
        final Object[] answer = new Object[1];
        new CommodityPayPresent(data).pay(type, new CommodityPayPresent.OnPayListener() {
            public void onPayStart(Request request) {
            }

            public void onPaySuccess(Response<Wrapper<Entrust>> response) {
                answer[0] = response;
            }

            public void onPayFailure(VolleyError error) {
                answer[0] = error;
            }
        });
        await(() -> answer[0] != null);
        return answer[0] instanceof Response;
    }

    /** The view of the screen's page: 0 market, 1 limit. */
    protected static View page(FragmentActivity screen, int index) {
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Types the number and confirms it, as with the keyboard's done key. */
    protected static void type(NumberEditText number, String value) {
        EditText input = (EditText) number.getChildAt(1);
        input.setText(value);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }
}
