// Stand-in for the OSUtils helper of the ImmersionBar library (com.gyf.barlibrary), which no
// registry serves: only the EMUI 3.1 check the app calls, read from the system property
// ro.build.version.emui.
package com.gyf.barlibrary;

import java.lang.reflect.Method;

public class OSUtils {

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    private OSUtils() {
    }

    /** True only when ro.build.version.emui is exactly "EmotionUI_3.1"; false on any failure. */
    public static boolean isEMUI3_1() {
        return "EmotionUI_3.1".equals(getSystemProperty(KEY_EMUI_VERSION));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value instanceof String ? (String) value : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
