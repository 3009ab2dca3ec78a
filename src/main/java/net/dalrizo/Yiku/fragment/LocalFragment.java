/*
 * Shows a map of China where a tap or the locate button picks a province, then swaps the map for a
 * horizontally paged list of that province's schools, which a search box can narrow. onCreateView
 * binds the views, sets up the map and location helper, and starts two requests: one loads the
 * province-and-school tree into provsData, the other fills the category grid. Province selection,
 * search filtering and the list share mData, the pages of five shown by the adapter, and
 * mSearchData, the chosen province's flat list. Each of these paths clears mData, regroups it with
 * splitList and notifies the adapter. Until the school tree has arrived, provsData is empty, so
 * taps and the locate button match no province.
 */
package net.dalrizo.Yiku.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.contrarywind.view.ChinaSchoolInfo;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.CommonLoadingDialog;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.GoodsActivity;
import net.dalrizo.Yiku.activity.WebviewActivity;
import net.dalrizo.Yiku.adapter.HomeTypeAdapter;
import net.dalrizo.Yiku.adapter.SchoolDotAdapter;
import net.dalrizo.Yiku.helper.TencentLocationHelper;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;

public class LocalFragment extends BaseMVPFragment implements View.OnClickListener {


    /**
     * Runs the search text against mSearchData. It is created in onCreateView before setListener
     * attaches the text watcher that calls it.
     */
    private NameFilter mNameFilter;
    private RecyclerView schoolListView;
    private RelativeLayout schoolLayout;
    private RecyclerView mRvType;
    private RelativeLayout mRlSearch;
    private EditText mEtSearch;
    private TextView mTvCancel;
    private TextureMapView mapView;
    private TextView mTvSearch;
    private TextView mTvSchool;
    private TextView mTvLocal;
    private TextView mTvFinish;
    private TencentMap tencentMap;
    private UiSettings uiSettings;
    private TencentLocationHelper mTencentLocationHelper;
    /**
     * Latest fix from the location helper. It stays null until the first callback, and the locate
     * button does nothing while it is null.
     */
    private TencentLocation mTencentLocation;
    /**
     * Provinces taken from the first element of the school-tree response. The list stays empty
     * until getDetail succeeds.
     */
    private List<ChinaSchoolInfo.ProvsItem> provsData = new ArrayList<>();
    /**
     * Pages of at most five schools, one page per adapter item. The code always clears and refills
     * this same list and then notifies the adapter built with it.
     */
    private List<List<ChinaSchoolInfo.UnivsItem>> mData = new ArrayList<>();
    /**
     * Flat school list of the currently selected province. The name filter searches this list, so
     * filtering never reaches other provinces.
     */
    private List<ChinaSchoolInfo.UnivsItem> mSearchData = new ArrayList<>();
    /**
     * Result buffer reused by every filter pass and cleared at the start of each one.
     */
    private List<ChinaSchoolInfo.UnivsItem> mFilteredArrayList = new ArrayList<>();
    /**
     * Category grid data. Index 0 holds an empty placeholder entry that categories() adds ahead of
     * the server entries.
     */
    private List<CategoriesInfo> mTypeData = new ArrayList<>();
    private SchoolDotAdapter mAdapter;
    private HomeTypeAdapter mTypeAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void onCreateView() {
        schoolListView = mRootView.findViewById(R.id.school);
        schoolLayout = mRootView.findViewById(R.id.rl_school);
        mRvType = mRootView.findViewById(R.id.rv_type);
        mTvSearch = mRootView.findViewById(R.id.tv_search);
        mEtSearch = mRootView.findViewById(R.id.et_search);
        mRlSearch = mRootView.findViewById(R.id.rl_search);
        mTvCancel = mRootView.findViewById(R.id.tvApprovalSearchClose);
        mapView = mRootView.findViewById(R.id.mapview);
        mTvSchool = mRootView.findViewById(R.id.tv_local_school);
        mTvLocal = mRootView.findViewById(R.id.tv_local);
        mTvFinish = mRootView.findViewById(R.id.tv_finish);
        setTencentMap();
        mTvSearch.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvSchool.setOnClickListener(this);
        mTvLocal.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
        schoolListView.setHorizontalScrollBarEnabled(true);
        // Each adapter item is one page of schools, so pages are laid out side by side and
        // scrolled sideways.
        schoolListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new SchoolDotAdapter(mData);
        schoolListView.setAdapter(mAdapter);
        mRvType.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mTypeAdapter = new HomeTypeAdapter(mTypeData);
        mRvType.setAdapter(mTypeAdapter);
        // The filter must exist before setListener runs, because typing in the search box calls it
        // straight away.
        mNameFilter = new NameFilter();
        setListener();
        // Both requests are asynchronous and fill lists that are already bound to adapters above,
        // so their results appear once the callbacks arrive.
        getDetail();
        categories();
    }

    private void setTencentMap() {
        tencentMap = mapView.getMap();
        uiSettings = tencentMap.getUiSettings();
        //缩放手势
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        //旋转手势
        uiSettings.setRotateGesturesEnabled(false);
        //显示我的位置按钮
        uiSettings.setMyLocationButtonEnabled(true);
        //设置以地图中点为中心的缩放
        uiSettings.setGestureScaleByMapCenter(true);
        uiSettings.setLogoScale(0.7f);
        uiSettings.setScaleViewEnabled(false);
        //将地图移动到中国中部的固定位置
        LatLng mLatLng = new LatLng(37.90129969, 103.6830074);
        // A low zoom of 2.0 starts with a wide view, so a province can be tapped without zooming
        // in first.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 2.0f));
        //初始化定位帮助类
        mTencentLocationHelper = new TencentLocationHelper(getActivity());
        //为地图设置locationSource,传入TencentLocationHelper实例
        tencentMap.setLocationSource(mTencentLocationHelper);
        //设置地图的点击监听器
        tencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng qqLatLng) {
               chooseSchool(qqLatLng);
            }
        });
        // onLocation is unused. onStatus turns on the my-location layer only when location starts
        // successfully. onTencentLocation keeps each fix for the locate button.
        mTencentLocationHelper.startLocation(new TencentLocationHelper.LocationCallback() {
            @Override
            public void onLocation(LatLng mLatLng) {
            }

            @Override
            public void onStatus(boolean isSuccess, String info) {
                if (isSuccess) {
                    //激活定位
                    tencentMap.setMyLocationEnabled(true);
                    //设置定位类型
                    tencentMap.setMyLocationStyle(new MyLocationStyle().myLocationType(2));
                }
            }

            @Override
            public void onTencentLocation(TencentLocation location) {
                // Overwritten on every fix, so the locate button always uses the most recent one.
                mTencentLocation = location;
            }
        });
    }

    /**
     * Looks up the province of a tapped point and, when it matches a loaded province, shows that
     * province's schools in place of the map. Geocoder.getFromLocation blocks on I/O, so the
     * lookup runs on its own thread and every list and view change is posted back with
     * runOnUiThread. Taps outside China, or with no geocoder result, change nothing.
     */
    private void chooseSchool(LatLng qqLatLng) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(qqLatLng.latitude, qqLatLng.longitude, 1);
                    // No address for the tapped point returns without any message to the user.
                    if (addresses == null || addresses.size() == 0)
                        return;
                    // Only addresses in China go on to the province lookup.
                    if ("CN".equals(addresses.get(0).getCountryCode())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Concatenating with an empty string turns a null admin area into
                                // the text "null" instead of throwing.
                                ToastUtils.showShort(getActivity(), addresses.get(0).getAdminArea() + "");
                            }
                        });
                        String provinceName = addresses.get(0).getAdminArea();
                        if (TextUtils.isEmpty(provinceName)) {

                            return;
                        }
                        // Matching uses contains, so a loaded province name still matches when it
                        // appears inside the geocoder's longer admin-area name.
                        for (int j = 0; j < provsData.size(); j++) {
                            if (provinceName.contains(provsData.get(j).getName())) {
                                final List<ChinaSchoolInfo.UnivsItem> univs = provsData.get(j).getUnivs();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The lists are changed here on the main thread, where the
                                        // adapter reads them. Rows of five schools per page for the
                                        // horizontal list; mSearchData keeps the flat list so the
                                        // search filter can regroup it later.
                                        mData.clear();
                                        mSearchData.clear();
                                        splitList(univs, 5);
                                        mSearchData.addAll(univs);
                                        mapView.setVisibility(View.GONE);
                                        schoolLayout.setVisibility(View.VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                        CommonLoadingDialog.getInstance().dismiss();
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed geocoder call is only printed, so the map stays as it was.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void setListener() {
        mTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the placeholder that categories() inserts. It opens a web page
                // with type 3 instead of a goods list.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), WebviewActivity.class)
                            .putExtra("url", "https://www.play.example/?channel=10000l")
                            .putExtra("type", 3));
                } else {
                    // Subtracting one maps the grid position back to an index in the server list.
                    // For example, tapping position 3 sends 2, the third server category.
                    startActivity(new Intent(getActivity(), GoodsActivity.class).putExtra("position", position - 1));
                }
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text matches every school, so clearing the box shows the whole list again.
                mNameFilter.filter(editable.toString());
            }
        });
    }


    /**
     * 将list按groupSize分组后加入mData
     *
     * @param list
     * @param groupSize
     */
    public void splitList(List<ChinaSchoolInfo.UnivsItem> list, int groupSize) {
        // Null or empty input, or a group size below 1, leaves mData untouched.
        if (list == null || list.size() == 0 || groupSize < 1) {
            return;
        }
        int length = list.size();
        // This is ceiling division. For example, 12 schools in groups of 5 gives (12 + 4) / 5 = 3
        // groups.
        int num = (length + groupSize - 1) / groupSize;
        for (int i = 0; i < num; i++) {
            List<ChinaSchoolInfo.UnivsItem> newList = new ArrayList<>();
            int fromIndex = i * groupSize;
            // The last group is cut at the list end. With 12 schools the groups cover indexes 0–5,
            // 5–10 and 10–12.
            int toIndex = (i + 1) * groupSize < length ? (i + 1) * groupSize : length;

            // subList is a view of the source, so it is copied into a new page. This matters
            // because the source can be mFilteredArrayList, which the next filter pass clears.
            newList.addAll(list.subList(fromIndex, toIndex));
            mData.add(newList);
        }

    }

    private void getDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().chinaschool(),
                new BaseObserver<List<ChinaSchoolInfo>>(getActivity(), false, false, false) {
                    @Override
                    protected void onSuccees(List<ChinaSchoolInfo> responseBeans) throws Exception {
                        // An empty response keeps whatever provinces were loaded before.
                        if (responseBeans.size() > 0) {
                            provsData.clear();
                            // Only the first element's provinces are used, and any further
                            // elements are ignored.
                            provsData.addAll(responseBeans.get(0).getProvs());
                        }
                    }

                    @Override
                    public void onDispose(Disposable disposable) {

                    }

                    // On failure provsData keeps its previous content, so province lookups may
                    // find nothing.
                    @Override
                    protected void onFailure(Throwable e) throws Exception {

                    }
                });
    }

    public void categories() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().categories(), new BaseObserver<ResponseListInfo<CategoriesInfo>>(getActivity(), false, false, false) {
            @Override
            protected void onSuccees(ResponseListInfo<CategoriesInfo> responseBeanResponseListInfo) throws Exception {
                // A non-zero return code shows the server's message and leaves the grid as it was.
                if (responseBeanResponseListInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), responseBeanResponseListInfo.getMsg());
                } else {
                    mTypeData.clear();
                    // The placeholder at index 0 shifts the server entries by one, which the click
                    // listener undoes with position - 1.
                    CategoriesInfo typeInfo = new CategoriesInfo();
                    mTypeData.add(typeInfo);
                    mTypeData.addAll(responseBeanResponseListInfo.getData());
                    mTypeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    @Override
    public void onStart() {
        // The map view is handed every lifecycle callback, each before the fragment's own super
        // call, so it starts, pauses and is destroyed along with the fragment.
        mapView.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or MVP view is used. Requests go straight through NetApi from this
        // fragment.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                // Only the panel is shown here. Filtering starts when the text changes.
                mRlSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.tvApprovalSearchClose:
                mRlSearch.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mEtSearch.getText())) {
                    // Clearing the field fires afterTextChanged, which regroups the whole list.
                    mEtSearch.setText(null);
                }
                break;
            case R.id.tv_local_school:
                // The stored value has the form "id,name" and is written by userDetail after a
                // successful profile fetch.
                String info = (String) SPUtil.get(getActivity(), "school", "");
                if (!TextUtils.isEmpty(info) && info.contains(",")) {
                    // For example, a stored "12,Name" opens goods with id 12 and name "Name".
                    startActivity(new Intent(getActivity(), GoodsActivity.class)
                            .putExtra("id", Integer.valueOf(info.split(",")[0]))
                            .putExtra("name", info.split(",")[1])
                    );
                } else {
                    // With no stored school, the profile is fetched. On success it stores the
                    // school and opens its goods.
                    userDetail();
                }
                break;
            case R.id.tv_local:
                if (mTencentLocation == null) {
                    return;
                }
                // Same province matching as a map tap, but it uses the device fix instead of the
                // geocoder and runs directly on the main thread.
                String provinceName = mTencentLocation.getProvince();
                for (int j = 0; j < provsData.size(); j++) {
                    if (provinceName.contains(provsData.get(j).getName())) {
                        mData.clear();
                        mSearchData.clear();
                        splitList(provsData.get(j).getUnivs(), 5);
                        mSearchData.addAll(provsData.get(j).getUnivs());
                        mapView.setVisibility(View.GONE);
                        schoolLayout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        CommonLoadingDialog.getInstance().dismiss();
                    }
                }
                break;
            case R.id.tv_finish:
                // Finish only swaps the views back. mData and mSearchData keep the last province's
                // schools.
                if (schoolLayout.getVisibility() == View.VISIBLE) {
                    schoolLayout.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void userDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userDetail(), new BaseObserver<ReponseDataInfo<UserDetailInfo>>(getActivity(), false, false, false) {
            @Override
            protected void onSuccees(ReponseDataInfo<UserDetailInfo> responseBeanReponseDataInfo) throws Exception {
                if (responseBeanReponseDataInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), responseBeanReponseDataInfo.getMsg());
                } else {
                    // An empty college name shows the no-school message, and nothing is stored.
                    if (!TextUtils.isEmpty(responseBeanReponseDataInfo.getData().getCollegeName())) {
                        // Saving "id,name" lets the next tap on the school shortcut skip this
                        // request.
                        SPUtil.put(getActivity(), "school",
                                responseBeanReponseDataInfo.getData().getCollegeId() + "," +
                                        responseBeanReponseDataInfo.getData().getCollegeName()
                        );
                        startActivity(new Intent(getActivity(), GoodsActivity.class)
                                .putExtra("id", responseBeanReponseDataInfo.getData().getCollegeId())
                                .putExtra("name", responseBeanReponseDataInfo.getData().getCollegeName()));
                    } else {
                        ToastUtils.showShort(getActivity(), R.string.no_set_school);
                    }
                }
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Cleared first so that results from an earlier search never carry over.
            mFilteredArrayList.clear();
            FilterResults filterResults = new FilterResults();
            for (ChinaSchoolInfo.UnivsItem school : mSearchData) {
                // String.contains is case-sensitive and matches any substring. An empty constraint
                // matches every school.
                if (school.getName().contains(constraint)) {
                    mFilteredArrayList.add(school);
                }
            }
            filterResults.values = mFilteredArrayList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult) {

            // Filter delivers publishResults on the main thread, so mData is rebuilt where the
            // adapter reads it.
            mData.clear();
            splitList((List<ChinaSchoolInfo.UnivsItem>) filterResult.values, 5);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void setHeader() {

    }

}
