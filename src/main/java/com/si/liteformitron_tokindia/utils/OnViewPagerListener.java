package com.si.liteformitron_tokindia.utils;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {

    /** The first page is on screen. */
    void onInitComplete();

    /** A page is leaving the screen while still attached; isNext when paging forward. */
    void onPageRelease(boolean isNext, int position);

    /** A swipe came to rest on this page; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);
}
