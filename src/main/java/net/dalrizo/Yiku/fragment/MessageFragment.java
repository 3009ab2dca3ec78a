/*
 * Shows the instant-messaging kit's conversation list. A tap opens a chat screen, and a long press
 * opens a small menu of actions for that conversation. Each onResume reinitialises the layout,
 * sets the tap and long-press listeners again and rebuilds the three menu actions: pin, delete and
 * clear messages. A long press goes through startPopShow to showItemPopMenu, which swaps the pin
 * label to match the conversation's pinned state and shows the window. The menu actions call back
 * into conversationLayout. The field mConversationPopActions is shared by the builder, the menu's
 * adapter and the menu's click handler.
 */
package net.dalrizo.Yiku.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.StatuBarCompat;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.ChatingActivity;
import net.dalrizo.Yiku.activity.FollowWithActivity;

public class MessageFragment extends BaseMVPFragment {

    /**
     * Looked up in onCreateView; onResume and every menu action use it without a null check.
     */
    private ConversationLayout conversationLayout;
    /**
     * Holds only the newest menu window; each long press replaces it, and a click in the menu list
     * dismisses whatever it holds then.
     */
    private PopupWindow mConversationPopWindow;
    private ListView mConversationPopList;
    private PopDialogAdapter mConversationPopAdapter;
    /**
     * Shared list of menu actions. initPopMenuAction refills it in place, each new adapter gets it
     * as its data source, and showItemPopMenu renames its entries.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private TextView mTvFollow;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void setHeader() {
        // On Lollipop and later the placeholder view is resized to the status bar height, so
        // content starts below the bar; on older versions the layout's own size is kept.
        View statusBarView = mRootView.findViewById(R.id.status_view);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            statusBarParams.height = StatuBarCompat.getStateBarHeight(getActivity());
            statusBarView.setLayoutParams(statusBarParams);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        conversationLayout.initDefault();
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                startChatActivity(conversationInfo);


            }
        });
        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                startPopShow(view, position, conversationInfo);
            }
        });

        // Rebuilding here fills the menu list before any long press after a resume. Because the
        // actions are new objects, a label that an earlier menu changed to quit_chat_top starts
        // again as chat_top.
        initPopMenuAction();
    }

    @Override
    protected void onCreateView() {
        conversationLayout =  mRootView.findViewById(R.id.conversation_layout);
        conversationLayout.getTitleBar().setVisibility(View.GONE);
        mTvFollow = mRootView.findViewById(R.id.tv_follow);
        mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the follow screen with type 0, the same value MessageMainFragment gives
                // its follow tab.
                startActivity(new Intent(getActivity(), FollowWithActivity.class).putExtra("type",0));
            }
        });
    }
    @Override
    protected IPresenter createPresenter() {
        // No presenter or view pair is supplied; this screen talks to the kit directly.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }




    /*********************以下是ConversationLayout会话列表长按弹框操作、然后点击item进入聊天页面的方法******************/
    private void initPopMenuAction(){
        List<PopMenuAction> conversationPopActions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // An error is shown as a long toast with the module, code and description; success
                // needs nothing here.
                conversationLayout.setConversationTop((ConversationInfo)data, new IUIKitCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        ToastUtil.toastLongMessage(module + ", Error code = " + errCode + ", desc = " + errMsg);
                    }
                    @Override
                    public void onSuccess(Object data) {
                    }
                });
            }
        });
        conversationPopActions.add(action);

        action = new PopMenuAction();
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // The position is the list index captured at the long press that opened the menu.
                conversationLayout.deleteConversation(position, (ConversationInfo)data);
            }
        });
        action.setActionName(getResources().getString(R.string.chat_delete));
        conversationPopActions.add(action);

        action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.clear_conversation_message));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.clearConversationMessage(position, (ConversationInfo)data);
            }
        });
        conversationPopActions.add(action);

        mConversationPopActions.clear();
        mConversationPopActions.addAll(conversationPopActions);

    }
    private void showItemPopMenu(final int index, final ConversationInfo conversationInfo, float x, float y){
        // After onResume the list holds three actions, so this return only matters if a menu is
        // asked for before the actions exist.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0){
            return;
        }
        final View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos can index the field directly because the adapter shows that same list in the
                // same order.
                PopMenuAction action = mConversationPopActions.get(pos);
                if(action.getActionClickListener() != null){
                    action.getActionClickListener().onActionClick(index, conversationInfo);
                }
                // The window closes after the action runs, whether or not the action had a
                // listener.
                mConversationPopWindow.dismiss();
            }
        });

        // Labels are matched against the resource strings. For a pinned conversation the pin entry
        // reads quit_chat_top; for an unpinned one the else branch turns it back into chat_top,
        // because the same action objects are reused across menus until the next resume.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }

        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);

        // The float coordinates from startPopShow are cut to whole pixels.
        mConversationPopWindow = PopWindowUtil.popupWindow(itemPop, mRootView, (int)x, (int)y);
        // The menu closes on its own after 10000 ms (10 s). If the window was already dismissed by
        // then, dismiss is called a second time. The window is kept in a local so that a later
        // menu, shown in the meantime, is not closed by this one's timer.
        final PopupWindow popWindow = mConversationPopWindow;
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dismiss();
            }
        }, 10000);
    }
    private void startPopShow(View view, final int index, ConversationInfo conversationInfo){
        // The menu is anchored at the row's left edge and its vertical middle. For example, a row
        // at y = 300 that is 120 tall gives y = 300 + 60 = 360.
        showItemPopMenu(index , conversationInfo, view.getX(), view.getY() + view.getHeight()/2);
    }

    private void startChatActivity(ConversationInfo conversationInfo){
        ChatInfo chatInfo = new ChatInfo();
        // Group conversations open as group chats and all others as one-to-one (C2C) chats, using
        // the conversation's id and title.
        chatInfo.setType(conversationInfo.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());

        Intent intent = new Intent(getActivity(), ChatingActivity.class);
        intent.putExtra("chat_info", chatInfo);
        // FLAG_ACTIVITY_NEW_TASK is added to the intent before the chat screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
