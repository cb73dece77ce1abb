/*
 * Security-settings screen with four tappable entries, all handled in onClick by view id. A
 * password change takes two requests: RANDOM_NUM fetches a random number for the stored phone,
 * onResponse signs it and posts SEND_CODE, and the SEND_CODE response opens ChangePswOneActivity.
 * Clearing the cache and logging out each wait for a two-button confirmation dialog. The privacy
 * entry opens WebViewActivity with a fixed agreement URL.
 */
package com.braverex.dd.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.dialog.DoubleHintDialog;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.SignUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.rl_change_psw)
    RelativeLayout mRlChangePsw;
    @Bind(R.id.rl_private_protocol)
    RelativeLayout mRlPrivateProtocol;
    @Bind(R.id.rl_clear_cache)
    RelativeLayout mRlClearCache;
    @Bind(R.id.bt_out_login)
    Button mBtOutLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initListener() {
        setTitle("安全设置");
    }

    @Override
    protected void initView() {
        // Every entry shares this one listener, and onClick tells them apart by view id.
        mRlChangePsw.setOnClickListener(this);
        mRlPrivateProtocol.setOnClickListener(this);
        mRlClearCache.setOnClickListener(this);
        mBtOutLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids that are not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_change_psw:
                requestChangePswCode();
                break;
            case R.id.rl_private_protocol:
                intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // The title extra is passed empty; the page is chosen by the url extra alone.
                intent.putExtra("title", "");
                intent.putExtra("url", "http://agreement.example/app/registerAgreementFTL");
                startActivity(intent);
                break;
            case R.id.rl_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.bt_out_login:
                showLogoutDialog();
                break;
        }
    }

    /**
     * 获取随机码
     */
    private void requestChangePswCode() {
        // Step one of the password change asks for a random number for this phone with type 1. The
        // reply arrives in onResponse, matched by RANDOM_NUM's id.
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", helper.getPhone());//手机号码
        builder.addParams("type", String.valueOf(1));
        // The activity is passed both as the context and as the callback that receives onResponse
        // and onError.
        new HttpRequester(this).post(this, ApiConfig.RANDOM_NUM, builder);
    }

    /**
     * 验证随机码
     */
    private void requestChangePswWithSign(String randomNum) {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("cellphone", helper.getPhone());//手机号码
        // signKey is SignUtils.encrypt over a fixed prefix, then the phone, then the random
        // number, in that order. Changing the order or the parts yields a different key.
        builder.addParams("signKey", SignUtils.encrypt("SIGN_SALT_PLACEHOLDER" + helper.getPhone() + randomNum));
        builder.addParams("type", String.valueOf(1));
        // The reply is matched in onResponse by SEND_CODE's id.
        new HttpRequester(this).post(this, ApiConfig.SEND_CODE, builder);
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        final DoubleHintDialog dialog = new DoubleHintDialog(this);
        dialog.show();
        dialog.setContentText("确定退出登录？");
        dialog.setLeftText("取消");
        dialog.setRightText("确定");
        dialog.setButtonListener(new DoubleHintDialog.ButtonListener() {
            @Override
            public void onRightClick() {
                // The token is emptied and the whole helper is cleared. finish then takes this
                // screen off the back stack, so Back from the login screen does not return here.
                helper.setToken("");
                Intent intent = new Intent(SettingActivity.this, LoginOneActivity.class);
                startActivity(intent);
                helper.clear();
                finish();
                dialog.dismiss();
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDialog() {
        final DoubleHintDialog dialog = new DoubleHintDialog(this);
        dialog.show();
        dialog.setContentText("确定清除缓存？");
        dialog.setLeftText("取消");
        dialog.setRightText("确定");
        dialog.setButtonListener(new DoubleHintDialog.ButtonListener() {
            @Override
            public void onRightClick() {
                try {
                    // Any exception from the delete is only printed, so no success toast appears.
                    // The dialog is dismissed either way.
                    CommonUtils.delete(getCacheDir());
                    CommonUtils.showToast(context, "清除成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onError(int id, int status, String error) {

    }

    @Override
    public void onResponse(int id, String result) {
        // Replies are told apart by the id of the request they answer.
        if (id == ApiConfig.RANDOM_NUM.id) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject object = new JSONObject(result);
                // getString throws JSONException when the body is not JSON or has no randomNum
                // key; that path shows a server-error toast instead of sending step two.
                requestChangePswWithSign(object.getString("randomNum"));
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showToast(this, "服务器异常");
            }
        } else if (id == ApiConfig.SEND_CODE.id) {
            CommonUtils.log("result:" + result);
            // The SEND_CODE body is only logged; any reply carrying this id opens the next screen.
            startActivity(new Intent(SettingActivity.this, ChangePswOneActivity.class));
        }
    }
}
