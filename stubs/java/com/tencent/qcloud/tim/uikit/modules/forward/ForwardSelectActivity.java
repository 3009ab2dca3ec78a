// Stand-in for TUIKit's ForwardSelectActivity (the UI kit is not served): the logged-in user's
// conversations; tapping one hands it back as the chosen forward target (result 101, the list under
// "forward_select_conversation_key"), as the kit's picker does.
package com.tencent.qcloud.tim.uikit.modules.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.forward.base.ConversationBean;

import java.util.ArrayList;

public class ForwardSelectActivity extends Activity {
    public static final String FORWARD_MODE = "forward_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationListLayout list = new ConversationListLayout(this);
        list.setData(ConversationManagerKit.getInstance().loadConversation());
        list.setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo info) {
                ArrayList<ConversationBean> chosen = new ArrayList<>();
                chosen.add(new ConversationBean(info.getId(), info.isGroup() ? 1 : 0));
                setResult(101, new Intent().putParcelableArrayListExtra("forward_select_conversation_key", chosen));
                finish();
            }
        });
        setContentView(list);
    }
}
