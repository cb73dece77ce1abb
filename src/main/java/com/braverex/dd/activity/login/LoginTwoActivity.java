/*
 * Login screen for a phone number and password: tapping continue posts the phone, the encrypted
 * password and a signature to LOGIN, and a reply carrying a cookie saves the session and switches
 * to MainActivity. The forgot-password link starts a chain of two requests, RANDOM_NUM then
 * SEND_CODE, each fired from the previous reply, and ends on RegisterTwoActivity. The service icon
 * goes through the runtime call-phone permission flow before opening ServiceDialog, and both the
 * back button and the back key return to MainActivity. Every request uses this activity as its
 * callback, so all replies arrive in onResponse, which dispatches them by ApiConfig id.
 */
package com.braverex.dd.activity.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.MainActivity;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.util.SignUtils;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.dialog.ServiceDialog;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTwoActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {
    @Bind(R.id.iv_service)
    ImageView mIvService;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_psw)
    EditText mEtPsw;
    @Bind(R.id.tv_continue)
    TextView mTvContinue;
    @Bind(R.id.main)
    LinearLayout mMain;
    @Bind(R.id.tv_forget_psw)
    TextView mTvForgetPsw;
    @Bind(R.id.ll_back)
    LinearLayout mLlBack;

    /**
     * This permission and the request code below are shared by requestCallPermission and
     * onRequestPermissionsResult, so a result is matched to the request that asked for it.
     */
    private final String callPermission = Manifest.permission.CALL_PHONE;
    /**
     * Must stay a final int initialized by a literal: the switch in onRequestPermissionsResult
     * uses it as a case label, which needs a compile-time constant.
     */
    private final int callPermissionRequestCode = 1;
    /**
     * Number handed over by the starting intent; it stays null when no "phone" extra was sent.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_two;
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getStringExtra("phone");
        }
    }

    @Override
    protected void initListener() {
        setTitle("");
        immersionBar.keyboardEnable(true);
        // Relies on initData having filled phone first; a null phone leaves the field empty, since
        // TextView treats null text as empty, and the selection below then sits at 0.
        mEtPhone.setText(phone);
        // Puts the cursor after the prefilled number, if one was passed in.
        mEtPhone.setSelection(mEtPhone.getText().length());
    }

    @Override
    protected void initView() {
        // The continue button is the view kept above the keyboard, so it stays tappable while the
        // user types.
        adjustForKeyboard(mMain, mTvContinue);
        mTvContinue.setOnClickListener(this);
        mTvForgetPsw.setOnClickListener(this);
        mIvService.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                login();
                break;
            // The back button and the back key both open MainActivity and finish this screen,
            // instead of returning to whatever was below it.
            case R.id.ll_back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.iv_service:
                requestCallPermission();
                break;
            case R.id.tv_forget_psw:
                requestVerifyCode();
                break;
        }
    }

    /**
     * Checks the number with CommonUtils.isMobile before the first recovery request; type 1 is
     * sent here, again with SEND_CODE, and as the type extra to RegisterTwoActivity.
     */
    private void requestVerifyCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (!CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "请输入手机号码");
        } else {
            PostFormBuilder builder = new PostFormBuilder();
            builder.addParams("cellphone", phone);
            builder.addParams("type", String.valueOf(1));
            new HttpRequester(this).post(this, ApiConfig.RANDOM_NUM, builder);
        }
    }

    /**
     * Only an empty phone is rejected here, while the recovery path uses isMobile; the password
     * must be at least 6 characters after trimming, so "12345 " trims to 5 and gets the toast.
     */
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String password = mEtPsw.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, "请输入争取的手机号码");
        } else if (password.length() < 6) {
            CommonUtils.showToast(this, "密码至少6位");
        } else {
            PostFormBuilder builder = new PostFormBuilder();
            builder.addParams("cellphone", phone);
            // The form carries SignUtils.encrypt's output in place of the typed password, and
            // secretKey signs the phone together with that same encrypted value.
            builder.addParams("password", SignUtils.encrypt(password));
            builder.addParams("secretKey", SignUtils.sign(phone, SignUtils.encrypt(password)));
            // The reply comes back to onResponse under ApiConfig.LOGIN.id.
            new HttpRequester(this).post(this, ApiConfig.LOGIN, builder);
        }
    }

    /**
     * A grant goes straight to the service dialog; a denial shows a rationale and asks again only
     * when its button is tapped; never-ask-again requests directly. Each request returns through
     * onRequestPermissionsResult.
     */
    private void requestCallPermission() {
        PermissionHelper.checkPermission(this, callPermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showCallServiceDialog();
            }

            @Override
            public void onDenied(String... permission) {
                PermissionHelper.showRationale(LoginTwoActivity.this, "我们需要使用电话权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionHelper.requestPermission(LoginTwoActivity.this, callPermission, callPermissionRequestCode);
                            }
                        });
            }

            @Override
            public void onNeverAskAgain(String... permission) {
                PermissionHelper.requestPermission(LoginTwoActivity.this, callPermission, callPermissionRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only callPermissionRequestCode is handled; PermissionHelper reads the grant results and
        // opens the service dialog on a grant, otherwise a settings hint whose button listener is
        // empty.
        switch (requestCode) {
            case callPermissionRequestCode:
                PermissionHelper.onRequestResult(this, callPermission, grantResults,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showCallServiceDialog();
                            }

                            @Override
                            public void onDenied(String... permission) {
                                PermissionHelper.showSettingsDialog(LoginTwoActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                            }

                            @Override
                            public void onNeverAskAgain(String... permission) {
                                PermissionHelper.showSettingsDialog(LoginTwoActivity.this, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                            }
                        });
                break;
        }
    }

    @Override
    public void onResponse(int id, String result) {
        // Replies are told apart by the id of the ApiConfig entry passed to post, so each branch
        // must match the entry its request used.
        if (id == ApiConfig.LOGIN.id) {
            // The login response carries the session cookie, so its body is not logged.
            CommonUtils.log("result received");
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when "cookie" is absent. The catch then leaves the cookie,
                // phone and login state unsaved, tells the user, and this screen stays open.
                String cookie = jsonObject.getString("cookie");
                // Cookie and phone are saved before the login state is marked and announced, so
                // the session data is in place by the time that state changes.
                helper.saveCookie(cookie);
                helper.savePhone(mEtPhone.getText().toString().trim());
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                helper.markLoggedIn();
                helper.notifyLoggedIn();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showToast(this, "服务器异常");
            }
        } else if (id == ApiConfig.RANDOM_NUM.id) {
            // Password recovery runs in three steps: RANDOM_NUM returns randomNum, which
            // sendSmsCode signs for SEND_CODE. That response then opens
            // RegisterTwoActivity.
            CommonUtils.log("result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String randomNum = jsonObject.getString("randomNum");
                sendSmsCode(randomNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == ApiConfig.SEND_CODE.id) {
            CommonUtils.log("result:" + result);
            // The reply body is not parsed; reaching this branch is enough to move on, using the
            // phone field as it reads now.
            String phone = mEtPhone.getText().toString().trim();
            Intent intent = new Intent(this, RegisterTwoActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Failed requests produce no message to the user from here.
     */
    @Override
    public void onError(int id, int code, String error) {

    }

    /**
     * Re-reads and re-checks the phone field, which the user may have edited while RANDOM_NUM was
     * pending; signKey encrypts a fixed prefix followed by the phone and randomNum, in that order.
     */
    private void sendSmsCode(String randomNum) {
        String phone = mEtPhone.getText().toString().trim();
        if (!CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "请输入正确的手机号码");
        } else {
            PostFormBuilder builder = new PostFormBuilder();
            builder.addParams("cellphone", phone);
            builder.addParams("signKey", SignUtils.encrypt("SIGN_SALT_PLACEHOLDER" + phone + randomNum));
            builder.addParams("type", String.valueOf(1));
            new HttpRequester(this).post(this, ApiConfig.SEND_CODE, builder);
        }
    }

    private void showCallServiceDialog() {
        new ServiceDialog(this).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After starting MainActivity and finishing, the key event still goes to super, so the
        // default back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Scrolls the root view so that the given view stays above the soft keyboard.
    private void adjustForKeyboard(final View rootView, final View focus) {
        // The listener runs on every layout pass and is never removed, so the scroll position is
        // recomputed each time.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();

                        // The visible frame's bottom rises when the keyboard opens, so the gap to
                        // the full root height approximates the keyboard's height; a gap of 100
                        // pixels or less counts as no keyboard.
                        int keypadHeight = screenHeight - r.bottom;

                        if (keypadHeight > 100) {
                            int[] location = new int[2];
                            focus.getLocationInWindow(location);
                            int focusY = location[1] + focus.getHeight();

                            // Scrolls by how far the bottom of focus sits below the visible frame,
                            // plus a 20-pixel margin: a root height of 1920 and r.bottom of 1100
                            // give a keypad of 820; focus at y 1150 with height 60 ends at 1210,
                            // so offset is 110 and the scroll goes to 130.
                            int offset = focusY - r.bottom;
                            rootView.scrollTo(0, offset + 20);
                        } else {
                            // Returns to the unscrolled layout once the keyboard closes.
                            rootView.scrollTo(0, 0);
                        }
                    }
                });
    }
}
