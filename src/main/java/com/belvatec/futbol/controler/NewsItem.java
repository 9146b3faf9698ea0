/*
 * Holds one news entry for display, built either from a plain dated item or from a richer item
 * that also carries a type and a Twitter user's handle, name and image URL. Both constructors turn
 * each backslash in the title and body into a double quote and parse the date text through
 * UtilHelper, keeping the parsed Date and a display string side by side. Items compare by
 * position, so sorting a list puts the highest position first.
 */
package com.belvatec.futbol.controler;

import com.belvatec.futbol.helpers.UtilHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewsItem implements Comparable {
    private String mId;

    private String mTitle;

    /**
     * Display text of the date: a day/month/four-digit-year string from the first constructor, and
     * whatever getDateTimeRange returns from the second.
     */
    private String mDate;

    private Date mDateD;

    private String mBody;

    private String mImageUrl;

    /**
     * Sort key read by compareTo; a higher value sorts earlier.
     */
    private int mPosition;

    private String mItemUrl;

    private String mItemShortUrl;

    private int mNewsType;

    private String mNewsItemTwitterUserHandle;

    private String mNewsItemTwitterUserName;

    private String mNewsItemTwitterUserImageUrl;

    private String mNewsItemTwitterDate;
     public NewsItem(String id,int position, String title, String date, String body, String imageUrl,String url,String shortUrl) {

        this.mId = id;
        // Each backslash becomes a double quote; a null title or body throws NullPointerException
        // here.
        this.mTitle = title.replace("\\", "\"");
        this.mBody = body.replace("\\", "\"");
        this.mImageUrl = imageUrl;
        this.mPosition = position;

        this.mDateD = UtilHelper.convertStringToDate(date);
        // The display text is formatted from the parsed Date rather than copied from the input, so
        // it is always zero-padded day, month and four-digit year, whatever layout the input had.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
         this.mDate = df.format(this.mDateD);
         this.mItemUrl = url;
         this.mItemShortUrl = shortUrl;
    }

    public NewsItem(String id,int position, String title, String date, String body, String imageUrl,String url,String shortUrl,int newsType, String newsItemTwitterUserHandle,String newsItemTwitterUserImageUrl, String newsItemTwitterUserName) {

        this.mId = id;
        this.mTitle = title.replace("\\", "\"");
        this.mBody = body.replace("\\", "\"");
        this.mImageUrl = imageUrl;
        this.mPosition = position;

        // This form expects an ISO date-time, and the display text comes from getDateTimeRange
        // instead of a fixed pattern.
        this.mDateD = UtilHelper.convertStringISOToDateTime(date);
        this.mDate = getDateTimeRange(this.mDateD);
        this.mItemUrl = url;
        this.mItemShortUrl = shortUrl;
        // Only this constructor sets the type and Twitter fields; the first leaves them at 0 and
        // null.
        this.mNewsType = newsType;
        this.mNewsItemTwitterUserHandle = newsItemTwitterUserHandle;
        this.mNewsItemTwitterUserImageUrl = newsItemTwitterUserImageUrl;
        this.mNewsItemTwitterUserName = newsItemTwitterUserName;
    }

    // The elapsed time is computed but not used; the result is always empty.
    private String getDateTimeRange(Date aDate) {

        String result = "";

        Calendar todayCalendar = Calendar.getInstance();
        long todayTimeInMills = todayCalendar.getTimeInMillis();
        Calendar newsDateCalendar = Calendar.getInstance();
        newsDateCalendar.setTime(aDate);
        long newsTimeInMills = newsDateCalendar.getTimeInMillis();
        long timeDifference = todayTimeInMills - newsTimeInMills;

        return result;
    }

    public String getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDate() {
        return mDate;
    }

    public Date getmDateD() {
        return mDateD;
    }

    public String getmBody() {
        return mBody;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public int getmPosition() {
        return mPosition;
    }

    public String getmItemUrl() {
        return mItemUrl;
    }

    public String getmItemShortUrl() {
        return mItemShortUrl;
    }

    public String getmNewsItemTwitterUserImageUrl()
    {
        return  mNewsItemTwitterUserImageUrl;
    }

    public void setmNewsItemTwitterUserImageUrl(String mNewsItemTwitterUserImage)
    {
        this.mNewsItemTwitterUserImageUrl = mNewsItemTwitterUserImage;
    }

    public int getmNewsType()
    {
        return mNewsType;
    }

    public void setmNewsType(int newsType)
    {
        this.mNewsType = newsType;
    }

    public String getmNewsItemTwitterUserHandle()
    {
        return mNewsItemTwitterUserHandle;
    }

    public void setmNewsItemTwitterUserHandle(String newsItemTwitterUserHandle)
    {
        this.mNewsItemTwitterUserHandle = newsItemTwitterUserHandle;
    }

    public String getmNewsItemTwitterUserName()
    {
        return mNewsItemTwitterUserName;
    }

    public void setmNewsItemTwitterUserName(String newsItemTwitterUserName)
    {
        this.mNewsItemTwitterUserName = newsItemTwitterUserName;
    }

    @Override
    public int compareTo(Object o) {

        // Subtracts this position from the other's, which gives descending order: comparing an
        // item at 3 to one at 5 returns 2, so the item at 5 sorts first. The cast throws
        // ClassCastException for anything that is not a NewsItem.
        return ((NewsItem)o).getmPosition() - this.mPosition;
    }
}
