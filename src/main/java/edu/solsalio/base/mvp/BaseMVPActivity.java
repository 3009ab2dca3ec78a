/*
 * Base activity that wires a view and presenter pair around the activity lifecycle. onCreate sets
 * the layout, makes the status bar immersive, creates and attaches the presenter, then calls the
 * subclass hooks, and onDestroy detaches the presenter. Resume and pause are reported to
 * MobclickAgent. Permission results are forwarded to EasyPermissions, and the app settings screen
 * is offered when a permission is denied for good.
 */
package edu.solsalio.base.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import edu.solsalio.base.R;
import edu.solsalio.base.view.StatuBarCompat;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseMVPActivity<V extends IView,P extends IPresenter<V>> extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private V iView;
    public P iPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        StatuBarCompat.setImmersiveStatusBarWithView(true,this);

        // The presenter is attached before initData, so subclass setup can already use iPresenter.
        bindVP();
        initData();
        setHeader();
        setContentView();
    }

    protected void bindVP() {
        iView = createView();
        iPresenter = createPresenter();
        // createPresenter may return null for screens without a presenter; then nothing is
        // attached.
        if (iPresenter != null) {
            iPresenter.attachView(iView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iPresenter != null) {
            iPresenter.dettachView();
            // Cleared so the destroyed activity no longer refers to the presenter.
            iPresenter = null;
        }
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void setHeader();

    protected abstract void setContentView();




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sorts the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        StringBuffer lists=new StringBuffer();
        // Example: [CAMERA, RECORD_AUDIO] becomes "CAMERA\nRECORD_AUDIO\n" before the trailing
        // break is cut.
        for (String perm : perms) {
            lists.append(perm);
            lists.append("\n");
        }
        // drop the trailing line break
        if (lists.length() > 0) {
            lists.replace(lists.length() - 1, lists.length(), "");
        }
        // The settings dialog appears only when a permission can no longer be requested; a plain
        // denial gets no reaction here.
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
