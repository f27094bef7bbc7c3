package com.talrivex.magnifier.model.newmodel.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.AppPrefs;

import java.util.List;

/**
 * 线上所有环境的列表，按区域类型取其一
 */
public class OnlineEnvironment {

    private List<Environment> environments;

    /**
     * Returns the environment of the given area, or null when the list holds none.
     */
    public Environment getEnvironment(int type) {
        // A list missing from the saved JSON stays null and is treated as empty.
        if (environments != null) {
            for (Environment env : environments) {
                // Entries without a type are skipped; when two share a type, the first one wins.
                if (env.getType() != null && env.getType() == type) {
                    return env;
                }
            }
        }
        return null;
    }

    /**
     * Returns the saved list, or null when none is saved; the settings screen then asks the
     * server for the area's domain.
     */
    public static OnlineEnvironment getOnlineEnvironment() {
        String json = AppPrefs.getInstance().getOnlineEnvironmentJson();
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, OnlineEnvironment.class);
        }
        return null;
    }
}
