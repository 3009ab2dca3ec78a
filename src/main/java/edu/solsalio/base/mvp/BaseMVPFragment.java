/*
 * Base fragment with the same view and presenter wiring as the activity base, fitted to the
 * fragment lifecycle. The instance is retained across configuration changes, so onCreate and
 * initData run once for it. onCreateView runs each time a view is needed: it reuses or inflates
 * the root view, then creates and attaches a fresh presenter. onDestroy detaches the presenter.
 * Permission results go to EasyPermissions, and a settings dialog is offered for permanently
 * denied permissions.
 */
package edu.solsalio.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import edu.solsalio.base.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseMVPFragment<V extends IView, P extends IPresenter<V>> extends Fragment implements EasyPermissions.PermissionCallbacks {

    protected View mRootView;
    private V iView;
    public P iPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining means onCreate and onDestroy are not repeated on rotation, so fields such as
        // mRootView and iPresenter outlive the activity.
        setRetainInstance(true);
        // getArguments returns null when no arguments were set, and initData receives it as it is.
        initData(getArguments());
        // savedInstanceState is null on the first creation.
        initCustomData(savedInstanceState);
    }

    protected void initCustomData(Bundle savedInstanceState){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated for the same activity; a new
        // activity (e.g. after a rotation) gets a view of its own, so the old one is let go.
        if (mRootView == null || mRootView.getContext() != inflater.getContext()) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }

        // A new presenter is created and attached on every view creation; the one from an earlier
        // view is replaced without being detached here.
        initView();
        setHeader();
        onCreateView();

        return mRootView;
    }

    private void initView() {

        iView = createView();
        iPresenter = createPresenter();
        if (iPresenter != null) {
            iPresenter.attachView(iView);
        }

    }
    protected abstract void initData(Bundle bundle);
    protected abstract V createView();
    protected abstract P createPresenter();
    protected abstract int getLayoutId();
    protected abstract void setHeader();
    protected abstract void onCreateView();
    @Override
    public void onDestroy() {
        super.onDestroy();
        // For a retained fragment this runs only when the fragment is finally removed, not each
        // time its view is destroyed.
        if (iPresenter != null) {
            iPresenter.dettachView();
            iPresenter = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        StringBuffer lists=new StringBuffer();

        for (String perm : perms) {
            lists.append(perm);
            lists.append("\n");
        }
        // drop the trailing line break
        if (lists.length() > 0) {
            lists.replace(lists.length() - 1, lists.length(), "");
        }
        // The denied permissions are shown one per line, and the dialog appears only if some
        // permission was permanently denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(getString(R.string.permission_content,lists))
                    .setPositiveButton(getString(R.string.news_ok))
                    .setNegativeButton(getString(R.string.no_ok))
                    .build()
                    .show();
        }
    }
}
