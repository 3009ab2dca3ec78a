/*
 * A ViewPager that ignores touch while its flag is off. Both touch entry points then answer false,
 * so a swipe neither starts nor is taken from child views.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off: after setPagingEnabled(false) only setCurrentItem
 * changes the page.
 */
public class PeopleViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public PeopleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views get their taps undisturbed while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
