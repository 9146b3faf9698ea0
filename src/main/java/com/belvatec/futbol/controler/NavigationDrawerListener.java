/*
 * Callback contract that passes a NavigationDrawerFragment to its implementer.
 */
package com.belvatec.futbol.controler;

public interface NavigationDrawerListener {
    public void onCreateView(NavigationDrawerFragment frag);
}
