/*
 * Binds each WriteFriendsInfo post to an item_mine_write row. The row shows HTML content with
 * inline images and tappable links, a formatted creation time, a visibility label chosen by
 * opentype, an optional inline video and an optional image grid that opens a full-screen preview.
 * convert runs for every bound row and hands the video to initVideoPlay and the pictures to
 * initImage. The delete button is shown only when the type given to the constructor is 1, and it
 * reports the row position and post id through the ClickIdInterface set with setClickIdInterface,
 * which must be set before any tap.
 */
package net.dalrizo.Yiku.adapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.WriteFriendsInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.utils.TimeUtils;
import net.dalrizo.Yiku.view.GlideEngine;
import net.dalrizo.Yiku.view.MyImageGetter;
import net.dalrizo.Yiku.view.MyTagHandler;
import net.dalrizo.Yiku.view.SampleCoverVideo;

public class MineWriteDetailAdapter extends BaseQuickAdapter<WriteFriendsInfo, BaseViewHolder> {


    private Activity activity;
    /**
     * Set once in the constructor; convert only compares it against 1, so any other value leaves
     * tv_delete as the layout defines it.
     */
    private int mType; //1 时显示删除按钮
    public void setClickIdInterface(ClickIdInterface clickIdInterface) {
        this.clickIdInterface = clickIdInterface;
    }

    /**
     * Receives the row's current layout position and the post id when the delete button is tapped.
     */
    private ClickIdInterface clickIdInterface;

    /**
     * The Activity is kept for AppUtils.getDisPlay, which sizes inline HTML images, and it is
     * separate from mContext, which the base adapter supplies.
     */
    public MineWriteDetailAdapter(List<WriteFriendsInfo> data, Activity activitys, int type) {
        super(R.layout.item_mine_write, data);
        activity = activitys;
        mType = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, WriteFriendsInfo item) {
        TextView tv_content = helper.getView(R.id.tv_content);

        TextView tv_time = helper.getView(R.id.tv_time);

        TextView tv_delete = helper.getView(R.id.tv_delete);

        TextView tv_watch = helper.getView(R.id.tv_watch);

        SampleCoverVideo videoPlay = helper.getView(R.id.videoplay);

        RecyclerView rv_image = helper.getView(R.id.rv_image);

        tv_time.setText(TimeUtils.DateChangeType(item.getCreatetime()));

        MyTagHandler myTagHandler = new MyTagHandler(mContext);

        // TextUtils.isEmpty treats both null and "" as empty. Hiding the view in that case stops a
        // recycled row from showing the previous post's text.
        if (!TextUtils.isEmpty(item.getContent())) {
            MyImageGetter myImageGetter = new MyImageGetter(mContext, tv_content, AppUtils.getDisPlay(activity));
            tv_content.setText(Html.fromHtml(item.getContent(), myImageGetter, myTagHandler));
            // Without LinkMovementMethod, the link spans produced by Html.fromHtml are drawn but
            // do not respond to taps.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setVisibility(View.VISIBLE);
        }else {
            tv_content.setVisibility(View.GONE);
        }
        // Only opentype 0, 1 and 2 map to labels; any other value leaves the text as it was.
        if (item.getOpentype() == 0) {
            tv_watch.setText(R.string.all_watch);
        } else if (item.getOpentype() == 1) {
            tv_watch.setText(R.string.friend_watch);
        } else if (item.getOpentype() == 2) {
            tv_watch.setText(R.string.school_friend);
        }
        // Called for every row; an empty or null url hides the player instead of building one.
        initVideoPlay(videoPlay, item.getVideo(),helper);


        // A null or empty list hides the grid here. initImage also hides it when every entry is an
        // empty string.
        if (item.getPics() != null && item.getPics().size() > 0) {
            initImage(rv_image, item.getPics());
        } else {
            rv_image.setVisibility(View.GONE);
        }

        if (mType == 1) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time rather than bind time, so after
                    // earlier rows are removed it still gives the row's current index.
                    clickIdInterface.setOnClick(helper.getLayoutPosition(),item.getId());
                }
            });
        }

    }
    /**
     * Only non-empty paths become LocalMedia. The same filtered list feeds both ImageAdapter and
     * the preview, so a tapped cell's position indexes the preview correctly. For example, ["a",
     * "", "b"] gives two entries, and tapping the second cell opens the preview at index 1, which
     * is "b".
     */
    private void initImage(RecyclerView rv_image, List<String> pics) {
        List<LocalMedia> data = new ArrayList<>();
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                if (!TextUtils.isEmpty(pics.get(i))) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(pics.get(i));
                    data.add(localMedia);
                }
            }
        }

        // This case is reached when pics had entries but all of them were empty strings.
        if (data.size() == 0) {
            rv_image.setVisibility(View.GONE);
            return;
        }

        rv_image.setVisibility(View.VISIBLE);
        // A new ImageAdapter is created on every bind, so a recycled grid never keeps the previous
        // post's pictures.
        ImageAdapter imageAdapter = new ImageAdapter(data);
        rv_image.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // mContext is cast to Activity, so this adapter must be created with an Activity
                // context or the tap throws ClassCastException.
                PictureSelector.create(((Activity) mContext))
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //横竖屏切换
                        .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, data);
            }
        });
    }

    /**
     * Replaced by a new builder each time a row with a video is bound, so it only holds the most
     * recent one.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * Shows the player only for a non-empty url and configures it through a fresh
     * GSYVideoOptionBuilder. The callbacks keep inline playback muted and turn sound on only in
     * fullscreen.
     */
    private void initVideoPlay(SampleCoverVideo videoPlay, String url, BaseViewHolder helper) {

        if (TextUtils.isEmpty(url)) {
            videoPlay.setVisibility(View.GONE);
        } else {
            videoPlay.loadCoverImage(url, R.color.color_000000);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            videoPlay.setVisibility(View.VISIBLE);


            // TAG and the adapter position tag this row's player for GSYVideoManager, so the
            // playing item can be matched to its list row.
            gsyVideoOptionBuilder
                    .setIsTouchWiget(false)
                    .setUrl(url)
                    .setVideoTitle("")
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(true)
                    .setPlayPosition(helper.getAdapterPosition())
                    .setReleaseWhenLossAudio(false)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // The mute flag lives on the shared GSYVideoManager instance, so it
                            // applies to whichever player is current, not just this row.
                            if (!videoPlay.isIfCurrentIsFullscreen()) {
                                //静音
                                GSYVideoManager.instance().setNeedMute(true);
                            }

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            //退出全屏后静音
                            GSYVideoManager.instance().setNeedMute(true);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            //全屏不静音
                            GSYVideoManager.instance().setNeedMute(false);
                            // objects[0] is shown as the fullscreen title and must be a String, or
                            // the cast throws.
                            videoPlay.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                        }
                    }).build(videoPlay);

            //隐藏返回按键
            videoPlay.getBackButton().setVisibility(View.GONE);
            //设置全屏按键功能
            videoPlay.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default fullscreen button action is replaced so that fullscreen opens
                    // from this player using the adapter's context.
                    videoPlay.startWindowFullscreen(mContext, false, true);
                }
            });
        }

    }
}
