/*
 * Drives LoginPresenter against the test backend. login() clears the shared success and failure
 * fields, starts a login and waits until one of them is set, so each test reads the outcome of its
 * latest call. A successful login stores the user in UserInfoManager, and failures arrive as typed
 * VolleyError subclasses.
 */
package com.talrivex.magnifier.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;

public class LoginPresenterTest extends BackendTestCase {

    private Response<LoginModel> success;
    private VolleyError failure;

    private void login(String phone, String password) throws Exception {
        // Cleared before each attempt; otherwise a second login would see the first one's result
        // and stop waiting at once.
        success = null;
        failure = null;
        new LoginPresenter(phone, password).login(new LoginPresenter.OnLoginListener() {
            @Override
            public void onLoginStart(Request<Response<LoginModel>> request) {
            }

            @Override
            public void onLoginSuccess(Response<LoginModel> response) {
                success = response;
                // The listener itself passes the data to notifyWhenLoginSuccess, and the
                // UserInfoManager assertions below depend on this call.
                LoginPresenter.notifyWhenLoginSuccess(response.getData());
            }

            @Override
            public void onLoginFailure(VolleyError e) {
                failure = e;
            }
        });
        await(() -> success != null || failure != null);
    }

    @Test
    public void aUserLogsInWithThePasswordTheAppSends() throws Exception {
        // The server holds the MD5 digest, while the presenter is given the plain password.
        server.addUser("13812345678", Util.MD5("secret1"));
        login("13812345678", "secret1");
        assertTrue(success.isSuccess());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(success.getData().getTokenInfo().getToken(), UserInfoManager.getInstance().getToken());
        assertEquals("13812345678", UserInfoManager.getInstance().getTele());
    }

    @Test
    public void aWrongPasswordIsCountedAndAnUnknownNumberOffersRegistration() throws Exception {
        server.addUser("13812345678", Util.MD5("secret1"));
        login("13812345678", "wrong");
        // The cast is part of the check, because any other failure type throws ClassCastException;
        // the first wrong attempt counts as 1.
        LoginPresenter.PasswordError error = (LoginPresenter.PasswordError) failure;
        assertEquals(1, error.getErrorTimes());
        assertFalse(error.getMessage().isEmpty());

        login("13900000000", "secret1");
        assertEquals("13900000000", ((LoginPresenter.NumberUnRegisterError) failure).getNumber());
    }
}
