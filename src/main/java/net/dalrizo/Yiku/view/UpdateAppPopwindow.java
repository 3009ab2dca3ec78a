/*
 * Shows a full-screen app-update prompt built from pop_update_app. init stores the content text
 * view and the close icon so that setContent and setForce can change them after construction.
 * Tapping update fires the ClickNoInterface callback and then dismisses. The close icon only
 * dismisses. setForce can hide the close icon, leaving update as the only visible way out.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class UpdateAppPopwindow extends PopupWindow {
    private ClickNoInterface clickInterface;

    public void setClickInterface(ClickNoInterface clickInterface){
        this.clickInterface = clickInterface;
    }

    private Context mContext;

    private TextView mTvContent;
    private ImageView mIvDismiss;

    public UpdateAppPopwindow(Context context) {
        super(context);
        this.mContext=context;
        init(context);
    }

    private void init(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_update_app,null);
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mTvContent = view.findViewById(R.id.tv_content);

        mIvDismiss = view.findViewById(R.id.iv_dismiss);
        mIvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickInterface is used without a null check, so setClickInterface must be called
                // before the update button can be tapped.
                clickInterface.setOnClick();
                dismiss();
            }
        });

        this.setBackgroundDrawable(new ColorDrawable());
        this.setTouchable(true);
    }

    /**
     * setForce(true) sets the icon to GONE, which also removes its space. setForce(false) shows it
     * again.
     */
    public void setForce(boolean isForce){
        mIvDismiss.setVisibility(isForce?View.GONE:View.VISIBLE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setContent(String content) {
        // Null or empty content returns early, so the text the layout already holds stays as it
        // is.
        if(TextUtils.isEmpty(content)){
            return;
        }
        mTvContent.setText(content);
    }
}
