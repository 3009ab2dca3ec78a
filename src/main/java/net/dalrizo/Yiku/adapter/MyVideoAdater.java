/*
 * A PagerAdapter that loops banners endlessly by mapping each page position onto the list with a
 * modulo. Entries of type 1 get a video player that starts playing at once; other entries get an
 * image loaded by Glide. Fullscreen and prepare events are posted on the default EventBus: true
 * when a video is prepared inline, "1" when entering fullscreen and "0" when leaving. A subscriber
 * elsewhere is left to act on them. instantiateItem adds each inflated view to the container and
 * returns it as the page key, and destroyItem removes it.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.BannerInfo;

import org.greenrobot.eventbus.EventBus;

public class MyVideoAdater extends PagerAdapter {

private Context context;
private LayoutInflater inflater;
private List<BannerInfo> list;


public MyVideoAdater(Context context, List<BannerInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        }

@Override
public int getCount() {
        // The count is effectively unbounded so the pager can scroll forever. Every position is
        // mapped with position % list.size(), so an empty list has no pages.
        return list.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

@Override
public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the inflated view itself as
        // the page key.
        return view == object;
        }

@Override
public Object instantiateItem(ViewGroup container, int position) {

        View inflaterView = inflater.inflate(R.layout.item_banner, container, false);

        ImageView iv_image = inflaterView.findViewById(R.id.iv_image);

        StandardGSYVideoPlayer videoPlay = inflaterView.findViewById(R.id.videoplay);

        // With 3 banners, page 7 maps to index 7 % 3 = 1, so pages 1, 4, 7 and so on all show the
        // same entry.
        if (list.get(position % list.size()).getType() == 1) {//视频
        iv_image.setVisibility(View.GONE);
        videoPlay.setVisibility(View.VISIBLE);
        // The raw pager position, not the wrapped list index, is passed on as the play position.
        initVideoPlay(videoPlay, list.get(position % list.size()).getUrl(), position);
        } else {
        iv_image.setVisibility(View.VISIBLE);
        videoPlay.setVisibility(View.GONE);

        //设置数据
        Glide.with(context).load(list.get(position % list.size()).getUrl()).into(iv_image);
        }
        container.addView(inflaterView); //添加到父布局
        return inflaterView;
        }
    /**
     * Overwritten for every video page that is created, so only the latest builder is held.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    private void initVideoPlay(StandardGSYVideoPlayer videoPlay, String url, int position) {
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        videoPlay.setVisibility(View.VISIBLE);


        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setUrl(url)
                .setVideoTitle("")
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setReleaseWhenLossAudio(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // A Boolean true is posted only for inline playback. Subscribers tell this
                        // event apart from the "0" and "1" strings by its type.
                        if (!videoPlay.isIfCurrentIsFullscreen()) {
                            //静音控制
                            EventBus.getDefault().post(true);
                        }

                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // The string "0" signals leaving fullscreen; the receiver decides what
                        // muting follows.
                        EventBus.getDefault().post("0");
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        //全屏不静音
                        EventBus.getDefault().post("1");
                        // Besides posting "1", sound is turned on directly on the shared
                        // GSYVideoManager.
                        GSYVideoManager.instance().setNeedMute(false);
                        videoPlay.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(videoPlay);

        //隐藏返回按键
        videoPlay.getBackButton().setVisibility(View.GONE);
        //开始播放
        videoPlay.startPlayLogic();

    }

@Override
public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, which the pager hands back as the key
        // object.
        container.removeView((View) object);
        }
        }
