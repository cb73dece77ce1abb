/*
 * Collects a loan recommendation form and posts it. The form holds name, ID number, Zhima score,
 * education, loan amount, loan term and up to six tag checkboxes. Tapping the education, amount or
 * term text view hides the keyboard and opens a wheel picker filled from the lists built in
 * initData. A pick writes the chosen text back to that view; for the amount it also stores a
 * 1-based index in selectedLoanAmount. On submit, submitApplication stops at the first failed
 * check with a toast, or else posts all values to ApiConfig.RECOMMEND. onResponse closes the
 * screen when that request's id comes back.
 */
package com.braverex.dd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.bigkoo.pickerview.OptionsPickerView;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

public class RecommentActivity extends BaseActivity implements View.OnClickListener,HttpRequester.HttpCallback {
    @Bind(R.id.et_name)
    EditText mEtName;
    @Bind(R.id.et_id_num)
    EditText mEtIdNum;
    @Bind(R.id.et_zhima)
    EditText mEtZhima;
    @Bind(R.id.tv_education_level)
    TextView mTvEducationLevel;
    @Bind(R.id.tv_money)
    TextView mTvMoney;
    @Bind(R.id.tv_term)
    TextView mTvTerm;
    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.tv_protocol)
    TextView mTvProtocol;

    /**
     * Picker entries, filled in initData. The position of an entry is the index the picker reports
     * back, so the order of these lists matters.
     */
    private List<String> educationOptions = new ArrayList<>();
    private List<String> loanAmountOptions = new ArrayList<>();
    private List<String> loanTermOptions = new ArrayList<>();
    /**
     * -1 means no amount has been picked yet. Otherwise it holds the picker index plus one, so 1
     * to 5 for the five amount entries. This number, not the displayed text, is sent as loanMoney.
     */
    private int selectedLoanAmount=-1;
    @Bind(R.id.checkbox1)
    CheckBox mCheckbox1;
    @Bind(R.id.checkbox2)
    CheckBox mCheckbox2;
    @Bind(R.id.checkbox3)
    CheckBox mCheckbox3;
    @Bind(R.id.checkbox4)
    CheckBox mCheckbox4;
    @Bind(R.id.checkbox5)
    CheckBox mCheckbox5;
    @Bind(R.id.checkbox6)
    CheckBox mCheckbox6;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recomment;
    }

    @Override
    protected void initData() {
        educationOptions.add("硕士及以上");
        educationOptions.add("本科");
        educationOptions.add("大专");
        educationOptions.add("中专/高中以下");

        // Order here defines the loanMoney codes. "3千以下" is sent as 1 and "10万以上" as 5.
        loanAmountOptions.add("3千以下");
        loanAmountOptions.add("3千-1万");
        loanAmountOptions.add("1万-5万");
        loanAmountOptions.add("5万-10万");
        loanAmountOptions.add("10万以上");

        loanTermOptions.add("大额分期");
        loanTermOptions.add("短期周转");
    }

    @Override
    protected void initListener() {
        setTitle("智能推荐");
        immersionBar.keyboardEnable(true).init();
    }

    @Override
    protected void initView() {
        mTvEducationLevel.setOnClickListener(this);
        mTvMoney.setOnClickListener(this);
        mTvTerm.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
        mTvProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_education_level:
                // Closes the soft keyboard left open by the edit fields before the picker is
                // shown.
                hideKeyboard();
                // The first argument tells the shared selection callback which text view to
                // update: 1 for education, 2 for amount, 3 for term.
                showOptionPicker(1, educationOptions);
                break;
            case R.id.tv_money:
                hideKeyboard();
                showOptionPicker(2, loanAmountOptions);
                break;
            case R.id.tv_term:
                hideKeyboard();
                showOptionPicker(3, loanTermOptions);
                break;
            case R.id.bt_sure:
                submitApplication();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", "");
                startActivity(intent);
                break;
        }
    }

    /**
     * Each check returns early after its toast, so only the first problem is reported and nothing
     * is sent until all checks pass.
     */
    private void submitApplication() {
        String name = mEtName.getText().toString().trim();
        String idNum = mEtIdNum.getText().toString().trim();
        String zhima = mEtZhima.getText().toString().trim();
        String education = mTvEducationLevel.getText().toString().trim();
        String term = mTvTerm.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            CommonUtils.showToast(this,"请输入您的姓名");
            return;
        }
        if (!CommonUtils.isIdCardNumber(idNum)){
            CommonUtils.showToast(this,"请输入正确的身份证号码");
            return;
        }
        if (TextUtils.isEmpty(zhima)){
            CommonUtils.showToast(this,"请输入芝麻分数");
            return;
        }
        // Education and term are read back from their text views. An unpicked one is therefore
        // detected by equality with the text "请选择". The amount is checked through
        // selectedLoanAmount instead.
        if("请选择".equals(education)){
            CommonUtils.showToast(this,"请选择教育程度");
            return;
        }
        if(selectedLoanAmount==-1){
            CommonUtils.showToast(this,"请选择贷款金额");
            return;
        }
        if("请选择".equals(term)){
            CommonUtils.showToast(this,"请选择贷款期限");
            return;
        }
        // Each checked box adds its text followed by a comma, in box order from 1 to 6.
        StringBuffer stringBuffer = new StringBuffer();
        if(mCheckbox1.isChecked()){
            stringBuffer.append(mCheckbox1.getText()+",");
        }
        if(mCheckbox2.isChecked()){
            stringBuffer.append(mCheckbox2.getText()+",");
        }
        if(mCheckbox3.isChecked()){
            stringBuffer.append(mCheckbox3.getText()+",");
        }
        if(mCheckbox4.isChecked()){
            stringBuffer.append(mCheckbox4.getText()+",");
        }
        if(mCheckbox5.isChecked()){
            stringBuffer.append(mCheckbox5.getText()+",");
        }
        if(mCheckbox6.isChecked()){
            stringBuffer.append(mCheckbox6.getText()+",");
        }
        String labels = "";
        // Drops the trailing comma. For example, boxes 1 and 3 with texts A and C give "A,C," and
        // then "A,C". With no box checked, labels stays an empty string.
        if(stringBuffer.length()>0){
            labels=stringBuffer.toString().substring(0,stringBuffer.toString().length()-1);
        }
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("name",name);
        builder.addParams("idNumber",idNum);
        builder.addParams("zmScore",zhima);
        builder.addParams("educationBackground",education);
        // Sends the stored index. Picking "3千-1万" gives options1 = 1, which is sent as "2".
        builder.addParams("loanMoney",String.valueOf(selectedLoanAmount));
        builder.addParams("loanType",term);
        builder.addParams("labels",labels);
        //发起请求
        new HttpRequester(this).post(this, ApiConfig.RECOMMEND,builder);
    }

    /**
     * 选项滚动选择器
     * @param type 哪个业务需要使用
     * @param options 选项列表
     */
    private void showOptionPicker(final int type, final List<String>options) {
        // The listener captures type and options. Only the first wheel index, options1, is used,
        // because setPicker gets a single list.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this
                , new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                switch (type) {
                    case 1:
                        mTvEducationLevel.setText(options.get(options1));
                        // Switching to color_979797 marks the view as holding a chosen value
                        // rather than its initial text.
                        mTvEducationLevel.setTextColor(ContextCompat.getColor(RecommentActivity.this, R.color.color_979797));
                        break;
                    case 2:
                        // The stored value is one-based, so it never equals the -1 "not chosen"
                        // marker.
                        selectedLoanAmount=options1+1;
                        mTvMoney.setText(options.get(options1));
                        mTvMoney.setTextColor(ContextCompat.getColor(RecommentActivity.this, R.color.color_979797));
                        break;
                    case 3:
                        mTvTerm.setText(options.get(options1));
                        mTvTerm.setTextColor(ContextCompat.getColor(RecommentActivity.this, R.color.color_979797));
                        break;
                }
            }
        }).setSubmitText("完成")
                .setCancelText("取消")
                .setTitleText("")
                .setSubCalSize(18)
                .setSubmitColor(getResources().getColor(R.color.color_36d0da))
                .setCancelColor(getResources().getColor(R.color.color_36d0da))
                .setTitleBgColor(Color.WHITE)
                .setContentTextSize(18)
                .setLinkage(true)
                .setLabels("", "", "")
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(true)
                .isDialog(false)
                .build();
        // A single-level picker whose only wheel shows the given list, starting at entry 0.
        pvOptions.setPicker(options);
        pvOptions.show();
    }

    @Override
    public void onResponse(int id, String result) {
        // Only the recommend request is handled. The result is logged but not parsed, so any
        // response for this id closes the screen.
        if (id== ApiConfig.RECOMMEND.id){
            CommonUtils.log("result:"+result);
            helper.onRequestFinished();
            finish();
        }
    }

    @Override
    public void onError(int requestCode, int httpErrorCode, String error) {

    }

    /**
     * getCurrentFocus() returns null when no view has focus. The resulting NullPointerException is
     * caught here, so the call does nothing in that case.
     */
    protected void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
