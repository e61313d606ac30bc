package com.si.liteformitron_tokindia.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose swipes come to rest on exactly one whole item, reporting page events
 * to an OnViewPagerListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    // The page in view, NO_POSITION until the first page is on screen.
    private int mSelected = RecyclerView.NO_POSITION;
    // The last scroll distance: positive when paging forward.
    private int mLastScroll;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(this);
    }

    /**
     * Lays out no page beyond those on screen, so that while a page leaves, attached child 0 and
     * child 1 are the two pages in sight.
     */
    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mSelected == RecyclerView.NO_POSITION && getChildCount() > 0 && mListener != null) {
            mSelected = getPosition(getChildAt(0));
            mListener.onInitComplete();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mLastScroll = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mLastScroll = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        View snapView = state == RecyclerView.SCROLL_STATE_IDLE ? mSnapHelper.findSnapView(this) : null;
        if (snapView != null && mListener != null && getPosition(snapView) != mSelected) {
            mSelected = getPosition(snapView);
            mListener.onPageSelected(mSelected, mSelected == getItemCount() - 1);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
    }

    /** Called while the leaving page is still attached. */
    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (mListener != null) {
            mListener.onPageRelease(mLastScroll >= 0, getPosition(view));
        }
    }
}
