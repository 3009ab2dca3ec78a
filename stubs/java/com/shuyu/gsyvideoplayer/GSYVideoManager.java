// Stand-in for GSYVideoPlayer's GSYVideoManager (not served; a video renderer): nothing plays here, so pause,
// resume and release have nothing to act on; it keeps the mute flag and the player that is in full screen, and
// backFromWindowFull takes that player out of full screen.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();
    private static StandardGSYVideoPlayer sFullPlayer;
    private boolean mNeedMute;

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void releaseAllVideos() {
    }

    /** The player calls this when it enters (player) or leaves (null) full screen. */
    public static void setFullPlayer(StandardGSYVideoPlayer player) {
        sFullPlayer = player;
    }

    public static boolean backFromWindowFull(Context context) {
        if (sFullPlayer == null) {
            return false;
        }
        sFullPlayer.quitWindowFullscreen();
        return true;
    }
}
