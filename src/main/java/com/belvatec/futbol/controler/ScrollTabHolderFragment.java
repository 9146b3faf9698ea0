package com.belvatec.futbol.controler;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Page of the match detail pager; it passes its scroll to the holder set by the pager adapter.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagePosition) {
    }
}
