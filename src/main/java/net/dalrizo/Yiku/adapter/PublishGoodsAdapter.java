/*
 * Binds a user's goods rows and turns the row buttons into confirm popups and server calls.
 * convert fills each row, chooses which buttons show from the mType given at construction, and
 * wires the price-cut, edit, take-off and republish buttons. Each popup is built on first use,
 * kept in a field and reused, and its confirm listener is replaced on each show so it acts on the
 * row just tapped. The confirm actions call the API through NetApi. On a zero retcode they toast
 * and call the ClickNoInterface set from outside, so that listener must be set before any confirm
 * can succeed.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.PublishGoodsActivity;
import net.dalrizo.Yiku.activity.ShoppingCartActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.AddViaGoodsInfo;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.ChooseTypePopwindow;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.CutePricePopWindow;
import net.dalrizo.Yiku.view.GlideRoundTransform;

public class PublishGoodsAdapter extends BaseQuickAdapter<GoodsListInfo,BaseViewHolder> {

    private ChooseTypePopwindow chooseTypePopwindow;
    private CommonPopWindow commonPopWindow;
    /**
     * Kept apart from commonPopWindow: this one is built with argument 4 and its confirm
     * republishes, while commonPopWindow is built with 1 and its confirm deletes.
     */
    private CommonPopWindow publishCommonPopWindow;
    private CutePricePopWindow cutePricePopWindow;
    /**
     * Called after a successful price change, delete or republish, so the owner can reload the
     * list.
     */
    private ClickNoInterface clickNoInterface;
    /**
     * Row mode fixed at construction: 0 shows only the republish button, 1 only the edit bar, and
     * 2 neither. Any other value leaves both views as the layout or an earlier bind left them.
     */
    private int mType;

    public void setClickConfirmInterface(ClickNoInterface clickNoInterface) {
        this.clickNoInterface = clickNoInterface;
    }

    public PublishGoodsAdapter(List<GoodsListInfo> data,int type) {
        super(R.layout.item_publish_goods, data);
        this.mType = type;
    }

    /**
     * Runs for each row shown, including on recycled holders, so every listener is set again here
     * and captures this row's item rather than one bound earlier.
     */
    @Override
    protected void convert(BaseViewHolder helper, GoodsListInfo item) {

        TextView tvDown = helper.getView(R.id.tv_down);
        TextView tvEdit = helper.getView(R.id.tv_edit);
        TextView tvTakeOff = helper.getView(R.id.tv_take_off);
        ImageView ivImage = helper.getView(R.id.iv_image);
        LinearLayout llEdit = helper.getView(R.id.ll_edit);
        TextView rePublish = helper.getView(R.id.tv_republish);

        if(mType == 0){
            llEdit.setVisibility(View.GONE);
            rePublish.setVisibility(View.VISIBLE);
        }else if(mType == 1){
            llEdit.setVisibility(View.VISIBLE);
            rePublish.setVisibility(View.GONE);
        }else if(mType == 2){
            llEdit.setVisibility(View.GONE);
            rePublish.setVisibility(View.GONE);
        }

        helper.<TextView>getView(R.id.tv_name).setText(item.getName());
        // The price text is the item's credprice with the trust_code string appended.
        helper.<TextView>getView(R.id.tv_price).setText(item.getCredprice()+ mContext.getString(R.string.trust_code));
        Glide.with(mContext).load(item.getPic()).apply(
                new RequestOptions().transform(new GlideRoundTransform(8))
        ).into(ivImage);

        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCute(tvDown, item);
            }
        });

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row object goes to the edit screen as the "info" extra, so
                // GoodsListInfo must be a type putExtra accepts (Serializable or Parcelable).
                mContext.startActivity(new Intent(mContext, PublishGoodsActivity.class).putExtra("info", item));
            }
        });

        // Take-off passes the ImageView, so overload resolution picks the ImageView version of
        // commonPopWindow, whose confirm deletes the goods.
        tvTakeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopWindow(ivImage,item.getId());
            }
        });

        // Republish passes a TextView, which selects the other overload, whose confirm calls
        // reProduct.
        rePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopWindow(rePublish,item.getId());

            }
        });
    }

    /**
     * Shows the price-cut popup centred in the window of the given view, fills its header from the
     * row, and points confirm at this row. Both branches do the same once the popup exists. The
     * listener must be reset on each show because one popup is shared by every row.
     */
    private void showCute(TextView view, GoodsListInfo item) {
        if (cutePricePopWindow != null) {
            cutePricePopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            cutePricePopWindow.setHeadData(item);
            cutePricePopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // The price is read when confirm is pressed, not when the popup opens, so it
                    // is whatever the user typed.
                    addviaurl(cutePricePopWindow.getEtPrice(),item);
                }
            });
        } else {
            cutePricePopWindow = new CutePricePopWindow(mContext);
            cutePricePopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            cutePricePopWindow.setHeadData(item);
            cutePricePopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    addviaurl(cutePricePopWindow.getEtPrice(),item);
                }
            });
        }
    }

    private void showChooseType(ImageView view,long pid) {
        if (chooseTypePopwindow != null) {
            chooseTypePopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            chooseTypePopwindow.setClickTypeInterface(new ClickInterface() {
                @Override
                public void setOnClick(int index) {
                    if(index == 0){
                        emptyCart(pid);
                    }else{
                        commonPopWindow(view,pid);
                    }
                }
            });
        } else {
            chooseTypePopwindow = new ChooseTypePopwindow(mContext);
            chooseTypePopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            chooseTypePopwindow.setmData(Arrays.asList(mContext.getResources().getStringArray(R.array.publishGoodsType)));
            chooseTypePopwindow.setType(1);
            chooseTypePopwindow.setClickTypeInterface(new ClickInterface() {
                @Override
                public void setOnClick(int index) {
                    if(index == 0){
                        emptyCart(pid);
                    }else{
                        commonPopWindow(view,pid);
                    }
                }
            });
        }
    }

    /**
     * Republish confirm: the pid captured in the new listener replaces the one from any row shown
     * before.
     */
    private void commonPopWindow(TextView view,long pid) {
        if (publishCommonPopWindow != null) {
            publishCommonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            publishCommonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    reProduct(pid);
                }
            });
        } else {
            publishCommonPopWindow = new CommonPopWindow(mContext, 4);
            publishCommonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            publishCommonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    reProduct(pid);
                }
            });
        }
    }

    /**
     * Sends every field of the row as loaded, with credprice replaced by the typed value.
     */
    private void addviaurl(String credPrice, GoodsListInfo item){
        StringBuffer stringBuffer = new StringBuffer();
        // pics becomes an array string. For pics a and b the loop writes "a","b", with a trailing
        // comma. A null or empty list leaves the buffer empty, so an empty string is sent.
        if(item.getPics() != null && item.getPics().size()>0 ){
            stringBuffer.append("[");
            for(int i = 0;i<item.getPics().size();i++){
                stringBuffer.append("\"");
                stringBuffer.append(item.getPics().get(i));
                stringBuffer.append("\"");
                stringBuffer.append(",");
            }
            // Removes the trailing comma the loop always leaves, so the example gives ["a","b"]
            // once the bracket is added.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.append("]");
        }
        Map<String,String> map = new HashMap<>();
        map.put("name",item.getName());
        // Numeric fields are joined to an empty string so the map holds only strings.
        map.put("cid",""+item.getCid());
        map.put("pic",""+item.getPic());
        map.put("videourl",item.getVideo());
        map.put("pics",stringBuffer.toString());
        map.put("credprice",credPrice);
        map.put("content",item.getContent());
        map.put("status",""+item.getStatus());
        map.put("cityname",item.getCityName());
        map.put("cityid",""+item.getCityId());
        map.put("pid",""+item.getId());

        // Inside this observer mContext is the observer's own field, read with get(), not the
        // adapter's Context.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addviaurl(map), new BaseObserver<AddViaGoodsInfo>(mContext,false,false,false) {
            @Override
            protected void onSuccees(AddViaGoodsInfo t) throws Exception {
                // A non-zero retcode shows the server's msg and skips the listener. Only a zero
                // retcode counts as success.
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(mContext.get(),t.getMsg());
                }else{
                    ToastUtils.showShort(mContext.get(),R.string.edit_success);
                    clickNoInterface.setOnClick();
                }
            }

            // A transport failure is told to the user; the listener is not notified, so the list
            // stays unchanged.
            @Override
            protected void onFailure(Throwable e) throws Exception {
                ToastUtils.showShort(mContext.get(), e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * Take-off confirm: the delete uses the id captured in the new listener.
     */
    private void commonPopWindow(ImageView view,long id) {
        if (commonPopWindow != null) {
            commonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    deleteProduct(id);
                }
            });
        } else {
            commonPopWindow = new CommonPopWindow(mContext, 1);
            commonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    deleteProduct(id);
                }
            });
        }
    }

    //删除商品
    private void deleteProduct(long id){
        // Deletes by id. On a zero retcode it shows delete_success and calls the listener so the
        // list can reload.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().deleteProduct(id), new BaseObserver<ReponseInfo>(mContext,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(mContext.get(),t.getMsg());
                }else{
                    ToastUtils.showShort(mContext.get(),R.string.delete_success);
                    clickNoInterface.setOnClick();
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                ToastUtils.showShort(mContext.get(), e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    private void reProduct(long id){
        // Republishes by id with the same retcode handling as deleteProduct, toasting
        // operate_success on zero.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().rePublish(id), new BaseObserver<ReponseInfo>(mContext,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(mContext.get(),t.getMsg());
                }else{
                    ToastUtils.showShort(mContext.get(),R.string.operate_success);
                    clickNoInterface.setOnClick();
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                ToastUtils.showShort(mContext.get(), e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    //加入购物车
    private void addCart(long pid){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addCart(pid,1), new BaseObserver<ReponseInfo>(mContext,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(mContext.get(),t.getMsg());
                }else{
                    //加入购物车成功，跳转到购物车页面
                    mContext.get().startActivity(new Intent(mContext.get(), ShoppingCartActivity.class));
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                ToastUtils.showShort(mContext.get(), e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    //清除购物车
    private void emptyCart(long id){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().emptyCart(), new BaseObserver<ReponseInfo>(mContext,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(mContext.get(),t.getMsg());
                }else{
                    addCart(id);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                ToastUtils.showShort(mContext.get(), e.getMessage());
            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }
}
