package com.talrivex.magnifier.activity.account.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.utils.Util;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import server.User;

/**
 * Logs a user in as the login screen does, with a verified name, a bound card and 1000 yuan; what
 * an earlier test left in the app's caches is dropped first.
 */
public abstract class SignedInTestCase extends BackendTestCase {

    protected User user;

    @Before
    public void logIn() throws Exception {
        UserInfoManager.getInstance().reset();
        RequestBuilder.notifyCurrentRequestComplete();
        user = server.addUser("13812345678", Util.MD5("secret1"));
        user.realName = "张三";
        user.idCardNum = "110101199001011234";
        user.bankName = "招商银行";
        user.bankNum = "6225880000001234";
        user.balance = new BigDecimal("1000");
        final boolean[] done = new boolean[1];
        new LoginPresenter(user.tele, "secret1").login(new LoginPresenter.OnLoginListener() {
            public void onLoginStart(Request<Response<LoginModel>> request) {
            }

            public void onLoginSuccess(Response<LoginModel> response) {
                LoginPresenter.notifyWhenLoginSuccess(response.getData());
                done[0] = true;
            }

            public void onLoginFailure(VolleyError e) {
            }
        });
        await(() -> done[0]);
    }

    /** The screen the app starts next, once it has started one. */
    protected Intent awaitStarted() throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? List.of() : visibleTexts(dialog.getWindow().getDecorView());
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }
}
