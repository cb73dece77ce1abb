/*
 * First step of a password change: the user enters a four-character code sent to the stored phone
 * number, and a correct code opens the next step. Requesting a new code takes two calls.
 * RANDOM_NUM returns a random number, requestSignedCode turns it into a signKey for SEND_CODE, and
 * a successful send restarts the 60-second countdown. onResponse routes all three replies by
 * request code. onPause saves the countdown's remaining seconds to preferences and onResume
 * recomputes them from the wall-clock time that passed, so the countdown keeps running down while
 * the screen is away.
 */
package com.braverex.dd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.view.VerificationCodeView;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */

public class ChangePswOneActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.tv_phone)
    TextView mTvPhone;
    @Bind(R.id.ver_code)
    VerificationCodeView mVerCode;
    @Bind(R.id.tv_timer)
    TextView mTvTimer;

    private CountDownTimer countDownTimer;
    /**
     * Seconds left on the countdown. Each tick updates it, onPause saves it and onResume
     * recomputes it.
     */
    private long remainingSeconds;  //剩余秒数


    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_psw_one;
    }

    @Override
    protected void initListener() {
        setTitle("修改密码");
        mTvPhone.setText(helper.getPhone());
        immersionBar.keyboardEnable(true).init();
        CommonUtils.showKeyboard(this);
        // A 60-second countdown starts on entry, and is saved as what the first onResume
        // restores, so a value left by an earlier visit does not replace it.
        helper.getPreferences().edit().putLong("change_psw_timer", System.currentTimeMillis())
                .putLong("change_psw_timer_current", 60).commit();
        startCountDown(60);
    }

    @Override
    protected void initView() {
        mTvTimer.setOnClickListener(this);
        mVerCode.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void onCodeAdded() {
                String verificationCode = mVerCode.getInputContent();
                // Fewer than four characters sends nothing, because the check runs on each
                // onCodeAdded call and only a length of exactly 4 submits.
                if (verificationCode.length() == 4) {
                    hideKeyboard();
                    submitCheckCode(verificationCode);

                }
            }

            @Override
            public void onCodeRemoved() {
            }
        });
    }

    /**
     * Sends the entered code with the stored phone number. Only a CHECK_CODE reply leads on to the
     * next step, and a failure leaves the screen unchanged.
     */
    private void submitCheckCode(String checkCode) {
        PostFormBuilder form = new PostFormBuilder();
        form.addParams("cellphone", helper.getPhone());
        form.addParams("checkCode", checkCode);
        new HttpRequester(this).post(this, ApiConfig.CHECK_CODE, form);
    }


    private void startCountDown(long remainingSeconds) {

        // A countdown already running is stopped, so only the new one updates the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms for remainingSeconds * 1000 ms, so 45 gives a 45-second timer. A
        // value of 0 makes CountDownTimer call onFinish at once, which re-enables the label.
        countDownTimer = new CountDownTimer(remainingSeconds * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left, truncated: 44900 ms shows as 44.
                ChangePswOneActivity.this.remainingSeconds = millisUntilFinished / 1000;

                mTvTimer.setText(ChangePswOneActivity.this.remainingSeconds + "秒后重新获取验证码");
                mTvTimer.setTextColor(ContextCompat.getColor(ChangePswOneActivity.this,R.color.color_c7c7c7));
                // The label is not clickable while counting, so a new code cannot be requested
                // until onFinish runs.
                mTvTimer.setClickable(false);

            }

            @Override
            public void onFinish() {

                ChangePswOneActivity.this.remainingSeconds = 0;
                mTvTimer.setText("获取验证码");
                mTvTimer.setTextColor(ContextCompat.getColor(ChangePswOneActivity.this,R.color.color_36d0da));
                mTvTimer.setClickable(true);

            }
        };

        countDownTimer.start();

    }

    @Override
    public void onResponse(int requestCode, String result) {
        if (requestCode == ApiConfig.CHECK_CODE.id) {
            CommonUtils.log("result:" + result);
            //验证成功
            startActivity(new Intent(this, ChangePswTwoActivity.class));
            finish();
        } else if (requestCode == ApiConfig.RANDOM_NUM.id) {
            CommonUtils.log("result:" + result);
            //请求生成签名的随机数成功
            CommonUtils.log("result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The random number from RANDOM_NUM feeds straight into the SEND_CODE request. If
                // the reply has no randomNum, JSONException is thrown and only printed, so no code
                // is sent.
                requestSignedCode(jsonObject.getString("randomNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ApiConfig.SEND_CODE.id) {
            //获取验证码成功
            CommonUtils.log("result:" + result);
            // Once a code has been sent, a fresh 60-second countdown replaces the old one.
            startCountDown(60);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timer:
                //获取验证码
                requestVerifyCode();
                break;
        }
    }

    /**
     * First of two requests for a new code. The same type value 1 is sent again with SEND_CODE.
     */
    private void requestVerifyCode() {
        PostFormBuilder form = new PostFormBuilder();
        form.addParams("cellphone", helper.getPhone());
        form.addParams("type", String.valueOf(1));
        new HttpRequester(this).post(this, ApiConfig.RANDOM_NUM, form);
    }

    private void requestSignedCode(String random) {
        PostFormBuilder form = new PostFormBuilder();
        form.addParams("cellphone", helper.getPhone());
        // signKey is SignUtils.encrypt over a constant string, the phone and the random number
        // just received, so each send request is tied to that number.
        form.addParams("signKey", SignUtils.encrypt("YOUR_SIGN_SALT" + helper.getPhone() + random));
        form.addParams("type", String.valueOf(1));
        new HttpRequester(this).post(this, ApiConfig.SEND_CODE, form);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current time together with the seconds left, so onResume can subtract the
        // time spent away.
        SharedPreferences.Editor edit = helper.getPreferences().edit();
        edit.putLong("change_psw_timer", System.currentTimeMillis());
        edit.putLong("change_psw_timer_current", remainingSeconds);
        edit.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick touches the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        remainingSeconds = helper.getPreferences().getLong("change_psw_timer_current", 0);
        long lastTimer = helper.getPreferences().getLong("change_psw_timer", System.currentTimeMillis());
        // Subtracts the whole seconds elapsed since the saved time. For example, 45 saved and 15.8
        // s away gives 45 - 15 = 30, while 70 s away gives -25, which is clamped to 0 below. With
        // nothing saved, the time defaults to now and the seconds to 0.
        remainingSeconds = remainingSeconds - (System.currentTimeMillis() - lastTimer) / 1000;
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }
        startCountDown(remainingSeconds);
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
