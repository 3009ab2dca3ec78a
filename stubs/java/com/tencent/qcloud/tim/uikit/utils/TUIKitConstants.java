// Stand-in for TUIKit's TUIKitConstants (the UI kit is not served): the custom-message version the
// app writes into its goods card, and the merged forward mode.
package com.tencent.qcloud.tim.uikit.utils;

public class TUIKitConstants {
    public static int version = 4;

    public static final int FORWARD_MODE_MERGE = 1;
}
