/*
 * Second step of sign-up and password reset: the user enters a password for the phone number
 * passed in the intent, and the extra type chooses which flow runs. initData reads phone and type,
 * initListener adapts the header texts, and initView sends taps on the four clickable views to
 * onClick. Completing checks the password length and posts either a registration or a reset form
 * through HttpRequester; the answer comes back in onResponse, keyed by request id. Registration
 * first passes a phone-state permission check, and the service dialog a call permission check;
 * when the system has to ask, the answer arrives in onRequestPermissionsResult under request code
 * 1 or 2.
 */
package com.braverex.dd.activity.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.MainActivity;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.activity.WebViewActivity;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.dialog.ServiceDialog;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {


    @Bind(R.id.iv_service)
    ImageView mIvService;
    @Bind(R.id.tv_phone)
    TextView mTvPhone;
    @Bind(R.id.iv_psw_hint)
    ImageView mIvPswHint;
    @Bind(R.id.et_psw)
    EditText mEtPsw;
    @Bind(R.id.tv_complete)
    TextView mTvComplete;
    /**
     * True while the password shows as plain text. It starts false, matching a masked field, and
     * flips on each tap of the hint icon.
     */
    private boolean passwordVisible;
    private String phone;
    @Bind(R.id.tv_type_name)
    TextView mTvTypeName;
    @Bind(R.id.tv_type_name_english)
    TextView mTvTypeNameEnglish;
    @Bind(R.id.tv_type)
    TextView mTvType;
    /**
     * Read with a default of 0, so an intent without this extra runs registration. Only 1 changes
     * the header texts, but any non-zero value makes completion reset the password.
     */
    private int type; // 0  注册   1  重置密码
    @Bind(R.id.tv_protocol)
    TextView mTvProtocol;

    private final String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
    private final String callPhonePermission = Manifest.permission.CALL_PHONE;

    /**
     * These are constant values, which lets onRequestPermissionsResult use them as case labels;
     * each ties a permission answer back to the action that asked for it.
     */
    private final int readPhoneStateRequestCode = 1;
    private final int callPhoneRequestCode = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_one;
    }

    @Override protected void initData() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initListener() {
        setTitle("");
        mTvPhone.setText(phone);

        CommonUtils.setStatusBar(this);

        // Only the reset flow changes the header; otherwise the views keep the texts they already
        // hold.
        if(type == 1) {
            mTvTypeName.setText("找回密码");
            mTvTypeNameEnglish.setText("Password retrieval");

            mTvType.setText("请输入新密码，别再忘了哦~");
        }
    }

    @Override
    protected void initView() {
        mIvPswHint.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mIvService.setOnClickListener(this);
        mTvProtocol.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_psw_hint:
            {
                // Switching between the password mask and plain text also swaps the icon.
                // setSelection then puts the cursor back at the end of the typed text, for example
                // at 8 for an 8-character password.
                if (passwordVisible) {
                    mEtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvPswHint.setImageResource(R.mipmap.ic_hint_psw2_white);
                    passwordVisible = false;
                    mEtPsw.setSelection(mEtPsw.getText().length());
                } else {
                    mEtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvPswHint.setImageResource(R.mipmap.ic_hint_psw1_white);
                    passwordVisible = true;
                    mEtPsw.setSelection(mEtPsw.getText().length());
                }
            }
                break;
            case R.id.iv_service:
            {
                requestCallPermission();
            }
                break;
            case R.id.tv_protocol:
            {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "title");
                intent.putExtra("url", "http://app.lending.example/app/registerAgreementFTL");
                startActivity(intent);
            }
                break;
            case R.id.tv_complete:
            {
                // Registration waits for the phone-state permission before posting, while a reset
                // posts at once.
                if(type == 0) {
                    requestPhoneStateThenRegister();
                } else {
                    submitResetPassword();
                }
            }
                break;
        }
    }

    private void submitResetPassword() {
        // The length is counted after trim, so " abc12 " counts as 5 and is rejected with a toast,
        // while "abc123" passes; the trimmed text is what gets encrypted.
        String psw = mEtPsw.getText().toString().trim();
        if(psw.length() < 6) {
            CommonUtils.showToast(this, "密码长度至少6位");
        } else {
            PostFormBuilder postFormBuilder = new PostFormBuilder();
            postFormBuilder.addParams("cellphone", phone);
            postFormBuilder.addParams("password", SignUtils.encrypt(psw));
            // secretKey is built by SignUtils.sign from the phone and the encrypted password,
            // which is the same value sent as password.
            postFormBuilder.addParams("secretKey", SignUtils.sign(phone, SignUtils.encrypt(psw)));

            // The answer returns to this activity through onResponse or onError, where it is
            // matched against ApiConfig.RESET_PASSWORD.id.
            new HttpRequester(this).post(this, ApiConfig.RESET_PASSWORD, postFormBuilder);
        }
    }

    private void registerAccount() {
        // Same 6-character rule on the trimmed text as in submitResetPassword.
        String psw = mEtPsw.getText().toString().trim();
        if(psw.length() < 6) {
            CommonUtils.showToast(this, "密码长度至少6位");
        } else {
            CommonUtils.log("phone:" + phone);
            PostFormBuilder postFormBuilder = new PostFormBuilder();
            postFormBuilder.addParams("cellphone", phone);
            postFormBuilder.addParams("password", SignUtils.encrypt(psw));
            // Besides the fields a reset sends, registration adds the token from
            // CommonUtils.getToken, the device model and the Android release version.
            postFormBuilder.addParams("token", CommonUtils.getToken(this));
            postFormBuilder.addParams("os_name", Build.MODEL);
            postFormBuilder.addParams("os_version", Build.VERSION.RELEASE);
            postFormBuilder.addParams("secretKey", SignUtils.sign(phone, SignUtils.encrypt(psw)));
            new HttpRequester(this).post(this, ApiConfig.REGISTER, postFormBuilder);
        }
    }

    @Override
    public void onResponse(int requestId, String result) {
        // Each branch is chosen by comparing requestId with the id of the endpoint that was
        // posted; ids of other requests are ignored.
        if(requestId == ApiConfig.REGISTER.id) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject obj = new JSONObject(result);
                // getString and getInt throw JSONException when cookie or startInsurance is
                // missing or not convertible. That jumps to the catch before anything is saved and
                // leaves this screen open.
                String cookie = obj.getString("cookie");
                int startInsurance = obj.getInt("startInsurance");
                helper.saveCookie(cookie);
                helper.savePhone(phone);
                // startInsurance 1 opens the success screen and 0 opens the main screen. Any other
                // value opens nothing, but the cookie and phone are still saved and this activity
                // still finishes.
                if(startInsurance == 1) {
                    Intent intent = new Intent(this, RegisterSuccessActivity.class);
                    startActivity(intent);
                } else if(startInsurance == 0) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                // clearLoginState runs after the cookie and phone are saved, and finish closes
                // this screen whichever screen was started.
                helper.clearLoginState();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestId == ApiConfig.RESET_PASSWORD.id) {
            CommonUtils.log("result:" + result);
            // The reset branch does not read result, so any response delivered here is taken as
            // success.
            CommonUtils.showToast(this, "修改成功，请重新登录");
            Intent intent = new Intent(this, LoginTwoActivity.class);
            intent.putExtra("phone", phone);
            // With CLEAR_TOP, if a LoginTwoActivity is already in the task, the activities above
            // it are closed and it comes to the front with the phone extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError(int requestId, int responseCode, String result) {
    }

    /**
     * 请求读取电话状态权限，获得后注册
     */
    private void requestPhoneStateThenRegister() {
        // A permission already held registers at once. A plain denial shows a rationale whose
        // button asks again with code 1, and the never-ask-again case asks again directly. Answers
        // to those requests arrive in onRequestPermissionsResult.
        PermissionHelper.checkPermission(this, readPhoneStatePermission, new PermissionHelper.PermissionCallback() {
            @Override public void onGranted() {
                registerAccount();
            }

            @Override public void onDenied(String... permissions) {
                PermissionHelper.showRationale(RegisterOneActivity.this,  "我们需要使用电话权限", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(RegisterOneActivity.this, readPhoneStatePermission, readPhoneStateRequestCode);
                    }
                });
            }

            @Override public void onNeverAskAgain(String... permissions) {
                PermissionHelper.requestPermission(RegisterOneActivity.this, readPhoneStatePermission, readPhoneStateRequestCode);
            }
        });
    }

    /**
     * 请求拨打电话权限
     */
    private void requestCallPermission() {
        // Same pattern as the phone-state check, but with CALL_PHONE and code 2, so the service
        // dialog opens only once the call permission is held.
        PermissionHelper.checkPermission(this, callPhonePermission, new PermissionHelper.PermissionCallback() {
            @Override public void onGranted() {
                showServiceDialog();
            }

            @Override public void onDenied(String... permissions) {
                PermissionHelper.showRationale(RegisterOneActivity.this,  "我们需要使用电话权限", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(RegisterOneActivity.this, callPhonePermission, callPhoneRequestCode);
                    }
                });
            }

            @Override public void onNeverAskAgain(String... permissions) {
                PermissionHelper.requestPermission(RegisterOneActivity.this, callPhonePermission, callPhoneRequestCode);
            }
        });
    }

    /**
     * Handles the answers to requests made with these two codes. A grant resumes the action that was
     * waiting, and any refusal shows the settings hint dialog. Other codes are ignored.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case readPhoneStateRequestCode: {
                // onRequestResult is given the grantResults for this permission. Both refusal
                // callbacks show the same settings hint, and its button does nothing more.
                PermissionHelper.onRequestResult(this, readPhoneStatePermission, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override public void onGranted() {
                        registerAccount();
                    }

                    @Override public void onDenied(String... permissions) {
                        PermissionHelper.showSettingsDialog(RegisterOneActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    @Override public void onNeverAskAgain(String... permissions) {
                        PermissionHelper.showSettingsDialog(RegisterOneActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
            }
            break;
            case callPhoneRequestCode: {
                PermissionHelper.onRequestResult(this, callPhonePermission, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override public void onGranted() {
                        showServiceDialog();
                    }

                    @Override public void onDenied(String... permissions) {
                        PermissionHelper.showSettingsDialog(RegisterOneActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    @Override public void onNeverAskAgain(String... permissions) {
                        PermissionHelper.showSettingsDialog(RegisterOneActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
            }
            break;
        }
    }

    /**
     * 显示客服对话框
     */
    private void showServiceDialog() {
        // Reached only from the CALL_PHONE granted callbacks, either in the first check or after a
        // request with code 2.
        new ServiceDialog(this).show();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind looks the @Bind views up in this activity's content view, so it must run after that
        // view is set; until then the annotated fields are null.
        ButterKnife.bind(this);
    }
}
