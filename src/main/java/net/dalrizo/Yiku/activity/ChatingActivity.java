/*
 * Hosts a chat screen built on the Tencent IM UIKit ChatLayout and adds app-specific behaviour.
 * The conversation arrives as a ChatInfo extra; if a goods detail is also passed, a custom goods
 * card is sent once as an opening message. Avatar and title-bar taps open the other user's
 * profile. Forwarding takes two steps: the layout's forward request stores the mode and selected
 * messages in fields and starts the conversation picker, then onActivityResult forwards them to
 * each chosen conversation. The lifecycle methods mark the chat as shown or hidden, save the draft
 * on pause and close the chat on destroy.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.forward.ForwardSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.forward.base.ConversationBean;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;

import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.StatuBarCompat;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.helper.CustomHelloMessage;
import net.dalrizo.Yiku.info.GoodsDetailInfo;

public class ChatingActivity extends BaseMVPActivity {

    private ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    /**
     * Set together with mForwardSelectMsgInfos before the picker opens, and read when its result
     * comes back.
     */
    private int mForwardMode;
    private List<MessageInfo> mForwardSelectMsgInfos = null;
    private GoodsDetailInfo mDetailInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chating;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected void setHeader() {
        View statusView = findViewById(R.id.status_view);
        // On API 21 and above status_view is given the status bar's height so the content sits
        // below it; on older versions its layout is left untouched.
        if(Build.VERSION.SDK_INT >= 21){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = StatuBarCompat.getStateBarHeight(this);
            statusView.setLayoutParams(params);
        }
    }

    @Override
    protected void initData() {
        // chat_info is needed by setChatInfo below; info, the goods detail, is optional and may be
        // absent.
        mChatInfo = (ChatInfo) getIntent().getSerializableExtra("chat_info");
        mDetailInfo = getIntent().getParcelableExtra("info");
    }

    @Override
    protected void setContentView() {
        mChatLayout = findViewById(R.id.chat_layout);
        // 单聊组件的默认UI和交互初始化
        mChatLayout.initDefault();

        // 传入聊天信息
        mChatLayout.setChatInfo(mChatInfo);

        // 定制标题栏和消息列表
        setChating();
        // 发送商品信息的自定义消息
        if(mDetailInfo != null){
           // The goods fields and the UIKit version are copied into a CustomHelloMessage, whose
           // JSON text becomes the body of one custom message.
           Gson gson = new Gson();
            CustomHelloMessage message = new CustomHelloMessage();
            message.version = TUIKitConstants.version;
            message.house_pic = mDetailInfo.getPic();
            message.city = mDetailInfo.getCityName();
            message.price = mDetailInfo.getCredprice();
            message.title = mDetailInfo.getName();
            message.id = mDetailInfo.getId();
            MessageInfo msg = MessageInfoUtil.buildCustomMessage(gson.toJson(message));
            // Sent after setChatInfo above, so the layout is already bound to this conversation
            // when the card goes out.
            mChatLayout.sendMessage(msg, false);
            // Sent once: a recreated screen (e.g. after rotation) gets the same Intent back.
            getIntent().removeExtra("info");
        }
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemLongClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {

            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo info) {
                // Opens the profile of the message's sender, whose IM id is the user id.
                startActivity(new Intent(ChatingActivity.this, OtherDetailActivity.class).putExtra("id", Long.valueOf(info.getFromUser())));
            }
        });

    }

    private void setChating() {
        mChatLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title button opens the peer's profile; the conversation id is parsed
                // as a long user id, the same way sender ids are for avatar taps.
                startActivity(new Intent(ChatingActivity.this, OtherDetailActivity.class).putExtra("id", Long.valueOf(mChatInfo.getId())));
            }
        });
        mChatLayout.setForwardSelectActivityListener(new AbsChatLayout.onForwardSelectActivityListener() {
            @Override
            public void onStartForwardSelectActivity(int forwardMode, List<MessageInfo> selectMessageInfos) {
                // The selection is kept in fields because the picker's answer arrives later, in
                // onActivityResult, which checks for request and result code 101.
                mForwardMode = forwardMode;
                mForwardSelectMsgInfos = selectMessageInfos;
                Intent intent = new Intent(ChatingActivity.this, ForwardSelectActivity.class);
                intent.putExtra(ForwardSelectActivity.FORWARD_MODE, forwardMode);
                startActivityForResult(intent, 101);
            }
        });
        mChatLayout.getTitleBar().setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
        mChatLayout.getTitleBar().setLeftIcon(R.mipmap.icon_black_finish);
        MessageLayout messageLayout = mChatLayout.getMessageLayout();
        messageLayout.setAvatar(R.mipmap.icon_empty_head);
        messageLayout.setAvatarRadius(50);
        messageLayout.setAvatarSize(new int[]{24, 24});
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChatLayout != null && mChatLayout.getChatManager() != null) {
            // Marks the chat as shown while the screen is in front; onPause clears the flag again.
            mChatLayout.getChatManager().setChatFragmentShow(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChatLayout != null) {
            if (mChatLayout.getInputLayout() != null) {
                // 退出聊天面板时需要调用，设置当前会话草稿
                mChatLayout.getInputLayout().setDraft();
            }
            if (mChatLayout.getChatManager() != null) {
                mChatLayout.getChatManager().setChatFragmentShow(false);
            }
        }
        // Any voice message that is still playing stops when the screen leaves the front.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChatLayout != null) {
            // 必须在页面销毁的时候调用，用于在退出聊天面板，存储数据
            mChatLayout.exitChat();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新 @ 信息时，返回数据。
        if (requestCode == 1 && resultCode == 3) {
            String atUserID = data.getStringExtra("user_id_select");
            String atUserName = data.getStringExtra("user_namecard_select");
            // The picked name card and user id go into the input as an @ mention, name first and
            // id second.
            mChatLayout.getInputLayout().updateInputText(atUserName, atUserID);
            return;
        }
        // 转发/逐条转发 返回数据。
        if (requestCode == 101 && resultCode == 101) {
            // A missing piece (the result data, the stored messages or the chosen conversations)
            // ends the forward with nothing sent.
            if (data == null) {
                return;
            }
            if (mForwardSelectMsgInfos == null || mForwardSelectMsgInfos.isEmpty()){
                return;
            }
            ArrayList<ConversationBean> conversationSelectList = data.getParcelableArrayListExtra("forward_select_conversation_key");
            if (conversationSelectList == null || conversationSelectList.isEmpty()) {
                return;
            }
            for (int i = 0; i < conversationSelectList.size(); i++){
                boolean isGroup = conversationSelectList.get(i).getIsGroup()==1;
                String conversationId = conversationSelectList.get(i).getConversationID();
                // Label for the forwarded batch. For a group it is the group id plus
                // forward_chats; for a one-to-one chat with login user "a" and peer "b" it is "a"
                // + and_text + "b" + forward_chats_c2c.
                String customString = mChatInfo.getType()== V2TIMConversation.V2TIM_GROUP?mChatInfo.getId()+getString(R.string.forward_chats):V2TIMManager.getInstance().getLoginUser()+getString(R.string.and_text)+mChatInfo.getId()+getString(R.string.forward_chats_c2c);
                // True when a chosen target is this same chat, and forwardMessage is told so
                // through this flag.
                boolean isCurrentConversation = conversationId != null && conversationId.equals(mChatInfo.getId());
                // Each chosen conversation gets its own forwardMessage call with the same messages
                // and mode; the callback ignores both success and error.
                mChatLayout.getChatManager().forwardMessage(mForwardSelectMsgInfos, isGroup, conversationId, customString, mForwardMode, isCurrentConversation, false, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data2) {

                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                    }
                });
            }
        }
    }

}
