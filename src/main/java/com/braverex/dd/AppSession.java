/*
 * Keeps the session in a private SharedPreferences file named "session" and sends changes to
 * observers as NotifyInfo objects. markLoggedIn copies the stored cookie into the token, and
 * startApply reads an empty token as logged out. clearLoginState empties only the token, while
 * clear and logout drop both. Screens are started with FLAG_ACTIVITY_NEW_TASK because the stored
 * context is the application, not an activity.
 */
package com.braverex.dd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.modle.NotifyInfo;

import java.io.File;
import java.util.Observable;

/**
 * 会话：cookie 是服务器认用户的凭据，token 不为空表示界面上已登录。数据保存在 SharedPreferences 中，
 * 变化以 NotifyInfo 通知观察者（"refresh_data"、"notify_city"）
 */
public class AppSession extends Observable {

    private Context context;
    private SharedPreferences preferences;

    private AppSession(Context context) {
        this.context = context;
        // The same file also holds "phone" and the "server_url" override that HttpRequester reads.
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * 每个应用一个会话
     */
    public static synchronized AppSession getInstance(Context context) {
        // The instance lives on MyApplication, so it lasts as long as the process. The method is
        // synchronized so two threads cannot each create one.
        MyApplication application = (MyApplication) context.getApplicationContext();
        if (application.session == null) {
            // Built with the application context rather than the caller's, so an activity passed
            // in is not held by the singleton.
            application.session = new AppSession(application);
        }
        return application.session;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void saveCookie(String cookie) {
        // commit writes synchronously and returns only once the value is stored.
        preferences.edit().putString("cookie", cookie).commit();
    }

    public String getCookie() {
        // Returns empty, not null, when nothing was saved; HttpRequester then sends no Cookie
        // header.
        return preferences.getString("cookie", "");
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).commit();
    }

    public void markLoggedIn() {
        // The token takes the cookie's value, so if the cookie is empty at this point, startApply
        // still treats the user as logged out.
        setToken(getCookie());
    }

    /**
     * 注册之后：界面上未登录，cookie 保留
     */
    public void clearLoginState() {
        setToken("");
    }

    public void clear() {
        // Leaves "phone" in place, so the number survives a logout.
        preferences.edit().remove("cookie").remove("token").commit();
    }

    public void logout() {
        // Clears first, so the login screen that opens sees an empty token.
        clear();
        login();
    }

    public void savePhone(String phone) {
        preferences.edit().putString("phone", phone).commit();
    }

    public String getPhone() {
        return preferences.getString("phone", "");
    }

    public void notifyLoggedIn() {
        // Sends the same "refresh_data" key as onRequestFinished, so observers handle both the
        // same way.
        notify("refresh_data", null);
    }

    public void onRequestFinished() {
        notify("refresh_data", null);
    }

    public void notifyCity(String city) {
        notify("notify_city", city);
    }

    private void notify(String key, Object data) {
        // Observable delivers only after setChanged, and notifyObservers resets the flag, so each
        // call sends one notification on the calling thread.
        setChanged();
        notifyObservers(new NotifyInfo(key, data));
    }

    public void login() {
        Intent intent = new Intent(context, LoginOneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startApply() {
        // An empty token sends the user to log in instead of to the recommendation screen.
        if (TextUtils.isEmpty(getToken())) {
            login();
        } else {
            Intent intent = new Intent(context, RecommentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package cannot be found.
            return 0;
        }
    }

    /**
     * 更新包的下载目录，不存在时创建
     */
    public File getDownloadDir() {
        File dir = context.getExternalFilesDir("download");
        // mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        return dir;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
