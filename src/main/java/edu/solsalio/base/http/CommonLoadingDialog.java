package edu.solsalio.base.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Process-wide singleton holding at most one dialog reference; a second show() dismisses the
 * earlier dialog before replacing the reference.
 */
public class CommonLoadingDialog {

    private static CommonLoadingDialog commonLoadingDialog;
    private Dialog dialog;

    private CommonLoadingDialog() {

    }

    public static CommonLoadingDialog getInstance() {

        if (commonLoadingDialog == null) {
            synchronized (CommonLoadingDialog.class) {
                if (commonLoadingDialog == null) {
                    commonLoadingDialog = new CommonLoadingDialog();
                }
            }
        }
        return commonLoadingDialog;
    }

    public void show(Context mContext) {
        // A new dialog is created on every call, so the isShowing checks below are always false
        // for it; the one shown before is dismissed first.
        dismiss();
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (mContext != null && !dialog.isShowing()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The cast means a non-Activity context throws ClassCastException here.
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        // Clearing the field only after dismissing means a dialog that is not showing keeps its
        // reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    private DialogDismissBack dialogDismissBack;

    interface DialogDismissBack {

        public void dismiss();
    }

    public void setDialogDismissBack(DialogDismissBack dialogDismissBack) {
        this.dialogDismissBack = dialogDismissBack;
    }
}
