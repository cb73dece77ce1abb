/*
 * Gathers small static helpers used across screens. They cover logging under the "dd" tag, short
 * toasts, checks for phone and ID numbers, and money formatting. Also included are recursive file
 * deletion, the device id, activity registration, and keyboard and status bar setup.
 */
package com.braverex.dd.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.braverex.dd.MyApplication;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.text.DecimalFormat;

public class CommonUtils {

    public static void log(String message) {
        Log.d("dd", message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 11位大陆手机号码
     */
    public static boolean isMobile(String phone) {
        // matches needs the whole string to fit: "13912345678" passes, while a number starting
        // "12" or one with 10 digits fails. A null gives false instead of an exception.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 身份证号码：15位数字，或17位数字加一位数字或X
     */
    public static boolean isIdCardNumber(String idNumber) {
        // Both "X" and "x" are accepted in the last place, and only length and characters are
        // checked: 17 digits then "x" passes, 16 digits fail.
        return idNumber != null && idNumber.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    public static String formatMoney(double money) {
        // Always gives two decimals and at least one integer digit: 337.5 becomes "337.50", and 0
        // becomes "0.00".
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * 删除文件，或文件夹及其中的一切
     */
    public static void delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children because a directory can only be deleted once it is empty.
        file.delete();
    }

    /**
     * 设备号，需要 READ_PHONE_STATE 权限
     */
    public static String getToken(Context context) {
        try {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Never returns null: a missing id and a missing permission both give "".
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void addActivity(Activity activity) {
        ((MyApplication) activity.getApplication()).addActivity(activity);
    }

    public static void showKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 浅色背景上的状态栏：深色字体
     */
    public static void setStatusBar(Activity activity) {
        ImmersionBar.with(activity).statusBarDarkFont(true).init();
    }
}
