/*
 * Drives the app's chat screens end to end: the order of the conversation list, its pin, clear and
 * delete menu, chatting from a goods page, keeping an unsent draft, profile links from avatars and
 * the title bar, and forwarding messages. The helpers read conversation rows from the Messages
 * tab, type and send text in a chat, and long-press a row to pick a menu entry. Each test logs in
 * one user, creates the other users through the server API, and then works the UI. The list puts
 * the newest conversation first, so the order in which messages are sent decides the rows the
 * assertions expect.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.forward.ForwardSelectActivity;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.fragment.MomentsTest;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {

    /** The Messages tab's conversation list. */
    private static RecyclerView conversations(MainActivity main) {
        // Selects the Messages tab before the conversation layout is looked up, so the list is
        // read from the tab the user would see.
        click(main, R.id.id_tab_message);
        return ((ConversationLayout) main.findViewById(R.id.conversation_layout)).getConversationList();
    }

    /** Line 0 (title) or 1 (last message) of a conversation row. */
    private static String line(RecyclerView list, int pos, int line) {
        // Each row must be a ViewGroup whose child at index line is a TextView; pos counts from
        // the top of the list.
        return ((TextView) ((ViewGroup) rowOf(list, pos)).getChildAt(line)).getText().toString();
    }

    /** Types text in the chat and taps send. */
    private static void send(ChatingActivity chat, String text) {
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        layout.getInputLayout().getInputText().setText(text);
        layout.getInputLayout().getSendButton().performClick();
    }

    /** Long-presses a conversation and picks the menu's entry; returns the menu's labels. */
    private List<String> menu(RecyclerView list, int pos, int entry) {
        // The long press opens the popup menu. Labels are read from the adapter rather than from
        // the list's children, so every entry counts even if it is not laid out.
        rowOf(list, pos).performLongClick();
        ListView menu = popup().findViewById(R.id.pop_menu_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            labels.add(((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString());
        }
        // Uses entry as the position and as the id, then settles so the list shows the change
        // before the caller asserts.
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        settle();
        // The labels are the ones read before the click, so they describe the menu as it was
        // opened.
        return labels;
    }

    @Test
    public void conversationsListNewestFirstAndTakePinClearAndDelete() {
        MainActivity main = login(newPhone());
        // b and c exist only as server accounts. The logged-in user follows both below, so both
        // appear on the following page.
        String b = FollowListTest.user(newPhone()).getUid() + "";
        String c = FollowListTest.user(newPhone()).getUid() + "";
        RetrofitFactory.getInstance().API().focusMoment(Long.parseLong(b), "focus").blockingFirst();
        RetrofitFactory.getInstance().API().focusMoment(Long.parseLong(c), "focus").blockingFirst();
        RecyclerView list = conversations(main);
        ((View) list.getParent().getParent()).findViewById(R.id.tv_follow).performClick();
        View following = FollowListTest.page(next(FollowWithActivity.class), 0);
        RecyclerView users = following.findViewById(R.id.rv_content);
        // Both followed users must be loaded before their contact buttons are tapped.
        waitUntil("following", () -> users.getAdapter().getItemCount() == 2);
        // Row 0 of the following list is c and row 1 is b. Messaging c first and b second makes b
        // the newest conversation.
        rowOf(users, 0).findViewById(R.id.tv_contact).performClick();
        send(next(ChatingActivity.class), "to c");
        rowOf(users, 1).findViewById(R.id.tv_contact).performClick();
        send(next(ChatingActivity.class), "to b");

        assertEquals(2, list.getAdapter().getItemCount());
        // b is at row 0 because it was messaged last, and its second line shows the last text
        // sent.
        assertEquals(b, line(list, 0, 0));
        assertEquals("to b", line(list, 0, 1));
        assertEquals(c, line(list, 1, 0));
        rowOf(list, 1).performClick();
        // Tapping a conversation opens the chat with a ChatInfo under "chat_info" whose id is the
        // partner's uid.
        assertEquals(c, ((ChatInfo) nextIntent(ChatingActivity.class).getSerializableExtra("chat_info")).getId());

        // An unpinned row offers pin, delete and clear. Picking entry 0 pins c, which moves it
        // above the newer b.
        assertEquals(Arrays.asList(text(R.string.chat_top), text(R.string.chat_delete), text(R.string.clear_conversation_message)),
                menu(list, 1, 0));
        assertEquals(c, line(list, 0, 0));
        // Once c is pinned, its first label reads unpin. Entry 2 clears c's messages: c stays
        // pinned at the top and its last-message line becomes empty.
        assertEquals(text(R.string.quit_chat_top), menu(list, 0, 2).get(0));
        assertEquals(c, line(list, 0, 0));
        assertEquals("", line(list, 0, 1));
        // Entry 1 on the unpinned row b deletes that conversation, leaving only c.
        menu(list, 1, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(c, line(list, 0, 0));
    }

    /** The chat's message rows: each is [avatar, bubble] from the partner, [bubble, avatar] from me. */
    private static MessageLayout messages(ChatingActivity chat) {
        return ((ChatLayout) chat.findViewById(R.id.chat_layout)).getMessageLayout();
    }

    private static String bubble(MessageLayout messages, int pos, int child) {
        // Per the layout noted above, child 0 is the bubble in my own rows and child 1 in the
        // partner's rows.
        return ((TextView) ((ViewGroup) rowOf(messages, pos)).getChildAt(child)).getText().toString();
    }

    @Test
    public void chatFromGoodsSendsTheCardAndTextKeepsTheDraftAndOpensProfiles() {
        // The seller publishes a goods item and a feed post, so the buyer can reach the seller
        // from the feed.
        String seller = newPhone();
        login(seller);
        publish("lamp", 1, 15, "a desk lamp");
        MomentsTest.post("selling a lamp", null, null);

        String buyer = newPhone();
        MainActivity main = login(buyer);
        RecyclerView news = MomentsTest.feed(main, 2);
        // Waits until the seller's post is the top row of the feed before its avatar is tapped.
        waitUntil("post", () -> news.getAdapter().getItemCount() > 0 && "selling a lamp".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        rowOf(news, 0).findViewById(R.id.iv_head).performClick();
        OtherDetailActivity profile = next(OtherDetailActivity.class);
        // The profile's "id" extra is the seller's id. It is kept to check later where the chat's
        // title bar leads.
        long sellerId = profile.getIntent().getLongExtra("id", 0);
        click(profile, R.id.tv_goods);
        RecyclerView list = next(OtherGoodsActivity.class).findViewById(R.id.rv_content);
        waitUntil("goods", () -> list.getAdapter().getItemCount() == 1);
        rowOf(list, 0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil("detail", () -> textOf(detail.getWindow().getDecorView(), R.id.tv_price).contains("15"));
        click(detail, R.id.iv_messages);
        // The chat is built with a controller rather than next() so that the test can later pause,
        // stop and destroy it and check that the draft survives.
        ActivityController<ChatingActivity> leaving = Robolectric.buildActivity(ChatingActivity.class, nextIntent(ChatingActivity.class)).setup();
        ChatingActivity chat = leaving.get();
        // Opening a chat from a goods detail sends the goods card on its own, so one message
        // exists before any text is typed.
        assertEquals(1, messages(chat).getAdapter().getItemCount());
        // The card renders as a custom message with the kit's placeholder text, in the bubble of
        // my own row.
        assertEquals("[自定义消息]", bubble(messages(chat), 0, 0));
        send(chat, "hi");
        // The sent text becomes row 1, after the card.
        assertEquals("hi", bubble(messages(chat), 1, 0));
        ((ViewGroup) rowOf(messages(chat), 1)).getChildAt(1).performClick();
        OtherDetailActivity mine = next(OtherDetailActivity.class);
        // My own avatar opens my profile. The default name is "用户" followed by the phone number
        // from index 7 on.
        waitUntil("own profile", () -> textOf(mine.getWindow().getDecorView(), R.id.tv_name).equals("用户" + buyer.substring(7)));
        ((ViewGroup) ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitleBar()).getChildAt(2).performClick();
        // Child 2 of the chat's title bar opens the partner's profile with the seller's id.
        assertEquals(sellerId, nextIntent(OtherDetailActivity.class).getLongExtra("id", 0));

        // leaving keeps what is typed; the conversation opens the chat with it again
        ((ChatLayout) chat.findViewById(R.id.chat_layout)).getInputLayout().getInputText().setText("unsent");
        // Destroying the chat is what leaves the typed text in place for the next opening of this
        // conversation.
        leaving.pause().stop().destroy();
        // The seller's conversation is the only one, so it is at row 0.
        rowOf(conversations(main), 0).performClick();
        ChatingActivity again = next(ChatingActivity.class);
        assertEquals("unsent", ((ChatLayout) again.findViewById(R.id.chat_layout)).getInputLayout().getInputText().getText().toString());

        // the seller sees both messages; the buyer's avatar opens the buyer's profile
        RecyclerView theirs = conversations(login(seller));
        // Both the card and "hi" are unread for the seller, so the title ends with "(2)".
        assertEquals("用户" + buyer.substring(7) + " (2)", line(theirs, 0, 0)); // two unread
        rowOf(theirs, 0).performClick();
        MessageLayout received = messages(next(ChatingActivity.class));
        assertEquals(2, received.getAdapter().getItemCount());
        // For the seller, "hi" is a partner row laid out as [avatar, bubble], so the bubble is
        // child 1.
        assertEquals("hi", bubble(received, 1, 1));
        ((ViewGroup) rowOf(received, 1)).getChildAt(0).performClick();
        // Child 0 of that row is the buyer's avatar, so tapping it opens the buyer's profile.
        OtherDetailActivity buyerProfile = next(OtherDetailActivity.class);
        waitUntil("buyer", () -> textOf(buyerProfile.getWindow().getDecorView(), R.id.tv_name).equals("用户" + buyer.substring(7)));
    }

    /** A chat with the user, opened as the follow list opens it. */
    private ChatingActivity chatWith(String id) {
        // The ChatInfo is a one-to-one chat whose id and name are both the partner's uid string.
        ChatInfo info = new ChatInfo();
        info.setType(V2TIMConversation.V2TIM_C2C);
        info.setId(id);
        info.setChatName(id);
        return launch(ChatingActivity.class, new Intent(app, ChatingActivity.class).putExtra("chat_info", info));
    }

    @Test
    public void messagesChosenToForwardGoToTheConversationPicked() throws Exception {
        MainActivity main = login(newPhone());
        String b = FollowListTest.user(newPhone()).getUid() + "";
        String c = FollowListTest.user(newPhone()).getUid() + "";
        // c's chat is sent to first, so b's becomes the newest conversation.
        send(chatWith(c), "to c");
        ChatingActivity chat = chatWith(b);
        send(chat, "to b");
        // the kit's forward menu hands the chosen messages (one by one: mode 0) to the chat's listener
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        // The listener is a private field of AbsChatLayout, so reflection is used to reach it and
        // start forward selection without the kit's menu.
        Field listener = AbsChatLayout.class.getDeclaredField("mForwardSelectActivityListener");
        listener.setAccessible(true);
        ((AbsChatLayout.onForwardSelectActivityListener) listener.get(layout))
                .onStartForwardSelectActivity(0, new ArrayList<>(layout.getChatManager().loadMessages()));
        // The listener starts the picker. Its intent is kept to launch the picker and to route the
        // picker's result back.
        Intent pick = nextIntent(ForwardSelectActivity.class);
        ForwardSelectActivity picker = launch(ForwardSelectActivity.class, pick);
        // The first child of the picker's content root is the list of forward targets.
        RecyclerView targets = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // b, the chat being forwarded from, is newest at row 0, so c is at row 1.
        assertEquals(c, line(targets, 1, 0));
        rowOf(targets, 1).performClick();
        // Hands the picker's result code and intent back to the chat as the reply to the pick
        // request, which carries out the forward.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView list = conversations(main);
        // Forwarding "to b" into c makes c the newest conversation, with "to b" as its last
        // message.
        assertEquals(c, line(list, 0, 0));
        assertEquals("to b", line(list, 0, 1));
    }
}
