/*
 * Shows one loan platform's details, lets the user pick a term and amount, and estimates the total
 * repayment. initData posts the platform id to the detail endpoint. onResponse parses the reply
 * into loanPlatformInfo, and showLoanPlatform fills the views and builds termOptions. The term
 * picker, and the soft keyboard closing after the amount is edited, both end in updatePayment,
 * which reads the shared fields loanPlatformInfo, selectedTerm and loanAmount. The confirm button
 * posts a commit, and the commit's reply opens a web view at the platform's URL.
 */
package com.braverex.dd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bigkoo.pickerview.OptionsPickerView;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.modle.LoanPlatformInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

public class LoanDetailsActivity extends BaseActivity implements View.OnClickListener,HttpRequester.HttpCallback{
    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.tv_money)
    TextView mTvMoney;
    @Bind(R.id.tv_range)
    TextView mTvRange;
    @Bind(R.id.tv_radio)
    TextView mTvRadio;
    @Bind(R.id.et_money)
    EditText mEtMoney;
    @Bind(R.id.tv4)
    TextView mTv4;
    @Bind(R.id.tv_term)
    TextView mTvTerm;
    @Bind(R.id.tv_payment_money)
    TextView mTvPaymentMoney;
    @Bind(R.id.tv_apply_point)
    TextView mTvApplyPoint;
    @Bind(R.id.tv_apply_require)
    TextView mTvApplyRequire;
    @Bind(R.id.ll_container)
    LinearLayout mLlContainer;
    @Bind(R.id.rl_bottom)
    RelativeLayout mRlBottom;
    /**
     * Stays null until the detail reply arrives; commit, the picker callback and recalculateAmount
     * all return early while it or its platform is null.
     */
    private LoanPlatformInfo loanPlatformInfo;
    private int loanPlatformId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_details;
    }



    @Override
    protected void initData() {
        // The caller passes the platform id as the int extra "id"; without it the id is 0 and is
        // still sent.
        loanPlatformId = getIntent().getIntExtra("id",0);
        PostFormBuilder postFormBuilder = new PostFormBuilder();
        postFormBuilder.addParams("loanPlatformId",String.valueOf(loanPlatformId));
        // The activity is both the context and the callback, so the reply comes back through
        // onResponse tagged with the detail endpoint's id.
        new HttpRequester(this).post(this, ApiConfig.LOAN_PLATFORM_DETAIL,postFormBuilder);
    }

    @Override
    protected void initListener() {
        // The title stays blank until showLoanPlatform sets it to the platform name.
        setTitle("");
    }

    @Override
    protected void initView() {
        mBtSure.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mTvTerm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                commit();
                break;
            case R.id.tv4:
            case R.id.tv_term:
                showTermPicker();
                break;
        }
    }

    private void commit() {
        // Ignored until the detail has loaded, so the platform read when the commit reply arrives
        // has already been set.
        if (loanPlatformInfo==null || loanPlatformInfo.getLoanPlatform()==null) return;
        PostFormBuilder postFormBuilder = new PostFormBuilder();
        postFormBuilder.addParams("loanPlatformId",String.valueOf(loanPlatformId));
        postFormBuilder.addParams("type",String.valueOf(0));
        new HttpRequester(this).post(this, ApiConfig.LOAN_COMMIT,postFormBuilder);
    }

    /**
     * Holds labels such as "7天" (days) or "3个月" (months); updatePayment relies on these
     * one-character and two-character suffixes.
     */
    private List<String> termOptions = new ArrayList<>();
    private String selectedTerm;
    private int loanAmount;
    /**
     * Starts true, so layout passes made before the keyboard has ever opened do not trigger a
     * recalculation.
     */
    private boolean keyboardHidden = true;

    private void showTermPicker() {
        if (termOptions.size()==0) return;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Only the first picker column is used, and its index maps straight into
                // termOptions.
                selectedTerm = termOptions.get(options1);
                if (loanPlatformInfo==null || loanPlatformInfo.getLoanPlatform()==null) return;
                updatePayment();
            }
        })
                .setSubmitText("确定").setCancelText("取消").setTitleText("")
                .setSubCalSize(18).setSubmitColor(getResources().getColor(R.color.color_36d0da)).setCancelColor(getResources().getColor(R.color.color_36d0da)).setTitleBgColor(Color.WHITE).setContentTextSize(18)
                .setLinkage(true).setLabels("", "", "").setCyclic(false, false, false).setSelectOptions(0, 0, 0).setOutSideCancelable(true).isDialog(false).build();
        pvOptions.setPicker(termOptions);
        pvOptions.show();
    }

    @Override
    public void onResponse(int requestId, String result) {
        if (requestId==ApiConfig.LOAN_PLATFORM_DETAIL.id) {
            CommonUtils.log("result:"+result);
            loanPlatformInfo = new Gson().fromJson(result,LoanPlatformInfo.class);
            showLoanPlatform(loanPlatformInfo);
        }else if (requestId==ApiConfig.LOAN_COMMIT.id) {
            CommonUtils.log("result:"+result);
            // The commit reply body is only logged; the web view receives the platform's URL and
            // the platform id.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title","");
            intent.putExtra("url",loanPlatformInfo.getLoanPlatform().getPlatformUrl());
            intent.putExtra("id",loanPlatformId);
            startActivity(intent);
        }
    }

    @Override
    public void onError(int requestId, int code, String error) {

    }

    private void showLoanPlatform(LoanPlatformInfo loanPlatformInfo) {
        if (loanPlatformInfo==null || loanPlatformInfo.getLoanPlatform()==null) return;
        final LoanPlatformInfo.LoanPlatformBean loanPlatform = loanPlatformInfo.getLoanPlatform();
        mLlContainer.setVisibility(View.VISIBLE);
        mRlBottom.setVisibility(View.VISIBLE);
        setTitle(loanPlatform.getName());
        mTvMoney.setText(String.valueOf(loanPlatform.getMaxMoney()));
        mTvRange.setText("期限："+loanPlatform.getRange());
        // The daily rate is the monthly ratio spread over 30 days: a monthRatio of 3.0 shows as
        // "参考日率：0.10%".
        mTvRadio.setText("参考日率："+String.format("%.2f",loanPlatform.getMonthRatio()/30.0)+"%");
        mEtMoney.setText(String.valueOf(loanPlatform.getMaxMoney()));
        // Moves the cursor to the end of the prefilled maximum amount.
        mEtMoney.setSelection(mEtMoney.getText().length());
        String dayRange = loanPlatform.getDayRange();
        if (!TextUtils.isEmpty(dayRange)) {
            // A single value such as "7" becomes "7,", and split turns that into just ["7"]
            // because trailing empty strings are dropped. "7,14" gives 7天 and 14天. Day terms come
            // before month terms.
            if (!dayRange.contains(",")) {
                dayRange+=",";
            }
            String[] range = dayRange.split(",");
            for (int i = 0; i < range.length; i++) {
                termOptions.add(range[i]+"天");
            }
        }
        String monthRange = loanPlatform.getMonthRange();
        if (!TextUtils.isEmpty(monthRange)) {
            if (!monthRange.contains(",")) {
                monthRange+=",";
            }
            String[] range = monthRange.split(",");
            for (int i = 0; i < range.length; i++) {
                termOptions.add(range[i]+"个月");
            }
        }
        // With no terms there is no estimate, and the apply points and requirements are left
        // unset.
        if (termOptions.size()==0) return;
        selectedTerm = termOptions.get(0);
        loanAmount = loanPlatform.getMaxMoney();
        updatePayment();
        mTvApplyPoint.setText(loanPlatform.getApplyPoint());
        mTvApplyRequire.setText(loanPlatform.getRequireDesc());
    }

    /**
     * Adds simple interest to the principal. For days the rate per day is monthRatio/30 percent:
     * 1000 at monthRatio 3 for "7天" gives 1000*3/30/100*7+1000 = 1007.00. For months the ratio is
     * used directly: "3个月" gives 1000*3/100*3+1000 = 1090.00. Callers must already have set
     * loanPlatformInfo and selectedTerm.
     */
    private void updatePayment() {
        LoanPlatformInfo.LoanPlatformBean loanPlatform = loanPlatformInfo.getLoanPlatform();
        // The last character decides the unit; any label not ending in 天 is treated as months and
        // loses its last two characters.
        String unit = selectedTerm.substring(selectedTerm.length() - 1);
        if ("天".equals(unit)) {
            mTv4.setText("天");
            mTvTerm.setText(selectedTerm.substring(0,selectedTerm.length()-1));
            double payment = loanAmount * loanPlatform.getMonthRatio()/30.0/100.0*(Integer.valueOf(selectedTerm.substring(0, selectedTerm.length() - 1)))+loanAmount;
            mTvPaymentMoney.setText(String.format("%.2f",payment));
        }else {
            mTv4.setText("个月");
            mTvTerm.setText(selectedTerm.substring(0,selectedTerm.length()-2));
            double payment = loanAmount * loanPlatform.getMonthRatio()/100.0*(Integer.valueOf(selectedTerm.substring(0, selectedTerm.length() - 2)))+loanAmount;
            mTvPaymentMoney.setText(String.format("%.2f",payment));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_container);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A large gap below the visible frame means the soft keyboard is shown
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // A gap of more than 100 pixels between the root view's height and the visible
                // frame's bottom counts as the keyboard being up.
                if (heightDifference > 100) {
                    CommonUtils.log("弹起");
                    keyboardHidden = false;
                }else {
                    // The amount is recalculated only on the change from shown to hidden, not on
                    // every layout pass.
                    if (!keyboardHidden) {
                        keyboardHidden=true;
                        CommonUtils.log("关闭");
                        recalculateAmount();
                    }
                }
            }
        });
    }

    private void recalculateAmount() {
        if (loanPlatformInfo==null || loanPlatformInfo.getLoanPlatform()==null) return;
        String loanAmountStr = mEtMoney.getText().toString();
        // An empty field counts as 0. Other text goes through Integer.valueOf, which throws
        // NumberFormatException for non-numeric or out-of-range input.
        loanAmount = Integer.valueOf(TextUtils.isEmpty(loanAmountStr)?"0":loanAmountStr);
        updatePayment();
    }
}
