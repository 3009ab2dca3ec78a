/*
 * Result callback: subclasses must handle success; failure handling has an empty default.
 */
package edu.solsalio.base.mvp;

public abstract class BaseCallback<T> {

    public abstract void onSuccess(T data);

    /**
     * 访问网络失败
     */
    public void onFail(Object obj){

    }
}
