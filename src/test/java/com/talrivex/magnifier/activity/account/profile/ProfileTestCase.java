package com.talrivex.magnifier.activity.account.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.User;

/** A user of the backend replacement, logged in by the app's login, and the profile screen. */
abstract class ProfileTestCase extends BackendTestCase {

    static final String PHONE = "13812345678";
    static final String PASSWORD = "secret1";

    protected User user;
    protected ActivityController<ProfileActivity> profile;

    @Before
    public void addUser() {
        // A fresh user comes before each test, stored with Util.MD5 of PASSWORD. Callers of logIn
        // pass the plain text.
        user = server.addUser(PHONE, Util.MD5(PASSWORD));
    }

    /** Logs in as the login screen does; whether the server took the password. */
    protected boolean logIn(String password) throws Exception {
        return logIn(PHONE, password);
    }

    /** Opens the profile and waits for the answers of the status rows. */
    protected ProfileActivity openProfile() throws Exception {
        profile = screen(ProfileActivity.class, null);
        UserInfoManager info = UserInfoManager.getInstance();
        // All four status rows must have answered first, or the assertions on the rows would race
        // their requests.
        await(() -> info.getBindTelInfo() != null && info.getRealNameInfo() != null
                && info.getBankCardInfo() != null && info.getIdentityInfo() != null);
        return profile.get();
    }

    /** The user comes back to the profile from the screen on top of it: the rows ask again. */
    protected void backToProfile() {
        // Pausing then resuming runs onResume, where the rows ask again.
        profile.pause().resume();
    }

    protected static List<String> shown(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** A user's tap, which a disabled view does not take. */
    protected static void tap(View view) {
        // performClick runs the listener even on a disabled view, so this check stands in for the
        // touch that would be refused.
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    protected void awaitToast(String text) throws Exception {
        // Only the latest toast is compared, so a test that expects the same text twice resets the
        // toasts in between.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
