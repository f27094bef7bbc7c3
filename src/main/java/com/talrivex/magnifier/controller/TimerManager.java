/*
 * Starts and stops TimerService through explicit Intents on the given Context. A lazily created
 * shared instance is available from getInstance, though the public constructor also allows
 * separate instances.
 */
package com.talrivex.magnifier.controller;

import android.content.Context;
import android.content.Intent;

import com.talrivex.magnifier.service.TimerService;

public class TimerManager
{

    private static TimerManager sInstance;

    public TimerManager()
    {
    }

    public static TimerManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new TimerManager();
        }
        return sInstance;
    }

    public void startTimer(Context c)
    {
        Intent serviceIntent = new Intent(c, TimerService.class);
        // Calling start again while the service runs delivers to that service rather than creating
        // a second one.
        c.startService(serviceIntent);
    }

    public void stopTimer(Context c)
    {
        Intent serviceIntent = new Intent(c, TimerService.class);
        c.stopService(serviceIntent);
    }

}
