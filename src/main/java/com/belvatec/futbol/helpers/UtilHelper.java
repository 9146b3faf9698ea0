/*
 * Static date, time, text and screen-size helpers for the app's model and views. Dates move
 * between three forms: service strings such as "2015-08-26T00:00:00", Date objects, and display
 * text such as "26-08-2015" or ages like "3 d". The string-parsing helpers log a ParseException
 * and return null instead of throwing, so callers must check for null. Formatters and Calendars
 * are created on each call and never kept in fields. Unless a method sets a zone itself,
 * formatting and parsing use the device's default time zone.
 */
package com.belvatec.futbol.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.belvatec.futbol.R;
import com.belvatec.futbol.model.Game;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class UtilHelper {

    /**
     * getUsingTime divides by products of these factors; they are public and not final, so
     * assigning one changes its day, hour and minute thresholds. The product for one day,
     * 86,400,000 ms, still fits in an int.
     */
    public static int MILISECONDS_IN_SECONDS = 1000;
    public static int SECONDS_IN_MINUTE = 60;
    public static int MINUTES_IN_HOUR = 60;
    public static int HOURS_IN_DAY = 24;
    /**
     * Age in whole days above which getUsingTime shows an absolute dd/MM/yyyy date instead of "N
     * d": a gap of 30 days still gives "30 d", while 31 days gives the date.
     */
    public static int MAX_DAYS_BEFORE_DATE = 30;

    /**
     * Merges two dates: year, month and day are taken from aDate, the time of day from aTime.
     */
    public static Date mergeDates(Date aDate, Date aTime) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aDate);
        int year = yearDtCal.get(Calendar.YEAR);
        int month = yearDtCal.get(Calendar.MONTH);
        int day = yearDtCal.get(Calendar.DAY_OF_MONTH);

        yearDtCal.clear();
        yearDtCal.setTime(aTime);
        int hrs = yearDtCal.get(Calendar.HOUR_OF_DAY);
        int mnts = yearDtCal.get(Calendar.MINUTE);
        int secs = yearDtCal.get(Calendar.SECOND);

        // Clearing before set() leaves the millisecond field at zero, so aDate 2015-08-26 with
        // aTime 12:30:45.250 gives 2015-08-26 12:30:45.000 in the default zone.
        yearDtCal.clear();
        yearDtCal.set(year, month, day, hrs, mnts, secs);
        return yearDtCal.getTime();
    }

    /**
     * Concatenates two string resources, the team id and ".png" with no separator added, so any
     * slash between the path and the id has to come from the resource; id "12" makes the result
     * end in "12.png".
     */
    public static String obtainTeamBadgeUrl(Context aContext, String aTeamId) {
        String result = "";
        //Add bucket URL
        result = result + aContext.getString(R.string.amazon_s3_bucket_url);
        //Add badges path
        result = result + aContext.getString(R.string.amazon_s3_badges_path);
        //Add team id
        result = result + aTeamId;
        //Add extension
        result = result + ".png";
        return result;
    }

    /**
     * Reads a "yyyy-MM-dd" string as midnight in the default zone and returns null if it does not
     * parse. Since parse only needs a leading match, a full service string such as
     * "2015-08-26T00:00:00" also yields 26 Aug 2015.
     */
    public static Date convertStringToDate(String aDate) {
        Date result = null;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            result = (mDateFormat.parse(aDate));
        } catch (ParseException e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        return result;
    }

    /***
     * Converts a date to the service format: 2015-08-26T00:00:00
     */
    public static String convertDatetoStringDateFormat(Date aDate) {
        String result = "";
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            result = result + mDateFormat.format(aDate);
        } catch (Exception e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        result = result + "T00:00:00";
        return result;
    }

    /**
     * Day-first display form, e.g. "26-08-2015", while converDateToString gives the year-first
     * "2015-08-26".
     */
    public static String converDateToStringUIFormat(Date aDate) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return mDateFormat.format(aDate);
    }


    public static String converDateToString(Date aDate) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(aDate);
    }

    /***
     * Converts a time to the service format on a fixed date: 1975-01-01T12:30:00
     */
    public static String convertTimeToStringDateFormat(Date aDate) {
        String result = "1975-01-01T";
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            result = result + mDateFormat.format(aDate);
        } catch (Exception e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        return result;
    }


    /**
     * Drops the 11-character "yyyy-MM-ddT" part and parses the rest as HH:mm:ss, so
     * "1975-01-01T12:30:00" yields 12:30:00 on 1 Jan 1970 in the default zone.
     */
    public static Date convertStringToTime(String aTime) {
        Date result = null;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            // Text shorter than 11 characters throws StringIndexOutOfBoundsException, which the
            // ParseException handler does not catch.
            int timeStrLength = aTime.length();
            String hourStr = aTime.substring(11, timeStrLength);

            result = (mDateFormat.parse(hourStr));
        } catch (ParseException e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        return result;
    }


    /**
     * Reads hour and minute in the default zone and zero-pads both, so 9:05 gives "09:05"; seconds
     * are dropped.
     */
    public static String convertTimeToString(Date aTime) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aTime);
        int hrs = yearDtCal.get(Calendar.HOUR_OF_DAY);
        int mnts = yearDtCal.get(Calendar.MINUTE);
        return String.format("%02d:%02d", hrs, mnts);
    }

    /**
     * The format's zone is UTC, so "2015-08-26T18:00:00" becomes the instant 18:00 UTC.
     * convertStringToDateTime reads the same text in the device zone instead.
     */
    public static Date convertStringISOToDateTime(String aDateTimeISO) {
        Date result = null;

        Log.e("TIMEISSUE", "TimeZone OFfset " + TimeZone.getDefault().getRawOffset());
        Log.e("TIMEISSUE", "TimeZone name " + TimeZone.getDefault().getDisplayName());

        try {
            Log.e("TIMEISSUE", "ConvertStringISOToDAteTime " + aDateTimeISO);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = isoFormat.parse(aDateTimeISO);
            Log.e("TIMEISSUE", "ConvertStringISOToDateTIme REsult " + result);

        } catch (ParseException e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        return result;

    }

    /**
     * Chooses the pattern by whether the text contains "T": "2015-08-26T18:00:00" uses the ISO
     * pattern, "2015-08-26 18:00:00" the space one. A null aDate throws NullPointerException at
     * contains(), before the try.
     */
    public static Date convertStringToDateTime(String aDate) {

        Log.e("TIMEISSUE", "Convert String To Date Time " + aDate);
        String format = "yyyy-MM-dd HH:mm:ss";
        if (aDate.contains("T"))
            format = "yyyy-MM-dd'T'HH:mm:ss";

        Date result = null;
        SimpleDateFormat mDateFormat = new SimpleDateFormat(format);
        try {
            result = (mDateFormat.parse(aDate));
            Log.e("TIMEISSUE", "Convert String To Date Result " + result.toString());
        } catch (ParseException e) {
            Log.e("Error Converting Date", e.getMessage());
        }
        return result;
    }

    public static Date getCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    public static Date addMinutes(Date aDate, int aMinsToAdd) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aDate);
        yearDtCal.add(Calendar.MINUTE, aMinsToAdd);
        return yearDtCal.getTime();
    }

    public static String getMonthStringFromDate(Date aDate) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aDate);
        return yearDtCal.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("es", "ES"));
    }

    public static String getDayNumberFromDate(Date aDate) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aDate);
        return Integer.toString(yearDtCal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Tests the lowest bit, which also holds for negatives in two's complement: -3 is odd, 0 is
     * even.
     */
    public static boolean isOdd(int value) {
        return ((value & 0x1) != 0);
    }

    /**
     * Compares with the clock at call time; a date equal to now counts as not in the future.
     */
    public static boolean isDateInTheFuture(Date aDate) {

        return aDate.after(UtilHelper.getCurrentDateTime());
    }

    /**
     * Scales by the display density and rounds to the nearest pixel, e.g. 10 dp at density 1.5
     * gives 15 px.
     */
    public static int convertDPtoPx(Context aContext, int aDPsize) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDPsize, aContext.getResources().getDisplayMetrics()));
    }

    /**
     * Inverse of convertDPtoPx without rounding: divides by densityDpi / 160, so 30 px on a 480
     * dpi screen gives 10.0 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static String getYearStringFromDate(Date aDate) {
        Calendar yearDtCal = GregorianCalendar.getInstance();
        yearDtCal.setTime(aDate);
        return Integer.toString(yearDtCal.get(Calendar.YEAR));
    }


    /**
     * Returns a shifted instant: it adds the default zone's offset in force at aDateInUTC, so with
     * a UTC-5 zone 18:00 UTC becomes an instant whose UTC fields read 13:00.
     */
    public static Date convertToCurrentTimeZoneFromUTC(Date aDateInUTC) {

        Log.e("TimeZoneIssuesRECEIVED", aDateInUTC.toString());
        Calendar mCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCalendar.setTime(aDateInUTC);
        Log.e("TimeZoneIssuesUTC",mCalendar.getTime().toString());

        // A zone change keeps the instant, so the current zone's offset at that moment is added.
        mCalendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(mCalendar.getTimeInMillis()));
        Log.e("TimeZoneIssuesCURRENT",mCalendar.getTime().toString());
        return mCalendar.getTime();
    }


    public static long convertDateTimeToLong(Date aDate) {
        long oldMillis = 0;

        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd.MM.yyyy, HH:mm");
        formatter.setLenient(false);

        Date curDate = new Date();
        curDate.getTime();
        formatter.format(curDate);

        String oldTime = "05.01.2011, 12:45";
        try {
            Date mDate = formatter.parse(oldTime);
            oldMillis = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return oldMillis;
    }

    /***
     * Obtain Game Title for the Calendar Events
     */
    public static String getGameTitleEvent(Context aContext, Game aGame) {
        return aContext.getResources().getString(R.string.previous_game_event_title) + aGame.getLocalTeam().getName().trim() + aContext.getResources().getString(R.string.previous_game_event_title_separator) + aGame.getVisitTeam().getName();
    }

    /**
     * Obtain Game description for the Calendar Events
     */
    public static String getGameDescriptionEvent(Context aContext, Game aGame){
        return aGame.getGameDateName() + aContext.getResources().getString(R.string.previous_game_event_description_end) + aGame.getChampionship();
    }

    /**
     * Labels the gap between now and aSavedDate, in either direction, by its largest unit. Both
     * dates are formatted to whole seconds and parsed back, which drops milliseconds before the
     * subtraction.
     */
    public static String getUsingTime(Date aSavedDate) {
        String mResult = null;
        Date nowDate = null;

      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TimeZone tz = TimeZone.getDefault();
        format.setTimeZone(tz);

        Calendar c = Calendar.getInstance();
        String formattedDate = format.format(c.getTime());
        String formattedDateGame = format.format(aSavedDate);


        try {
            Date savedDate = null;

            nowDate = format.parse(formattedDate);
            savedDate = format.parse(formattedDateGame);

            //in milliseconds
            long diff = nowDate.getTime() - savedDate.getTime();

            if (diff < 0)
                diff = -diff;

            // Example: a 90-minute gap is 5,400,000 ms, so days is 0 and hours 1, giving "1 h". A
            // 45-second gap falls through to "45 s", and a 40-day gap returns the date itself,
            // e.g. "26/08/2015".
            int diffInDays = (int) (diff / (MILISECONDS_IN_SECONDS * SECONDS_IN_MINUTE * MINUTES_IN_HOUR * HOURS_IN_DAY));

            if (diffInDays > MAX_DAYS_BEFORE_DATE)
            {
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                mResult = df.format(aSavedDate);
            }
            else if (diffInDays > 0)
                mResult = diffInDays + " d";
            else {

                int diffHours = (int) (diff / (MILISECONDS_IN_SECONDS * SECONDS_IN_MINUTE * MINUTES_IN_HOUR));
                if (diffHours > 0)
                    mResult = diffHours + " h";
                else
                {
                    // This branch runs only for gaps under an hour, so the modulo never changes
                    // the value.
                    int diffMinutes = (int) ((diff / (MILISECONDS_IN_SECONDS * SECONDS_IN_MINUTE)) % MINUTES_IN_HOUR);
                    if (diffMinutes > 0)
                        mResult = diffMinutes + " m";
                    else{
                        // Truncates to whole seconds; equal dates give "0 s".
                        int diffSeconds = (int) (diff / (MILISECONDS_IN_SECONDS * 1.0));
                        mResult = diffSeconds + " s";
                    }
                }

            }


        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return mResult;
    }
}
