/*
 * Tests app-wide screen behaviour against the backend replacement: a session ended by a login
 * elsewhere, and the update prompt, forced or optional, depending on the server's minimum and
 * listed versions. Each update test publishes an update through UmengUpdateAgent, and the @After
 * method resets it to none so that later tests see no update. Dialogs are found in Robolectric's
 * list of shown dialogs, either by their text or by a view id that only the update dialog has.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BaseActivityTest extends BackendTestCase {

    @After
    public void publishNoUpdate() {
        UmengUpdateAgent.setPublishedUpdate(null);
    }

    @Test
    public void aLoginElsewhereSendsTheUserBackToLogin() throws Exception {
        server.addUser("13812345678", Util.MD5("secret1"));
        assertTrue(logIn("13812345678", "secret1"));
        // Another phone logs in as the same user: the server keeps one session a user, so the app's token ends.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/user/login").openConnection();
        // setDoOutput makes the connection send the form body written next as a POST.
        other.setDoOutput(true);
        other.getOutputStream().write(("loginName=13812345678&password=" + Util.MD5("secret1")).getBytes());
        assertEquals(200, other.getResponseCode());
        // A one-element array lets the anonymous receiver count into a local that the await lambda
        // can read.
        final int[] relogins = {0};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relogins[0]++;
            }
        }, new IntentFilter("com.magnifier.talrivex.action.relogin"));

        // The feedback screen asks for its reply record and unread replies: both answer 41022.
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // Waits for both relogin broadcasts, one for each 41022 answer, so that neither arrives
        // after the assertions below.
        await(() -> relogins[0] == 2);
        assertFalse(UserInfoManager.getInstance().isLogin());
        List<Dialog> prompts = dialogsShowing(feedback.getString(R.string.singe_login));
        // Two broadcasts still leave exactly one prompt showing.
        assertEquals(1, prompts.size());
        // Confirming the prompt starts the login screen, which next() opens.
        prompts.get(0).findViewById(R.id.btn_positive).performClick();
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void aForcedVersionAsksToUpdateOnReturnToTheApp() throws Exception {
        server.getShellApi().setMinVersion("2.2.0");
        publishUpdate("修复已知问题");
        ActivityController<MainActivity> main = screen(MainActivity.class, null);
        // Opening the main screen shows no dialog; the check comes only when the user returns to
        // the app.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        main.pause().stop();
        // Pausing and stopping the screen marks the app as running in the background, which the
        // return then checks.
        assertTrue(AppPrefs.getInstance().isRunBackground());
        main.restart().start().resume();
        await(() -> !dialogsShowing("修复已知问题").isEmpty());
        // The forced dialog has no umeng_update_id_check view, while the optional dialog has one,
        // as the next test shows.
        assertNull(dialogsShowing("修复已知问题").get(0).findViewById(R.id.umeng_update_id_check));
    }

    @Test
    public void onlyAVersionBelowTheMinimumOrListedMustUpdate() throws Exception {
        server.getShellApi().setMinVersion("2.1.0");
        server.getShellApi().setForcedVersions("2.0.9", "2.1.7");
        publishUpdate("新功能");
        // A current version is offered the update, which it may ignore.
        assertNotNull(checkAfterInstallation().findViewById(R.id.umeng_update_id_check));

        // The listed 2.1.8 is the version the about screen shows, so listing it forces the update.
        server.getShellApi().setForcedVersions("2.0.9", "2.1.8");
        assertNull(checkAfterInstallation().findViewById(R.id.umeng_update_id_check));

        // Versions compare part by part as numbers: 2.1.8 is below 2.1.10.
        server.getShellApi().setForcedVersions();
        server.getShellApi().setMinVersion("2.1.10");
        assertNull(checkAfterInstallation().findViewById(R.id.umeng_update_id_check));

        // With no published update, the check shows no update dialog at all.
        UmengUpdateAgent.setPublishedUpdate(null);
        assertNull(checkAfterInstallation());
    }

    private static void publishUpdate(String updateLog) {
        UpdateResponse update = new UpdateResponse();
        update.updateLog = updateLog;
        UmengUpdateAgent.setPublishedUpdate(update);
    }

    /** A screen opened after an installation over an older version checks for an update. */
    private Dialog checkAfterInstallation() throws Exception {
        AppPrefs.getInstance().setCoveringInstallation(true);
        // getShownDialogs keeps every dialog of the test, so counting first lets awaitUpdateAnswer
        // look only at those this check shows.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        open(MainActivity.class);
        return awaitUpdateAnswer(shownBefore);
    }

    /**
     * Waits for the version check's answer and the update service's, then gives the update dialog
     * shown since the first shownBefore dialogs, or null. Other screens' progress dialogs may come
     * and go meanwhile.
     */
    private Dialog awaitUpdateAnswer(int shownBefore) throws Exception {
        // awaitAnswers waits for both the version check and the update service to answer, so a
        // missing dialog means none came, not a late one.
        awaitAnswers();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(shownBefore, shown.size())) {
            // The update log view singles out the update dialog among progress and other dialogs.
            if (dialog.findViewById(R.id.tv_update_log) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static List<Dialog> dialogsShowing(String text) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only dialogs still showing count.
            if (dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(text)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }
}
