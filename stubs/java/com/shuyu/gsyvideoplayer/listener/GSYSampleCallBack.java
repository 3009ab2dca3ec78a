// Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served; a video renderer): the player's callbacks the code
// overrides, empty by default. The stand-in player calls the full-screen ones with (url, title, player).
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
