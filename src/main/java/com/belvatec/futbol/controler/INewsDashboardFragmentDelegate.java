/*
 * Callback that receives the data of a tapped news item.
 */
package com.belvatec.futbol.controler;

public interface INewsDashboardFragmentDelegate {
    public void newsItemTapped(String[] newsData);
}
