/*
 * Callbacks for a change of the shown match and for a tapped match's data.
 */
package com.belvatec.futbol.controler;

public interface IMatchDashboardFragmentDelegate {

    public void onMatchChanged(CalendarFragment.ScheduleGame nextGame);
    public void matchTapped(String[] matchData);
}
