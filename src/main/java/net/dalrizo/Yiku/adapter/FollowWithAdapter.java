/*
 * Lists users in a follow relationship and lets the user change it or open a chat. Each row's
 * follow label depends on whether the follow is mutual and on the list type fixed at construction.
 * Tapping it either opens a bottom popup that confirms an unfollow or sends a follow straight
 * away; both paths end in focusMoment, which posts the user id with "focus" or "unfocus" and, on a
 * zero retcode, toasts success and calls the host listener. Tapping contact opens ChatingActivity
 * with a one-to-one ChatInfo built from the row.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.ChatingActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.FollowWithInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.ChoosePhotoPopwindow;

public class FollowWithAdapter extends BaseQuickAdapter<FollowWithInfo, BaseViewHolder> {
    /**
     * Called after each successful follow or unfollow; it must be set before such a request
     * completes, as it is called without a null check.
     */
    private ClickNoInterface clickInterface;
    /**
     * With 0, rows that are not mutual show the followed label and lead to the unfollow popup;
     * with any other value they show back_follow and tapping sends a follow at once.
     */
    private int mType;
    /**
     * Created on the first unfollow tap and reused; its callback is replaced on every show, so it
     * carries the id of the row just tapped.
     */
    private ChoosePhotoPopwindow mButtonPopwindow;

    public void setClickInterface(ClickNoInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public FollowWithAdapter(List<FollowWithInfo> data, int type) {
        super(R.layout.item_follow_with, data);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowWithInfo item) {
        ImageView imageView = helper.getView(R.id.iv_head);
        TextView tvFollow = helper.getView(R.id.tv_follow);
        TextView tvContact = helper.getView(R.id.tv_contact);
        // A failed avatar load falls back to icon_empty_head, and the image is circle-cropped.
        Glide.with(mContext).load(item.getAvatar()).error(R.mipmap.icon_empty_head)
                .apply(new RequestOptions().transform(new CircleCrop())).into(imageView);
        TextView textView = helper.getView(R.id.tv_name);
        textView.setText(item.getNick_name());
        TextView describe = helper.getView(R.id.tv_describe);
        describe.setText(item.getShort_desc());
        // A mutual follow shows followed_with on the grey background whatever the type.
        if (item.isBoth()) {
            tvFollow.setText(R.string.followed_with);
            tvFollow.setBackgroundResource(R.drawable._f3f3f3_shape_2);
        } else {
            if (mType == 0) {
                tvFollow.setText(R.string.followed);
                tvFollow.setBackgroundResource(R.drawable._f3f3f3_shape_2);
            } else {
                tvFollow.setText(R.string.back_follow);
                tvFollow.setBackgroundResource(R.drawable._fcce09_3_shape);
            }
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the label: mutual rows and type-0 rows go through the unfollow
                // popup, the rest follow at once; for type 1 with isBoth false this calls
                // focusMoment(id, "focus").
                if (mType == 0 || item.isBoth()) {
                    // The avatar view only anchors the popup, which is placed at the bottom.
                    showUnfollow(imageView, item.getId());
                } else {
                    focusMoment(item.getId(), "focus");

                }
            }
        });
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInfo chatInfo = new ChatInfo();
                // The chat target is the row's user id as a string, typed as a one-to-one
                // conversation and named with the user's nickname.
                chatInfo.setType(V2TIMConversation.V2TIM_C2C);
                chatInfo.setId(item.getId() + "");
                chatInfo.setChatName(item.getNick_name());
                Intent intent = new Intent(mContext, ChatingActivity.class);
                intent.putExtra("chat_info", chatInfo);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    private void showUnfollow(ImageView view, long id) {
        if (mButtonPopwindow != null) {
            mButtonPopwindow.showAtLocation(view, Gravity.BOTTOM,
                    0, 0);
            mButtonPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int type) {
                    // Click type 1 confirms and sends the unfollow; any other type only dismisses
                    // the popup.
                    if (type == 1) {
                        focusMoment(id, "unfocus");
                    } else {
                        mButtonPopwindow.dismiss();
                    }
                }
            });
        } else {
            // Built lazily from the context and the argument 3, then shown and wired exactly like
            // the reuse branch.
            mButtonPopwindow = new ChoosePhotoPopwindow(mContext, 3);
            mButtonPopwindow.showAtLocation(view, Gravity.BOTTOM,
                    0, 0);
            mButtonPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int type) {
                    if (type == 1) {
                        focusMoment(id, "unfocus");
                    } else {
                        mButtonPopwindow.dismiss();
                    }
                }
            });
        }
    }

    private void focusMoment(long id, String type) {
        // type is sent as given; the callers in this adapter pass only "focus" or "unfocus".
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().focusMoment(id, type), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                // A non-zero retcode shows the server message and skips the success toast and the
                // host callback.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), info.getMsg());
                    return;
                }
                ToastUtils.showShort(mContext.get(), R.string.operate_success);
                // The host listener runs only after a zero retcode and the success toast.
                clickInterface.setOnClick();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }
}
