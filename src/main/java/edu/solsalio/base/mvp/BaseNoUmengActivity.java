/*
 * Same lifecycle wiring as BaseMVPActivity, without analytics, status bar styling or permission
 * handling. onCreate sets the layout and attaches the presenter when createPresenter returns one.
 * It then calls initData, setHeader and setContentView in that order, and onDestroy detaches and
 * clears the presenter.
 */
package edu.solsalio.base.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseNoUmengActivity<V extends IView,P extends IPresenter<V>> extends AppCompatActivity {

    private V iView;
    public P iPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindVP();
        initData();
        setHeader();
        setContentView();
    }

    protected void bindVP() {
        iView = createView();
        iPresenter = createPresenter();
        if (iPresenter != null) {
            iPresenter.attachView(iView);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iPresenter != null) {
            iPresenter.dettachView();
            iPresenter = null;
        }
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void setHeader();

    protected abstract void setContentView();
}
