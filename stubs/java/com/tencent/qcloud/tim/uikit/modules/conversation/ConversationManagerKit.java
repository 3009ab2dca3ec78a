// Stand-in for TUIKit's ConversationManagerKit (the UI kit and the IM cloud are not served/runnable):
// the in-process IM's conversations, per user, made by the messages sent. Listed newest first, pinned
// ones first.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationManagerKit {
    private static final ConversationManagerKit sInstance = new ConversationManagerKit();

    // user -> conversation id -> conversation, least recently active first
    private final Map<String, LinkedHashMap<String, ConversationInfo>> conversations = new HashMap<>();
    // the reload of the list shown (as TUIKit's adapter, it follows the messages sent and received)
    private Runnable onChanged;

    public static ConversationManagerKit getInstance() {
        return sInstance;
    }

    private LinkedHashMap<String, ConversationInfo> of(String user) {
        LinkedHashMap<String, ConversationInfo> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    /** A message was added to user's conversation id: it moves to the front of user's list. */
    public void onMessage(String user, String id, boolean group, MessageInfo message) {
        LinkedHashMap<String, ConversationInfo> map = of(user);
        ConversationInfo info = map.remove(id);
        if (info == null) {
            info = new ConversationInfo();
            info.setId(id);
            info.setGroup(group);
        }
        info.setLastMessage(message);
        if (!user.equals(message.getFromUser())) {
            info.setUnRead(info.getUnRead() + 1);
        }
        map.put(id, info);
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /** The layout shown registers its reload here (ConversationLayout.initDefault). */
    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public void markRead(String user, String id) {
        ConversationInfo info = of(user).get(id);
        if (info != null) {
            info.setUnRead(0);
        }
    }

    /** The logged-in user's conversations: pinned first, then newest first. */
    public List<ConversationInfo> loadConversation() {
        String user = V2TIMManager.getInstance().getLoginUser();
        List<ConversationInfo> list = new ArrayList<>();
        if (user != null) {
            list.addAll(of(user).values());
        }
        Collections.reverse(list);
        Collections.sort(list, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo a, ConversationInfo b) {
                return Boolean.compare(b.isTop(), a.isTop());
            }
        });
        for (ConversationInfo info : list) {
            String name = info.isGroup() ? null : V2TIMManager.getInstance().getUserInfo(info.getId()).getNickName();
            info.setTitle(TextUtils.isEmpty(name) ? info.getId() : name);
        }
        return list;
    }

    /** Pins the conversation, or unpins a pinned one. */
    public void setConversationTop(ConversationInfo info, IUIKitCallBack callBack) {
        info.setTop(!info.isTop());
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    /** Removes the conversation and its messages from the logged-in user's store. */
    public void deleteConversation(ConversationInfo info) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) return;
        of(user).remove(info.getId());
        ChatManagerKit.clearMessages(user, info.getId());
    }

    /** Empties the conversation's messages; the conversation stays listed. */
    public void clearConversationMessage(ConversationInfo info) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) return;
        ChatManagerKit.clearMessages(user, info.getId());
        info.setLastMessage(null);
    }

    /** Lets the list shown go; the next initDefault registers it again. */
    public void destroyConversation() {
        onChanged = null;
    }
}
