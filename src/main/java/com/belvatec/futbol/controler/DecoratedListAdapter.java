/*
 * Base for list adapters that are filled one item at a time and can be cleared.
 */
package com.belvatec.futbol.controler;

import android.widget.BaseAdapter;

public abstract class DecoratedListAdapter<T> extends BaseAdapter {

    public abstract void addItem(T item);

    public abstract void clearData();

}
