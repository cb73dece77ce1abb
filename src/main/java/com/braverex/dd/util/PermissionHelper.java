/*
 * Handles runtime permission checks for one permission at a time and reports through
 * PermissionCallback. checkPermission answers at once when the permission is granted. Otherwise
 * both it and onRequestResult go through onRefused, which picks onDenied or onNeverAskAgain
 * depending on whether a rationale should be shown. Callers request with requestPermission and
 * pass the activity's result to onRequestResult with the same permission. The two dialog helpers
 * each show a message with a single button.
 */
package com.braverex.dd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        /**
         * 被拒绝过，应先说明原因
         */
        void onDenied(String... permissions);

        /**
         * 第一次申请，或已被永久拒绝
         */
        void onNeverAskAgain(String... permissions);
    }

    public static void checkPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // A granted permission never reaches the refused paths.
            callback.onGranted();
        } else {
            onRefused(activity, permission, callback);
        }
    }

    /**
     * requestCode comes back with the result, so the caller can match the result to this request.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestResult(Activity activity, String permission, int[] grantResults, PermissionCallback callback) {
        // Only the first result is read, matching the single permission requested. An empty array,
        // which the platform gives when a request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            onRefused(activity, permission, callback);
        }
    }

    private static void onRefused(Activity activity, String permission, PermissionCallback callback) {
        // True only when the user denied before without choosing never to be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onDenied(permission);
        } else {
            callback.onNeverAskAgain(permission);
        }
    }

    public static void showRationale(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", listener).show();
    }

    public static void showSettingsDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // The listener runs on the button; anything beyond closing the dialog is up to it.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("知道了", listener).show();
    }
}
