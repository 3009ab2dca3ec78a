/*
 * A settings-style row whose title, right-hand text, right image and arrow are configured from XML
 * attributes. The two shorter constructors chain to the three-argument one with null attrs and
 * style 0. That constructor copies the attributes into fields, and init then inflates
 * item_mine_layout into this view and applies them. After inflation, the right text and image can
 * be changed, and taps on the image go to an optional ClickNoInterface.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class MineItemLayout extends RelativeLayout {

    private static final String TAG = "MineItemLayout";
    private String titleName;
    private String content ;
    private boolean contentShow ;
    private boolean contentIvShow ;
    private boolean intoShow ;
    private boolean lineShow ;
    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mIvHead;
    private ImageView mIvInto;
    private View viewLine;
    private Context mContext;

    public void setmImageClickInterface(ClickNoInterface mImageClickInterface) {
        this.mImageClickInterface = mImageClickInterface;
    }

    private ClickNoInterface mImageClickInterface;


    public MineItemLayout(Context context) {
        this(context,null);
    }

    public MineItemLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);

    }

    public MineItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When the view is built in code, attrs is null, so every getBoolean falls back to false
        // and both strings come back null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineItemLayout);
        titleName = typedArray.getString(R.styleable.MineItemLayout_item_title);
        content = typedArray.getString(R.styleable.MineItemLayout_right_content);
        contentShow = typedArray.getBoolean(R.styleable.MineItemLayout_item_show_content, false);
        contentIvShow = typedArray.getBoolean(R.styleable.MineItemLayout_show_right_image, false);
        intoShow = typedArray.getBoolean(R.styleable.MineItemLayout_show_into,false);
        lineShow = typedArray.getBoolean(R.styleable.MineItemLayout_item_line_show,false);
        mContext = context;
        // The values are already copied into fields, so the array can be recycled before init
        // applies them.
        typedArray.recycle();
        init(context);

    }

    /**
     * Reads the fields set in the constructor, so it has to run after they are read.
     */
    public void init(Context context){

        LayoutInflater.from(context).inflate(R.layout.item_mine_layout,this);
        mTvTitle = findViewById(R.id.tv_name);
        mTvContent = findViewById(R.id.tv_content);
        mIvHead = findViewById(R.id.iv_head);
        mIvInto = findViewById(R.id.iv_into_more);
        viewLine = findViewById(R.id.view_line);
        // A null or empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(titleName)){
            mTvTitle.setText(titleName);
        }
        // The right text is set only when it is shown; otherwise the view is GONE and takes no
        // space.
        if (contentShow) {
            mTvContent.setVisibility(VISIBLE);
            mTvContent.setText(content);
        }else {
            mTvContent.setVisibility(GONE);
        }
        if (contentIvShow){
            mIvHead.setVisibility(VISIBLE);
        }else {
            mIvHead.setVisibility(GONE);
        }
        // The listener is attached even when the image is hidden, and the interface is checked at
        // tap time, so setmImageClickInterface can be called at any point.
        mIvHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageClickInterface!=null){
                    mImageClickInterface.setOnClick();
                }
            }
        });

        mIvInto.setVisibility(intoShow?VISIBLE:GONE);

        viewLine.setVisibility(lineShow?VISIBLE:GONE);
    }

    public void setRightContent(String content){

        // Null or empty input is ignored and the old text stays, so this method cannot clear the
        // text.
        if (TextUtils.isEmpty(content)){
            return;
        }
        mTvContent.setText(content);
    }

    public String getRightContent(){

        // An empty label returns null rather than an empty string.
        if (TextUtils.isEmpty(mTvContent.getText())){
            return null;
        }
        return mTvContent.getText().toString();
    }

    /**
     * Neither overload changes visibility, so the image only appears if show_right_image was set
     * in XML.
     */
    public void setRightImage(Bitmap bitmap){
        if (bitmap==null){
            return;
        }
        mIvHead.setImageBitmap(bitmap);
    }

    public void setRightImage(String url){
        if (url==null){
            return;
        }

        // Glide loads the image asynchronously into mIvHead with GlideRoundTransform(8) applied,
        // and shows ic_add_image both while loading and after a failed load.
        Glide.with(mContext).load(url).apply(new RequestOptions().transform(new GlideRoundTransform(8)).placeholder(R.mipmap.ic_add_image).error(R.mipmap.ic_add_image)).into(mIvHead);
    }
}
