/* Stand-in for Umeng push (com.umeng.message.entity.UMessage): one pushed message, its display type, title, text and extra fields. */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
