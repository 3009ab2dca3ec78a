/*
 * Shows the user's account balance in a header above a fixed list of entries taken from the
 * accountCode string array, and opens a different screen for the first two entries. The header
 * also holds the avatar, whose URL arrives in the "url" intent extra (AddAddressActivity supplies
 * it), loaded with a circle crop and a fallback image. The balance comes from one userAccount
 * request fired while the views are built; its callback writes the score into the header's count
 * text.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.AccountRoomAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.UserAccountInfo;

public class AccountRoomActivity extends BaseMVPActivity {
    private RecyclerView mRvContent;
    private List<String> accountData=new ArrayList<>();
    private AccountRoomAdapter mAdapter;
    private TextView mTvAccount;
    private ImageView mIvHead;
    private String mImageHead;
    @Override
    protected void setHeader() {

    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_room;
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
    protected void initData() {
            // AddAddressActivity passes the user's avatar under this key; it is kept for the Glide
            // load in setContentView.
            mImageHead=getIntent().getStringExtra("url");
    }

    @Override
    protected void setContentView() {
        mRvContent=findViewById(R.id.rv_content);
        View headerView= LayoutInflater.from(this).inflate(R.layout.head_account_room,null);
        // Click handling below uses positions, so the order of entries in the accountCode array
        // decides which entry opens which screen.
        accountData= Arrays.asList(getResources().getStringArray(R.array.accountCode));
        mTvAccount=headerView.findViewById(R.id.tv_count);
        mIvHead=headerView.findViewById(R.id.iv_head);
        mAdapter=new AccountRoomAdapter(accountData);
        // The header is attached before the adapter is set, so it is part of the first layout
        // pass.
        mAdapter.addHeaderView(headerView);
        mRvContent.setAdapter(mAdapter);
        // Fires the balance request; the count text is filled in asynchronously when the response
        // arrives.
        userAccount();
        Glide.with(this).load(mImageHead).error(R.mipmap.icon_empty_head).apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the first two positions open a screen, borrowing and then the loan list;
                // taps on any other position do nothing.
                if(position==0){
                    startActivity(new Intent(AccountRoomActivity.this,BorrowMoneyActivity.class));
                }else if(position==1){
                    startActivity(new Intent(AccountRoomActivity.this,LoanListActivity.class));
                }
            }
        });
    }
    /**
     * 获取账户余额
     */
    public void userAccount(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userAccount(), new BaseObserver<ReponseDataInfo<UserAccountInfo>>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<UserAccountInfo> data) throws Exception {
                // A nonzero retcode is a server-side error: its message is toasted and the count
                // text keeps whatever the layout gave it.
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AccountRoomActivity.this,data.getMsg());
                    return;
                }
                // Prefixing an empty string makes the argument a String, so setText receives text
                // rather than a number routed to another overload.
                mTvAccount.setText(""+data.getData().getScore());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

}
