package com.talrivex.magnifier.config;

import com.talrivex.magnifier.App;

/**
 * 应用的本地路径
 */
public class AppConfig {

    /** 用户头像的缓存目录（其中的 userheadpic.jpg），在应用的私有目录下 */
    public static final String ADDRESS_OF_USERHEADPIC = App.getAppContext().getFilesDir().getAbsolutePath() + "/userheadpic";
}
