/*
 * Callbacks for a tapped list icon and for a loaded list of games.
 */
package com.belvatec.futbol.controler;

import java.util.List;

public interface ICalendarDelegate {
    public void onCalendarListIconTapped();
    public void onCalendarDataLoaded(List<CalendarFragment.ScheduleGame> gameList);
}
