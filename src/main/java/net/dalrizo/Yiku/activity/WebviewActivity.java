package net.dalrizo.Yiku.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.view.MyTitleBar;

/**
 * Web page screen: loads the "url" extra, with the title chosen by the "type" extra.
 * type 1 = terms of service, 2 = privacy policy, 3 = the outside page of the home grid's first tile.
 */
public class WebviewActivity extends BaseMVPActivity {

    private String mUrl;
    private int mType;

    @Override
    protected IPresenter createPresenter() {
        // No presenter and no view: the page only loads a URL.
        return null;
    }

    @Override
    protected IView createView() {
        // Returns null for the same reason as createPresenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        mUrl = getIntent().getStringExtra("url");
        // Type 0 when the extra is absent; then no branch in setHeader sets a title.
        mType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void setHeader() {
        MyTitleBar titleBar = findViewById(R.id.mytitlebar);
        // Any other type leaves the title bar's own title unchanged.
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
        // Links open in this page, not in an outside browser; the outside page (type 3) needs scripts.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);
    }
}
