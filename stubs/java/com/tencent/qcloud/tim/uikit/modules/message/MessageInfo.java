// Stand-in for TUIKit's MessageInfo (the UI kit is not served): one message of the in-process IM.
// extra is the text a list shows; data is a custom message's payload.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0x00;
    public static final int MSG_TYPE_CUSTOM = 0x80;
    public static final int MSG_TYPE_MERGE = 0x81;

    private String fromUser;
    private int msgType;
    private String extra;
    private String data;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    /** True when the logged-in user sent it (or it is not sent yet). */
    public boolean isSelf() {
        return fromUser == null || fromUser.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
