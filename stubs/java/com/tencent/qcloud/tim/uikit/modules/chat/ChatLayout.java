// Stand-in for TUIKit's ChatLayout (the UI kit and the IM cloud are not served/runnable): a chat with
// one conversation of the in-process IM: title bar, the conversation's messages, and an input that
// sends what is typed. Built in code.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class ChatLayout extends AbsChatLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final ChatManagerKit chatManager = new ChatManagerKit();

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        messageLayout.setBackgroundColor(0xFFF2F3F5);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The default behaviour: the send button sends the typed text to the chat shown. */
    public void initDefault() {
        // Here initDefault only hooks list reloading to messages this kit adds; without it, a sent
        // message shows only after the next setChatInfo reloads the list.
        chatManager.setOnChanged(new Runnable() {
            @Override
            public void run() {
                messageLayout.setData(chatManager.loadMessages());
            }
        });
    }

    public void setChatInfo(ChatInfo chatInfo) {
        chatManager.setCurrentChatInfo(chatInfo);
        titleBar.setTitle(chatInfo.getChatName());
        // The send button is wired here, when a chat is set, and only for typed text; TUIKit's
        // input also offers faces, voice, photos and files, which this input lacks.
        inputLayout.setChatManager(chatManager, new InputLayout.MessageHandler() {
            @Override
            public void sendText(String text) {
                sendMessage(MessageInfoUtil.buildTextMessage(text), false);
            }
        });
        messageLayout.setData(chatManager.loadMessages());
    }

    public void sendMessage(MessageInfo msg, boolean retry) {
        chatManager.sendMessage(msg, retry, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public ChatManagerKit getChatManager() {
        return chatManager;
    }

    /** Leaves the chat: the kit forgets the conversation shown. */
    public void exitChat() {
        chatManager.destroyChat();
    }
}
