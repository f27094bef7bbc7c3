package cn.talretia.lib.module.net.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talrivex.magnifier.App;

/**
 * The app's single Volley queue, created on first use.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue() {
        // Created lazily under the class lock. App.onCreate must have set the app context first.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(App.getAppContext());
        }
        return sRequestQueue;
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    /**
     * Queues the request under a tag, so that {@link #cancelAll(Object)} can cancel it.
     */
    public static void addRequest(Request<?> request, Object tag) {
        // Replaces any tag the request already had.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
