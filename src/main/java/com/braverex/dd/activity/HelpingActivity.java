/*
 * Feedback form: the submit button posts the trimmed text to FEEDBACK. A successful reply opens
 * the result screen and closes this one, so back does not return to the filled form. Failures
 * leave the form as it is.
 */
package com.braverex.dd.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * 帮助与反馈
 *
 */

public class HelpingActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.et_content)
    EditText mEtContent;
    @Bind(R.id.bt_sure)
    Button mBtSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helping;
    }

    @Override
    protected void initListener() {
        setTitle("帮助与反馈");
    }

    @Override
    protected void initView() {
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                //提交反馈
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        String suggestion = mEtContent.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected with a toast, so no request is
        // sent.
        if (TextUtils.isEmpty(suggestion)) {
            CommonUtils.showToast(this,"请填写您的意见或建议");
        } else {
            PostFormBuilder form = new PostFormBuilder();
            form.addParams("content", suggestion);
            new HttpRequester(this).post(this, ApiConfig.FEEDBACK, form);
        }
    }

    @Override
    public void onResponse(int requestCode, String result) {
        if (requestCode == ApiConfig.FEEDBACK.id) {
            //反馈成功
            CommonUtils.log("result:" + result);
            startActivity(new Intent(this, HelpingResultActivity.class));
            finish();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String message) {

    }
}
