package net.dalrizo.Yiku.common;

import android.app.Application;

import edu.solsalio.base.view.SPUtil;

import net.dalrizo.Yiku.helper.SDKInitHelper;

/**
 * The application. A user who agreed to the privacy policy before gets the SDKs started here; the
 * first agreement starts them in LoginActivity.
 */
public class MyApplication extends Application {

    private static MyApplication sMyApplication;

    public static MyApplication getMyApplication() {
        return sMyApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sMyApplication = this;
        // Pre-init runs on every start, agreement or not.
        SDKInitHelper.preInitUmeng(this);
        // The flag defaults to false, so a fresh install starts nothing beyond the pre-init.
        if ((boolean) SPUtil.get(this, "privacy_agreement", false)) {
            SDKInitHelper.initIMSdk(this);
            SDKInitHelper.initUmeng(this);
        }
    }
}
