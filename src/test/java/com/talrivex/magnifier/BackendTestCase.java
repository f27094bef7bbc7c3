package com.talrivex.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.model.newmodel.local.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend replacement on a free port and points the app's saved environment at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer server;

    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Static and volatile: the handler is process-wide and runs on the crashing thread, while the
     * test's thread reads the value later.
     */
    private static volatile Throwable crash;

    @Before
    public void startBackend() throws Exception {
        // The app's singletons outlive a test in this JVM: each test starts as a fresh install.
        UserInfoManager.getInstance().clear();
        UserInfoManager.getInstance().reset();
        AppPrefs.getInstance().saveLoginName("");
        AppPrefs.getInstance().setRunBackground("", false, 0);
        RequestBuilder.notifyCurrentRequestComplete();
        // The app's crash handler ends the process, and with it the whole run: here a thread's
        // crash fails the test instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        // Port 0 lets the system pick a free port, and getPort gives the one taken.
        server = new BackendServer(0);
        server.start();
        Environment environment = new Environment();
        environment.setDomain("127.0.0.1:" + server.getPort());
        environment.setType(1);
        // This is saved before any screen opens, so every request of the test goes to this server.
        Environment.saveEnvironment(environment);
    }

    @After
    public void stopBackend() {
        // The app's one loading indicator is static: it goes with this test's screens, which close,
        // so that no late answer (Picasso's, say) lays out a window of this test in the next one.
        ProgressDialog.dismissProgressDialog();
        for (ActivityController<?> screen : screens) {
            // Screens the test has already destroyed are left alone.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
        // The crash is cleared before throwing, so the next test does not fail for this one's
        // crash.
        Throwable crashed = crash;
        crash = null;
        if (crashed != null) {
            throw new AssertionError("a thread of the app crashed", crashed);
        }
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (at most 10 s). */
    protected void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. A condition that is already true returns before any
        // looper pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Volley's network threads run for real, and this pause gives them time between looper
            // passes.
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run on, as the user waits. */
    protected void waitFor(Duration duration) {
        // Only the looper's fake clock moves. Tasks falling due within the duration run, and no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Opens the screen an intent names, as the system would: created, started, resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // An intent with no component fails here with a NullPointerException.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return screen(screen, intent).get();
    }

    /** Opens a screen and keeps its controller, to pause, stop or resume it as the system would. */
    protected <T extends Activity> ActivityController<T> screen(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the screen. The controller is kept so stopBackend
        // can close it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    protected <T extends Activity> T open(Class<T> screen) throws ClassNotFoundException {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen the app started last. */
    protected <T extends Activity> T next() throws ClassNotFoundException {
        // This takes the intent off the list, so a second call gives the screen started after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return open(intent);
    }

    /** The texts a user sees on the screen, top to bottom. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree. Texts come in depth-first child order,
        // and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the main looper until the screens have had every answer they asked of this test's server
     * (at most 10 s), as they have long before a person logs in: a logged-out answer (41022) still
     * on its way would log out the user who logs in now. (Earlier tests' requests whose answers
     * were left on their main looper stay in the queue: they are not waited for.)
     */
    protected void awaitAnswers() throws Exception {
        // These private fields are read by name, so a renamed field fails here with
        // NoSuchFieldException. No queue yet means no request was ever sent.
        Field queue = RequestManager.class.getDeclaredField("sRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) == null) {
            return;
        }
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(null));
        // Only this server's port matches, so requests left over from earlier tests' servers are
        // not waited for.
        String here = "//127.0.0.1:" + server.getPort() + "/";
        await(() -> {
            // The queue's threads change this set, so its lock is held while the stream reads it.
            synchronized (requests) {
                return requests.stream().noneMatch(request -> ((Request<?>) request).getUrl().contains(here));
            }
        });
        // One more pass runs whatever the last answers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does, once the screens have their answers; whether the server took the password. */
    protected boolean logIn(String phone, String password) throws Exception {
        awaitAnswers();
        // Holds either the Response or the VolleyError, and stays null until the listener runs.
        final Object[] answer = new Object[1];
        new LoginPresenter(phone, password).login(new LoginPresenter.OnLoginListener() {
            public void onLoginStart(Request<Response<LoginModel>> request) {
            }

            public void onLoginSuccess(Response<LoginModel> response) {
                LoginPresenter.notifyWhenLoginSuccess(response.getData());
                answer[0] = response;
            }

            public void onLoginFailure(VolleyError e) {
                answer[0] = e;
            }
        });
        await(() -> answer[0] != null);
        return answer[0] instanceof Response;
    }

    /** The intent of the screen the app starts next, once it has started one (after a server's answer). */
    protected Intent awaitStarted() throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // peek leaves the intent in place; this call takes it, so next() does not open it again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app starts next, once it has started one. */
    protected <T extends Activity> T awaitNext() throws Exception {
        return open(awaitStarted());
    }

    /** The texts of the dialog on screen (none while no dialog shows). */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read; an earlier dialog that is still showing is not.
        return dialog == null || !dialog.isShowing() ? List.of() : visibleTexts(dialog.getWindow().getDecorView());
    }
}
