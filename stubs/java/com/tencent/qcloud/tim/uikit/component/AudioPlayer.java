// Stand-in for TUIKit's AudioPlayer (the UI kit is not served): plays voice messages. The in-process
// IM carries no voice messages, so nothing is ever playing and stopPlay has nothing to stop.
package com.tencent.qcloud.tim.uikit.component;

public class AudioPlayer {
    private static final AudioPlayer sInstance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    public void stopPlay() {
    }
}
