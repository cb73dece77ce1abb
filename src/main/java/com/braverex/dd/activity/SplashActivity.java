/*
 * Splash screen that waits three seconds and then asks for three runtime permissions in a fixed
 * chain: storage, then phone, then fine location, and only then opens MainActivity. Each step
 * checks its permission through PermissionHelper. When it is granted, the next step starts;
 * otherwise the system request is made with that permission's own request code.
 * onRequestPermissionsResult picks the chain up again by that code. A refusal at the system prompt
 * shows a rationale dialog whose button finishes the splash. The delayed start travels through a
 * Handler whose messages finish and onDestroy both purge.
 */
package com.braverex.dd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.braverex.dd.AppSession;
import com.braverex.dd.MainActivity;
import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.util.PermissionHelper;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {

    protected AppSession session;
    /**
     * Set in onCreate; the handler's message 0 calls exitApp on it.
     */
    protected MyApplication application;

    private final String permissionWriteStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final String permissionFineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
    private final String permissionCallPhone = Manifest.permission.CALL_PHONE;

    /**
     * These are compile-time constants (final, with constant initializers), which lets
     * onRequestPermissionsResult use them as switch case labels. Each must stay distinct so a
     * result reaches the right step.
     */
    private final int requestCodeWriteStorage = 0x01;
    private final int requestCodeFineLocation = 0x02;
    private final int requestCodeCallPhone = 0x03;


    /**
     * Created on the main thread, so messages run there. what 1 starts the permission chain, what
     * 0 exits the app, and other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // 请求存储权限
                    requestStoragePermission();

                    break;
                case 0:
                    application.exitApp();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        session = AppSession.getInstance(SplashActivity.this);
        application = (MyApplication) getApplication();
        // Registers the splash with the application, which is what exitApp acts on.
        application.addActivity(this);

        ImmersionBar.with(this)
                .transparentBar()
                .init();

        // 根据Intent处理应用重启
        if (getIntent().hasCategory("restart")) {
            handleRestart();
        } else {
            scheduleSplash();
        }
    }


    /**
     * 启动MainActivity
     */
    private void goToMain() {
        // The splash finishes right after starting MainActivity, so Back from MainActivity does
        // not land on it again.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void handleRestart() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * 安排闪屏
     */
    private void scheduleSplash() {

        // After 3000 ms, message 1 reaches handleMessage on the main thread and starts the storage
        // step.
        handler.sendEmptyMessageDelayed(1, 3000); // 3s后发送消息
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // Step one of the chain. Whether the permission is denied or set to never-ask, the system
        // request is made again. Its result comes back through onRequestPermissionsResult with
        // requestCodeWriteStorage.
        PermissionHelper.checkPermission(this, permissionWriteStorage, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                requestCallPermission();
            }

            @Override
            public void onDenied(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionWriteStorage, requestCodeWriteStorage);
            }

            @Override
            public void onNeverAskAgain(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionWriteStorage, requestCodeWriteStorage);
            }
        });
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Last step: a grant here is what finally opens MainActivity.
        PermissionHelper.checkPermission(this, permissionFineLocation, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                goToMain();
            }

            @Override
            public void onDenied(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionFineLocation, requestCodeFineLocation);
            }

            @Override
            public void onNeverAskAgain(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionFineLocation, requestCodeFineLocation);
            }
        });
    }

    /**
     * 请求电话权限
     */
    private void requestCallPermission() {
        // Middle step: a grant moves on to the location step, and otherwise its result returns
        // with requestCodeCallPhone.
        PermissionHelper.checkPermission(this, permissionCallPhone, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocationPermission();
            }

            @Override
            public void onDenied(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionCallPhone, requestCodeCallPhone);
            }

            @Override
            public void onNeverAskAgain(String... deniedPermissions) {
                PermissionHelper.requestPermission(SplashActivity.this, permissionCallPhone, requestCodeCallPhone);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code selects which step to resolve; unknown codes are ignored.
        switch (requestCode) {

            case requestCodeWriteStorage:
                // PermissionHelper reads grantResults for the storage permission. A grant
                // continues exactly as a grant from checkPermission would.
                PermissionHelper.onRequestResult(this, permissionWriteStorage, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        requestCallPermission();
                    }

                    @Override
                    public void onDenied(String... deniedPermissions) {
                        // After a refusal at the system prompt there is no retry. The dialog's
                        // button finishes the splash without opening MainActivity.
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用存储权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... deniedPermissions) {
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用存储权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                });
                break;

            case requestCodeFineLocation:
                // A grant here opens MainActivity, the same as a location grant found by
                // checkPermission.
                PermissionHelper.onRequestResult(this, permissionFineLocation, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        goToMain();
                    }

                    @Override
                    public void onDenied(String... deniedPermissions) {
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用定位权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... deniedPermissions) {
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用定位权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                });
                break;

            case requestCodeCallPhone:
                // A grant here continues to the location step, the same as the phone grant path in
                // requestCallPermission.
                PermissionHelper.onRequestResult(this, permissionCallPhone, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        requestLocationPermission();
                    }

                    @Override
                    public void onDenied(String... deniedPermissions) {
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... deniedPermissions) {
                        PermissionHelper.showRationale(SplashActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Purging pending messages means a message 1 still queued cannot start the permission
        // chain on a finishing splash.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed within its 3 s (rotated, say), it asks for nothing; a new splash schedules its own.
        handler.removeCallbacksAndMessages(null);
        // Ends the ImmersionBar set up with this activity in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
