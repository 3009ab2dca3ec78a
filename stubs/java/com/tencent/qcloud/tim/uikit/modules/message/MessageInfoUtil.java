// Stand-in for TUIKit's MessageInfoUtil (the UI kit is not served): builds messages to send.
package com.tencent.qcloud.tim.uikit.modules.message;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        MessageInfo info = new MessageInfo();
        info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(text);
        return info;
    }

    /** data is shown as "[自定义消息]": the app registers no drawing of its custom messages. */
    public static MessageInfo buildCustomMessage(String data) {
        MessageInfo info = new MessageInfo();
        info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
        info.setData(data);
        info.setExtra("[自定义消息]");
        return info;
    }
}
