// Stand-in for TUIKit's MessageLayout (the UI kit is not served): the list of a chat's messages, the
// logged-in user's on the right; the sender's avatar beside each, from the sender's IM profile.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {

    public interface OnItemLongClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemLongClickListener listener;
    private int avatarRes;
    private int avatarRadius;
    private int[] avatarSize = {40, 40};

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setPadding(dp(12), dp(8), dp(12), dp(8));
                return new ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                bind((LinearLayout) holder.itemView, holder, data.get(position));
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void bind(LinearLayout row, final ViewHolder holder, final MessageInfo info) {
        row.removeAllViews();
        row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        ImageView avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(avatarSize[0]), dp(avatarSize[1]));
        avatar.setLayoutParams(avatarParams);
        String faceUrl = info.getFromUser() == null ? null : V2TIMManager.getInstance().getUserInfo(info.getFromUser()).getFaceUrl();
        if (!TextUtils.isEmpty(faceUrl) || avatarRes != 0) {
            RequestBuilder<?> request = Glide.with(getContext()).load(TextUtils.isEmpty(faceUrl) ? (Object) avatarRes : faceUrl);
            if (avatarRes != 0) request = request.placeholder(avatarRes).error(avatarRes);
            if (avatarRadius > 0) request = request.transform(new RoundedCorners(avatarRadius));
            request.into(avatar);
        }
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserIconClick(v, holder.getAdapterPosition(), info);
            }
        });
        TextView bubble = new TextView(getContext());
        // Every message is drawn as a text bubble of its extra text, whatever its type, unlike
        // TUIKit, which gives images, voice, files and other types their own views.
        bubble.setText(info.getExtra());
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bubble.setTextColor(0xFF333333);
        bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setColor(info.isSelf() ? 0xFFA8E07A : 0xFFFFFFFF);
        bubble.setBackground(background);
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.setMargins(dp(8), 0, dp(8), 0);
        bubble.setLayoutParams(bubbleParams);
        bubble.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onMessageLongClick(v, holder.getAdapterPosition(), info);
                return true;
            }
        });
        if (info.isSelf()) {
            row.addView(bubble);
            row.addView(avatar);
        } else {
            row.addView(avatar);
            row.addView(bubble);
        }
    }

    /** Shows these messages, oldest first, scrolled to the newest. */
    public void setData(List<MessageInfo> messages) {
        data.clear();
        data.addAll(messages);
        getAdapter().notifyDataSetChanged();
        if (!data.isEmpty()) scrollToPosition(data.size() - 1);
    }

    public void setOnItemClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    /** The avatar shown for a sender with no face URL. */
    public void setAvatar(int resId) {
        avatarRes = resId;
        getAdapter().notifyDataSetChanged();
    }

    /** Corner radius of the avatars, in pixels. */
    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
        getAdapter().notifyDataSetChanged();
    }

    /** Avatar width and height, in dp. */
    public void setAvatarSize(int[] size) {
        avatarSize = size;
        getAdapter().notifyDataSetChanged();
    }
}
