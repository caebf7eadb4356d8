/*
 * Collects a suggestion and an optional contact, then posts them to the feedback endpoint with the
 * member id read from shared preferences when the layout is set. A text watcher keeps the
 * suggestion at 100 characters or fewer and shows how many remain. Submitting needs a non-blank
 * suggestion. The request runs behind a loading dialog, and the screen closes only when the server
 * reports success.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.externalBean.FeedBackExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见与建议
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back_icon;
    private EditText suggest_et;//建议
    private TextView numbers;//字数
    private EditText contactway_et;//联系方式
    private Button commit_btn;//提交
    //加载框
    Dialog loadDialog;
    /**
     * Both hold the trimmed text from the last submit tap. submitSuggestion reads contact_str from
     * this field rather than from a parameter, so onClick must set it before calling.
     */
    private String suggest_str = "";
    private String contact_str = "";
    /**
     * Maximum suggestion length. The counter starts at this value in setControl.
     */
    private int num = 100;
    /**
     * Read once in setContentView and sent unchanged with every submission.
     */
    private String member_id = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback);
        member_id = SPFUtil.getString(this,"member_id");
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        suggest_et = (EditText) findViewById(R.id.suggest_et);
        numbers = (TextView) findViewById(R.id.text_string_numbers);
        contactway_et = (EditText) findViewById(R.id.contactway_et);
        commit_btn = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // The counter shows characters remaining; the watcher below sets it to num minus the
        // current length, so 30 typed characters show 70.
        numbers.setText(num+"");
        suggest_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Worked example: pasting at the end so the text reaches 105 characters, with the
                // cursor at 105, shows -5 here. The block below then deletes 100 to 105. setText
                // fires this watcher again, which shows 0 and, with the length now 100, deletes
                // nothing.
                int number = num - s.length();
                numbers.setText(number + "");
                selectionStart = suggest_et.getSelectionStart();
                selectionEnd = suggest_et.getSelectionEnd();
                // Past the limit, as many characters as are over it just before the cursor, plus
                // any selection, are removed, so typed or pasted text brings it back to 100.
                if (temp.length() > num) {
                    s.delete(selectionStart - (temp.length() - num), selectionEnd);
                    int tempSelection = selectionStart;
                    suggest_et.setText(s);
                    suggest_et.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_icon:
                finish();
                break;
            case R.id.commit_btn:
                suggest_str = suggest_et.getText().toString().trim();
                contact_str = contactway_et.getText().toString().trim();
                // Only the suggestion is required; an empty contact field is sent as an empty
                // string.
                if (!suggest_str.equals("")){
                    submitSuggestion(suggest_str);
                }else {
                    ToastUtils.showShort(mActivity,"请输入意见或建议");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 提交建议
     */
    public void submitSuggestion(String suggest){
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().saveFeedBack(member_id,suggest,contact_str).enqueue(new Callback<BaseResponse<FeedBackExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<FeedBackExtBean>> call, Response<BaseResponse<FeedBackExtBean>> response) {
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                // An HTTP success whose body reports failure shows the server's message and keeps
                // the screen open for another try; an HTTP error shows a generic message.
                if (response.isSuccessful()){
                    if (response.body().isSuccess()){
                        ToastUtils.showShort(mActivity,"提交成功");
                        finish();
                    }else {
                        ToastUtils.showShort(mActivity,response.body().getErrorMsg());
                    }
                }else{
                    ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<FeedBackExtBean>> call, Throwable t) {
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                // Network or conversion failures end here; the dialog is dismissed and the form
                // keeps its text.
                ToastUtils.showShort(mActivity,"提交失败");
            }
        });
    }


}
