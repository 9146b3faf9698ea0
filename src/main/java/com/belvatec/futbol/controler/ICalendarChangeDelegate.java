/*
 * Callback for a changed scheduled game, flagging whether its time or group changed.
 */
package com.belvatec.futbol.controler;

public interface ICalendarChangeDelegate {
    public void OnCalendarChange(CalendarFragment.ScheduleGame changedGame, Boolean isTimeChanged, Boolean isGroupChanged);
}
