// Stand-in for SmartRefreshLayout 1.0.x (not served; 1.0.x is support-library only): a layout around the list.
// Pulling down when the content is at its top fires refresh; scrolling the inner RecyclerView to its end, or
// pulling up when the content is at its bottom, fires load-more. Each stays busy until its finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Unlike the library, this stub shows no header or footer and does not move the content while it
 * is dragged: a pull only counts when released past the trigger distance, and autoRefresh fires
 * onRefresh at once, where the library first animates the header open.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = DensityUtil.dp2px(60);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    public boolean autoRefresh() {
        if (mRefreshing || mRefreshListener == null) {
            return false;
        }
        mRefreshing = true;
        mRefreshListener.onRefresh(this);
        return true;
    }

    private void autoLoadmore() {
        if (mRefreshing || mLoading || mLoadmoreListener == null) {
            return;
        }
        mLoading = true;
        mLoadmoreListener.onLoadmore(this);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        mLoading = false;
        return this;
    }

    // finds the RecyclerView inside; reaching its end loads more
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        RecyclerView list = findList(child);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadmore();
                    }
                }
            });
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if ((dy > mTouchSlop && !canContentScroll(-1)) || (dy < -mTouchSlop && !canContentScroll(1))) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                mDragging = false;
                if (dy >= mTriggerDistance && !canContentScroll(-1)) {
                    autoRefresh();
                } else if (dy <= -mTriggerDistance && !canContentScroll(1)) {
                    autoLoadmore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
