/*
 * Full-screen popup with a single text field and a title, both picked by an integer type. Types 2,
 * 3 and 4 set the hint and title; other values keep the layout defaults. Confirm passes non-empty
 * text to the string callback and dismisses. Empty text leaves the popup open. Cancel only
 * dismisses.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;

public class EditNamePopWindow extends PopupWindow {

    private Context mContext;
    private EditText mEtInput;
    /**
     * Receives the entered text on confirm; it must be set before a confirm with non-empty input,
     * since it is not null-checked.
     */
    private ClickStringInterface clickStringInterface;
    private int mType;

    public void setClickStringInterface(ClickStringInterface clickStringInterface){
        this.clickStringInterface = clickStringInterface;
    }

    public EditNamePopWindow(Context context,int type) {
        super(context);
        mContext = context;
        // Assigned before init, which reads it to choose the hint and title.
        mType = type;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_edit_name, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mEtInput =  view.findViewById(R.id.et_money);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        if(mType == 2){
            mEtInput.setHint(R.string.please_input_desc);
            tvTitle.setText(R.string.edit_name);
        }else if (mType == 3){
            mEtInput.setHint(R.string.please_input_nick_name);
            tvTitle.setText(R.string.input_nick_name);
        } else if(mType == 4){
            mEtInput.setHint(R.string.please_input_send_code);
            tvTitle.setText(R.string.send_code_number);
        }
        View confirm = view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no text, confirm does nothing: no callback runs and the popup stays open.
                // Whitespace alone counts as text and is passed on.
                if(TextUtils.isEmpty(mEtInput.getText())) return;
                clickStringInterface.setOnClick(mEtInput.getText().toString());
                dismiss();
            }
        });

        View cancel = view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x , int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
