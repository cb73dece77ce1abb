/*
 * Builds a form for a new loan record in one of two modes, one-time or monthly repayment, chosen
 * by the radio group and kept in type. initData precomputes the picker data: years 2017 to 2027
 * with their months and real day counts, 31 repayment days and terms of 1 to 24 months. Tapping a
 * row hides the keyboard and opens a date picker or a single-list picker whose callback writes the
 * choice into a text view. Submit validates the current mode's fields, strips unit text from
 * picked values and posts them, and a matching reply closes the screen.
 */
package com.braverex.dd.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bigkoo.pickerview.OptionsPickerView;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建账单记录
 */
public class RecordOneAccountActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, HttpRequester.HttpCallback {

    @Bind(R.id.et_plat_name)
    EditText mEtPlatName;
    @Bind(R.id.et_one_time_money)
    EditText mEtOneTimeMoney;
    @Bind(R.id.tv_one_pay_time)
    TextView mTvOnePayTime;
    @Bind(R.id.ll_one_time_pay)
    LinearLayout mLlOneTimePay;
    @Bind(R.id.tv_month_term)
    TextView mTvMonthTerm;
    @Bind(R.id.tv_month_give_time)
    TextView mTvMonthGiveTime;
    @Bind(R.id.tv_money_pay_time)
    TextView mTvMoneyPayTime;
    @Bind(R.id.et_month_pay_money)
    EditText mEtMonthPayMoney;
    @Bind(R.id.ll_month_pay)
    LinearLayout mLlMonthPay;
    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.radio1)
    RadioButton mRadio1;
    @Bind(R.id.radio2)
    RadioButton mRadio2;
    @Bind(R.id.radio_group)
    RadioGroup mRadioGroup;
    @Bind(R.id.rl_one_pay_time)
    RelativeLayout mRlOnePayTime;
    @Bind(R.id.rl_month_loan_term)
    RelativeLayout mRlMonthLoanTerm;
    @Bind(R.id.rl_month_give_term)
    RelativeLayout mRlMonthGiveTerm;
    @Bind(R.id.rl_month_pay_term)
    RelativeLayout mRlMonthPayTerm;

    //记录可选范围 年月日
    private List<String> years = new ArrayList<String>(); //==年
    /**
     * Indexed in step with years: months.get(i) holds the twelve labels 1月 to 12月 for
     * years.get(i), in a fresh list for each year.
     */
    private List<List<String>> months = new ArrayList<List<String>>();//==月份
    /**
     * days.get(i).get(m) holds the day labels for year i and month index m. For example,
     * days.get(3).get(1) is 2020, February, with 29 entries from 1日 to 29日.
     */
    private List<List<List<String>>> days = new ArrayList<List<List<String>>>();//==日期

    //每月还款日
    private List<String> repayDays = new ArrayList<String>();

    //还款期限
    private List<String> loanTerms = new ArrayList<>();

    /**
     * Set only by onCheckedChanged; until the group reports a change it stays 0, so submit takes
     * the one-time path.
     */
    private int type = 0;//0,一次性还款。1，每月定期还款

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_one_account;
    }

    @Override
    protected void initData() {

        // Eleven years, 2017 to 2027 inclusive, each stored as a label such as 2017年. The date
        // picker later drops the last character to get the number back.
        for (int year = 2017; year <= 2027; year++) {//循环添加年份
            years.add(year + "年");


            List<String> months_year = new ArrayList<String>();//每年都要重新定义月份的list
            List<List<String>> days_month = new ArrayList<List<String>>();//日list也要每次都新定义，不能放到月的循环外面，否则会被篡改为外面那一个
            for (int month = 1; month <= 12; month++) {//循环添加月份
                months_year.add(month + "月");
                //获取每月的天数
                int dayCountOfMonth = getDaysInMonth(year, month);

                List<String> days_month_day = new ArrayList<String>();//日list也要每次都新定义，不能放到月的循环外面，否则会被篡改为外面那一个
                for (int day = 1; day <= dayCountOfMonth; day++) {//循环添加日
                    days_month_day.add(day + "日");
                }

                days_month.add(days_month_day);//填充内部日列表
            }
            months.add(months_year);//填充月份列表
            days.add(days_month);//填充日列表
        }

        //每月还款日数据填充
        for (int i = 1; i <= 31; i++) {
            // Days 1 to 9 get a leading zero, giving labels such as 每月07日. submitMonthlyRepay cuts
            // off two leading characters and one trailing character, which leaves 07.
            if (i <= 9) {
                repayDays.add("每月0" + i + "日");
            } else {
                repayDays.add("每月" + i + "日");
            }
        }
        //还款期限
        for (int i = 1; i <= 24; i++) {
            // Twenty-four labels from 1个月 to 24个月. Each ends in the two characters 个月, which
            // submitMonthlyRepay removes, so 12个月 becomes 12.
            loanTerms.add(i + "个月");
        }
    }

    @Override
    protected void initListener() {
        immersionBar.keyboardEnable(true).init();
        setTitle("借款/贷款");
    }

    @Override
    protected void initView() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mRlOnePayTime.setOnClickListener(this);
        mRlMonthGiveTerm.setOnClickListener(this);
        mRlMonthLoanTerm.setOnClickListener(this);
        mRlMonthPayTerm.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Shows the block for the checked mode and hides the other; an id other than the two
        // buttons changes nothing.
        switch (checkedId) {
            case R.id.radio1:
                mLlOneTimePay.setVisibility(View.VISIBLE);
                mLlMonthPay.setVisibility(View.GONE);
                //一次性还款
                type = 0;
                break;
            case R.id.radio2:
                mLlOneTimePay.setVisibility(View.GONE);
                mLlMonthPay.setVisibility(View.VISIBLE);
                type = 1;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure://确定
                // Routes by the mode in type; only the values 0 and 1 lead to a submission.
                if (type == 0) {
                    submitOneTimeRepay();
                } else if (type == 1) {
                    submitMonthlyRepay();
                }
                break;
            case R.id.rl_one_pay_time://一次性还款，还款日期
                // The soft keyboard of whichever input has focus is closed before the picker
                // appears.
                hideKeyboard();
                // The first argument picks which text view receives the date: 1 for the one-time
                // repayment date, 2 for the loan date.
                showDatePicker(1, years, months, days);
                break;
            case R.id.rl_month_loan_term://每月定期还款。选择借款期限
                hideKeyboard();
                showOptionPicker(1, loanTerms);
                break;
            case R.id.rl_month_give_term://每月定期还款。选择放贷日期
                hideKeyboard();
                showDatePicker(2, years, months, days);
                break;
            case R.id.rl_month_pay_term://每月定期还款。还款日
                hideKeyboard();
                showOptionPicker(2, repayDays);
                break;
        }
    }

    /**
     * 一次性还款
     */
    private void submitOneTimeRepay() {
        //平台名称
        String platName = mEtPlatName.getText().toString().trim();
        //还款金额
        String repaymentMoney = mEtOneTimeMoney.getText().toString().trim();
        //还款日期
        String repaymentDate = mTvOnePayTime.getText().toString().trim();

        // Checks stop at the first failing field and show a single toast. The date counts as unset
        // while its text still equals the placeholder 请选择.
        if (TextUtils.isEmpty(platName)) {
            CommonUtils.showToast(this, "请填写个人或平台名称");
        } else if (TextUtils.isEmpty(repaymentMoney)) {
            CommonUtils.showToast(this, "请填写待还金额");
        } else if ("请选择".equals(repaymentDate)) {
            CommonUtils.showToast(this, "请选择还款日期");
        } else {
            //开始提交
            PostFormBuilder builder = new PostFormBuilder();
            builder.addParams("platformName", platName);
            // This method runs only when type is 0, so repaymentType is always sent as "0" here.
            builder.addParams("repaymentType", String.valueOf(type));
            builder.addParams("repaymentMoney", repaymentMoney);
            builder.addParams("repaymentDate", repaymentDate);

            new HttpRequester(this).post(this, ApiConfig.addAccountApi, builder);
        }
    }

    /**
     * 每月定期还款
     */
    private void submitMonthlyRepay() {
        //平台名称
        String platName = mEtPlatName.getText().toString().trim();
        //借款期限
        String loanTerm = mTvMonthTerm.getText().toString();
        //放贷日期
        String loanTime = mTvMonthGiveTime.getText().toString().trim();
        //还款日
        String repaymentDay = mTvMoneyPayTime.getText().toString().trim();
        //每月还款金额
        String repaymentMoney = mEtMonthPayMoney.getText().toString().trim();


        // Same first-failure order, here over name, term, loan date, repayment day and monthly
        // amount. Picked fields count as unset while they still show 请选择.
        if (TextUtils.isEmpty(platName)) {
            CommonUtils.showToast(this, "请填写个人或平台名称");
        } else if ("请选择".equals(loanTerm)) {
            CommonUtils.showToast(this, "请选择借款期限");
        } else if ("请选择".equals(loanTime)) {
            CommonUtils.showToast(this, "请选择放款日期");
        } else if ("请选择".equals(repaymentDay)) {
            CommonUtils.showToast(this, "请选择还款日期");
        } else if (TextUtils.isEmpty(repaymentMoney)) {
            CommonUtils.showToast(this, "请填写每月还款金额");
        } else {
            //去掉 "个月"
            String loanString = loanTerm.substring(0, loanTerm.length() - 2);
            //去掉 每月日
            String repayDayString = repaymentDay.substring(2, repaymentDay.length() - 1);
            // By this point a term such as 12个月 has become 12 and a repayment day such as 每月05日
            // has become 05. Both cuts depend on the label formats built in initData.
            CommonUtils.log("term:" + loanString + ",payDay:" + repayDayString);

            //开始提交
            PostFormBuilder builder = new PostFormBuilder();
            // Unlike the one-time request, no repaymentType parameter is added here; both modes
            // post to addAccountApi.
            builder.addParams("platformName", platName);
            builder.addParams("repaymentMoney", repaymentMoney);
            builder.addParams("loanTerm", loanString);
            builder.addParams("loanTime", loanTime);
            builder.addParams("repaymentDay", repayDayString);

            new HttpRequester(this).post(this, ApiConfig.addAccountApi, builder);
        }
    }

    @Override
    public void onResponse(int requestCode, String response) {
        // Any reply carrying addAccountApi's id closes the form; its body is only logged.
        if (requestCode == ApiConfig.addAccountApi.id) {
            CommonUtils.log("result:" + response);
            //关闭该界面
            finish();
        }
    }

    @Override
    public void onError(int id, int code, String message) {

    }


    /**
     * 弹出日期选择器
     *
     * @param years
     * @param months
     * @param days
     */
    private void showDatePicker(final int type, final List<String> years, final List<List<String>> months,
                                final List<List<List<String>>> days) {
        //条件选择器
        final OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // option1 picks the year, option2 the month within it and option3 the day within
                // that month, indexing the three nested lists in step.
                String year = years.get(option1);
                String month = months.get(option1).get(option2);
                String day = days.get(option1).get(option2).get(option3);

                // Drops the unit character from each part, so 2020年, 2月 and 9日 give 2020-2-9, with
                // no zero padding.
                String dateString = year.substring(0, year.length() - 1) + "-" +
                        month.substring(0, month.length() - 1) + "-" +
                        day.substring(0, day.length() - 1);
                // type here is the method parameter, not the field, so picking a date never
                // changes the repayment mode.
                if (type == 1) {//日期
                    mTvOnePayTime.setText(dateString);
                    mTvOnePayTime.setTextColor(ContextCompat.getColor(RecordOneAccountActivity.this, R.color.color_555555));
                } else if (type == 2) {
                    mTvMonthGiveTime.setText(dateString);
                    mTvMonthGiveTime.setTextColor(ContextCompat.getColor(RecordOneAccountActivity.this, R.color.color_555555));
                }
            }
        }).setSubmitText("完成")
                .setCancelText("取消")
                .setTitleText("")
                .setSubCalSize(18)
                .setSubmitColor(getResources().getColor(R.color.color_36d0da))
                .setCancelColor(getResources().getColor(R.color.color_36d0da))
                .setTitleBgColor(Color.WHITE)
                .setContentTextSize(20)
                .setLinkage(true)
                .setLabels("", "", "")
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(true)
                .isDialog(false)
                .build();
        //给条件选择器选项赋值
        pvOptions.setPicker(years, months, days);
        //弹出对话框
        pvOptions.show();
    }

    /**
     * 单选列表
     *
     * @param options
     */
    private void showOptionPicker(final int type, final List<String> options) {
        //条件选择器
        final OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // Only the first column is used. The label is stored as shown, units included, and
                // is stripped only at submit time.
                String value = options.get(option1);
                if (type == 1) {//借款期限
                    mTvMonthTerm.setText(value);
                    mTvMonthTerm.setTextColor(ContextCompat.getColor(RecordOneAccountActivity.this, R.color.color_555555));
                } else if (type == 2) {//还款日
                    mTvMoneyPayTime.setText(value);
                    mTvMoneyPayTime.setTextColor(ContextCompat.getColor(RecordOneAccountActivity.this, R.color.color_555555));
                }

            }
        }).setSubmitText("完成")
                .setCancelText("取消")
                .setTitleText("")
                .setSubCalSize(18)
                .setSubmitColor(getResources().getColor(R.color.color_36d0da))
                .setCancelColor(getResources().getColor(R.color.color_36d0da))
                .setTitleBgColor(Color.WHITE)
                .setContentTextSize(20)
                .setLinkage(true)
                .setLabels("", "", "")
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(true)
                .isDialog(false)
                .build();
        //给条件选择器选项赋值
        pvOptions.setPicker(options);
        //弹出对话框
        pvOptions.show();
    }

    /**
     * 返回指定月份的天数
     *
     * @param year  :年份
     * @param month ：月份 (月份的值[1-12]
     * @return
     */
    public int getDaysInMonth(int year, int month) {
        //某天为闰年的条件
        //1.能被四整除且不能被100整除2.能被400整除
        boolean isLeapYear = ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
        // Stays 0 for a month outside 1 to 12, so such a month would get no day labels.
        int dayCountOfMonth = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayCountOfMonth = 31;
                break;
            // February follows the leap flag: 2020 and 2000 give 29 days, while 2019 and 2100 give
            // 28.
            case 2:
                dayCountOfMonth = isLeapYear ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayCountOfMonth = 30;
                break;
            default:
                break;
        }
        return dayCountOfMonth;
    }

    /***
     * 收起键盘
     */
    protected void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus. The resulting exception is caught
        // and only printed, so the picker still opens.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
