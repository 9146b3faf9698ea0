/*
 * Declares one no-argument callback, tappedOnSpinner, that implementers receive.
 */
package com.belvatec.futbol.view;

public interface StandingsSpinnerListener {

    public void tappedOnSpinner();
}
