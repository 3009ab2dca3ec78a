/*
 * Draws a row of slanted stripes that alternate red and blue across the full width of the view,
 * like an airmail envelope border. Every size is a multiple of the view's height, so the pattern
 * scales with how tall the view is laid out. Each onDraw repaints the whole row from x = 0.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MailLineView extends View {

    /**
     * Stripe length and the gap before each stripe, both measured in multiples of the view height.
     */
    private int colorWidth = 7;
    private int emptyWidth = 1;

    public MailLineView(Context context) {
        super(context);
    }

    public MailLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int lastWidth = 0;
        int index = 0;
        // Each pass advances by a gap of emptyWidth*height and then a stripe of colorWidth*height;
        // e.g. at height 10 it moves 10 + 70 = 80 px. At height 0 it would never move, so nothing
        // is drawn.
        while (height > 0 && lastWidth < getWidth()){
            lastWidth = lastWidth + emptyWidth*height;
            index ++;
            // Odd passes are red and even passes blue, so the first stripe is red.
            if(index % 2 == 1){
                paint.setColor(Color.rgb(255,134,134));
            }else{
                paint.setColor(Color.rgb(134,194,255));
            }
            Path path = new Path();
            // Builds a parallelogram whose top edge is shifted right by one height, which gives a
            // 45-degree slant. With height 10 and lastWidth 10, the bottom runs from 10 to 70 and
            // the top from 20 to 80. The last stripe may run past the view's width.
            path.moveTo(lastWidth,height);
            path.lineTo(lastWidth + colorWidth*height-height,height);
            path.lineTo(lastWidth + colorWidth*height,0);
            path.lineTo(lastWidth + height,0);
            path.close();
            canvas.drawPath(path,paint);
            lastWidth = lastWidth + colorWidth*height;
        }
    }
}
