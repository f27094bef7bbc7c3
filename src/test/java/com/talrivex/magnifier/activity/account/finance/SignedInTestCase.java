package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.utils.Util;

import org.junit.Before;

import java.math.BigDecimal;

import server.User;

/**
 * Logs a user in as the login screen does, with a verified name, a bound card and 1000 yuan; what
 * an earlier test left in the app's caches is dropped first.
 */
public abstract class SignedInTestCase extends BackendTestCase {

    protected User user;

    @Before
    public void signIn() throws Exception {
        // The server keeps the MD5 of the password, while logging in takes the plain one.
        user = server.addUser("13812345678", Util.MD5("secret1"));
        user.realName = "张三";
        // A name with an ID card number counts as verified.
        user.idCardNum = "110101199001011234";
        user.bankName = "招商银行";
        user.bankNum = "6225880000001234";
        user.balance = new BigDecimal("1000");
        // This logs in through the login screen and fails the setup if it does not succeed.
        assertTrue(logIn(user.tele, "secret1"));
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }
}
