/*
 * Opens LaunchActivity and checks that it started TimerService. It then runs that service under
 * Robolectric and counts the update broadcasts sent over three seconds, and checks that none
 * follow once the service is destroyed.
 */
package com.talrivex.magnifier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The program's start starts the timer, which ticks each second for the quote screens. */
public class TimerServiceTest extends BackendTestCase {

    @Test
    public void theStartedTimerSendsTheUpdateEachSecond() throws Exception {
        open(LaunchActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());

        List<Intent> ticks = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.add(intent);
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.action.update_per_second"));
        // Built from the very intent the launch screen started, since Robolectric only records the
        // start; create and startCommand run the service's lifecycle by hand.
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        waitFor(Duration.ofSeconds(3));
        assertEquals(3, ticks.size());
        // The third tick carries counter 3, so counting starts at 1 on the first tick.
        assertEquals(3, ticks.get(2).getIntExtra("timer_counter", 0));
        assertTrue(ticks.get(2).getBooleanExtra("is_stock_refresh", false));
        timer.destroy();
        // The count is still 3 two seconds after destroy, so destroying the service stops the
        // ticks.
        waitFor(Duration.ofSeconds(2));
        assertEquals(3, ticks.size());
        app.unregisterReceiver(receiver);
    }
}
