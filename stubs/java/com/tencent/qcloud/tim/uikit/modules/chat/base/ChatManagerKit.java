// Stand-in for TUIKit's ChatManagerKit (the UI kit and the IM cloud are not served/runnable): the
// in-process IM's messages. A one-to-one message is kept in the sender's conversation with the
// receiver and in the receiver's with the sender, so either one sees it when logged in; a group
// message is kept for the sender only (no group members are known here).
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManagerKit {
    private static final String MODULE = "ChatManagerKit";
    // "user/conversation id" -> messages, oldest first
    private static final Map<String, List<MessageInfo>> sMessages = new HashMap<>();
    private static final Map<String, String> sDrafts = new HashMap<>();

    private ChatInfo mChatInfo;
    private Runnable mOnChanged;

    private static String key(String user, String id) {
        return user + "/" + id;
    }

    public static List<MessageInfo> getMessages(String user, String id) {
        List<MessageInfo> list = sMessages.get(key(user, id));
        if (list == null) {
            list = new ArrayList<>();
            sMessages.put(key(user, id), list);
        }
        return list;
    }

    public static void clearMessages(String user, String id) {
        sMessages.remove(key(user, id));
    }

    private static void deliver(String from, String to, boolean group, MessageInfo message) {
        message.setFromUser(from);
        getMessages(from, to).add(message);
        ConversationManagerKit.getInstance().onMessage(from, to, group, message);
        if (!group && !from.equals(to)) {
            getMessages(to, from).add(message);
            ConversationManagerKit.getInstance().onMessage(to, from, false, message);
        }
    }

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
    }

    /** Run after this kit adds a message, so the chat shown can reload. */
    public void setOnChanged(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    /** The logged-in user's messages in the current conversation. */
    public List<MessageInfo> loadMessages() {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || mChatInfo == null) {
            return new ArrayList<>();
        }
        return getMessages(user, mChatInfo.getId());
    }

    /** While the chat is on screen its conversation counts as read. */
    public void setChatFragmentShow(boolean show) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (show && user != null && mChatInfo != null) {
            ConversationManagerKit.getInstance().markRead(user, mChatInfo.getId());
        }
    }

    public void sendMessage(MessageInfo message, boolean retry, IUIKitCallBack callBack) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || mChatInfo == null) {
            if (callBack != null) callBack.onError(MODULE, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in or no chat");
            return;
        }
        if (retry) {
            getMessages(user, mChatInfo.getId()).remove(message);
        }
        deliver(user, mChatInfo.getId(), mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP, message);
        if (mOnChanged != null) mOnChanged.run();
        if (callBack != null) callBack.onSuccess(message);
    }

    /**
     * Sends copies of the messages to conversation id: one by one, or merged into one chat-record
     * message titled offlineTitle (TUIKitConstants.FORWARD_MODE_MERGE).
     */
    public void forwardMessage(List<MessageInfo> messageInfos, boolean isGroup, String id, String offlineTitle,
                               int forwardMode, boolean selfConversation, boolean retry, IUIKitCallBack callBack) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            if (callBack != null) callBack.onError(MODULE, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (forwardMode == TUIKitConstants.FORWARD_MODE_MERGE) {
            StringBuilder records = new StringBuilder();
            for (MessageInfo info : messageInfos) {
                records.append(info.getFromUser()).append(": ").append(info.getExtra()).append('\n');
            }
            MessageInfo merged = new MessageInfo();
            merged.setMsgType(MessageInfo.MSG_TYPE_MERGE);
            merged.setExtra("[聊天记录] " + offlineTitle);
            merged.setData(records.toString());
            deliver(user, id, isGroup, merged);
        } else {
            for (MessageInfo info : messageInfos) {
                MessageInfo copy = new MessageInfo();
                copy.setMsgType(info.getMsgType());
                copy.setExtra(info.getExtra());
                copy.setData(info.getData());
                deliver(user, id, isGroup, copy);
            }
        }
        if (selfConversation && mOnChanged != null) mOnChanged.run();
        if (callBack != null) callBack.onSuccess(null);
    }

    public String getDraft() {
        String user = V2TIMManager.getInstance().getLoginUser();
        return user == null || mChatInfo == null ? null : sDrafts.get(key(user, mChatInfo.getId()));
    }

    public void setDraft(String draft) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || mChatInfo == null) return;
        if (draft == null || draft.isEmpty()) {
            sDrafts.remove(key(user, mChatInfo.getId()));
        } else {
            sDrafts.put(key(user, mChatInfo.getId()), draft);
        }
    }

    public void destroyChat() {
        mChatInfo = null;
        mOnChanged = null;
    }
}
