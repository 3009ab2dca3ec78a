package net.dalrizo.Yiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Video player with a cover: the frame at the video's first second, with the given resource shown
 * before it loads and when it fails.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    private ImageView mCoverImage;

    public SampleCoverVideo(Context context) {
        super(context);
        initCover(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCover(context);
    }

    /**
     * Runs in both constructors, so mCoverImage exists before loadCoverImage is called.
     */
    private void initCover(Context context) {
        mCoverImage = new ImageView(context);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumb view is the one the cover is loaded into.
        setThumbImageView(mCoverImage);
    }

    public void loadCoverImage(String url, int res) {
        // frameOf takes microseconds: 1000000 is 1 s into the video. res serves as both
        // placeholder and error image.
        Glide.with(getContext())
                .load(url)
                .apply(RequestOptions.frameOf(1000000).centerCrop().placeholder(res).error(res))
                .into(mCoverImage);
    }
}
