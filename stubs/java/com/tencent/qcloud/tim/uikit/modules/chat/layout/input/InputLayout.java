// Stand-in for TUIKit's InputLayout (the UI kit is not served): a text input and a send button; the
// text left in it is the conversation's draft.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

public class InputLayout extends LinearLayout {

    /** What the send button does with the typed text. */
    public interface MessageHandler {
        void sendText(String text);
    }

    private final EditText input;
    private final Button send;
    private ChatManagerKit chatManager;

    public InputLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xFFF6F6F6);
        input = new EditText(context);
        input.setMaxLines(4);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText("发送");
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputText() {
        return input;
    }

    public Button getSendButton() {
        return send;
    }

    /** Binds the input to a chat: shows its draft, and sends typed text through handler. */
    public void setChatManager(ChatManagerKit chatManager, final MessageHandler handler) {
        this.chatManager = chatManager;
        String draft = chatManager.getDraft();
        input.setText(draft == null ? "" : draft);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                input.setText("");
                handler.sendText(text);
            }
        });
    }

    /** Keeps what is typed as the conversation's draft (called on leaving the chat). */
    public void setDraft() {
        if (chatManager != null) {
            chatManager.setDraft(input.getText().toString());
        }
    }

    /** Inserts "@names " at the cursor (names picked for an @ mention). */
    public void updateInputText(String names, String ids) {
        if (TextUtils.isEmpty(names)) {
            return;
        }
        input.getText().insert(Math.max(input.getSelectionStart(), 0), "@" + names + " ");
    }
}
