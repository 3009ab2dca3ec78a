/*
 * Draws a horizontal row of filled circles as a page indicator, one circle per page, with the
 * circle at chooseIndex in the chosen color and the rest in the unchosen color. Colors, count and
 * circle size come from XML attributes. onSizeChanged records the view size that onDraw spaces the
 * circles by. The setters change the count or the highlighted index and request a redraw.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.utils.DensityUtils;

public class ViewPagerCircleView extends View {


    private  int chooseColor;

    private  int unChooseColor;

    private  int circleNumber;

    private  float circleSize;

    private float viewWidth,viewHeight;

    private Paint mChoosePaint;

    private Paint mUnChoosePaint;

    private int chooseIndex=0;


    public ViewPagerCircleView(Context context) {
        this(context,null);
    }

    public ViewPagerCircleView(Context context, AttributeSet attrs){
         this(context,attrs,0);
    }

    public ViewPagerCircleView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Defaults when an attribute is absent: #666666 and #dadada, zero circles, and a size of
        // 8dp converted to pixels.
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.ViewPagerCircle);
        chooseColor = ta.getColor(R.styleable.ViewPagerCircle_choose_color, Color.parseColor("#666666"));
        unChooseColor =ta.getColor(R.styleable.ViewPagerCircle_unchoose_color, Color.parseColor("#dadada"));
        circleNumber = ta.getInteger(R.styleable.ViewPagerCircle_circle_number,0);
        circleSize = ta.getDimension(R.styleable.ViewPagerCircle_view_circle_size, DensityUtils.dp2px(context,8));
        ta.recycle();

        // Must run after the attributes are read, because each paint copies its color once at
        // creation.
        init(context);
    }

    private void init(Context context){


        mChoosePaint = new Paint();
        mChoosePaint.setColor(chooseColor);
        mChoosePaint.setAntiAlias(true);
        mChoosePaint.setStyle(Paint.Style.FILL);

        mUnChoosePaint = new Paint();
        mUnChoosePaint.setColor(unChooseColor);
        mUnChoosePaint.setAntiAlias(true);
        mUnChoosePaint.setStyle(Paint.Style.FILL);



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * postInvalidate lets this be called from a non-UI thread; an index outside 0..circleNumber-1
     * leaves every circle unhighlighted.
     */
    public void setChooseIndex(int chooseIndex) {
        this.chooseIndex = chooseIndex;
        postInvalidate();
    }


    public void setCircleNumber(int circleNumber) {
        this.circleNumber = circleNumber;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is split into equal slots, e.g. width 300 and 3 circles gives avg 100, so centers
        // sit at circleSize, circleSize+100 and circleSize+200 with radius circleSize/2. With zero
        // circles the float division does not throw and the loop draws nothing.
        float avg= viewWidth/circleNumber;
        for (int i=0;i<circleNumber;i++){
            if (chooseIndex==i){
                canvas.drawCircle(  circleSize+avg*i,viewHeight/2,circleSize/2,mChoosePaint);
            }else{
                canvas.drawCircle( circleSize+avg*i,viewHeight/2,circleSize/2,mUnChoosePaint);
            }
        }
    }



}
