package cn.talretia.lib.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the running activities. {@link StandardActivity} pushes itself when created and
 * removes itself when destroyed.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy, so the stack can change while activities are finished without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Only the exact class matches: subclasses of cls are left running.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app by finishing all activities, the top one first.
     */
    public void AppExit(Context context) {
        List<Activity> activities = new ArrayList<>(activityStack);
        // The top activity was pushed last, so the loop walks from the end down to index 0.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
