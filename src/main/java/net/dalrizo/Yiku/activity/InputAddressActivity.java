/*
 * Form for entering a delivery address and sending it to the server as a new address, an edit, or
 * a deletion. The intent's "type" picks the mode: 1 shows the delete button and makes the save
 * button update the address passed as "info", while any other value adds a new one. Province, city
 * and district names are held in three fields. They start from the passed address and are then
 * overwritten by whichever was used last: the region picker, built lazily from address.json, or a
 * single location fix from the locate button. Saving validates the four inputs and posts them with
 * the default flag, and on success it returns RESULT_OK and closes.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.AddressInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.utils.GetJsibDataUtil;

public class InputAddressActivity extends BaseMVPActivity implements TencentLocationListener, View.OnClickListener {

    private OptionsPickerView mOpvAddress;

    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    /**
     * Set only from a location fix delivered to showTencentLocation.
     */
    private TencentLocation mTencentLocation;

    private ImageView mIvLocal;
    private TextView mTvDelete;
    private RelativeLayout mRlAddress;
    private ImageView mIvCheck;
    /**
     * 1 when the default check mark is selected, else 0; when editing it starts from the passed
     * address.
     */
    private int isDefault;
    private TextView mTvAdd;
    private EditText mEtName;
    private EditText mEtPhone;
    private TextView mTvAddress;
    private EditText mEtInputAddress;
    /**
     * The address being edited, or null when the intent has no "info"; update and delete read its
     * id.
     */
    private AddressInfo mAddressInfo;
    /**
     * 1 means editing an existing address; 0, the default, means adding.
     */
    private int mType;

    /**
     * Sent as they are in add and update requests; they stay null if no address was passed and
     * neither the picker nor a fix has supplied them.
     */
    private String provincename;
    private String cityname;
    private String distinctname;


    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Both extras are read before setContentView, which relies on them to show the delete
        // button and fill the form.
        mAddressInfo = getIntent().getParcelableExtra("info");
        mType = getIntent().getIntExtra("type", 0);
        if (mAddressInfo != null) {
            provincename = mAddressInfo.getProvincename();
            cityname = mAddressInfo.getCityname();
            distinctname = mAddressInfo.getDistinctname();
        }
    }

    @Override
    protected void setContentView() {

        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);
        mTvAddress = findViewById(R.id.tv_address);
        mEtInputAddress = findViewById(R.id.et_input_address);
        mTvAdd = findViewById(R.id.tv_add_protect);
        mIvLocal = findViewById(R.id.iv_local);
        mRlAddress = findViewById(R.id.rl_address);
        mIvCheck = findViewById(R.id.iv_check);
        mTvDelete = findViewById(R.id.tv_delete);
        //创建定位请求，可设置定位周期和定位模式
        locationRequest = TencentLocationRequest.create();
        // Interval is 20000 ms between updates; the registered listener below ignores every
        // update, so only the single fix from the locate button changes the form. The updates
        // are removed in onDestroy.
        locationRequest.setInterval(20000).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        //创建定位驱动
        locationManager = TencentLocationManager.getInstance(this);

        // A return value of 0 means the listener registered; any other value is only logged, and
        // the locate button still works because it uses its own single-fix listener.
        int error = locationManager.requestLocationUpdates(locationRequest, this);

        //根据错误码进行错误处理
        if (error == 0) {
            //位置监听器注册成功
            Log.v("this", "注册位置监听器成功！");
        } else {
            //位置监听器注册失败
            Log.v("this", "注册位置监听器失败！");
        }

        mTvAdd.setOnClickListener(this);
        mIvLocal.setOnClickListener(this);
        mRlAddress.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);

        // In add mode the delete button keeps the visibility set by the layout.
        if (mType == 1) {
            mTvDelete.setVisibility(View.VISIBLE);
        }
        initAddress();
    }


    /**
     * Fills the form from the passed address; with none, every field stays empty and isDefault
     * stays 0. The stored default flag is copied so that saving without touching the check mark
     * keeps it.
     */
    private void initAddress() {
        if (mAddressInfo == null) return;
        mEtName.setText(mAddressInfo.getUsername());
        mEtPhone.setText(mAddressInfo.getMobile());
        // Names are joined with no separator, the same way the picker and the location fix build
        // this text.
        mTvAddress.setText(mAddressInfo.getProvincename() + mAddressInfo.getCityname() + mAddressInfo.getDistinctname());
        mEtInputAddress.setText(mAddressInfo.getDetail());
        isDefault = mAddressInfo.getIsdefault();
        mIvCheck.setSelected(isDefault == 1);
    }

    /**
     * Overwrites whatever the picker chose, so the later of the two decides what is saved.
     */
    private void showTencentLocation(TencentLocation tencentLocation) {
        this.mTencentLocation = tencentLocation;
        mTvAddress.setText(tencentLocation.getProvince() + tencentLocation.getCity() + tencentLocation.getDistrict());
        provincename = tencentLocation.getProvince();
        cityname = tencentLocation.getCity();
        distinctname = tencentLocation.getDistrict();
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
    protected int getLayoutId() {
        return R.layout.activity_input_address;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic updates registered in setContentView so the manager no longer calls
        // back into this activity.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {

    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }


    private void addAddress() {
        // Checks run in form order and stop at the first empty input, with a toast naming it. The
        // region check looks at the displayed text, not the three name fields.
        if (TextUtils.isEmpty(mEtName.getText())) {
            ToastUtils.showShort(this, R.string.please_input_name);
            return;
        }
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastUtils.showShort(this, R.string.please_input_phone);
            return;
        }
        if (TextUtils.isEmpty(mTvAddress.getText())) {
            ToastUtils.showShort(this, R.string.please_choose_address);
            return;
        }

        if (TextUtils.isEmpty(mEtInputAddress.getText())) {
            ToastUtils.showShort(this, R.string.please_address);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", mEtName.getText().toString());
        map.put("mobile", mEtPhone.getText().toString());
        map.put("detail", mEtInputAddress.getText().toString());
        map.put("provincename", provincename);
        map.put("cityname", cityname);
        map.put("distinctname", distinctname);
        // Region codes are always sent empty; only the names identify the region.
        map.put("provincecode", "");
        map.put("citycode", "");
        map.put("distinctcode", "");
        // Sent as "1" or "0".
        map.put("isDefault", isDefault + "");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addAddress(map), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(InputAddressActivity.this, info.getMsg());
                    return;
                }
                AddressInfo address = new AddressInfo();
                address.setUsername(mEtName.getText().toString());
                address.setMobile(mEtPhone.getText().toString());
                address.setDetail(mEtInputAddress.getText().toString());
                address.setProvincename(provincename);
                address.setCityname(cityname);
                address.setDistinctname(distinctname);
                // The result carries the address under "info" as the string from
                // AddressInfo.toString. It is built from the form rather than from the response,
                // and only the name, phone, detail and region names are set on it.
                setResult(RESULT_OK, new Intent().putExtra("info", address.toString()));
                finish();

            }

            @Override
            public void onDispose(Disposable d) {

            }

            // Nothing is done here on a failed request, and the form stays open.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });


    }


    private void deleteAddress() {
        // Reached only from the delete button, which is shown only when type is 1.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().deleteAddress(mAddressInfo.getId()), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(InputAddressActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(InputAddressActivity.this, R.string.operate_success);
                // No data is returned, unlike add and update.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });


    }

    /**
     * Uses the same checks and fields as addAddress, plus the id of the passed address, so the
     * server changes that record instead of creating one.
     */
    private void updateAddress() {
        if (TextUtils.isEmpty(mEtName.getText())) {
            ToastUtils.showShort(this, R.string.please_input_name);
            return;
        }
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastUtils.showShort(this, R.string.please_input_phone);
            return;
        }
        if (TextUtils.isEmpty(mTvAddress.getText())) {
            ToastUtils.showShort(this, R.string.please_choose_address);
            return;
        }
        if (TextUtils.isEmpty(mEtInputAddress.getText())) {
            ToastUtils.showShort(this, R.string.please_address);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", mEtName.getText().toString());
        map.put("mobile", mEtPhone.getText().toString());
        map.put("detail", mEtInputAddress.getText().toString());
        map.put("provincename", provincename);
        map.put("cityname", cityname);
        map.put("distinctname", distinctname);
        map.put("provincecode", "");
        map.put("citycode", "");
        map.put("distinctcode", "");
        map.put("isDefault", isDefault + "");
        // The id is appended as a string, the same way as the default flag.
        map.put("id", mAddressInfo.getId() + "");

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().updateAddress(map), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(InputAddressActivity.this, info.getMsg());
                    return;
                }
                AddressInfo address = new AddressInfo();
                address.setUsername(mEtName.getText().toString());
                address.setMobile(mEtPhone.getText().toString());
                address.setDetail(mEtInputAddress.getText().toString());
                // The returned names are the ones just sent, from the picker or fix used last.
                address.setProvincename(provincename);
                address.setCityname(cityname);
                address.setDistinctname(distinctname);

                ToastUtils.showShort(InputAddressActivity.this, R.string.operate_success);
                setResult(RESULT_OK, new Intent().putExtra("info", address.toString()));
                finish();
            }

            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_local:
                // Asks for one fresh fix at the same admin-area level. It is delivered on the main
                // looper because showTencentLocation writes to views.
                locationManager.requestSingleFreshLocation(locationRequest, new TencentLocationListener() {
                    @Override
                    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                        showTencentLocation(tencentLocation);
                    }

                    @Override
                    public void onStatusUpdate(String s, int i, String s1) {

                    }
                }, Looper.getMainLooper());
                break;
            case R.id.rl_address:
                // Toggles the check mark and keeps isDefault in step with it; for example,
                // selected gives 1 and cleared gives 0.
                mIvCheck.setSelected(!mIvCheck.isSelected());
                isDefault = mIvCheck.isSelected() ? 1 : 0;
                break;

            case R.id.tv_add_protect:
                // Edit mode updates and returns; otherwise a new address is added.
                if (mType == 1) {
                    updateAddress();
                    return;
                }
                addAddress();

                break;
            case R.id.tv_address:
                // The picker is built once and reused, so address.json is read and parsed only on
                // the first tap.
                if (mOpvAddress == null) {


                    //获取address.json文件数据
                    String json = new GetJsibDataUtil().getJson(InputAddressActivity.this, "address.json");
                    com.contrarywind.view.AddressInfo entity = new Gson().fromJson(json, com.contrarywind.view.AddressInfo.class);
                    List<com.contrarywind.view.AddressInfo.AddressItem> provinceItems = new ArrayList<>();
                    List<List<com.contrarywind.view.AddressInfo.AddressItem>> cityItems = new ArrayList<>();
                    List<List<List<com.contrarywind.view.AddressInfo.AddressItem>>> districtItems = new ArrayList<>();

                    // Flattens the province, city and district tree into three lists with matching
                    // indexes. provinceItems[i], cityItems[i][c] and districtItems[i][c][d] are
                    // the same nodes as data[i], its child c and that child's child d.
                    for (int i = 0; i < entity.getData().size(); i++) {
                        provinceItems.add(entity.getData().get(i));
                        List<com.contrarywind.view.AddressInfo.AddressItem> addressItemList = new ArrayList<>();
                        List<List<com.contrarywind.view.AddressInfo.AddressItem>> district = new ArrayList<>();
                        for (int c = 0; c < entity.getData().get(i).getChildren().size(); c++) {
                            addressItemList.add(entity.getData().get(i).getChildren().get(c));
                            List<com.contrarywind.view.AddressInfo.AddressItem> districts = new ArrayList<>();
                            for (int d = 0; d < entity.getData().get(i).getChildren().get(c).getChildren().size(); d++) {
                                districts.add(entity.getData().get(i).getChildren().get(c).getChildren().get(d));
                            }
                            district.add(districts);
                        }
                        cityItems.add(addressItemList);
                        districtItems.add(district);
                    }

                    mOpvAddress = new OptionsPickerBuilder(InputAddressActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // The three wheel indexes pick one entry at each level; for example,
                            // options 2, 0, 1 give the third province, its first city and that
                            // city's second district.
                            provincename = provinceItems.get(options1).getName();
                            cityname = cityItems.get(options1).get(options2).getName();
                            distinctname = districtItems.get(options1).get(options2).get(options3).getName();
                            mTvAddress.setText(provinceItems.get(options1).getName() + cityItems.get(options1).get(options2).getName() + districtItems.get(options1).get(options2).get(options3).getName());

                        }
                    }).setTitleText(getString(R.string.user_address)).setSubmitText(getString(R.string.pickerview_submit)).build();
                    // The three lists must be passed in the same nesting so the second and third
                    // wheels follow the choice made on the wheels before them.
                    mOpvAddress.setPicker(provinceItems, cityItems, districtItems);
                }
                mOpvAddress.show();
                break;
            case R.id.tv_delete:
                deleteAddress();
                break;
        }
    }
}
