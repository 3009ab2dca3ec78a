/*
 * Runs the splash screen: it restores the saved login, waits one second, then routes the user.
 * With consent stored, a user with no saved uid goes to LoginActivity, and others log into TUIKit
 * and continue to MainActivity. Without consent, the privacy popup appears first, and its accept
 * path routes the same way. mLoginInfo and the global session id are filled only in initData(),
 * and setContentView(), the timer and login() all read them. login() starts right after the timer
 * is scheduled and runs alongside it, refreshing the stored login and token.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import edu.solsalio.base.common.ConstantUtils;
import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseNoUmengActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.push.ThirdPushTokenMgr;
import net.dalrizo.Yiku.common.GenerateTestUserSig;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.LoginInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.utils.HookUtils;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.PrivacyAppPopwindow;

/*
 * 开屏页
 * */
public class SplashActivity extends BaseNoUmengActivity {

    /**
     * Stays null when no login JSON was saved.
     */
    private LoginInfo mLoginInfo;
    private TextView mTvHint;
    /**
     * Consent read from "privacy_agreement", false when never stored.
     */
    private boolean agree;
    private PrivacyAppPopwindow privacyAppPopwindow;
    private CommonPopWindow commonPopWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        // An empty default means no earlier login, and parsing is skipped.
        String loginJson = (String) SPUtil.get(this, "login_info", "");
        agree = (boolean) SPUtil.get(this, "privacy_agreement", false);
        if (!TextUtils.isEmpty(loginJson)) {
            mLoginInfo = new Gson().fromJson(loginJson, new TypeToken<LoginInfo>() {
            }.getType());
            // Sets the global session id before login() sends its request.
            ConstantUtils.SESSIONID = mLoginInfo.getToken();
        }
    }

    @Override
    protected void setContentView() {
        mTvHint = findViewById(R.id.tv_hint);
        HookUtils.hookMacAddress(SplashActivity.this);
        HookUtils.hookMacAddress(getApplicationContext());

        // When consent exists, this is not the task root, and the launcher's MAIN intent started
        // it, a task for the app is already running below. Finishing here returns to that task
        // instead of running the splash flow again.
        if (agree) {
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                            && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        }

        // The Timer fires once after 1000 ms on its own thread. cancel() ends that thread, and the
        // popup is posted with runOnUiThread because it must be shown on the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (agree) {
                    // A uid of 0 counts as not logged in, the same as having no saved login.
                    if (mLoginInfo == null || mLoginInfo.getUid() == 0) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        loginTUIKit();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyApp();
                        }
                    });
                }
            }
        }, 1000);
        login();
    }

    //展示隐私协议抽屉信息
    private void showPrivacyApp() {
        // The click listener is attached only when the popup is created; later calls just show it
        // again.
        if (privacyAppPopwindow != null) {
            privacyAppPopwindow.showAtLocation(mTvHint, Gravity.CENTER, 0, 0);
        } else {
            privacyAppPopwindow = new PrivacyAppPopwindow(this);
            privacyAppPopwindow.showAtLocation(mTvHint, Gravity.CENTER, 0, 0);
            privacyAppPopwindow.setClickInterface(new ClickInterface() {
                @Override
                public void setOnClick(int index) {
                    // Index 1 routes like the timer. Index 2 swaps to a second popup: its confirm
                    // reopens the privacy popup, and its cancel closes the splash screen.
                    if (index == 1) {
                        if (mLoginInfo == null || mLoginInfo.getUid() == 0) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            loginTUIKit();
                        }
                    } else if (index == 2) {
                        if (commonPopWindow != null) {
                            commonPopWindow.showAtLocation(mTvHint, Gravity.CENTER, 0, 0);
                            privacyAppPopwindow.dismiss();
                        } else {
                            commonPopWindow = new CommonPopWindow(SplashActivity.this, 9);
                            commonPopWindow.showAtLocation(mTvHint, Gravity.CENTER, 0, 0);
                            privacyAppPopwindow.dismiss();
                            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                                @Override
                                public void setOnClick() {
                                    privacyAppPopwindow.showAtLocation(mTvHint, Gravity.CENTER, 0, 0);
                                }
                            });
                            commonPopWindow.setClickCancelInterface(new ClickNoInterface() {
                                @Override
                                public void setOnClick() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    //登陆腾讯tukit
    private void loginTUIKit() {
        // The uid is turned into a string with "" + and used as both the signature input and the
        // TUIKit user id.
        String userSig = GenerateTestUserSig.genTestUserSig("" + mLoginInfo.getUid());
        TUIKit.login("" + mLoginInfo.getUid(), userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // On success the push token is registered with TIM before MainActivity opens.
                ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Any TUIKit error sends the user to the login screen instead.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    //登录
    private void login() {
        // Nothing to refresh without a saved login.
        if (mLoginInfo == null) {
            return;
        }
        // No code is sent: the saved session token, which goes with every request, signs this
        // phone in again.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().phoneLogin(mLoginInfo.getMobile(), null),
                new BaseObserver<LoginInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(LoginInfo info) throws Exception {
                        if (info.getRetcode() != 0) {
                            ToastUtils.showShort(SplashActivity.this, info.getMsg());
                        } else {
                            // The response is saved with toString() under the key that initData()
                            // parses on the next launch, and its token becomes the session id.
                            SPUtil.put(SplashActivity.this, "login_info", info.toString());
                            SPUtil.put(SplashActivity.this, "has_sessionId", info.getToken());
                            ConstantUtils.SESSIONID = info.getToken();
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

    /**
     * The splash screen has no header.
     */
    @Override
    protected void setHeader() {
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }
}
