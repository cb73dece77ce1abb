/*
 * Shows one account-book record fetched from the server, lets the user edit its remark, and can
 * delete it. initData posts the record id to the details API. onResponse tells replies apart by
 * request code: it parses the details reply with Gson and fills the views, and a reply to a delete
 * or a remark update closes the screen. The id read from the intent is the one piece of state that
 * all three requests send.
 */
package com.braverex.dd.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.modle.AccountDetailsInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class RecordDetailsActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {
    @Bind(R.id.iv_delete)
    ImageView mIvDelete;
    @Bind(R.id.et_content)
    EditText mEtContent;
    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.tv_money)
    TextView mTvMoney;
    @Bind(R.id.tv_pay_type)
    TextView mTvPayType;
    @Bind(R.id.tv_pay_time)
    TextView mTvPayTime;
    @Bind(R.id.ll_container)
    LinearLayout mLlContainer;

    /**
     * Read from the intent extra "id"; it is 0 when the extra is missing, and is then sent as is
     * in every request.
     */
    private int accountBookId;
    private AccountDetailsInfo accountDetails;//账户详情


    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_details;
    }

    @Override
    protected void initData() {
        //获取数据
        accountBookId = getIntent().getIntExtra("id", 0);
        //请求数据
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("accountBookId", String.valueOf(accountBookId));
        // The activity is both caller and callback, so the reply comes back through onResponse,
        // tagged with accountDetailsApi's id.
        new HttpRequester(this).post(this, ApiConfig.accountDetailsApi, builder);
    }

    @Override
    protected void initListener() {
        setTitle("");
        immersionBar.keyboardEnable(true).init();
        mIvDelete.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        mIvDelete.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onResponse(int requestCode, String response) {
        // Each branch compares against the id of the ApiConfig entry used to post; a request code
        // that matches none of them is ignored.
        if (requestCode == ApiConfig.accountDetailsApi.id) {
            CommonUtils.log("result:" + response);
            //账户详情
            accountDetails = new Gson().fromJson(response, AccountDetailsInfo.class);
            showDetails();
        } else if (requestCode == ApiConfig.deleteApi.id) {
            CommonUtils.log("result:" + response);
            finish();
        } else if (requestCode == ApiConfig.updateRemarkApi.id) {
            CommonUtils.log("result:" + response);
            finish();
        }
    }

    @Override
    public void onError(int id, int code, String message) {

    }

    /**
     * 显示相关信息
     */
    private void showDetails() {
        // Returns without touching the views if parsing gave no record, so the container keeps
        // whatever visibility the layout gave it.
        if (accountDetails == null || accountDetails.getAccountBook() == null) {
            return;
        }
        setTitle(accountDetails.getAccountBook().getPlatformName());
        mLlContainer.setVisibility(View.VISIBLE);
        mTvMoney.setText(CommonUtils.formatMoney(accountDetails.getAccountBook().getMoney()));
        mTvPayTime.setText(accountDetails.getAccountBook().getRepaymentDate());
        // Any repayment type other than 0 is shown as monthly repayment; for example, both 1 and
        // an unexpected 2 map to the second label.
        if (accountDetails.getAccountBook().getRepaymentType() == 0) {
            mTvPayType.setText("一次性还清");
        } else {
            mTvPayType.setText("每月定期还款");
        }
        // An empty or null remark leaves the edit box unchanged. Otherwise the cursor goes after
        // the last character, for example at 5 for a five-character remark.
        if (!TextUtils.isEmpty(accountDetails.getAccountBook().getRemark())) {
            mEtContent.setText(accountDetails.getAccountBook().getRemark());
            mEtContent.setSelection(accountDetails.getAccountBook().getRemark().length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure://确定
                updateRemark();
                break;
            case R.id.iv_delete://删除账单记录
                deleteRecord();
                break;
        }
    }

    /**
     * 删除记录
     */
    private void deleteRecord() {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("accountBookId", String.valueOf(accountBookId));

        new HttpRequester(this).post(this, ApiConfig.deleteApi, builder);
    }

    /**
     * 保存备注
     */
    private void updateRemark() {
        // Trimmed text is sent, so a remark made only of spaces reaches the server as an empty
        // string.
        String remark = mEtContent.getText().toString().trim();

        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("accountBookId", String.valueOf(accountBookId));
        builder.addParams("remark", remark);

        new HttpRequester(this).post(this, ApiConfig.updateRemarkApi, builder);
    }
}
