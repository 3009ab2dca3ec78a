package net.dalrizo.Yiku.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.view.MyTitleBar;

/**
 * 网页页面：加载 "url" extra，标题按 "type" extra 选择。
 * type 1 = 用户服务协议，2 = 隐私政策，3 = 首页第一格的外部网页。
 */
public class WebviewActivity extends BaseMVPActivity {

    private String mUrl;
    private int mType;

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
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        mUrl = getIntent().getStringExtra("url");
        mType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void setHeader() {
        MyTitleBar titleBar = findViewById(R.id.mytitlebar);
        if (mType == 1) {
            titleBar.setTitle(getString(R.string.web_title_service));
        } else if (mType == 2) {
            titleBar.setTitle(getString(R.string.web_title_privacy));
        } else if (mType == 3) {
            titleBar.setTitle(getString(R.string.web_title_play));
        }
    }

    @Override
    protected void setContentView() {
        WebView webView = findViewById(R.id.webview);
        // 链接在本页内打开，不跳到外部浏览器；外部网页（type 3）需要脚本
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);
    }
}
