/*
 * Renders comments as rows that read either "author: content" or, for a reply, "author", a reply
 * label, "target:" and the content. Each shown nickname opens OtherDetailActivity for that user,
 * passing their uid under the "id" extra.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.OtherDetailActivity;
import net.dalrizo.Yiku.info.CommentsListInfo;

public class CommentListAdapter extends BaseQuickAdapter<CommentsListInfo, BaseViewHolder> {
    public CommentListAdapter(List<CommentsListInfo> data) {
        super(R.layout.item_comment_list, data);
    }

    /**
     * Replaces the list in place: the backing list is cleared and refilled, then every row is
     * redrawn, so an empty list leaves no rows shown.
     */
    public void setData(List<CommentsListInfo> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentsListInfo item) {
        TextView tvConmmentName = helper.getView(R.id.tv_commit_name);
        TextView tvReplay = helper.getView(R.id.tv_replay);
        TextView tvReplayName = helper.getView(R.id.tv_replay_name);
        TextView tvComment = helper.getView(R.id.tv_comment);
        // An empty or null toNick marks a top-level comment: the colon goes after the author and
        // the reply label and target are hidden.
        if (TextUtils.isEmpty(item.getToNick())) {
            tvConmmentName.setText(item.getFromNick() + ":");
            tvReplay.setVisibility(View.GONE);
            tvReplayName.setVisibility(View.GONE);
            tvComment.setText(item.getContent());
        } else {
            // For a reply the colon moves to the target instead, so from "A" to "B" reads A, the
            // reply label, "B:", then the content.
            tvConmmentName.setText(item.getFromNick());
            tvReplay.setVisibility(View.VISIBLE);
            tvReplayName.setVisibility(View.VISIBLE);
            tvReplayName.setText(item.getToNick() + ":");
            tvComment.setText(item.getContent());
        }
        tvConmmentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's uid is passed as the "id" extra to the profile screen.
                mContext.startActivity(new Intent(mContext, OtherDetailActivity.class).putExtra("id", (item.getFromUid())));
            }
        });
        tvReplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the reply target opens that user's profile. When there is no target, the
                // reply name view is hidden, so this listener is not reached for that row.
                mContext.startActivity(new Intent(mContext, OtherDetailActivity.class).putExtra("id", (item.getToUid())));
            }
        });
    }
}
