package com.talrivex.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivex.magnifier.model.newmodel.local.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend replacement on a free port and points the app's saved environment at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(0);
        server.start();
        Environment environment = new Environment();
        environment.setDomain("127.0.0.1:" + server.getPort());
        environment.setType(1);
        Environment.saveEnvironment(environment);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (at most 10 s). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
