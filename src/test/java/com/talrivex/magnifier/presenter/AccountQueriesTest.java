/*
 * Checks two account queries against the test backend. With a logged-in user, the bound phone
 * number and the usable-coupon count match what the server was seeded with. With an unknown token,
 * the count query fails and the app broadcasts a relogin action. Each query reports into a Result,
 * and the test polls its done() with await before reading its fields.
 */
package com.talrivex.magnifier.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;

import java.time.LocalDateTime;

import server.User;

public class AccountQueriesTest extends BackendTestCase {

    /** Collects what a presenter hands its listener. */
    static class Result<T> implements RequestListener<T> {
        T response;
        VolleyError error;

        /**
         * True once either callback has fired, so await stops on a success or a failure alike; the
         * caller then checks which field is set.
         */
        boolean done() {
            return response != null || error != null;
        }

        @Override
        public void onRequestStart(Request<T> request) {
        }

        @Override
        public void onRequestSuccess(T response) {
            this.response = response;
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            this.error = error;
        }
    }

    @Test
    public void theBoundPhoneAndTheCountsAreThoseTheServerHolds() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        for (int i = 0; i < 3; i++) {
            // Three identical coupons that expire a week from now, so all three are still usable
            // when counted below.
            server.getCouponApi().give(user, "黄金10元券", 10, 1, "满100元可用", LocalDateTime.now().plusDays(7));
        }
        logIn(user.tele, "secret1");
        // Read after logIn, so this is the token the server issued to this user; CountQuerier is
        // given it explicitly.
        String token = UserInfoManager.getInstance().getToken();

        Result<Response<CheckTelephone>> tel = new Result<>();
        new TelephoneChecker().check(tel);
        await(tel::done);
        assertEquals("13812345678", tel.response.getData().getTele());
        // The check also stores the bound number in UserInfoManager, not only in the response.
        assertEquals("13812345678", UserInfoManager.getInstance().getBindTelInfo().getTele());

        Result<Response<Count>> coupons = new Result<>();
        new CountQuerier("/user/coupon/usefulCouponCount", token).query(coupons);
        await(coupons::done);
        assertEquals(3, coupons.response.getData().getCount());
    }

    @Test
    public void anUnknownTokenBroadcastsRelogin() throws Exception {
        final Intent[] relogin = new Intent[1];
        // Registered before the query so the broadcast can't be missed; recent Android versions
        // require an export flag such as RECEIVER_EXPORTED when a receiver is registered at
        // runtime.
        App.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relogin[0] = intent;
            }
        }, new IntentFilter("com.magnifier.talrivex.action.relogin"), Context.RECEIVER_EXPORTED);

        Result<Response<Count>> count = new Result<>();
        new CountQuerier("/user/coupon/usefulCouponCount", "no-such-token").query(count);
        await(count::done);
        // Awaited separately because the broadcast may arrive after the listener's failure has
        // already ended the first wait.
        await(() -> relogin[0] != null);
        assertTrue(count.error != null);
    }
}
