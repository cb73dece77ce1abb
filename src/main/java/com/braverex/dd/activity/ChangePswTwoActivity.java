/*
 * Second step of a password change: the user types a new password, can toggle whether it is shown,
 * and submits it. submitNewPassword sends the encrypted password together with a signature over
 * the phone and that encrypted value. A CHANGE_PASSWORD reply clears the token, logs out and
 * closes the screen.
 */
package com.braverex.dd.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * 设置新密码
 *
 */

public class ChangePswTwoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.tv_phone)
    TextView mTvPhone;
    @Bind(R.id.iv_psw_hint)
    ImageView mIvPswHint;
    @Bind(R.id.et_psw)
    EditText mEtPsw;
    @Bind(R.id.bt_sure)
    Button mBtSure;

    /**
     * False at start, matching a masked input. Each tap on the icon flips it along with the
     * transformation method and the icon.
     */
    private boolean pswVisible; //密码是否可见

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_psw_two;
    }

    @Override
    protected void initListener() {
        setTitle("修改密码");
        mTvPhone.setText(helper.getPhone());
    }

    @Override
    protected void initView() {
        mIvPswHint.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_psw_hint:
                //密码显示
                if (pswVisible) {
                    mEtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvPswHint.setImageResource(R.mipmap.ic_hint_psw2_gray);
                    pswVisible = false;
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    mEtPsw.setSelection(mEtPsw.getText().length());
                } else {
                    mEtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvPswHint.setImageResource(R.mipmap.ic_hint_psw1_gray);
                    pswVisible = true;
                    mEtPsw.setSelection(mEtPsw.getText().length());

                }

                break;
            case R.id.bt_sure:
                submitNewPassword();
                break;
        }
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        String newPsw = mEtPsw.getText().toString().trim();
        // Length is checked after trim: "  abc12 " becomes "abc12", which has 5 characters and is
        // rejected.
        if (newPsw.length() < 6) {
            CommonUtils.showToast(this, "密码长度至少6位");
        } else {
            PostFormBuilder form = new PostFormBuilder();
            form.addParams("cellphone", helper.getPhone());
            form.addParams("password", SignUtils.encrypt(newPsw));
            // secretKey signs the phone together with the same encrypted password sent above.
            form.addParams("secretKey", SignUtils.sign(helper.getPhone(), SignUtils.encrypt(newPsw)));
            new HttpRequester(this).post(this, ApiConfig.CHANGE_PASSWORD, form);
        }

    }

    @Override
    public void onResponse(int requestCode, String result) {
        if (requestCode == ApiConfig.CHANGE_PASSWORD.id) {
            //修改密码成功
            CommonUtils.log("result:" + result);
            CommonUtils.showToast(this,"修改成功，请重新登录");
            // The token is emptied before logout, and the toast asks the user to log in again with
            // the new password.
            helper.setToken("");
            helper.logout();
            finish();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String message) {

    }
}
