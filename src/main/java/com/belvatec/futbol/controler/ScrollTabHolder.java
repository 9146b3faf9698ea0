/*
 * Contract for a scrolling page that reports list or scroll-view scroll events with its page index
 * and accepts a scroll adjustment.
 */
package com.belvatec.futbol.controler;

import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollTabHolder {

	public void adjustScroll (int scrollHeight, int headerHeight);

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition);

	public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagePosition);		
	
}
