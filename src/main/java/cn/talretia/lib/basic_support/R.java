package cn.talretia.lib.basic_support;

/**
 * Resource ids of the library. The app packs all resources into one table, so each value is the
 * one that com.talrivex.magnifier.R holds for the same name.
 */
public final class R {

    public static final class layout {
        public static final int univ_request_place_holder = 0x7f040122;
    }

    public static final class id {
        public static final int empty_frame = 0x7f0b000d;
        public static final int error_frame = 0x7f0b000e;
        public static final int loading_frame = 0x7f0b000f;
        public static final int tvEmptyTips = 0x7f0b0010;
        public static final int tvErrorSceneTips = 0x7f0b0011;
        public static final int tvLoadTip = 0x7f0b0012;
    }

    public static final class string {
        public static final int empty_tips = 0x7f090390;
        public static final int error_scene_tips = 0x7f090391;
        public static final int error_solution_click_retry = 0x7f090392;
        public static final int loading_tips = 0x7f090393;
    }
}
