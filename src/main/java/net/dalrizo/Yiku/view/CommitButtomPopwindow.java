/*
 * Shows a full-width input popup with one comment field and a send button that hands the typed
 * text to a ClickStringInterface. Sending neither closes nor clears the window. The caller uses
 * clearCommit to empty the field and showSoft to bring up the keyboard after showing the popup.
 * The window is focusable and uses adjust-resize soft input mode.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;

public class CommitButtomPopwindow extends PopupWindow {

    private EditText mEtComment;
    private Context mContext;
    public ClickStringInterface clickStringInterface;

    public void setClickStringInterface(ClickStringInterface clickStringInterface) {
        this.clickStringInterface = clickStringInterface;
    }

    public CommitButtomPopwindow(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_comment_buttom, null);
        setContentView(view);

        mEtComment = view.findViewById(R.id.et_recommend);
        TextView tvSend = view.findViewById(R.id.tv_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is dropped silently, so the callback never gets an empty string;
                // whitespace-only text still passes.
                if (TextUtils.isEmpty(mEtComment.getText().toString())) {
                    return;
                }
                clickStringInterface.setOnClick(mEtComment.getText().toString());
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        // Focusable so the EditText can take keyboard input inside the popup.
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchable(true);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showSoft() {
        // The zero-delay post runs the toggle on a later pass of the current thread's Looper
        // rather than inline, and the Handler needs that thread to have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEtComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown,
                // so calling showSoft while the keyboard is already up closes it.
                inputManager. toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 0);
    }

    public void clearCommit() {
        mEtComment.setText(null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}
