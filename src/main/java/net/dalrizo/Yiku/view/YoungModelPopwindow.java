/*
 * Shows a full-screen popup inflated from pop_young_model. Tapping either of its two buttons saves
 * the "first_younger" preference as true through SPUtil, then dismisses the popup.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import edu.solsalio.base.view.SPUtil;

import net.dalrizo.Yiku.R;

public class YoungModelPopwindow extends PopupWindow {
    public YoungModelPopwindow(Context context) {
        super(context);
        init(context);

    }

    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_young_model,null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.tv_young).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons store the same flag and dismiss, so either choice has the same
                // effect.
                SPUtil.put(context,"first_younger",true);
                dismiss();
            }
        });
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SPUtil.put(context,"first_younger",true);
                dismiss();
            }
        });


        // A background drawable is set because older platform versions need one for PopupWindow to
        // handle outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);

    }


    /**
     * Adds no behavior; it only delegates to PopupWindow.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

    }
}
