/*
 * Runs the first login step: the user enters a phone number, and the server is asked whether it is
 * registered. A registered number leads to LoginTwoActivity. An unregistered one triggers a signed
 * send-code request, and on success the user moves to RegisterTwoActivity. phoneNumber is set in
 * checkPhone and reused by every later request and Intent, so it must be filled before the
 * responses arrive. A global-layout listener scrolls the root layout so the continue button stays
 * above the soft keyboard.
 */
package com.braverex.dd.activity.login;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.MainActivity;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOneActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.tv_continue)
    TextView mTvContinue;
    @Bind(R.id.main)
    LinearLayout mMain;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag must be set before super.onCreate, presumably where BaseActivity reads it while
        // setting up the window.
        fullScreenImmersion = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_one;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // A saved phone number pre-fills the field and shows the button whatever its length. The
        // cursor goes to the end so typing appends.
        if (!TextUtils.isEmpty(helper.getPhone())) {
            mEtPhone.setText(helper.getPhone());
            mEtPhone.setSelection(helper.getPhone().length());

            mTvContinue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        adjustScrollForKeyboard(mMain, mTvContinue);

        mTvContinue.setOnClickListener(this);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is shown only at exactly 11 characters, but that is just a length
                // gate: checkPhone still runs the full isMobile check on the trimmed text.
                if (s.length() == 11) {
                    mTvContinue.setVisibility(View.VISIBLE);
                } else {
                    mTvContinue.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                checkPhone();
                break;
        }
    }

    // 校验手机号并查询注册状态
    private void checkPhone() {
        phoneNumber = mEtPhone.getText().toString().trim();
        if (!CommonUtils.isMobile(phoneNumber)) {
            CommonUtils.showToast(this, "手机格式有误");
            return;
        }
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", phoneNumber);
        new HttpRequester(this).post(this, ApiConfig.CHECK_PHONE, builder);
    }

    @Override
    public void onResponse(int id, String result) {
        if (id == ApiConfig.CHECK_PHONE.id) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject obj = new JSONObject(result);
                // randomNum is optional in the reply and defaults to "", which still goes into the
                // signature.
                String randomNum = "";
                if (obj.has("randomNum")) {
                    randomNum = obj.getString("randomNum");
                }
                // A missing or non-numeric isRegiste throws, and the catch below only logs it, so
                // the user stays on this screen with no feedback.
                int isRegiste = obj.getInt("isRegiste");
                // 0：未注册，1：已注册
                handleLoginStatus(randomNum, isRegiste);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == ApiConfig.SEND_CODE.id) {
            // 验证码已发送
            CommonUtils.log("result:" + result);
            // type 0 is passed to RegisterTwoActivity here, matching the type 0 sent with the
            // send-code request.
            Intent intent = new Intent(this, RegisterTwoActivity.class);
            intent.putExtra("phone", phoneNumber);
            intent.putExtra("type", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError(int id, int code, String message) {
        // Only a failed registration check closes the screen. A failed send-code request is
        // ignored, leaving the user on this screen.
        if (id == ApiConfig.CHECK_PHONE.id) {
            finish();
        }
    }

    private void handleLoginStatus(String randomNum, int isRegiste) {
        // Any status other than 0 or 1 falls through both branches and does nothing.
        if (isRegiste == 0) {   // 未注册
            requestRegister(randomNum);
        } else if (isRegiste == 1) {   // 已注册
            Intent intent = new Intent(this, LoginTwoActivity.class);
            intent.putExtra("phone", phoneNumber);
            startActivity(intent);
            finish();
        }
    }

    private void requestRegister(String randomNum) {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", phoneNumber);
        // The signature hashes a fixed prefix, the phone and the server's randomNum concatenated
        // in that order. Any change to the order or content must match what the server expects.
        String signKey = SignUtils.encrypt("sign_salt_placeholder" + phoneNumber + randomNum);
        builder.addParams("signKey", signKey);
        builder.addParams("type", String.valueOf(0));
        new HttpRequester(this).post(this, ApiConfig.SEND_CODE, builder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always opens MainActivity and closes this screen. super still runs afterward
            // with the same key event.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 解决键盘遮挡问题
    private void adjustScrollForKeyboard(final View contentView, final View inputView) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                // This is the part of the root view hidden below the visible frame. For a root
                // height of 1920 and r.bottom of 1100 it is 820, which is above 100, so the
                // keyboard is treated as open.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > 100) {
                    int[] loc = new int[2];
                    inputView.getLocationInWindow(loc);
                    // delta is how far the button's bottom edge lies below the visible frame. For
                    // a top of 1050, a height of 120 and r.bottom of 1100, it is 70, and the
                    // scroll to 90 leaves a 20px margin. A negative delta scrolls the content
                    // downward instead.
                    int delta = loc[1] + inputView.getHeight() - r.bottom;
                    contentView.scrollTo(0, delta + 20);
                } else {
                    contentView.scrollTo(0, 0);
                }
            }
        });
    }
}
