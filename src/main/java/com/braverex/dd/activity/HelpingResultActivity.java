/*
 * Confirmation screen shown after feedback is sent, whose only action, the confirm button, closes
 * it.
 */
package com.braverex.dd.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.base.BaseActivity;

/**
 * 帮助与反馈成功
 *
 */

public class HelpingResultActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.bt_sure)
    Button mBtSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helping_result;
    }

    @Override
    protected void initListener() {
        setTitle("反馈成功");
    }

    @Override
    protected void initView() {
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Closing returns to whatever screen lies below, since HelpingActivity finished
                // itself when it opened this one.
                finish();
                break;
        }
    }
}
