/*
 * Lets the user choose between publishing goods and writing a note, after checking the user's
 * profile and location permission. The profile is read as JSON from SharedPreferences under
 * "user_detail_info". If nothing is cached, it is fetched from the server. Each tap reads the
 * cache again, needs a profile with a non-empty certificate, stores the choice in mType and
 * requests coarse and fine location. EasyPermissions then calls onLocationPermissionGranted for
 * request code 1, which opens the screen that matches mType.
 */
package net.dalrizo.Yiku.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.NotesOneselfActivity;
import net.dalrizo.Yiku.activity.PublishGoodsActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.view.ChooseTypePopwindow;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PublishFragment extends BaseMVPFragment implements View.OnClickListener{
    private RelativeLayout goodsLayout,writeLayout;
    private ChooseTypePopwindow chooseTypePopwindow;
    private UserDetailInfo userDetailInfo;
    /**
     * Set to 1 for goods or 2 for a note before the permission request, so the grant callback
     * knows which screen to open.
     */
    private int mType;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The default is an empty string, so an empty result means no profile is cached.
        String userInfo=(String) SPUtil.get(getActivity(),"user_detail_info","");

        if (!TextUtils.isEmpty(userInfo)){
            userDetailInfo= new Gson().fromJson(userInfo, new TypeToken<UserDetailInfo>() {}.getType());
        }
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        goodsLayout = mRootView.findViewById(R.id.rl_goods);
        writeLayout = mRootView.findViewById(R.id.rl_write);
        iniListener();
        // The network fetch happens only when the cache gave no profile.
        if (userDetailInfo==null){
            userDetail();
        }
    }

    private  void  iniListener(){
        goodsLayout.setOnClickListener(this);
        writeLayout.setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    public void userDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userDetail(),
                new BaseObserver<ReponseDataInfo<UserDetailInfo>>(getActivity(), false, false,false) {
                    @Override
                    protected void onSuccees(ReponseDataInfo<UserDetailInfo> t) throws Exception {

                        // A retcode of 0 means success. The profile goes into the field, and its
                        // toString() text is cached under the key that initData and onClick parse
                        // with Gson.
                        if (t.getRetcode() == 0) {
                            userDetailInfo=t.getData();
                            SPUtil.put(getActivity(),"user_detail_info",t.getData().toString());
                        } else {
                            ToastUtils.showShort(getActivity(), t.getMsg());

                        }

                    }

                    // A failure is ignored; the field stays null and taps return early until a
                    // profile exists.
                    @Override
                    protected void onFailure(Throwable e) throws Exception {

                    }

                    @Override
                    public void onDispose(Disposable d) {


                    }
                });

    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // The cache is read again on every tap, so a profile saved since creation is picked up. If
        // the cache is still empty, the field keeps any profile already loaded.
        String userInfo=(String) SPUtil.get(getActivity(),"user_detail_info","");

        if (!TextUtils.isEmpty(userInfo)){
            userDetailInfo= new Gson().fromJson(userInfo, new TypeToken<UserDetailInfo>() {}.getType());
        }
        // No profile is known yet (nothing cached and the request has not come back), so the
        // certificate cannot be checked and the tap does nothing.
        if (userDetailInfo == null){
            return;
        }
        // A profile without a certificate gets a prompt to finish setup and is not allowed to
        // publish.
        if (TextUtils.isEmpty(userDetailInfo.getCert())){
            ToastUtils.showShort(getActivity(),R.string.no_cert_go_setting);
            return;
        }

        switch (view.getId()){
            case R.id.rl_goods:
                mType = 1;
                requestLocationPermission();
                break;
            case R.id.rl_write:
                mType = 2;
                requestLocationPermission();
                break;
            default:
                break;
        }
    }
    private  void  requestLocationPermission(){
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Request code 1 matches @AfterPermissionGranted(1). With EasyPermissions, permissions
        // already granted lead straight to the annotated method; otherwise the rationale string is
        // shown first.
        EasyPermissions.requestPermissions(this, getString(R.string.need_local_permission), 1, permissions);
    }

    @AfterPermissionGranted(1)
    private void onLocationPermissionGranted(){
        // Any other mType, such as the initial 0, opens nothing.
        if (mType == 1){
            startActivity(new Intent(getActivity(), PublishGoodsActivity.class));
        }else if (mType == 2){
            startActivity(new Intent(getActivity(), NotesOneselfActivity.class));
        }
    }
}
