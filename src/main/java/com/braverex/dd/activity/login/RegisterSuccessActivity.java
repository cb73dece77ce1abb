/*
 * Shows the screen that registration opens when the server reports startInsurance 1. The only way
 * out is the confirm button, which opens RecommentActivity and finishes this screen.
 */
package com.braverex.dd.activity.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.base.BaseActivity;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.tv_protocol)
    TextView mTvProtocol;
    @Bind(R.id.ll_back)
    LinearLayout mLlBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initListener() {
        setTitle("温馨提示");

        // Hiding the back container, together with the consumed back key below, leaves the confirm
        // button as the only way to leave.
        mLlBack.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        mBtSure.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.bt_sure:
            {
                Intent intent = new Intent(this, RecommentActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so returning from
                // RecommentActivity does not land here again.
                finish();
            }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so pressing it leaves the screen open; all other
        // keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
