/*
 * View contract requiring only a way to show a text message.
 */
package edu.solsalio.base.mvp;

public interface IView {
    void showToast(String msg);
}
