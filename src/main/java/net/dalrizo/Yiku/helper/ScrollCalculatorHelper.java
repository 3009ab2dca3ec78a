package net.dalrizo.Yiku.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 列表滚动时决定哪个视频自动播放：滚动停下后，可见行里第一个播放器（id 为 playId）中心落在
 * [rangeTop, rangeBottom]（屏幕坐标）内的就开始播放；正在播放的行滚出可见范围时释放视频。
 */
public class ScrollCalculatorHelper {

    private int playId;
    private int rangeTop;
    private int rangeBottom;
    private int firstVisible;
    private int lastVisible;
    /**
     * 正在播放的行的 adapter 位置，-1 表示没有
     */
    private int playPosition = -1;

    public ScrollCalculatorHelper(int playId, int rangeTop, int rangeBottom) {
        this.playId = playId;
        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
    }

    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(view);
        }
    }

    public void onScroll(RecyclerView view, int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
        firstVisible = firstVisibleItem;
        lastVisible = lastVisibleItem;
        if (playPosition >= 0 && (playPosition < firstVisibleItem || playPosition > lastVisibleItem)) {
            GSYVideoManager.releaseAllVideos();
            playPosition = -1;
        }
    }

    private void playVideo(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        for (int position = firstVisible; position <= lastVisible; position++) {
            View item = layoutManager.findViewByPosition(position);
            if (item == null) {
                continue;
            }
            View player = item.findViewById(playId);
            if (!(player instanceof StandardGSYVideoPlayer) || player.getVisibility() != View.VISIBLE) {
                continue;
            }
            int[] location = new int[2];
            player.getLocationOnScreen(location);
            int center = location[1] + player.getHeight() / 2;
            if (center >= rangeTop && center <= rangeBottom) {
                if (position != playPosition) {
                    GSYVideoManager.releaseAllVideos();
                    ((StandardGSYVideoPlayer) player).startPlayLogic();
                    playPosition = position;
                }
                return;
            }
        }
    }
}
