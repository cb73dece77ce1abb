/*
 * Builds the account page: updateLoginState shows either the login icon or a masked phone number,
 * depending on helper's token, and the menu rows open their screens. The record, browse, helping
 * and setting rows check the token first and send the user to helper.login when it is empty; the
 * private-order row opens without that check. The service row runs a CALL_PHONE permission flow
 * and opens a ServiceDialog once the permission is granted.
 */
package com.braverex.dd.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.activity.BrowseRecordingActivity;
import com.braverex.dd.activity.HelpingActivity;
import com.braverex.dd.activity.PrivateOrderActivity;
import com.braverex.dd.activity.RecordAccountActivity;
import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.base.BaseNoImmersionAndNoLazyFragment;
import com.braverex.dd.dialog.ServiceDialog;

/**
 * 我的
 */

public class MineFragment extends BaseNoImmersionAndNoLazyFragment implements View.OnClickListener {
    @Bind(R.id.iv_photo)
    ImageView mIvPhoto;
    @Bind(R.id.iv_login)
    ImageView mIvLogin;
    @Bind(R.id.tv_phone)
    TextView mTvPhone;
    @Bind(R.id.tv_net_dai_recording)
    TextView mTvNetDaiRecording;
    @Bind(R.id.tv_browse_recording)
    TextView mTvBrowseRecording;
    @Bind(R.id.tv_private)
    TextView mTvPrivate;
    @Bind(R.id.tv_service)
    TextView mTvService;
    @Bind(R.id.tv_helping)
    TextView mTvHelping;
    @Bind(R.id.tv_setting)
    TextView mTvSetting;

    private boolean skipNextUpdate;
    private final String callPhonePermission = Manifest.permission.CALL_PHONE;
    /**
     * A final int with a constant initializer is a compile-time constant, which
     * onRequestPermissionsResult needs in order to use it as a case label.
     */
    private final int callPhoneRequestCode = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
    }

    /**
     * Message 0 re-runs updateLoginState. That method posts it while the fragment is not resumed,
     * so the views are only changed once it is resumed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateLoginState();
                    break;
            }
        }
    };

    /**
     * Synchronized on the fragment. Both branches set the same two views, so exactly one of the
     * login icon and the phone text is visible.
     */
    public synchronized void updateLoginState() {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }
        if (!isResumed()) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (TextUtils.isEmpty(helper.getToken())) {
            mIvLogin.setVisibility(View.VISIBLE);
            mTvPhone.setVisibility(View.GONE);
        } else {
            mIvLogin.setVisibility(View.GONE);
            mTvPhone.setVisibility(View.VISIBLE);
            String phone = helper.getPhone();
            // Keeps the first and last four characters, so 12345678901 becomes 1234****8901. The
            // phone must be non-null with at least four characters or substring throws, and a
            // six-character number repeats its middle: 123456 becomes 1234****3456.
            phone = phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4, phone.length());
            mTvPhone.setText(phone);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        // Only these seven views get click handlers, and onClick switches on their ids.
        mIvLogin.setOnClickListener(this);
        mTvNetDaiRecording.setOnClickListener(this);
        mTvBrowseRecording.setOnClickListener(this);
        mTvPrivate.setOnClickListener(this);
        mTvService.setOnClickListener(this);
        mTvHelping.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login:
                // The login icon always starts login, with no token check.
                helper.login();
                break;
            case R.id.tv_net_dai_recording:
                if (TextUtils.isEmpty(helper.getToken())) {
                    helper.login();
                } else {
                    startActivity(new Intent(context, RecordAccountActivity.class));
                }
                break;
            case R.id.tv_browse_recording:
                if (TextUtils.isEmpty(helper.getToken())) {
                    helper.login();
                } else {
                    startActivity(new Intent(context, BrowseRecordingActivity.class));
                }
                break;
            case R.id.tv_private:
                // Opens without a token check, unlike the other screens here.
                startActivity(new Intent(context, PrivateOrderActivity.class));
                break;
            case R.id.tv_service:
                requestCallPermission();
                break;
            case R.id.tv_helping:
                if (TextUtils.isEmpty(helper.getToken())) {
                    helper.login();
                } else {
                    startActivity(new Intent(mActivity, HelpingActivity.class));
                }
                break;
            case R.id.tv_setting:
                if (TextUtils.isEmpty(helper.getToken())) {
                    helper.login();
                } else {
                    startActivity(new Intent(mActivity, SettingActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A grant opens the dialog. A denial shows a rationale whose button requests the permission,
     * never-ask-again requests it directly, and the answer returns through
     * onRequestPermissionsResult.
     */
    private void requestCallPermission() {
        PermissionHelper.checkPermission(mActivity, callPhonePermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showCallDialog();
            }

            @Override
            public void onDenied(String... deniedPermissions) {
                PermissionHelper.showRationale(mActivity, "我们需要使用电话权限", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
                    }
                });
            }

            @Override
            public void onNeverAskAgain(String... neverAskAgainPermissions) {
                PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case callPhoneRequestCode:
                // If the permission is refused again or blocked, only a settings dialog appears,
                // and its button listener has an empty body.
                PermissionHelper.onRequestResult(mActivity, callPhonePermission,
                        grantResults, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showCallDialog();
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，" +
                                                "以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                            }

                            @Override
                            public void onNeverAskAgain(String... neverAskAgainPermissions) {
                                PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，" +
                                                "以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void showCallDialog() {
        new ServiceDialog(mActivity).show();
    }

}
