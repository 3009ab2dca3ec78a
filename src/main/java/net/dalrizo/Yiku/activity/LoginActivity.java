/*
 * Phone entry screen for sign-in. It groups the typed number with spaces, lets the user pick a
 * country calling code from a list read from a raw JSON resource, and requires the agreement check
 * before sending an SMS code. The first time the user goes ahead after agreeing, the IM and
 * analytics SDKs are initialised and the consent is stored. After sendSMS succeeds, saved login
 * data is cleared and InputCodeActivity is started for a result. When that screen returns
 * RESULT_OK, this one opens MainActivity and finishes.
 */
package net.dalrizo.Yiku.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import edu.solsalio.base.common.ConstantUtils;
import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.LoginActivityManager;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.common.MyApplication;
import net.dalrizo.Yiku.helper.SDKInitHelper;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.LoginInfo;
import net.dalrizo.Yiku.info.PhoneCountryInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;
import net.dalrizo.Yiku.utils.HookUtils;
import net.dalrizo.Yiku.utils.StreamUtils;
import net.dalrizo.Yiku.view.PhoneListPopwindow;

public class LoginActivity extends BaseMVPActivity implements View.OnClickListener {
    /**
     * Request code for InputCodeActivity, matched again in onActivityResult.
     */
    private static final int IS_INPUT_CODE = 1000;
    private ImageView mIvDelete;
    private EditText mEtPhone;
    private TextView mTvLogin; // 登录
    private TextView mTvPhone; // 国家地区
    private ImageView mIvCheck; // 是否同意协议
    /**
     * Created on first use in setPhoneCountry and reused afterwards.
     */
    private PhoneListPopwindow phoneListPopwindow;
    private TextView mTvAgree; // 用户协议
    /**
     * Mirrors the stored privacy_agreement flag; while it is false, the SDK setup in sendCode has
     * not run yet.
     */
    private boolean agree;
    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {

        // Defaults to false when the flag was never stored.
        agree = (boolean) SPUtil.get(this, "privacy_agreement", false);
    }

    @Override
    protected void setContentView() {
        mTvAgree = findViewById(R.id.tv_agree);
        mEtPhone = findViewById(R.id.et_input);
        mTvLogin = findViewById(R.id.tv_login);
        mIvDelete = findViewById(R.id.iv_delete);
        mTvPhone = findViewById(R.id.tv_phone_first);
        mIvCheck = findViewById(R.id.iv_check);
        // The spans below use fixed character offsets into this string: 26 to 35 for colour, 29 to
        // 35 for the service link, and 36 to the end for the privacy link. Any change to the
        // string's text in any language needs these offsets checked, since setSpan throws when a
        // range goes past the text length.
        String agreeText = getString(R.string.login_user_agree);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(agreeText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F97306"));
        spanBuilder.setSpan(span, 26, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(span, 36, agreeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Opens the service terms page in WebviewActivity with type 1; updateDrawState keeps the
        // link orange and without underline.
        ClickableSpan service = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转 to webview
                startActivity(new Intent(LoginActivity.this, WebviewActivity.class).putExtra("url", "http://static.example/servicePrivacy.html").putExtra("type", 1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#F97306"));
                ds.setUnderlineText(false);
            }
        };

        // Works the same as the service link, but opens the privacy page with type 2.
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, WebviewActivity.class).putExtra("url", "http://static.example/personPrivacy.html").putExtra("type", 2));

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#F97306"));
                ds.setUnderlineText(false);
            }
        };
        spanBuilder.setSpan(service, 29, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(privacy, 36, agreeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the clickable spans would receive no taps.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());// 必要
        mTvAgree.setText(spanBuilder);
        // A transparent highlight stops a pressed link from being tinted.
        mTvAgree.setHighlightColor(Color.parseColor("#00000000"));
        // 手机号输入
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grouping puts spaces after the third and eighth characters. For example, typing
                // the fourth digit of 1381 gives 138 1, and the ninth character of 138 12345 gives
                // 138 1234 5. Each setText here calls this method again with count equal to the
                // whole new length, which is at least 3 and so neither 0 nor 1, so the call goes
                // no deeper.
                int length = s.toString().length();
                //判断删除， 如果是3，8，说明后面那个是空字符，
                if(count == 0){
                    // Deleting the digit after a space leaves a trailing space, e.g. 138 1 becomes
                    // "138 " of length 4, which is trimmed to 138; length 9 is trimmed to 8 the
                    // same way.
                    if(length == 4){
                        mEtPhone.setText(s.subSequence(0, 3));
                    }
                    if(length == 9){
                        mEtPhone.setText(s.subSequence(0, 8));
                    }
                }
                //增加
                if(count == 1){
                    // Reached only when exactly one character was added; pasting several
                    // characters at once leaves the text ungrouped.
                    if(length == 4){
                        String s1 = s.subSequence(0, 3).toString();
                        String s2 = s.subSequence(3, length).toString();
                        mEtPhone.setText(s1 + " " + s2);
                    }
                    if(length == 9){
                        String s1 = s.subSequence(0, 8).toString();
                        String s2 = s.subSequence(8, length).toString();
                        mEtPhone.setText(s1 + " " + s2);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText puts the cursor at the start, so it is moved back to the end after each
                // change.
                mEtPhone.setSelection(mEtPhone.getText().toString().length());
                // Login is enabled and the clear icon shown only while the field has any text,
                // spaces included.
                if (!s.toString().equals("")) {
                    mTvLogin.setEnabled(true);
                    if (mIvDelete.getVisibility() == View.GONE) {
                        mIvDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvLogin.setEnabled(false);
                    if (mIvDelete.getVisibility() == View.VISIBLE) {
                        mIvDelete.setVisibility(View.GONE);
                    }
                }
            }
        });

        mTvLogin.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mTvPhone.setOnClickListener(this);
        mIvCheck.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);

    }

    private void register() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().register("demo_user", "YOUR_PASSWORD"), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(LoginActivity.this, info.getMsg());
                    return;
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    private void login() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().login("demo_user", "YOUR_PASSWORD"), new BaseObserver<LoginInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(LoginInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(LoginActivity.this, info.getMsg());
                    return;
                }
                ConstantUtils.SESSIONID = info.getToken();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendCode(String content) {
        // Nothing is sent until the agreement icon is selected; otherwise a toast asks for it and
        // the keyboard is toggled away.
        if (!mIvCheck.isSelected()) {
            //提示用户勾选同意协议
            ToastUtils.showShort(this, R.string.please_choose_agree);
            hideInputWindow();
            return;
        }
        // The consent-dependent setup runs once: afterwards the flag is stored and agree is set,
        // so later calls skip it.
        if (!agree) {
            //首次同意协议后初始化SDK
            HookUtils.closeHookMacAddress();
            SDKInitHelper.initIMSdk(MyApplication.getMyApplication());
            SDKInitHelper.initUmeng(MyApplication.getMyApplication());
            SPUtil.put(LoginActivity.this,"privacy_agreement",true);
            agree = true;
        }
        // Spaces added by the formatter are stripped, e.g. 138 1234 5678 is sent as 13812345678,
        // and the plus in front of the country code is removed.
        final String phone = mEtPhone.getText().toString().replaceAll(" ", "");
        final String mcc = mTvPhone.getText().toString().replace("+","");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().sendSMS(phone, mcc), new BaseObserver<ReponseInfo>(this) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(LoginActivity.this, info.getMsg());
                    return;
                }
                // Stored login info, session id and school are cleared before the code screen
                // opens, so no earlier session stays saved while a new code is entered.
                LoginActivityManager.getInstance().clearAll();
                SPUtil.put(LoginActivity.this, "login_info", "");
                SPUtil.put(LoginActivity.this, "has_sessionId", "");
                SPUtil.put(LoginActivity.this, "school", "");
                // The phone and mcc are passed without formatting, with type 1.
                startActivityForResult(new Intent(LoginActivity.this, InputCodeActivity.class).putExtra("type", 1).putExtra("mcc", mcc).putExtra("phone", phone), IS_INPUT_CODE);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The agreement text and the check icon share one toggle that swaps the icon between the
        // checked and unchecked images; sendCode reads the selected state.
        switch (v.getId()) {
            case R.id.tv_agree:
            case R.id.iv_check:
                // 是否勾选，用户协议
                mIvCheck.setSelected(!mIvCheck.isSelected());
                if (mIvCheck.isSelected()) {
                    mIvCheck.setImageResource(R.mipmap.payment_checked);
                } else {
                    mIvCheck.setImageResource(R.drawable.b3b3b3_circle_shape);
                }

                break;
            case R.id.iv_delete:
                // Clearing the field fires the text watcher, which disables login and hides this
                // icon.
                mEtPhone.setText(null);
                break;
            case R.id.tv_phone_first:
                // 选择国家
                setPhoneCountry();
                break;
            case R.id.tv_login:
                //发送验证码
                sendCode(mEtPhone.getText().toString());

                break;
        }
    }

    /**
     * The country list is parsed from the raw resource only on the first call; later calls show
     * the same popup.
     */
    private void setPhoneCountry() {
        if (phoneListPopwindow != null) {
            phoneListPopwindow.showAtLocation(mTvPhone, Gravity.BOTTOM, 0, 0);
        } else {
            String json = StreamUtils.get(this, R.raw.phone);
            Gson gson = new Gson();
            final PhoneCountryInfo countries = gson.fromJson(json, PhoneCountryInfo.class);
            phoneListPopwindow = new PhoneListPopwindow(this);
            phoneListPopwindow.setmData(countries.getData());
            phoneListPopwindow.showAtLocation(mTvPhone, Gravity.BOTTOM, 0, 0);
            phoneListPopwindow.setClickTypeInterface(new ClickInterface() {
                @Override
                public void setOnClick(int position) {
                    // The chosen country's code is shown with a plus in front, which sendCode
                    // strips again.
                    mTvPhone.setText("+"+countries.getData().get(position).getTel());
                }
            });
        }

    }

    /**
     * 隐藏软键盘
     */
    private void hideInputWindow() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the code screen opens MainActivity and closes this one; any other
        // result leaves the user here.
        if (resultCode == RESULT_OK) {
            if (requestCode == IS_INPUT_CODE){
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
}
