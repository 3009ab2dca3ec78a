/*
 * Presenter contract: the base screens attach a view on creation and detach it on destruction.
 */
package edu.solsalio.base.mvp;

public interface IPresenter<V extends IView> {


    /**
     * view和presenter绑定
     */
    void attachView(V iView);


    /**
     * view和presenter解绑
     */
    void dettachView();

}
