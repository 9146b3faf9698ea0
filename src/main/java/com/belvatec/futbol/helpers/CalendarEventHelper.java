/*
 * Adds a football match to the device calendar and checks whether one is already there, using the
 * Activity's ContentResolver. Both methods build the same window from the given start time: the
 * start plus MINUTES_IN_MATCH minutes. setEvent inserts an event that covers that window.
 * eventExist looks for an event inside it with a matching title, so calling it first with the same
 * title and start can avoid duplicates.
 */
package com.belvatec.futbol.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarEventHelper {
    private Activity mActivity;
    /**
     * Every event is written to the calendar with this fixed ID rather than one read from the
     * provider.
     */
    final static long CALENDAR_ID = 1;
    final static int MINUTES_IN_MATCH = 90; // 90 minutes of a regular football game

    public CalendarEventHelper(Activity activity){
        mActivity = activity;
    }

    public long setEvent(String title, String description, Date startTime, int allDay, int hasAlarm) {
        // returns the event ID once added
        long startMillis;
        long endMillis;
        Calendar beginTime = Calendar.getInstance();
        TimeZone timeZone = beginTime.getTimeZone();
        beginTime.setTime(startTime);
        startMillis = beginTime.getTimeInMillis();
        // The clone lets the end move forward without moving the start; a 20:00 start gives a
        // 21:30 end.
        Calendar endTime = (Calendar) beginTime.clone();
        endTime.add(Calendar.MINUTE,MINUTES_IN_MATCH);
        endMillis = endTime.getTimeInMillis();

        ContentResolver cr = mActivity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID);
        // The zone ID comes from the default Calendar instance, so the event carries the device's
        // zone, while the millisecond values stay absolute.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // get the event ID that is the last element in the Uri
        return Long.parseLong(uri.getLastPathSegment());
    }

    public boolean eventExist(String title, Date startTime){

        long startMillis;
        long endMillis;
        ContentResolver cr = mActivity.getContentResolver();
        Boolean mRetorno = false;

        Calendar mBeginTime = Calendar.getInstance();
        mBeginTime.setTime(startTime);
        Calendar endTime = (Calendar) mBeginTime.clone();
        endTime.add(Calendar.MINUTE,MINUTES_IN_MATCH);
        endMillis = endTime.getTimeInMillis();
        startMillis = mBeginTime.getTimeInMillis();

        // Only events lying wholly inside the window match: with a 20:00 start, events at
        // 19:30–21:00 or 20:00–22:00 are not found.
        Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/events"),
                new String[]{ "title", "dtstart", "dtend" }, "(" + "dtstart>=" + startMillis + " and " + "dtend<=" + endMillis + ")", null,
                "dtstart ASC");

        while(cursor.moveToNext()) {
            // Only the argument is trimmed, and the comparison with the stored title is
            // case-sensitive; one match is enough for true, though every row is still read.
            if (title.trim().equals(cursor.getString(0))){
                mRetorno = true;
            }
        }
        cursor.close();

        return mRetorno;
    }

}
