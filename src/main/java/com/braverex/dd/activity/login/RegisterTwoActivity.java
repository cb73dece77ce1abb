/*
 * Runs the second step of sign-up or password recovery for one phone number. It shows the number,
 * takes a four-character code and posts it for checking, and on success opens RegisterOneActivity
 * with the phone and type, then closes. A countdown label blocks resending for 60 seconds; once it
 * ends, a tap requests a random number, the reply signs the SMS resend request, and that reply
 * restarts the countdown. Every server reply arrives in onResponse and is told apart by API id.
 * The seconds left are saved on pause and resumed for the same phone, minus the time spent away.
 */
package com.braverex.dd.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.dialog.ServiceDialog;
import com.braverex.dd.view.VerificationCodeView;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {
    @Bind(R.id.iv_service)
    ImageView mIvService;
    @Bind(R.id.tv_phone)
    TextView mTvPhone;
    @Bind(R.id.ver_code)
    VerificationCodeView mVerCode;
    @Bind(R.id.main)
    RelativeLayout mMain;
    @Bind(R.id.tv_timer)
    TextView mTvTimer;

    /**
     * Taken from the intent's "phone" extra; it is shown on screen, sent with every request, and
     * compared with the saved phone in onResume.
     */
    private String phone;
    /**
     * Flow type from the intent, 0 when absent. A value of 1 switches the headings to password
     * retrieval, and the value is forwarded to the next screen and to the random-number and SMS
     * requests.
     */
    private int type;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left: written on each tick, zeroed on finish, saved in onPause and rebuilt in
     * onResume.
     */
    private long remainingSeconds;

    @Bind(R.id.tv_type_name)
    TextView mTvTypeName;

    private final String callPermission = Manifest.permission.CALL_PHONE;
    /**
     * Links the request made from callService to its branch in onRequestPermissionsResult. Being a
     * constant, it can serve as a case label.
     */
    private final int callPermissionRequestCode = 1;
    @Bind(R.id.tv_type_name_english)
    TextView mTvTypeNameEnglish;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_two;
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initListener() {
        setTitle("");
        immersionBar.keyboardEnable(true).init();
        CommonUtils.addActivity(this);
        if (type == 1) {
            mTvTypeName.setText("找回密码");
            mTvTypeNameEnglish.setText("Password retrieval");
        }
        mTvPhone.setText(phone);
        // Starts the first 60-second wait at once, so the resend label cannot be tapped until it
        // ends.
        startCountDown(60l);
    }

    @Override
    protected void initView() {
        mIvService.setOnClickListener(this);
        mTvTimer.setOnClickListener(this);
        mVerCode.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void onCodeAdded() {
                String inputContent = mVerCode.getInputContent();
                // Only a complete code of exactly four characters is checked; shorter input waits
                // for more digits.
                if (inputContent.length() == 4) {
                    hideKeyboard();
                    checkCode(inputContent);
                }
            }

            @Override
            public void onCodeRemoved() {

            }
        });
    }

    /**
     * 校验验证码
     *
     * @param checkCode 验证码
     */
    private void checkCode(String checkCode) {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", phone);
        builder.addParams("checkCode", checkCode);
        // The reply is handled in onResponse under CHECK_CODE's id.
        new HttpRequester(this).post(this, ApiConfig.CHECK_CODE, builder);
    }

    private void startCountDown(long time) {
        // time is in seconds and is converted to milliseconds. Ticks come once per second, so 60
        // gives 60 000 ms.
        // A countdown already running (the one from initListener when onResume restores the
        // saved one) is stopped, so only the new one updates the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time * 1000l, 1000l) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59 400 ms left gives 59.
                remainingSeconds = millisUntilFinished / 1000;
                mTvTimer.setText(remainingSeconds + "秒后重新获取验证码");
                // Stays unclickable on every tick, so a resend cannot start in the middle of a
                // wait.
                mTvTimer.setClickable(false);
            }

            @Override
            public void onFinish() {
                remainingSeconds = 0l;
                mTvTimer.setText("获取验证码");
                // Only from here on does a tap on the label start requestRandomNum.
                mTvTimer.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResponse(int apiType, String result) {
        // Reaching this branch moves on to the next screen; the reply body is only logged, not
        // inspected.
        if (apiType == ApiConfig.CHECK_CODE.id) {
            CommonUtils.log("result：" + result);
            Intent intent = new Intent(this, RegisterOneActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("type", type);
            startActivity(intent);
            finish();
        } else if (apiType == ApiConfig.RANDOM_NUM.id) {
            CommonUtils.log("result:" + result);
            try {
                // If the reply is not JSON or lacks randomNum, the exception is printed and no
                // code is sent. The label then stays tappable for another try.
                sendSmsCode(new JSONObject(result).getString("randomNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (apiType == ApiConfig.SEND_CODE.id) {
            CommonUtils.log("result:" + result);
            // The countdown restarts only after the server has answered the send request.
            startCountDown(60l);
        }
    }

    @Override
    public void onError(int apiType, int errorCode, String errorMsg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timer:
                // Starts the two-request resend chain: the random number first, then the signed
                // SMS send from onResponse.
                requestRandomNum();
                break;
            case R.id.iv_service:
                callService();
                break;
        }
    }

    /**
     * 获取随机码
     */
    private void requestRandomNum() {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", phone);
        builder.addParams("type", String.valueOf(type));
        new HttpRequester(this).post(this, ApiConfig.RANDOM_NUM, builder);
    }

    /**
     * 验证码发送接口
     *
     * @param randomNum 随机码
     */
    private void sendSmsCode(String randomNum) {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", phone);
        // The sign value is SignUtils.encrypt applied to a fixed prefix followed by the phone and
        // then the random number, joined in that order.
        builder.addParams("signKey", SignUtils.encrypt("SIGN_SALT_PLACEHOLDER" + phone + randomNum));
        builder.addParams("type", String.valueOf(type));
        new HttpRequester(this).post(this, ApiConfig.SEND_CODE, builder);
    }

    private void callService() {
        // If granted, the dialog opens directly. If denied, a rationale is shown and the
        // permission is asked for again when its button is pressed. If never-ask-again is set, the
        // permission is requested again straight away.
        PermissionHelper.checkPermission(this, callPermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showCallServiceDialog();
            }

            @Override
            public void onDenied(String... permission) {
                PermissionHelper.showRationale(RegisterTwoActivity.this, "我们需要使用电话权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(RegisterTwoActivity.this, callPermission, callPermissionRequestCode);
                    }
                });
            }

            @Override
            public void onNeverAskAgain(String... permission) {
                PermissionHelper.requestPermission(RegisterTwoActivity.this, callPermission, callPermissionRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case callPermissionRequestCode:
                // Evaluates grantResults for the call permission. Granted opens the dialog; both
                // kinds of refusal show a settings hint whose button adds no action of its own.
                PermissionHelper.onRequestResult(this, callPermission, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showCallServiceDialog();
                    }

                    @Override
                    public void onDenied(String... permission) {
                        PermissionHelper.showSettingsDialog(RegisterTwoActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... permission) {
                        PermissionHelper.showSettingsDialog(RegisterTwoActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * 显示客服弹窗
     */
    private void showCallServiceDialog() {
        new ServiceDialog(this).show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling the soft input is meant to close the keyboard opened while typing the code; it
        // runs only when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor edit = helper.getPreferences().edit();
        // The pause time in milliseconds and the seconds left let onResume subtract the time spent
        // away.
        edit.putLong("register_timer", System.currentTimeMillis());
        edit.putLong("register_current", remainingSeconds);
        edit.putString("this_phone", phone);
        // commit writes synchronously, so the values are stored before onResume can read them.
        edit.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that no tick or finish callback updates the label after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        remainingSeconds = helper.getPreferences().getLong("register_current", 0l);
        long pausedAt = helper.getPreferences().getLong("register_timer", System.currentTimeMillis());
        // Example: 45 s saved and a pause 20 000 ms ago give 45 - 20 = 25. With nothing saved,
        // both defaults give 0 - 0 = 0.
        remainingSeconds = remainingSeconds - (System.currentTimeMillis() - pausedAt) / 1000;
        // A pause longer than the saved time goes negative and is clamped to 0. startCountDown(0)
        // then finishes at once and makes the label tappable.
        remainingSeconds = remainingSeconds < 0 ? 0 : remainingSeconds;
        String savePhone = helper.getPreferences().getString("this_phone", "");
        // When the saved phone differs, the countdown already running is left as it is.
        if (phone.equals(savePhone)) {
            // 同一手机号返回页面时接着上次的倒计时
            startCountDown(remainingSeconds);
        }
    }
}
