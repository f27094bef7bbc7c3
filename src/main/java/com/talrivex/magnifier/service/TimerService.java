package com.talrivex.magnifier.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.model.newmodel.MarketInfo;

/**
 * The app's clock: while it runs it sends the broadcast com.action.update_per_second once a
 * second, with the tick count (timer_counter) and is_stock_refresh, on which the open quote
 * screens reload their quotes. TimerManager starts and stops it.
 */
public class TimerService extends Service {

    public static final String ACTION_UPDATE_PER_SECOND = "com.action.update_per_second";
    private static final long PERIOD = 1000;

    /**
     * Bound to the main looper, so ticks and broadcasts run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTimerCounter;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimerCounter++;
            Intent intent = new Intent(ACTION_UPDATE_PER_SECOND);
            intent.putExtra(ViewConfig.EXTRAS_KEY_STR.TIMER_COUNTER, mTimerCounter);
            intent.putExtra(ViewConfig.EXTRAS_KEY_STR.IS_STOCK_REFRESH, true);
            sendBroadcast(intent);
            mHandler.postDelayed(this, PERIOD);
        }
    };

    public static MarketInfo getCurrentMarketStock() {
        return new MarketInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tick comes one second after creation, with counter 1. Only onCreate posts the
        // tick, so repeated startService calls do not add extra loops.
        mHandler.postDelayed(mTick, PERIOD);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service and restarts it, onCreate runs again and the counter
        // starts over from 0.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each tick re-posts itself, so this removal is what stops the loop.
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
