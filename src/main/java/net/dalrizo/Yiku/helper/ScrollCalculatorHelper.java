package net.dalrizo.Yiku.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Decides which video plays by itself as a list scrolls: once scrolling stops, the first visible
 * row whose player (id playId) has its centre within [rangeTop, rangeBottom] (screen coordinates)
 * starts playing; the video is released when the playing row scrolls out of sight.
 */
public class ScrollCalculatorHelper {

    private int playId;
    private int rangeTop;
    private int rangeBottom;
    private int firstVisible;
    private int lastVisible;
    /**
     * Adapter position of the playing row, -1 for none.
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
        // Kept for playVideo, which runs only when scrolling stops.
        firstVisible = firstVisibleItem;
        lastVisible = lastVisibleItem;
        // The playing video is released as soon as its row leaves the visible range, even
        // mid-scroll.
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
        // Rows are checked top to bottom, and the first with its player centre in range wins.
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
            // Centre in screen pixels: a player at y 400 that is 300 tall has centre 550, which
            // plays with a range of 300 to 800.
            int center = location[1] + player.getHeight() / 2;
            if (center >= rangeTop && center <= rangeBottom) {
                // A video already playing in this row keeps playing and is not restarted.
                if (position != playPosition) {
                    GSYVideoManager.releaseAllVideos();
                    ((StandardGSYVideoPlayer) player).startPlayLogic();
                    playPosition = position;
                }
                // Stopping at the first match keeps at most one video playing.
                return;
            }
        }
    }
}
