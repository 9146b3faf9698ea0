/*
 * Callbacks for tabs finishing loading and for the selected tab page changing.
 */
package com.belvatec.futbol.controler;

public interface IPageStripDelegate {
    public void tabsLoaded();
    public void tabPageChanged(int position);
}
