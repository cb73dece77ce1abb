/*
 * Holds app-wide state: the single AppSession, and a list of activities registered through
 * addActivity so that exitApp can close them together.
 */
package com.braverex.dd;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * 由 AppSession.getInstance 创建
     */
    AppSession session;

    /**
     * Only activities that call addActivity are tracked.
     */
    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有打开过的界面
     */
    public void exitApp() {
        for (Activity activity : activities) {
            // Skips activities already finishing, so finish is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
