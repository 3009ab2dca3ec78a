/*
 * Shows a full-screen privacy consent popup that reports the user's answer through ClickInterface.
 * Agree reports 1 and disagree reports 2; each then dismisses. The privacy_more string is turned
 * into text with two clickable orange ranges. Each range opens WebviewActivity with a page URL and
 * a type extra.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.WebviewActivity;
import net.dalrizo.Yiku.interfaces.ClickInterface;

/**
 * App 隐私政策弹窗
 */
public class PrivacyAppPopwindow extends PopupWindow {
    private ClickInterface clickInterface;

    public void setClickInterface(ClickInterface clickInterface){
        this.clickInterface = clickInterface;
    }

    public PrivacyAppPopwindow(Context context) {
        super(context);
        init(context);
    }

    /**
     * The context is final because the anonymous ClickableSpans capture it to start the activity.
     */
    private void init(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_service_privacy,null);
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tv_privacyMore = view.findViewById(R.id.tv_privacy_more);

        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 1 means agree and 2 means disagree. clickInterface is not null-checked,
                // so setClickInterface has to come first.
                clickInterface.setOnClick(1);
                dismiss();
            }
        });
        view.findViewById(R.id.tv_unagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.setOnClick(2);
                dismiss();
            }
        });
        String privacyMore = context.getString(R.string.privacy_more);
        SpannableStringBuilder builder = new SpannableStringBuilder(privacyMore);

        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#F97306"));

        // The ranges are fixed offsets: [10,15) and [16,length). The localized string must be at
        // least 16 characters long with the link words at those positions, otherwise setSpan
        // throws. For example, a 20-character string links characters 10–14 and 16–19, and leaves
        // character 15 plain.
        builder.setSpan(orangeSpan, 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(orangeSpan, 16, privacyMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // updateDrawState paints the link orange and drops the underline, replacing the default
        // link look.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This link, over the range [10,15), opens the personal-privacy page with type 2.
                context.startActivity(new Intent(context,WebviewActivity.class).putExtra("url", "http://static.example/personPrivacy.html").putExtra("type",2));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#F97306"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This link, over the range from 16 to the end, opens the service page with type
                // 1.
                context.startActivity(new Intent(context,WebviewActivity.class).putExtra("url", "http://static.example/servicePrivacy.html").putExtra("type",1));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#F97306"));
                ds.setUnderlineText(false);
            }
        };

        builder.setSpan(privacySpan, 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(serviceSpan, 16, privacyMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not route taps to ClickableSpan.onClick,
        // and the links would do nothing.
        tv_privacyMore.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacyMore.setText(builder);
        // A fully transparent highlight colour hides the pressed-link background.
        tv_privacyMore.setHighlightColor(Color.parseColor("#00000000"));

        this.setBackgroundDrawable(new ColorDrawable());
        this.setTouchable(true);
    }


    /**
     * These overrides only delegate to PopupWindow and add no behaviour.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
