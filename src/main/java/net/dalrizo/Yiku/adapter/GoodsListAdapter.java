/*
 * Shows goods as rows with name, credit price and image, and lets each row add one unit of that
 * goods to the cart. The cart icon calls addCart with the goods id, which posts the request
 * through NetApi and reports the outcome only as a toast; nothing is returned to the host and the
 * list is not refreshed.
 */
package net.dalrizo.Yiku.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.GoodsInfo;
import net.dalrizo.Yiku.info.ReponseInfo;

public class GoodsListAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {
    public GoodsListAdapter(List<GoodsInfo> data) {
        super(R.layout.item_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsInfo item) {
        TextView tvName = helper.getView(R.id.tv_name);
        ImageView imageView = helper.getView(R.id.iv_head);
        TextView tvCredprice = helper.getView(R.id.tv_credprice);
        tvName.setText(item.getName());
        // The price is getCredprice() followed by the trust_code string, so 120 shows as "120"
        // plus that suffix.
        tvCredprice.setText(item.getCredprice() + mContext.getString(R.string.trust_code));

        // Loaded as is, with no transform or fallback image.
        Glide.with(mContext).load(item.getPic()).into(imageView);
        helper.getView(R.id.iv_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart(item.getId());
            }
        });
    }

    private void addCart(long spuid) {
        // The quantity is fixed at 1, so each tap sends its own request for one more unit.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addCart(spuid, 1), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                // A non-zero retcode shows the server's message instead of the success toast.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), info.getMsg());
                    return;
                }
                // Success only shows a toast; the row itself does not change.
                ToastUtils.showShort(mContext.get(), R.string.add_success);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }


}
