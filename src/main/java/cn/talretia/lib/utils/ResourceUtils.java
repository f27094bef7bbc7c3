package cn.talretia.lib.utils;

import android.content.Context;

/**
 * Resource helpers of the library.
 */
public class ResourceUtils {

    public static class ResourceFinder {

        /**
         * The string of the given resource id, read through the context's resources.
         */
        public static String findString(Context context, int resId) {
            // Throws Resources.NotFoundException for an unknown id.
            return context.getResources().getString(resId);
        }
    }
}
