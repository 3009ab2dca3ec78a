/*
 * Renders each moment post as a list row and wires the row's follow, like, comment, image and
 * video controls to the server. convert builds each row, attaches click listeners, and turns
 * cached comments and likers on the model back into views. Every request goes through
 * NetApi.toSubscribe with a BaseObserver, and results come back through a BaseCallback that
 * updates both the views and the matching item in mData, so a later rebind shows the same state.
 * The field mPage is one value shared by all rows; getComments reads it when it builds a request,
 * so whatever a listener set just before decides the page loaded. Writes such as editThumb,
 * addComment and deleteComment chain into getThumbs or getComments on success, so callers always
 * receive a freshly loaded list.
 */
package net.dalrizo.Yiku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseCallback;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.OtherDetailActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CommentsListInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.ThumbsListInfo;
import net.dalrizo.Yiku.info.WriteFriendsInfo;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.utils.TimeUtils;
import net.dalrizo.Yiku.view.ChoosePhotoPopwindow;
import net.dalrizo.Yiku.view.CommitButtomPopwindow;
import net.dalrizo.Yiku.view.GlideEngine;
import net.dalrizo.Yiku.view.LikesView;
import net.dalrizo.Yiku.view.MyImageGetter;
import net.dalrizo.Yiku.view.MyTagHandler;
import net.dalrizo.Yiku.view.SampleCoverVideo;

import org.greenrobot.eventbus.EventBus;

/**
 * Row layout is item_write_detail; mData holds the WriteFriendsInfo items, and listeners write
 * their results back into those items by the row's current layout position.
 */
public class WriteDetailAdapter extends BaseQuickAdapter<WriteFriendsInfo, BaseViewHolder> {
    /**
     * Comment input popup, created on the first showContent call and reused after that; every show
     * installs a new submit handler so input goes to the post and reply target of that call.
     */
    private CommitButtomPopwindow mCommitPopwidow;
    private Activity activity;
    /**
     * Unfollow confirmation popup, built with mode 3 on first use and reused.
     */
    private ChoosePhotoPopwindow mButtonPopwindow;
    /**
     * Delete-comment confirmation popup, built with mode 2 on first use and reused.
     */
    private ChoosePhotoPopwindow deleteComment;
    /**
     * Replaced by a new inflated footer on every bind, so it only ever refers to the most recently
     * bound row's footer.
     */
    private View mFooterView;
    /**
     * Comment page shared across all rows; getComments sends whatever value it holds at request
     * time, so each listener sets it immediately before a load.
     */
    private int mPage = 1;
    /**
     * Page size sent with comment and thumb requests, and also the threshold above which a row
     * gets the load-more footer.
     */
    private int mPageSize = 6;
    /**
     * Rebuilt for every bound row that has a video; only the latest builder is kept.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * The activity supplies display metrics for inline HTML images and the inflater for footers;
     * the inherited mContext is used elsewhere and is cast to Activity in several places, so it
     * must be one.
     */
    public WriteDetailAdapter(List<WriteFriendsInfo> datas, Activity activity) {
        super(R.layout.item_write_detail, datas);
        this.activity = activity;
    }

    /**
     * Called by BaseQuickAdapter on each bind or rebind; listeners capture item and helper, and
     * look the item up again through helper.getLayoutPosition() before writing, so writes land on
     * whatever item occupies that row when the click happens.
     */
    @Override
    protected void convert(BaseViewHolder helper, WriteFriendsInfo item) {
        TextView mTvContent = helper.getView(R.id.tv_content);
        TextView mTvName = helper.getView(R.id.tv_name);
        TextView mTvSchoolName = helper.getView(R.id.tv_school_name);
        TextView mTvTime = helper.getView(R.id.tv_time);
        TextView mTvLocal = helper.getView(R.id.tv_local);
        TextView mTvShare = helper.getView(R.id.tv_share);
        TextView mTvCollect = helper.getView(R.id.tv_collect);
        ImageView  mIvCollect = helper.getView(R.id.iv_collect);
        TextView mTvMessage = helper.getView(R.id.tv_message);
        ImageView mIvHead = helper.getView(R.id.iv_head);
        SampleCoverVideo videoPlay = helper.getView(R.id.videoplay);
        RecyclerView mRvImage = helper.getView(R.id.rv_image);
        LinearLayout llMessage = helper.getView(R.id.ll_message);
        RecyclerView mRvComment = helper.getView(R.id.rv_comment);
        LikesView thumblist = helper.getView(R.id.tv_thumbs);
        TextView tv_thumbs_more = helper.getView(R.id.tv_thumbs_more);
        LinearLayout ll_comment_thumb = helper.getView(R.id.ll_comment_thumb);
        TextView mTvFollow = helper.getView(R.id.tv_follow_with);
        // The label comes from the model's followed flag, so a rebind after a follow or unfollow
        // shows the current state.
        int txtRes = item.isFollowed()? R.string.followed:R.string.live_btn_follow_anchor;
        mTvFollow.setText(txtRes);
        mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unfollowing asks for confirmation first, while following is sent at once; the
                // label and the model flag switch without waiting for the server reply.
                if (item.isFollowed()){
                    showUnfollow(mTvFollow,item.getUid(),helper.getLayoutPosition());
                }else {
                    focusMoment(item.getUid(),"focus");
                    mTvFollow.setText(R.string.followed);
                    mData.get(helper.getLayoutPosition()).setFollowed(true);
                }

            }
        });
        mRvComment.setTag(item.getId());
        mTvName.setText(item.getNick_name());
        // No image load starts once the activity is destroyed; the avatar is cropped to a circle
        // and falls back to the empty-head icon on error.
        if (!AppUtils.isDestroy((Activity) mContext))
            Glide.with(mContext).load(item.getAvatar()).error(R.mipmap.icon_empty_head).apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);

        // An empty school name uses INVISIBLE so the header keeps its space, whereas the empty
        // city below uses GONE and collapses.
        if (TextUtils.isEmpty(item.getCollegeName())){
            mTvSchoolName.setVisibility(View.INVISIBLE);
        }else {
            mTvSchoolName.setVisibility(View.VISIBLE);
            mTvSchoolName.setText(mContext.getString(R.string.come_from) +item.getCollegeName());
        }

        mTvTime.setText(TimeUtils.DateChangeType(item.getCreatetime()));
        if (TextUtils.isEmpty(item.getCity_name())) {
            mTvLocal.setVisibility(View.GONE);
        } else {
            mTvLocal.setVisibility(View.VISIBLE);
            mTvLocal.setText(item.getCity_name());
        }
        // Counts are turned into strings before setText because setText(int) would read them as
        // resource ids; the like and comment handlers later parse these texts back with
        // Integer.valueOf, so they must stay plain digits.
        mTvShare.setText(item.getShares()+"");
        mTvCollect.setText(item.getThumbs()+"");
        mTvMessage.setText(item.getComments()+"");
        //文本
        MyTagHandler tagHandler = new MyTagHandler(mContext);
        // Content is rendered as HTML; MyImageGetter receives the TextView and screen size for
        // inline images, and LinkMovementMethod makes links in it clickable.
        if (!TextUtils.isEmpty(item.getContent())) {
            MyImageGetter imgGetter = new MyImageGetter(mContext, mTvContent,
                    AppUtils.getDisPlay(activity));
            mTvContent.setText(Html.fromHtml(item.getContent(), imgGetter, tagHandler));
            mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            mTvContent.setVisibility(View.VISIBLE);
        } else {
            mTvContent.setVisibility(View.GONE);
        }

        //视频
        initVideoPlay(videoPlay,item.getVideo(),helper);

        //图片
        if (item.getPics()!=null)
            initImage(mRvImage,item.getPics());
        else
            mRvImage.setVisibility(View.GONE);
        //点赞
        int color = item.isThumbed()? Color.YELLOW:Color.GRAY;
        // The tint and the selected state of the count view both start from isThumbed; the
        // selected state is the toggle that the click handler flips.
        mIvCollect.setColorFilter(color);
        mTvCollect.setSelected(item.isThumbed());
        //收藏 -- 点赞
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state is flipped first and the branch reads the new value, so a tap
                // on an unliked post takes the add branch.
                mTvCollect.setSelected(!mTvCollect.isSelected());
                if (mTvCollect.isSelected()){
                    // The count text changes at once, before any reply; for example "4" becomes
                    // "5" on tap, and when editThumb then getThumbs succeeds, the model's thumbs
                    // is set to 5 by parsing that same text.
                    editThumb(item.getId(), "add", new BaseCallback<List<ThumbsListInfo>>() {
                        @Override
                        public void onSuccess(List<ThumbsListInfo> data) {
                            thumblist.setList(data);
                            thumblist.notifyDataSetChanged();
                            // The first like on a post may need the collapsed comment block and
                            // the likers line made visible so the new liker appears.
                            if (thumblist.getVisibility()==View.GONE){
                                ll_comment_thumb.setVisibility(View.VISIBLE);
                                thumblist.setVisibility(View.VISIBLE);
                            }
                            // Storing likers, state and count on the model means the cached-data
                            // branch at the end of convert restores them on the next bind.
                            mData.get(helper.getLayoutPosition()).setThumblist(data);
                            mData.get(helper.getLayoutPosition()).setThumbed(true);
                            mData.get(helper.getLayoutPosition()).setThumbs(Integer.valueOf(mTvCollect.getText().toString()));
                        }
                    });
                    mIvCollect.setColorFilter(Color.YELLOW);
                    mTvCollect.setText(Integer.valueOf(mTvCollect.getText().toString())+1+"");
                }else{
                    editThumb(item.getId(), "delete", new BaseCallback<List<ThumbsListInfo>>() {
                        @Override
                        public void onSuccess(List<ThumbsListInfo> data) {
                            thumblist.setList(data);
                            thumblist.notifyDataSetChanged();
                            // When the last like is removed the likers line is hidden, but the
                            // surrounding comment block keeps its visibility.
                            if (data.size()==0 && thumblist.getVisibility()==View.VISIBLE){
                                thumblist.setVisibility(View.GONE);
                            }
                            mData.get(helper.getLayoutPosition()).setThumblist(data);
                            mData.get(helper.getLayoutPosition()).setThumbed(false);
                            mData.get(helper.getLayoutPosition()).setThumbs(Integer.valueOf(mTvCollect.getText().toString()));
                        }
                    });
                    mIvCollect.setColorFilter(Color.GRAY);
                    mTvCollect.setText(Integer.valueOf(mTvCollect.getText().toString())-1+"");
                }
            }
        });
        //user详情
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author's uid is passed to the profile screen under the extra key "id".
                mContext.startActivity(new Intent(mContext,OtherDetailActivity.class).putExtra("id",item.getUid()));
            }
        });
        //评论列表
            List<CommentsListInfo> commemts = new ArrayList<>();
            // The row's comment page is reset to 1 on every bind of the row, because its fresh
            // comment list holds only the first page.
            mPage = 1;
            mData.get(helper.getLayoutPosition()).setCommentPage(mPage);
            // Inflated with no parent so it can be attached to this row's comment adapter as a
            // footer.
            mFooterView = LayoutInflater.from(activity).inflate(R.layout.footer_more, null);
            CommentListAdapter commentListAdapter = new CommentListAdapter(commemts);
            mRvComment.setAdapter(commentListAdapter);
            // The footer appears only when the total exceeds one page, for example 7 comments with
            // a page size of 6; with exactly 6 there is none.
            if (item.getComments() > mPageSize){
                commentListAdapter.addFooterView(mFooterView);
            }
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each footer tap asks for the row's next page, and the result is appended to
                    // the current list rather than replacing it.
                    mPage = mData.get(helper.getLayoutPosition()).getCommentPage()+1;
                    mData.get(helper.getLayoutPosition()).setCommentPage(mPage);
                    getComments(item.getId(), new BaseCallback<List<CommentsListInfo>>() {
                        @Override
                        public void onSuccess(List<CommentsListInfo> data) {
                            commemts.addAll(data);
                            commentListAdapter.notifyDataSetChanged();
                            if (commemts.size()<0)
                                mRvComment.setVisibility(View.GONE);
                        }
                    });
                }
            });
            commentListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick( BaseQuickAdapter adapter, View view, int position) {
                    // addComment reloads through getComments when the reply succeeds, and that
                    // reload reads mPage, so setting it to 1 here makes the refreshed list start
                    // from the first page.
                    mPage = 1;

                    // The tapped comment's author id is passed as the reply target; the plain
                    // comment box further down passes 0, which addComment treats as "no target".
                    showContent(mTvName, item.getId(),commemts.get(position).getFromUid(), new BaseCallback<List<CommentsListInfo>>() {
                        @Override
                        public void onSuccess(List<CommentsListInfo> data) {
                            commemts.clear();
                            commemts.addAll(data);
                            commentListAdapter.notifyDataSetChanged();
                            mData.get(helper.getLayoutPosition()).setCommentData(data);
                            // The new count is the displayed count plus one; notifyItemChanged
                            // then rebinds the row, which rebuilds it from the updated model,
                            // including the new comment list.
                            mData.get(helper.getLayoutPosition()).setComments(Integer.valueOf(mTvMessage.getText().toString())+1);
                            WriteDetailAdapter.this.notifyItemChanged(helper.getLayoutPosition());
                            if (commemts.size()>0)
                                ll_comment_thumb.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            commentListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reset for the same reason as the item click: the reload after a successful
                    // delete reads mPage.
                    mPage = 1;
                    showdeleteComment(mTvMessage,commemts.get(position).getId(), item.getId(), new BaseCallback<List<CommentsListInfo>>() {
                        @Override
                        public void onSuccess(List<CommentsListInfo> data) {
                            commemts.clear();
                            commemts.addAll(data);
                            commentListAdapter.notifyDataSetChanged();
                            mData.get(helper.getLayoutPosition()).setCommentData(data);
                            // The count drops by one from the displayed value, for example "3"
                            // becomes 2, and the rebind shows the new list and count.
                            mData.get(helper.getLayoutPosition()).setComments(Integer.valueOf(mTvMessage.getText().toString())-1);
                            WriteDetailAdapter.this.notifyItemChanged(helper.getLayoutPosition());
                            if (commemts.size()<0)
                                mRvComment.setVisibility(View.GONE);
                        }
                    });
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
            // getCommentData must not be null because size is called on it directly; a non-empty
            // list restores the comments and likers cached on the model by earlier loads.
            if (item.getCommentData().size()==0){
                ll_comment_thumb.setVisibility(View.GONE);
            }else {
                ll_comment_thumb.setVisibility(View.VISIBLE);
                commemts.clear();
                commemts.addAll(item.getCommentData());
                commentListAdapter.notifyDataSetChanged();
                thumblist.setList(item.getThumblist());
                thumblist.notifyDataSetChanged();
            }

        //评论
        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPage = 1;
                // Stored on the model too, so the next footer tap requests page 2.
                mData.get(helper.getLayoutPosition()).setCommentPage(mPage);
                if (ll_comment_thumb.getVisibility()==View.VISIBLE){
                    ll_comment_thumb.setVisibility(View.GONE);
                }else {
                    ll_comment_thumb.setVisibility(View.VISIBLE);
                    getComments(item.getId(), new BaseCallback<List<CommentsListInfo>>() {
                        @Override
                        public void onSuccess(List<CommentsListInfo> data) {
                            commemts.clear();
                            commemts.addAll(data);
                            mData.get(helper.getLayoutPosition()).setCommentData(data);
                            commentListAdapter.notifyDataSetChanged();
                        }
                    });
                    // Thumbs are fetched only when the post has at least one, sparing a request
                    // for posts with a zero count; a recycled row's likers line is cleared then.
                    if (item.getThumbs()>0){
                        getThumbs(item.getId(), new BaseCallback<List<ThumbsListInfo>>() {
                            @Override
                            public void onSuccess(List<ThumbsListInfo> data) {
                                thumblist.setList(data);
                                mData.get(helper.getLayoutPosition()).setThumblist(data);
                                thumblist.notifyDataSetChanged();
                            }
                        });
                    } else {
                        thumblist.setList(null);
                        thumblist.notifyDataSetChanged();
                    }
                    // Opening the block also opens the input box with no reply target; a submitted
                    // comment replaces the list, bumps the count and rebinds the row.
                    showContent(mTvName,item.getId(),0, new BaseCallback<List<CommentsListInfo>>() {
                        @Override
                        public void onSuccess(List<CommentsListInfo> data) {
                            commemts.clear();
                            commemts.addAll(data);
                            mData.get(helper.getLayoutPosition()).setCommentData(data);
                            mData.get(helper.getLayoutPosition()).setComments(Integer.valueOf(mTvMessage.getText().toString())+1);
                            commentListAdapter.notifyDataSetChanged();
                            WriteDetailAdapter.this.notifyItemChanged(helper.getLayoutPosition());
                        }
                    });
                }
            }
        });
    }

    /**
     * Only non-empty path strings become LocalMedia entries, and null strings are skipped as well;
     * for example ["u1", "", "u2"] gives two entries, and if none are left the grid is hidden.
     */
    private void initImage(RecyclerView rvImage, List<String> list) {
        List<LocalMedia> data = new ArrayList<>();
        if (list!=null && list.size()>0){
            for (int i=0;i<list.size();i++){
                if (!TextUtils.isEmpty(list.get(i))){
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(list.get(i));
                    data.add(localMedia);
                }
            }
        }
        if (data.size()==0){
            rvImage.setVisibility(View.GONE);
            return;
        }
        rvImage.setVisibility(View.VISIBLE);
        // The grid and the preview use the same filtered list, so a tapped grid position is also
        // the index of that picture in the full-screen preview.
        ImageAdapter adapter = new ImageAdapter(data);
        rvImage.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the external preview at the tapped picture, loading through GlideEngine,
                // with orientation left unspecified and download disabled by
                // isNotPreviewDownload(true).
                PictureSelector.create((Activity) mContext)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, data);
            }
        });

    }

    private void initVideoPlay(SampleCoverVideo videoPlay, String video, BaseViewHolder holder) {
        // Returns before any builder work when there is no video, so a recycled row shows no
        // player at all.
        if (TextUtils.isEmpty(video)){
            videoPlay.setVisibility(View.GONE);
            return;
        }
        // The cover is loaded from the video address itself, with a color resource as its
        // placeholder.
        videoPlay.loadCoverImage(video,R.color.color_000000);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

        videoPlay.setVisibility(View.VISIBLE);
        // The play tag and adapter position tell the GSY player manager which row owns the playing
        // player; touch gestures and play caching are off, and fullscreen auto-rotates and locks
        // to landscape.
        gsyVideoOptionBuilder.setIsTouchWiget(false)
                .setUrl(video)
                .setVideoTitle("")
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag(TAG)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(holder.getAdapterPosition())
                .setReleaseWhenLossAudio(false)
                .setVideoAllCallBack(new GSYSampleCallBack(){

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // In-row playback starts muted and posts true on the EventBus; while in
                        // fullscreen neither step happens.
                        if (!videoPlay.isIfCurrentIsFullscreen()){
                            EventBus.getDefault().post(true);
                            GSYVideoManager.instance().setNeedMute(true);
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Returning to the row mutes playback again and posts "0", matching the
                        // "1" posted when fullscreen is entered.
                        GSYVideoManager.instance().setNeedMute(true);
                        EventBus.getDefault().post("0");
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        EventBus.getDefault().post("1");

                        // Fullscreen plays with sound, and its title view gets the first extra
                        // callback argument cast to String.
                        GSYVideoManager.instance().setNeedMute(false);
                        videoPlay.getCurrentPlayer().getTitleTextView().setText((String)objects[0]);
                    }
                }).build(videoPlay);

        // The back button is hidden while the player sits inside the list.
        videoPlay.getBackButton().setVisibility(View.GONE);

        //设置全屏按键功能
        videoPlay.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two flags are the action-bar and status-bar options of
                // startWindowFullscreen.
                videoPlay.startWindowFullscreen(mContext, false, true);
            }
        });

    }

    /**
     * On both the first call and later calls a new ClickBack is installed, so the confirm button
     * deletes the comment and reloads the post that this call was made for; choice 1 confirms and
     * any other choice dismisses.
     */
    private void showdeleteComment(TextView textView, long id, long topicId, BaseCallback<List<CommentsListInfo>> baseCallback) {
        if (deleteComment != null) {
            deleteComment.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
            deleteComment.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int index) {
                    if (index == 1) {
                        deleteComment(id,topicId,baseCallback);
                    } else {
                        deleteComment.dismiss();
                    }
                }
            });
        } else {
            deleteComment = new ChoosePhotoPopwindow(mContext,2);
            deleteComment.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
            deleteComment.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int index) {
                    if (index == 1) {
                        deleteComment(id,topicId,baseCallback);
                    } else {
                        deleteComment.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Loads one page of comments for a post, using type 0 and the shared mPage; a non-zero retcode
     * shows the server message and skips the callback, and an empty onFailure leaves the row's
     * list unchanged.
     */
    private void getComments(long topicId, BaseCallback<List<CommentsListInfo>> baseCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("topic_type","0");
        map.put("topic_id", ""+topicId);
        map.put("page",""+mPage);
        map.put("pageSize",""+mPageSize);

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getComments(map), new BaseObserver<ResponseListInfo<CommentsListInfo>>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ResponseListInfo<CommentsListInfo> commentsListInfo) throws Exception {
                if (commentsListInfo.getRetcode() != 0) {
                    // Inside the observer, mContext resolves to the BaseObserver's own field,
                    // which hides the adapter's Context, and that is why .get() is called on it
                    // here.
                    ToastUtils.showShort(mContext.get(), commentsListInfo.getMsg());
                    return;
                }
                baseCallback.onSuccess(commentsListInfo.getData());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });

    }

    /**
     * Loads the first page of the thumb list for a topic, with the comments' page size.
     */
    private void getThumbs(long id, BaseCallback<List<ThumbsListInfo>> baseCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("topic_type","0");
        map.put("topic_id", ""+id);
        // The page is fixed at 1, so at most mPageSize likers come back; for example 10 likers
        // return only 6.
        map.put("page","1");
        map.put("pageSize",""+mPageSize);

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getThumbs(map), new BaseObserver<ResponseListInfo<ThumbsListInfo>>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ResponseListInfo<ThumbsListInfo> thumbsListInfo) throws Exception {
                if (thumbsListInfo.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(),thumbsListInfo.getMsg());
                    return;
                }
                baseCallback.onSuccess(thumbsListInfo.getData());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }

    /**
     * A like or unlike for post type 0, with type "add" or "delete"; the response carries no list,
     * so on success it chains into getThumbs and the caller's callback receives the reloaded
     * likers.
     */
    private void editThumb(long topic_id, String type, BaseCallback<List<ThumbsListInfo>> baseCallback) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().editThumb(0,topic_id,type), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ReponseInfo reponseInfo) throws Exception {
                if (reponseInfo.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(),reponseInfo.getMsg());
                    return;
                }
                getThumbs(topic_id,baseCallback);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });

    }

    /**
     * Opens the comment box under the given view, targeted at post id and reply author toId; only
     * the reuse path clears earlier input before showing.
     */
    private void showContent(TextView textView,long id,long toId,  BaseCallback<List<CommentsListInfo>> baseCallback) {
        if (mCommitPopwidow != null) {
            mCommitPopwidow.showAtLocation(textView, Gravity.BOTTOM,0,0);
            mCommitPopwidow.clearCommit();
            mCommitPopwidow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String result) {
                    // The popup is dismissed right after submission, without waiting for the
                    // server reply.
                    addComment(id,result,toId, baseCallback);
                    mCommitPopwidow.dismiss();
                }
            });
        } else {
            mCommitPopwidow = new CommitButtomPopwindow(mContext);
            mCommitPopwidow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
            mCommitPopwidow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String result) {
                    addComment(id,result,toId, baseCallback);
                    mCommitPopwidow.dismiss();
                }
            });
        }
    }

    /**
     * Posts a comment of type 0; the "to" field is sent only for a non-zero toUid, which makes it
     * a reply, and success shows a toast before reloading comments through getComments.
     */
    private void addComment(long id,String comment,long toUid, BaseCallback<List<CommentsListInfo>> baseCallback){
        Map<String, String> map = new HashMap<>();
        map.put("topic_type", "0");
        map.put("topic_id", ""+id);
        map.put("content",  comment);
        if(toUid!=0)
            map.put("to",toUid+"");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addComment(map), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ReponseInfo reponseInfo) throws Exception {
                if (reponseInfo.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), reponseInfo.getMsg());
                    return;
                }
                ToastUtils.showShort(mContext.get(), R.string.operate_success);
                getComments(id, baseCallback);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });

    }

    /**
     * Deletes a comment by id and then reloads the comments of its moment (topicId).
     */
    private void deleteComment(long id,long topicId,BaseCallback<List<CommentsListInfo>> baseCallback) {
        // A non-zero retcode shows the server message and skips the reload; success toasts, then
        // reloads comments for topicId, which is also what the callback receives.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().deleteComment(id), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ReponseInfo reponseInfo) throws Exception {
                if (reponseInfo.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), reponseInfo.getMsg());
                    return;
                }
                ToastUtils.showShort(mContext.get(), R.string.operate_success);
                getComments(topicId, baseCallback);

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });

    }

    /**
     * Sends "focus" or "unfocus" for a user; the result is only reported by a toast, since callers
     * have already changed the label and the model.
     */
    private void focusMoment(long userId,String type){

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().focusMoment(userId,type), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable d) {
            }

            @Override
            protected void onSuccees(ReponseInfo follow) throws Exception {
                if (follow.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), follow.getMsg());
                    return;
                }
                ToastUtils.showShort(mContext.get(), R.string.operate_success);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });

    }

    /**
     * The row position is captured when the popup opens, and that item is the one marked
     * unfollowed when choice 1 confirms; any other choice dismisses.
     */
    private void showUnfollow(TextView tvFollow, long id,int position) {
        if (mButtonPopwindow != null) {
            mButtonPopwindow.showAtLocation(tvFollow, Gravity.BOTTOM, 0, 0);
            mButtonPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int index) {
                    if (index == 1) {
                        focusMoment(id,"unfocus");
                        tvFollow.setText(R.string.follow_with);
                        // The label and the model flag change right after the request is sent,
                        // without waiting for its reply.
                        mData.get(position).setFollowed(false);
                    } else {
                        mButtonPopwindow.dismiss();
                    }
                }
            });
        } else {
            mButtonPopwindow = new ChoosePhotoPopwindow(mContext,3);
            mButtonPopwindow.showAtLocation(tvFollow, Gravity.BOTTOM, 0, 0);
            mButtonPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int index) {
                    if (index == 1) {
                        focusMoment(id,"unfocus");
                        tvFollow.setText(R.string.follow_with);
                        mData.get(position).setFollowed(false);
                    } else {
                        mButtonPopwindow.dismiss();
                    }
                }
            });
        }
    }

}
