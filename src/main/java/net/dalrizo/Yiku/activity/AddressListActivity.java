/*
 * Shows the user's saved addresses, lets them be added, edited or set as default, and in select
 * mode returns one to the caller. The list is loaded from the server into mData and shown by
 * AddressListAdapter. A row tap either hands the address back with RESULT_OK or goes through a
 * location permission request to the input screen. mPosition carries the tapped row from the click
 * to openEditorFinally, which runs only after the grant. A change made in the input screen, or a
 * new default, causes the whole list to be fetched again.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.AddressListAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.AddressInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddressListActivity extends BaseMVPActivity {

    /**
     * Request code shared by both the add and the edit launch, so onActivityResult reloads the
     * list after either one.
     */
    private static final int IS_ADD_ADDRESS = 1001;
    private RecyclerView mRvContent;
    private List<AddressInfo> mData = new ArrayList<>();
    private AddressListAdapter mAdapter;
    private int mType; // 0:管理  1：选择地址
    private RelativeLayout rlAddress;
    /**
     * Set before every permission request, because openEditorFinally runs later and reads it to
     * choose between adding and editing.
     */
    private int mPosition; // -1：添加  其他存在的地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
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
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Defaults to 0, so a caller that passes no "type" gets the manage behaviour, where taps
        // open the editor.
        mType = getIntent().getIntExtra("type",0);
    }

    @Override
    protected void setContentView() {
        mRvContent = findViewById(R.id.rv_content);
        rlAddress = findViewById(R.id.rl_address);

        mAdapter = new AddressListAdapter(mData);
        mRvContent.setAdapter(mAdapter);

        // The first load starts after the adapter is attached, so the response has a list and an
        // adapter to fill.
        getAddressList();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mPosition = position;
                if(mType == 1){
                    // In select mode the row's toString() text is the whole result under "info";
                    // no editor or permission request is involved.
                    setResult(RESULT_OK,new Intent().putExtra("info",mData.get(position).toString()));
                    finish();
                }else {
                    openEditor();
                }
            }
        });

        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks an add, so openEditorFinally starts the editor without an existing
                // address.
                mPosition = -1;
                openEditor();
            }
        });

        mAdapter.setClickInterface(new ClickInterface() {
            @Override
            public void setOnClick(int position) { // 设置默认
                setdefault(position);
            }
        });
        mAdapter.setClickEditInterface(new ClickInterface() {
            @Override
            public void setOnClick(int position) { // 编辑
                mPosition = position;
                openEditor();
            }
        });
    }

    private void openEditor() {
        // Both location permissions are asked for under code 1. The editor is opened by the
        // @AfterPermissionGranted(1) method, not here, so nothing opens while either permission is
        // denied.
        EasyPermissions.requestPermissions(this, getString(R.string.need_local_permission),
                1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @AfterPermissionGranted(1)
    private void openEditorFinally() {
        // An edit passes the stored AddressInfo at mPosition plus type 1; an add passes neither,
        // so the input screen starts empty.
        if(mPosition == -1){
            startActivityForResult(new Intent(this, InputAddressActivity.class), IS_ADD_ADDRESS);
        }else {
            startActivityForResult(new Intent(this, InputAddressActivity.class).putExtra("info",mData.get(mPosition)).putExtra("type",1), IS_ADD_ADDRESS);
        }
    }

    private void getAddressList() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .getAddressList(), new BaseObserver<ResponseListInfo<AddressInfo>>(this,false,false,false) {
            @Override
            protected void onSuccees(ResponseListInfo<AddressInfo> t) throws Exception {
                // A non-zero retcode shows the server message and keeps the current rows; only
                // retcode 0 replaces them.
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(AddressListActivity.this,t.getMsg());
                    return;
                }
                // The list handed to the adapter is cleared and refilled in place rather than
                // reassigned, and notifyDataSetChanged then redraws every row.
                mData.clear();
                mData.addAll(t.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    private void setdefault(int id) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .setdefault(id), new BaseObserver<ReponseInfo>(this,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(AddressListActivity.this,t.getMsg());
                    return;
                }
                // Reloads from the server instead of changing mData locally, so the default mark
                // shown is the one the server now holds.
                getAddressList();
                ToastUtils.showShort(AddressListActivity.this,R.string.operate_success);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit comes back with another result code and leaves the list as it is.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case IS_ADD_ADDRESS:
                    getAddressList();
                    break;
            }
        }
    }
}
