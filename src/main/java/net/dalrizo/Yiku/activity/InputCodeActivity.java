/*
 * Second step of phone sign-in. It takes the phone number and country code passed by the launching
 * screen, shows the number, starts a resend countdown and opens the keyboard on the code field.
 * When the code field reports its text, phoneLogin checks the code with the server. On success the
 * returned uid signs into the IM kit, the token is stored in preferences and in
 * ConstantUtils.SESSIONID, and the screen finishes with RESULT_OK. The resend link calls sendSMS
 * again and restarts the same countdown only when the server answers with retcode 0.
 */
package net.dalrizo.Yiku.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import edu.solsalio.base.common.ConstantUtils;
import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.CommonLoadingDialog;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.push.ThirdPushTokenMgr;
import net.dalrizo.Yiku.common.GenerateTestUserSig;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.LoginInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.utils.PhoneUtils;
import net.dalrizo.Yiku.view.CodeEditText;
import net.dalrizo.Yiku.view.SixtySecondCountDown;
import net.dalrizo.Yiku.view.SixtySecontCountDownImpl;

public class InputCodeActivity extends BaseMVPActivity {
    private static final int IS_CHANGE_PHONE = 1001;
    private SixtySecondCountDown countDown;
    private int mType;
    /**
     * The launching screen in this document passes the number with spaces removed; it is used for
     * both sendSMS and phoneLogin.
     */
    private String mPhone;
    private CodeEditText mCodeEditText;
    private TextView mTvResend; // 重新点击
    private TextView mTvPhone; // 发送到 手机号码
    /**
     * Country calling code without the leading plus, sent again with sendSMS on resend.
     */
    private String mcc;

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra("type", 0);
        mPhone = getIntent().getStringExtra("phone");
        mcc = getIntent().getStringExtra("mcc");
    }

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
        return R.layout.activity_input_code;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setContentView() {
        mCodeEditText = findViewById(R.id.et_code);
        mTvResend = findViewById(R.id.tv_resend);
        mTvPhone = findViewById(R.id.tv_send_to_phone);

        // Focus goes to the code field and the keyboard is forced visible, so the user can type at
        // once; the countdown set next starts immediately because the first SMS was sent before
        // this screen opened.
        showSoftInputFromWindow(mCodeEditText);

        // 设置手机号
        mTvPhone.setText(PhoneUtils.spacePhoneNumber(mPhone));

        // 设置倒计时
        setCountDown();

        // The code field calls back with its content, and each callback starts a login attempt;
        // login itself ignores empty content.
        mCodeEditText.setOnTextChangeListener(new CodeEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String content) {
                login(content);
            }
        });

        // sendCode restarts the countdown when the server returns retcode 0 and shows the server
        // message for a nonzero retcode.
        mTvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1、成功 开始倒计时
                //2、失败 提示错误信息
                sendCode();
            }
        });


    }


    /**
     * 弹出输入法
     * @param mEditText
     */
    public void showSoftInputFromWindow(EditText mEditText) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // Together with the focus request above, this makes the keyboard appear for the code
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Builds the timer on the first call only and calls start on the same object every time, so a
     * resend reuses it instead of creating another.
     */
    private void setCountDown() {
        if (countDown == null) {
            // 60*1000+200 = 60200 ms. The tick text uses integer division, so 60200 / 1000 shows
            // 60S, and any remaining time from 60000 to 60999 also shows 60S.
            countDown = new SixtySecondCountDown(60*1000+200);
            countDown.setSixtySecontCountDown(new SixtySecontCountDownImpl() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are shown as whole seconds, e.g. 45300 ms becomes
                    // 45S, and the text turns grey while counting.
                    mTvResend.setText(millisUntilFinished / 1000 + "S");
                    mTvResend.setTextColor(getResources().getColor(R.color.color_999999));
                }

                @Override
                public void onFinish() {
                    // At the end the link shows the resend text again, is enabled and turns blue.
                    mTvResend.setText(getString(R.string.re_send));
                    mTvResend.setEnabled(true);
                    mTvResend.setTextColor(getResources().getColor(R.color.color_2E60F5));
                }
            });
        }
        countDown.start();
    }

    /**
     * 验证码登录
     */
    private void login(String content) {
        // Empty content is ignored, so clearing the field sends no request.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The loading dialog shown here is dismissed on every exit: nonzero retcode, IM login
        // error, IM login success and request failure.
        CommonLoadingDialog.getInstance().show(this);
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().phoneLogin(mPhone, content), new BaseObserver<LoginInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(LoginInfo info) throws Exception {
                // A nonzero retcode means the server rejected the code; its msg is shown and no IM
                // login happens.
                if (info.getRetcode() != 0) {
                    CommonLoadingDialog.getInstance().dismiss();
                    ToastUtils.showShort(InputCodeActivity.this, info.getMsg());
                    return;
                }
                // The numeric uid is turned into a string and used both to build the user
                // signature and as the IM user id.
                String userSig = GenerateTestUserSig.genTestUserSig(info.getUid()+"");
                TUIKit.login(info.getUid() + "", userSig , new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // Only after the IM login succeeds does the code hand over the push token,
                        // save the login info and token under login_info and has_sessionId, and
                        // set the in-memory session id.
                        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        SPUtil.put(InputCodeActivity.this, "login_info", info.toString());
                        SPUtil.put(InputCodeActivity.this, "has_sessionId", info.getToken());
                        ConstantUtils.SESSIONID = info.getToken();
                        // LoginActivity checks for RESULT_OK in onActivityResult to open the main
                        // screen; if the user backs out, no result is set here, so the caller gets
                        // the default cancelled result.
                        setResult(RESULT_OK);
                        CommonLoadingDialog.getInstance().dismiss();
                        //进入主页面

                        finish();

                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // On IM login failure nothing is saved and the screen stays open for
                        // another try.
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(InputCodeActivity.this, errMsg);
                    }

                });





            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                CommonLoadingDialog.getInstance().dismiss();
                ToastUtils.showShort(InputCodeActivity.this, e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendCode() {
        // Resend uses the stored phone and country code; onFailure here does nothing, so the
        // countdown is not restarted.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().sendSMS(mPhone, mcc), new BaseObserver<ReponseInfo>(this) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(InputCodeActivity.this, info.getMsg());
                    return;
                }
                setCountDown();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

}
