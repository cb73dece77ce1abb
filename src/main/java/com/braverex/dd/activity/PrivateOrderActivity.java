/*
 * Opens a service dialog from a button, but only while the phone-call permission is held. A click
 * asks PermissionHelper to check CALL_PHONE: if it is granted the dialog shows at once, otherwise
 * a rationale or a direct system request follows. The system's answer returns through
 * onRequestPermissionsResult, which either shows the dialog or points the user to the app's
 * settings.
 */
package com.braverex.dd.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.dialog.ServiceDialog;

public class PrivateOrderActivity extends BaseActivity implements View.OnClickListener {
    private final String callPhonePermission = Manifest.permission.CALL_PHONE;
    /**
     * Being final and set from a literal makes this a constant variable, so
     * onRequestPermissionsResult can use it as a case label; it ties system results back to the
     * requests made here.
     */
    private final int permissionRequestCode = 1;
    @Bind(R.id.bt_sure)
    Button mBtSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_order;
    }

    @Override
    protected void initListener() {
        setTitle("私人订制");
    }

    @Override
    protected void initView() {
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                checkCallPermission();
                break;
        }
    }

    private void checkCallPermission() {
        PermissionHelper.checkPermission(this, callPhonePermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showCallDialog();
            }

            @Override
            public void onDenied(String... permissions) {
                // After a denial the user first sees why the permission is needed; the permission
                // is requested again only when the dialog's button is pressed.
                PermissionHelper.showRationale(PrivateOrderActivity.this, "我们需要使用电话权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(PrivateOrderActivity.this, callPhonePermission, permissionRequestCode);
                    }
                });
            }

            @Override
            public void onNeverAskAgain(String... permissions) {
                // Here the request is made with no rationale; its outcome still arrives in
                // onRequestPermissionsResult.
                PermissionHelper.requestPermission(PrivateOrderActivity.this, callPhonePermission, permissionRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with any other request code are left to the superclass call above.
        switch (requestCode) {
            case permissionRequestCode:
                PermissionHelper.onRequestResult(this, callPhonePermission, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showCallDialog();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        // Both refusal paths show the same settings dialog, asking the user to
                        // turn on the call permission in the app's settings; its button listener
                        // does nothing further.
                        PermissionHelper.showSettingsDialog(PrivateOrderActivity.this, "请在设置-应用-贷贷-权限中打开拨打电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... permissions) {
                        PermissionHelper.showSettingsDialog(PrivateOrderActivity.this, "请在设置-应用-贷贷-权限中打开拨打电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                });
                break;
        }
    }

    private void showCallDialog() {
        new ServiceDialog(this).show();
    }
}
