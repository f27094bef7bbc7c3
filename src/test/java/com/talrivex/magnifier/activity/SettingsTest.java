/*
 * Drives the settings screen against the backend replacement: logout, the about screen's version
 * and its check, a manual update check with a published update, and a staff member's area switch.
 * Tests that need a user add one to the server and log in with logIn first. The published update
 * is reset in a finally block, so later tests see none even if the wait fails.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.utils.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.User;

/** The settings screen, with the about screen it opens. */
public class SettingsTest extends BackendTestCase {

    @Test
    public void logoutClearsTheUserAndClosesSettings() throws Exception {
        server.addUser("13812345678", Util.MD5("secret1"));
        assertTrue(logIn("13812345678", "secret1"));
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        // The latest dialog is the logout confirmation, and its positive button logs the user out
        // and finishes settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());

        // Logged out, settings offer neither logout nor feedback.
        settings = open(SettingsActivity.class);
        // A settings screen opened after logout hides the logout button and the feedback row.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_feedback).getVisibility());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_about_us).performClick();
        AboutActivity about = next();
        // 2.1.8 is the version the update tests in BaseActivityTest compare against.
        assertEquals("2.1.8", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The check on opening finds no newer build and says so on the version row.
        await(() -> visibleTexts(about.findViewById(R.id.about_item_version)).contains("已是最新版本"));
    }

    @Test
    public void aManualCheckShowsThePublishedUpdate() throws Exception {
        UpdateResponse update = new UpdateResponse();
        update.version = "2.2.0";
        update.updateLog = "新功能";
        UmengUpdateAgent.setPublishedUpdate(update);
        try {
            // The version detection row starts a manual check, whose dialog shows the published
            // version and its log.
            open(SettingsActivity.class).findViewById(R.id.version_detection).performClick();
            await(() -> dialogTexts().containsAll(List.of("发现新版本 2.2.0", "新功能")));
        } finally {
            // Reset even if the await times out, so that later tests see no published update.
            UmengUpdateAgent.setPublishedUpdate(null);
        }
    }

    @Test
    public void staffSwitchTheAreaAfterThePasswordCheckAndLogInAgain() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        // The user gets a staff value on the server before logging in, and the test then expects
        // the area row.
        user.staff = "2";
        assertTrue(logIn("13812345678", "secret1"));
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("一区", ((TextView) settings.findViewById(R.id.tv_status_area)).getText().toString());
        ViewGroup areas = settings.findViewById(R.id.area_choice);

        // Tapping the status opens a password dialog, and the area list shows only after the
        // server accepts the password.
        settings.findViewById(R.id.current_status).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        passwordField(check.getWindow().getDecorView()).setText("secret1");
        check.findViewById(R.id.btn_positive).performClick();
        await(() -> areas.getVisibility() == View.VISIBLE);

        // Choosing the second area logs the user out, saves environment type 2, starts the login
        // screen and finishes settings.
        areas.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The base setup saved type 1, so type 2 shows that the switch was saved.
        assertEquals(Integer.valueOf(2), Environment.getEnvironment().getType());
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
    }

    /** The dialog's password field. */
    private static EditText passwordField(View view) {
        // The search is depth first and returns the first EditText it finds, or null if there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop condition tests for ViewGroup before it casts, so a leaf view that is not a
        // field ends the search there and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = passwordField(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
