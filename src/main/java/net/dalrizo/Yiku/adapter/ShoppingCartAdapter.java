/*
 * Shows cart lines with a check box, a quantity stepper and a delete button, and reports changes
 * through a ClickIdInterface. Quantity changes and deletes are not applied here: each calls
 * setOnClick(count, key), with a count of 0 for a confirmed delete. Checked lines are kept in
 * mChooseData, which row taps and setCheckData keep in step with each item's check flag.
 */
package net.dalrizo.Yiku.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.ShoppingCartInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.GlideRoundTransform;

public class ShoppingCartAdapter extends BaseQuickAdapter<ShoppingCartInfo.ShoppingCartItem,BaseViewHolder> {

    /**
     * The checked lines, in the order they were checked. getmChooseData returns this same list.
     */
    private List<ShoppingCartInfo.ShoppingCartItem> mChooseData = new ArrayList<>();
    private ClickIdInterface mClickInterface;
    private CommonPopWindow commonPopWindow;

    public void setmClickInterface(ClickIdInterface mClickInterface) {
        this.mClickInterface = mClickInterface;
    }

    public ShoppingCartAdapter(List<ShoppingCartInfo.ShoppingCartItem> data) {
        super(R.layout.item_item_shopping_cart, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, ShoppingCartInfo.ShoppingCartItem item) {
        ImageView ivHead = helper.getView(R.id.iv_head);
        ImageView ivCheck = helper.getView(R.id.iv_check);
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        TextView tvCount = helper.getView(R.id.tv_count);

        helper.<TextView>getView(R.id.tv_name).setText(item.getName());
        tvCount.setText(item.getNumber() + "");
        helper.<TextView>getView(R.id.tv_credprice).setText(item.getPrice()+mContext.getString(R.string.trust_code));
        Glide.with(mContext).load(item.getPic()).apply(
                new RequestOptions().transform(new GlideRoundTransform(8))
        ).into(ivHead);

        // The initial state comes from the item's flag; tapping toggles the view, the flag and
        // mChooseData together, so a rebind shows the same check state.
        ivCheck.setSelected(item.isCheck());
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivCheck.setSelected(!ivCheck.isSelected());
                item.setCheck(ivCheck.isSelected());
                if(ivCheck.isSelected()){
                    mChooseData.add(item);
                }else{
                    mChooseData.remove(item);
                }
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopWindow(ivDelete,item.getKey());
            }
        });

        helper.getView(R.id.tv_minute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is parsed from the shown text, not the item, so repeated taps build on
                // each other before any reload. For example, with 3 shown, minus shows 2 and
                // reports (2, key).
                int count = Integer.parseInt(tvCount.getText().toString());
                // One is the floor: minus at 1 does nothing and reports nothing. Plus has no upper
                // bound here.
                if(count == 1){
                    return;
                }
                tvCount.setText((count - 1)+"");
                mClickInterface.setOnClick(count - 1,item.getKey() );
            }
        });

        helper.getView(R.id.tv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(tvCount.getText().toString());
                tvCount.setText((count + 1)+"");
                mClickInterface.setOnClick(count + 1,item.getKey() );
            }
        });
    }

    public List<ShoppingCartInfo.ShoppingCartItem> getmChooseData() {
        return mChooseData;
    }

    /**
     * Selects all or none: sets every item's flag, makes mChooseData either all items or empty,
     * then rebinds every row so each box shows its flag.
     */
    public void setCheckData(boolean status) {

        for(int i = 0;i<mData.size();i++){
            mData.get(i).setCheck(status);
        }
        if(status){
            mChooseData.clear();
            mChooseData.addAll(mData);
        }else{
            mChooseData.clear();

        }
        notifyDataSetChanged();
    }

    /**
     * One popup is shared by all rows, so its listener is replaced on each show to carry this
     * row's key. Confirm reports a count of 0.
     */
    private void commonPopWindow(ImageView view,int key) {
        if (commonPopWindow != null) {
            commonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    mClickInterface.setOnClick(0,key);
                }
            });
        } else {
            commonPopWindow = new CommonPopWindow(mContext, 10);
            commonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    mClickInterface.setOnClick(0,key);
                }
            });
        }
    }
}
