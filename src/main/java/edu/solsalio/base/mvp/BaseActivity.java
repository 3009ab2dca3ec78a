package edu.solsalio.base.mvp;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import edu.solsalio.base.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base activity for screens that set their own content view and load only after their
 * permissions are granted: the subclass lists them in needPermissions, calls
 * verifyStoragePermissions when it is ready, and loads in afterPermissions. Pages are reported to
 * Umeng analytics on resume and pause.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Only results with this code can load the screen; other permission requests are ignored here.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x101;

    public abstract String[] needPermissions();

    public abstract void afterPermissions();

    /**
     * Calls afterPermissions at once when everything in needPermissions is granted; otherwise asks
     * for it, and afterPermissions follows once the user grants it.
     */
    public void verifyStoragePermissions(Activity activity) {
        String[] perms = needPermissions();
        if (EasyPermissions.hasPermissions(activity, perms)) {
            afterPermissions();
        } else {
            // The rationale lists every needed permission, one per line.
            EasyPermissions.requestPermissions(activity,
                    getString(R.string.permission_content, TextUtils.join("\n", perms)),
                    REQUEST_CODE_PERMISSIONS, perms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so Umeng sees each visit as a start and an end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A partial grant also calls back, so afterPermissions runs only once every needed
        // permission is held.
        if (requestCode == REQUEST_CODE_PERMISSIONS && EasyPermissions.hasPermissions(this, needPermissions())) {
            afterPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Same as BaseMVPActivity: only a permanent denial sends the user to the settings page.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(getString(R.string.permission_content, TextUtils.join("\n", perms)))
                    .setPositiveButton(getString(R.string.news_ok))
                    .setNegativeButton(getString(R.string.no_ok))
                    .build()
                    .show();
        }
    }
}
