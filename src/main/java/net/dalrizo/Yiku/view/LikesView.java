/*
 * TextView that shows who liked something as one line: an icon followed by nicknames separated by
 * commas. Each nickname is a link that shows a toast and opens OtherDetailActivity with that
 * person's from_uid as the "id" extra. setList only stores the list. notifyDataSetChanged must be
 * called afterwards to rebuild the text.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import edu.solsalio.base.http.ToastUtils;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.OtherDetailActivity;
import net.dalrizo.Yiku.info.ThumbsListInfo;

public class LikesView extends TextView {

    private Context mContext;
    private List<ThumbsListInfo> list;
    public LikesView(Context context) {
        this(context,null);
    }
    public LikesView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LikesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Without LinkMovementMethod, the ClickableSpans on the nicknames would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

     /**
      * Stores the caller's list reference; the displayed text does not change until
      * notifyDataSetChanged runs.
      */
     public void setList(List<ThumbsListInfo> list) {
        this.list = list;
    }

    public List<ThumbsListInfo> getList() {
        return list;
    }

    public void notifyDataSetChanged(){
         // A null or empty list clears the text.
         if (list != null && list.size()>0){
             // For nicknames A and B, the text becomes the icon span, then "A , B ", ending with
             // one trailing space.
             SpannableStringBuilder builder = new SpannableStringBuilder() ;
            builder.append(setImageSpan());
            for (int i = 0; i < list.size(); i++) {
                ThumbsListInfo bean = list.get(i);
                builder.append(setClickableSpan(bean.getFrom_nick(),bean));
                if(i!= list.size() - 1){
                    builder.append(" , ");
                }else{
                    builder.append(" ");
                }
            }
            setText(builder);
        } else {
            setText("");
        }
    }

    /**
     * The span covers the whole nickname and captures bean, so each name opens its own user's
     * page.
     */
    public SpannableString setClickableSpan(String nickName,ThumbsListInfo bean){
        SpannableString spannableString = new SpannableString(nickName);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtils.showShort(mContext,bean.getFrom_nick());
                mContext.startActivity(new Intent(mContext, OtherDetailActivity.class).putExtra("id",bean.getFrom_uid()));
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // A fixed grey with no underline replaces the default link styling.
                ds.setColor(0xff666666);
                ds.setUnderlineText(false);//去掉下划线
            }
        },0,spannableString.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    private SpannableString setImageSpan( ){
        // Two spaces: the image replaces only the first character, and the second space separates
        // the icon from the first name.
        SpannableString spanString = new SpannableString("  ");
        ImageSpan span = new ImageSpan(getContext(), R.mipmap.ic_collect, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
