/*
 * A title bar with a back button, a title, optional right text and an optional right icon,
 * configured from XML attributes. The three-argument constructor reads the attributes into fields,
 * and init then inflates title_bar_layout1 into this view and applies them. init also gives
 * status_view the status bar height from StatuBarCompat on Lollipop and later. Taps go to a
 * TitleClick if one is set; without one, back calls the Activity's onBackPressed and the right
 * text and icon do nothing. The setters change text and visibility after inflation.
 */
package net.dalrizo.Yiku.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.solsalio.base.view.StatuBarCompat;

import net.dalrizo.Yiku.R;

public class MyTitleBar extends LinearLayout {

    private static final String TAG = "MyTitleBar";
    private String string_title;
    private String string_right;
    private Drawable right_icon;
    private Drawable finish_icon;
    private boolean rightShow ;
    private boolean mLeftShow ;
    private boolean mIvShow ;
    private int rightColor;
    private TextView mTop_title;
    private TextView mTop_right;
    private ImageView mTop_back;
    private TitleClick titleClick;
    private Context mContext;
    private LinearLayout background;
    private ImageView mTop_rightIcon;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The back button is shown by default and the other parts are hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        rightShow = typedArray.getBoolean(R.styleable.MyTitleBar_right_text_show, false);
        mLeftShow = typedArray.getBoolean(R.styleable.MyTitleBar_left_show,true);
        mIvShow = typedArray.getBoolean(R.styleable.MyTitleBar_right_icon_show, false);
        string_title = typedArray.getString(R.styleable.MyTitleBar_title_text);
        string_right = typedArray.getString(R.styleable.MyTitleBar_right_text);
        right_icon = typedArray.getDrawable(R.styleable.MyTitleBar_right_icon);
        finish_icon = typedArray.getDrawable(R.styleable.MyTitleBar_finish_icon);
        // The right text defaults to #222222 when right_color is not set.
        rightColor = typedArray.getColor(R.styleable.MyTitleBar_right_color, Color.parseColor("#222222"));
        mContext = context;
        typedArray.recycle();
        init(context);

    }

    public void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout1, this);
        mTop_back = findViewById(R.id.back);
        mTop_title = findViewById(R.id.title);
        // A missing title attribute passes null, which TextView shows as empty text.
        mTop_title.setText(string_title);
        mTop_right =findViewById(R.id.right);
        mTop_rightIcon = findViewById(R.id.iv_right);
        background = findViewById(R.id.ll_title_background);
        // Without finish_icon, the back image from the layout is kept.
        if (finish_icon!=null) {
            mTop_back.setImageDrawable(finish_icon);
        }

        if (rightShow) {
            mTop_right.setVisibility(VISIBLE);
            mTop_right.setText(string_right);
            mTop_right.setTextColor(rightColor);

        }else {
            // Right text that is off in XML is INVISIBLE and still takes its space, whereas
            // setShowRight(false) uses GONE and removes it from layout.
            mTop_right.setVisibility(INVISIBLE);
        }
        // The right text's listener is attached whether or not that part is enabled in XML, so
        // text shown later with setShowRight(true) reacts to taps.
        mTop_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClick==null){
                    return;
                }
                titleClick.rightClick();
            }
        });

        mTop_back.setVisibility(mLeftShow?VISIBLE:GONE);

        // The right icon gets its image and listener only here, when right_icon_show is set; no
        // setter shows it later.
        if (mIvShow){
            mTop_rightIcon.setVisibility(VISIBLE);
            mTop_rightIcon.setImageDrawable(right_icon);
            mTop_rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleClick==null){
                        return;
                    }
                    titleClick.rightIcon();
                }
            });
        }else{
            mTop_rightIcon.setVisibility(GONE);
        }

        View statusView = findViewById(R.id.status_view);
        // Below Lollipop, status_view keeps the height given in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = StatuBarCompat.getStateBarHeight(context);
            statusView.setLayoutParams(params);
        }
        // With no TitleClick, back falls through to onBackPressed, which needs the context passed
        // to the constructor to be an Activity; otherwise the cast fails at tap time.
        mTop_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClick != null){
                    titleClick.backClick();
                }else{
                    ((Activity) context).onBackPressed();
                }

            }
        });


    }

    /**
     * Only the text changes; color and visibility stay as they were, so hidden text also needs
     * setShowRight(true).
     */
    public void setRightText(String text){
        mTop_right.setText(text);
    }

    public void setShowRight(boolean showRight){
        mTop_right.setVisibility(showRight?VISIBLE:GONE);
    }

    public void setShowLeft(boolean showLeft){
        mTop_back.setVisibility(showLeft?VISIBLE:GONE);
    }

    public void setTitle(String title){
        mTop_title.setText(title);
    }

    /**
     * Passing null restores the defaults: back calls onBackPressed, and the right text and icon
     * ignore taps.
     */
    public void setTitleClick(TitleClick click){
        this.titleClick = click;
    }

    /**
     * Implementers must provide all three callbacks, one each for the back button, the right text
     * and the right icon.
     */
    public interface TitleClick{
        void backClick();
        void rightClick();
        void rightIcon();
    }
}
