/*
 * Shows a team's game schedule as a horizontal strip of day cells, one cell per calendar day from
 * 18 months back to about 6 months ahead, with game days marked in their competition's color.
 * callService fetches the schedule through NetworkHelper, and CalendarFragmentNetworkAdapter turns
 * the JSON into ScheduleGame objects sorted by time. networkHelperCallback then runs InitCalendar,
 * which builds the cells and sets mDataLoading; the next layout change picks the game nearest to
 * now through setDefaultDate, goToDate and a synthetic click. onClick restyles the selected cell,
 * scrolls it to the fourth slot and reports the change to the host activity. The mMatchChanged and
 * mTabChanged flags are set only for the length of a callOnClick, so that onClick can pass them
 * on.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.CalendarHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends Fragment implements
        NetworkHelper.NetworkHelperListener,
        CalendarHorizontalScrollView.OnScrollChangedListener,
        CalendarHorizontalScrollView.OnScrollStateChangedListener,
        View.OnClickListener,
        View.OnLayoutChangeListener
        {

    //region DECLARATIONS
    private List<ScheduleGame> mCalendarData;
    private CalendarHorizontalScrollView mCalendarHorizontalScrollView;
    private LinearLayout mCalendarLinearLayout;
    private TextView mCalendarMonthView;
    private ImageView mButtonListView;
    private ICalendarDelegate mCalendarDelegate;
    private INetworkErrorDelegate mNetworkErrorDelegate;
    private ICalendarChangeDelegate mCalendarChangeDelegate;
    private int mCalendarTotalDays;
    /**
     * Midnight of the first day in the strip. Child index i of mCalendarLinearLayout is this day
     * plus i days, which is what onScrollChanged relies on.
     */
    private GregorianCalendar mCalendarStart;
    /**
     * Calendar of the selected cell: the game's own time for a marked cell, or midnight for a
     * plain one. onClick compares it to decide whether a tap changes the selection.
     */
    private GregorianCalendar mCurrentDay;
    /**
     * Cell now shown as selected, so UpdateCurrentItem can restore its style when another cell is
     * chosen.
     */
    private View mCurrentView;
    /**
     * A fixed 86,400,000 ms day, used both to count days and to test whether an instant falls
     * inside a day cell.
     */
    private static int MILISECONDSINDAY = 24*60*60*1000;
    private LayoutInflater mInflater;
    /**
     * Set by InitCalendar so that only the next onLayoutChange selects a default date, after the
     * new cells have been laid out.
     */
    private Boolean mDataLoading;
    private Boolean mTodayGame;
    private GregorianCalendar mNextGame;
    private GregorianCalendar mPreviousGame;
    private View mTodayView;
    private View mNextView;
    private View mPreviousView;
    /**
     * False until the first network result after onStart. It decides whether a failure goes to
     * noDataHandler or to networkErrorHandler.
     */
    private Boolean mFirstUICalled = false;
    /**
     * True only while goToDate runs a click for a match change, so onClick sends false as the
     * second OnCalendarChange argument.
     */
    private Boolean mMatchChanged = false;
    private Boolean mTabChanged = false;
    private Boolean mTabLoaded = false;
    //endregion

    //region ACTIVITY LIFECYCLE
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Yo enlazo la variable mCalendarDelegate con mi clase principal
        mCalendarDelegate = (ICalendarDelegate)activity;
        // The host activity must implement all three delegate interfaces, because each cast throws
        // ClassCastException otherwise.
        mNetworkErrorDelegate = (INetworkErrorDelegate)activity;
        mCalendarChangeDelegate = (ICalendarChangeDelegate)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for LoadCalendar, which inflates the day cells, and for the text styling context
        // used when the selection changes.
        mInflater = inflater;

        return inflater.inflate(R.layout.horizontal_calendar, container, false);

    }


    @Override
    public void onStart() {
        super.onStart();

        // The host must be a MainActivity. While it reports a restart, the views and listeners
        // bound on an earlier start are kept as they are.
        if (! ((MainActivity)getActivity()).ismRestarting()) {
            mCalendarHorizontalScrollView = (CalendarHorizontalScrollView) getView().findViewById(R.id.calendarHorizontalScrollView);
            mCalendarHorizontalScrollView.addOnScrollChangedListener(this);
            mCalendarHorizontalScrollView.addOnScrollStateChangedListener(this);
            mCalendarLinearLayout = (LinearLayout) getView().findViewById(R.id.calendarLinearLayout);
            mCalendarMonthView = (TextView) getView().findViewById(R.id.calendar_Month);
            mCalendarHorizontalScrollView.addOnLayoutChangeListener(this);
            mDataLoading = false;
            mButtonListView = (ImageView) getView().findViewById(R.id.calendar_list_button);
            mButtonListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarDelegate.onCalendarListIconTapped();
                }
            });

            // Resets the error routing so that the first failure after a start is handled as no
            // data.
            mFirstUICalled = false;

        }

        Log.e("LIFECYCLE", "CALENDAR ON START END");
    }

    //endregion

    //region NETWORK HANDLERS
    public void callService() {

        // The helper is kept in a field, so its reference outlives this method while the request
        // runs.
        helper = new NetworkHelper(getActivity().getBaseContext(), this);
        Resources res = getActivity().getBaseContext().getResources();
        // The team id alone forms the whole query string after the "?".
        String scheduleUrl = res.getString(R.string.service_schedule_url) + "?" +
                ((SoccerAppApplication)getActivity().getApplication()).getmTeamId();
        helper.getServiceData(res.getString(R.string.service_schedule_id),
                scheduleUrl,
                new CalendarFragmentNetworkAdapter(),
                NetworkHelper.ServiceType.LAST_MODIFIED_DATE);
    }


    NetworkHelper helper;

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {

        if (result.getmResult()) {

            // The cast holds because CalendarFragmentNetworkAdapter returns a List of ScheduleGame
            // that is already sorted by time.
            mCalendarData = (List<ScheduleGame>) result.getmResultObject();
            // Must come before InitCalendar, which does nothing until the tab is marked loaded.
            this.setmTabLoaded(true);
            InitCalendar();
            mCalendarDelegate.onCalendarDataLoaded(mCalendarData);

        } else {

            // A failure before any earlier result since onStart is reported as missing data; later
            // failures are reported as network errors.
            if (!mFirstUICalled)
                mNetworkErrorDelegate.noDataHandler(result.getmError());
            else
                mNetworkErrorDelegate.networkErrorHandler(result.getmError());

        }

        mFirstUICalled = true;

    }

    public class CalendarFragmentNetworkAdapter implements INetworkHelperAdapter {

        @Override
        public Object convertFromString(String xml) {

            Log.e("CALENDAR", "CONVERTFROMSTRING START");

            // The payload must be a JSON array of objects. Otherwise getAsJsonArray or the
            // JsonObject cast throws.
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(xml);
            JsonArray jsonArray = rootElement.getAsJsonArray();

            int arraySize = jsonArray.size();
            List<ScheduleGame> elementsList = new ArrayList<ScheduleGame>();


            for (int i = 0; i < arraySize; i++) {
                JsonObject gameObject = (JsonObject) jsonArray.get(i);

                // toString yields the JSON text of the value, so stripping quotes gives the raw
                // text of strings and numbers alike. If a key is absent, get returns null and this
                // throws a NullPointerException.
                String leagueId = gameObject.get("LeagueId").toString().replace("\"", "").trim();
                String competitionId = gameObject.get("CompetitionId").toString().replace("\"", "").trim();
                String competitionColor = gameObject.get("CompetitionColor").toString().replace("\"", "").trim();
                String gameId = gameObject.get("GameId").toString().replace("\"", "").trim();
                String gameDate = gameObject.get("GameDate").toString().replace("\"", "").trim();
                String gameTime = gameObject.get("GameTime").toString().replace("\"", "").trim();
                String gameLocalTime = gameObject.get("GameLocalTime").toString().replace("\"", "").trim();
                // The color is read again with getAsString, so the raw value is mapped to a
                // drawable resource id, while the quote-stripped text is stored on the game.
                int colorResId = this.getTournamentColor(gameObject.get("CompetitionColor").getAsString());
                Boolean gameUndefinedTime = gameObject.get("GameTimeUndefined").getAsBoolean();
                ScheduleGame game = new ScheduleGame(leagueId, competitionId, competitionColor, gameId, gameDate, gameTime, gameLocalTime,
                        colorResId,gameUndefinedTime);
                elementsList.add(game);

            }

            Log.d("soccerapp", "calendar list count:" + elementsList.size());
            Log.e("CALENDAR", "CONVERTFROMSTRING END");
            // Ascending order by mCalendar is required by LoadCalendar's single forward pass and
            // by goToDate's matching.
            Collections.sort(elementsList, new Comparator<ScheduleGame>() {
                @Override
                public int compare(ScheduleGame firstGame, ScheduleGame secondGame) {

                    return firstGame.getmCalendar().getTime().compareTo (secondGame.getmCalendar().getTime());
                }
            });

            return elementsList;
        }

        private int getTournamentColor(String colorIndexStr) {
            Log.e("GET TOURNAMENT COLOR", "Color: " + colorIndexStr + " - Length: " + ((SoccerAppApplication)CalendarFragment.this.getActivity().getApplication()).getmChampionshipShapes().length);
            int colorResIndex = 0;
            // The match ignores case: "Color3" becomes "color3" and maps to index 2. Any unknown
            // name falls back to index 4, the same as "color5".
            switch (colorIndexStr.toLowerCase()) {
                case "color1":
                    colorResIndex = 0;
                    break;
                case "color2":
                    colorResIndex = 1;
                    break;
                case "color3":
                    colorResIndex = 2;
                    break;
                case "color4":
                    colorResIndex = 3;
                    break;
                case "color5":
                    colorResIndex = 4;
                    break;
                default:
                    colorResIndex = 4;
                    break;
            }
            // The application's championship shapes array must hold at least five entries, or
            // index 4 is out of bounds.
            return ((SoccerAppApplication)CalendarFragment.this.getActivity().getApplication()).getmChampionshipShapes()[colorResIndex];
        }

    }
    //endregion

    //region CALENDAR FUNCTIONS
    public void InitCalendar(){

        // Runs only once both the data and the tab are ready. It is called again on each network
        // result, and removeAllViews then clears the old cells first.
        if (mCalendarData != null && mTabLoaded) {
            Log.d("CALENDAR", "init calendar called");
            mCalendarLinearLayout.removeAllViews();

            // The start is today at midnight moved back 18 months, so it lines up with whole days
            // and with mCalendarStart.
            GregorianCalendar calendarStart = new GregorianCalendar();
            calendarStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
            calendarStart.set(GregorianCalendar.MINUTE, 0);
            calendarStart.set(GregorianCalendar.SECOND, 0);
            calendarStart.set(GregorianCalendar.MILLISECOND, 0);
            calendarStart.add(GregorianCalendar.MONTH, -18);
            mCalendarStart = calendarStart;


            // The end is now plus 6 months, with hour, minute and second zeroed. Its milliseconds
            // remain, and the integer division in LoadCalendar drops them.
            GregorianCalendar calendarEnd = new GregorianCalendar();
            calendarEnd.add(GregorianCalendar.MONTH, 6);
            calendarEnd.set(GregorianCalendar.HOUR_OF_DAY, 0);
            calendarEnd.set(GregorianCalendar.MINUTE, 0);
            calendarEnd.set(GregorianCalendar.SECOND, 0);

            LoadCalendar(calendarStart, calendarEnd, false);

            // Arms onLayoutChange to select a default date once the new cells have been measured.
            mDataLoading = true;

        }

    }

    private void LoadCalendar(GregorianCalendar calendarStart, GregorianCalendar calendarEnd, Boolean addFirst){
        List<ScheduleGame> scheduleGames = mCalendarData;

        // Counts both end days. If the end is exactly 10 days after the start, this gives 10 + 1 =
        // 11 cells, and any partial day is truncated.
        int totalDays = (int)((calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) / MILISECONDSINDAY) + 1;
        GregorianCalendar currentDay = new GregorianCalendar();
        int calendarLoadingPos = 0;
        mTodayGame = false;

        for (int i = 0; i < totalDays; i++) {

            Boolean isToday;
            Locale localeSpanish = new Locale("es","ES");
            // Each cell gets its own clone, because plain cells keep it as their tag.
            GregorianCalendar dayCalendar = (GregorianCalendar)calendarStart.clone();
            dayCalendar.add(Calendar.DAY_OF_MONTH, i);
            View calendarDayView = null;
            // The current instant lies in [day start, day start + 24h). For today's cell this is
            // true, and its name becomes "hoy".
            if (dayCalendar.getTimeInMillis() <= currentDay.getTimeInMillis() &&
                    dayCalendar.getTimeInMillis() + MILISECONDSINDAY > currentDay.getTimeInMillis()) {
                isToday = true;
            }
            else {
                isToday = false;
            }

            // This single forward pass relies on scheduleGames being sorted ascending by
            // mCalendar, as convertFromString does. The pointer moves when the game it points at
            // falls in [day start, day start + 24h), and past games that fit no day (before the
            // window, or a second game on one day), so the games after them are still marked.
            while (calendarLoadingPos < scheduleGames.size() &&
                    scheduleGames.get(calendarLoadingPos).getmCalendar().getTimeInMillis() < dayCalendar.getTimeInMillis()) {
                calendarLoadingPos++;
            }
            // A cell is marked only when the pointed-at game starts within this day. Only one game
            // per day is shown; the skip loop passes over the rest.
            if ((calendarLoadingPos < scheduleGames.size()) &&
                    dayCalendar.getTimeInMillis() <= scheduleGames.get(calendarLoadingPos).getmCalendar().getTimeInMillis() &&
                    dayCalendar.getTimeInMillis() + MILISECONDSINDAY > scheduleGames.get(calendarLoadingPos).getmCalendar().getTimeInMillis()) {


                ScheduleGame scheduleGame = scheduleGames.get(calendarLoadingPos);
                calendarDayView = mInflater.inflate(R.layout.horizontal_calendar_item_mark, null, false);
                LinearLayout background = (LinearLayout)calendarDayView.findViewById(R.id.calendar_Day_background);
                background.setBackgroundResource(scheduleGame.getmColorResId());
                // The tag type tells cell kinds apart: a ScheduleGame for game days, a
                // GregorianCalendar for plain days. onClick, goToDate and getViewCalendar all
                // branch on it.
                calendarDayView.setTag(scheduleGame);
                calendarLoadingPos++;
            }
            else {
                calendarDayView = mInflater.inflate(R.layout.horizontal_calendar_item, null, false);
                calendarDayView.setTag(dayCalendar);
            }

            // Every cell has the same width, the scroll view's item size. Scroll offsets are
            // turned into cell indexes with that width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mCalendarHorizontalScrollView.getmItemsize(), LinearLayout.LayoutParams.MATCH_PARENT);
            lp.width = mCalendarHorizontalScrollView.getmItemsize();
            calendarDayView.setLayoutParams(lp);

            TextView dayTextView = (TextView) calendarDayView.findViewById(R.id.calendar_DayName);

            if (isToday) {
                dayTextView.setText("hoy");
            } else {
                // Weekday names are the short Spanish forms, whatever the device locale is.
                dayTextView.setText(dayCalendar.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.SHORT, localeSpanish));
            }

            TextView dayNumberTextView = (TextView) calendarDayView.findViewById(R.id.calendar_Day);
            dayNumberTextView.setText(String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)));
            calendarDayView.setOnClickListener(this);

            // With addFirst, cell i is inserted at index i, so a prepended range keeps its order
            // ahead of the existing cells.
            if (addFirst)
                mCalendarLinearLayout.addView(calendarDayView, i);
            else
                mCalendarLinearLayout.addView(calendarDayView);
        }
        Log.e("Calendar", "LoadCalendarEND");
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {

        // Clearing the selection makes sure the click that setDefaultDate triggers is not skipped
        // as a repeat. Empty ids select the nearest game of any league.
        if (mDataLoading) {
            mCurrentView = null;
            mCurrentDay = null;
            setDefaultDate("", "", mTabChanged);
            mDataLoading = false;
        }

    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {

        // The month label follows the cell four slots in from the left edge. With item size 100
        // and left 1230, that is 12 + 4 = 16, so the label shows the month of mCalendarStart plus
        // 16 days. mCalendarStart must already be set by InitCalendar.
        int mainItem = (left / mCalendarHorizontalScrollView.getmItemsize()) + 4;
        Locale localeSpanish = new Locale("es","ES");
        GregorianCalendar dayCalendar = (GregorianCalendar)mCalendarStart.clone();
        dayCalendar.add(Calendar.DAY_OF_MONTH, mainItem);
        String monthName = dayCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, localeSpanish);
        // Spanish month names come back in lower case, so the first letter is capitalized.
        monthName = monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
        mCalendarMonthView.setText(monthName + " " + dayCalendar.get(Calendar.YEAR));


    }

    @Override
    public void onScrollStateChanged(int left, int scrollState) {
        // Snaps the strip so a whole cell sits in the fourth slot. With item size 100, current
        // item size 140 and left 1230, the point is 1230 + 300 + 70 = 1600, the item is 16, and
        // the target is (16 - 3) * 100 = 1300.
        int mainColXPos = left + (mCalendarHorizontalScrollView.getmItemsize()*3) + Math.round(mCalendarHorizontalScrollView.getmCurrentItemsize()/2);
        int mainItem = Math.round(mainColXPos / mCalendarHorizontalScrollView.getmItemsize());
        int scrollto = (mainItem - 3)* mCalendarHorizontalScrollView.getmItemsize();

        // Once the offset lands on the target, no further scroll or click happens, so snapping
        // stops after one adjustment.
        if (left != scrollto) {
            mCalendarHorizontalScrollView.smoothScrollTo(scrollto, 0);

            LinearLayout linearLayout = (LinearLayout) mCalendarHorizontalScrollView.getChildAt(0);
            // The scroll view's only child is the day row, so mainItem indexes the cells directly.
            View v = linearLayout.getChildAt(mainItem);
            v.callOnClick();
        }
    }

    @Override
    public void onClick(View v) {

        // The cell's index comes from its x position in the row, divided by the uniform cell
        // width.
        int currentItemXPos = Math.round(v.getX());
        int currentItem = currentItemXPos / mCalendarHorizontalScrollView.getmItemsize();

        if (v.getTag() != null) {

            // Tapping the day that is already selected does nothing. For marked cells the compared
            // time is the game's time, not midnight.
            if (mCurrentDay == null || mCurrentDay.getTimeInMillis() != getViewCalendar(v).getTimeInMillis() ) {
                if (mCurrentView != null)
                    UpdateCurrentItem();

                mCurrentDay = getViewCalendar(v);
                mCurrentView = v;
                UpdateNewItem(v);

                // Scrolls so the tapped cell has three cells to its left, the same slot that
                // onScrollStateChanged snaps to.
                int scrollto = (currentItem - 3) * mCalendarHorizontalScrollView.getmItemsize();
                // State-change reporting from the scroll view is off for the smoothScrollTo call
                // and back on right after it.
                mCalendarHorizontalScrollView.setmEnableStateChange(false);
                mCalendarHorizontalScrollView.smoothScrollTo(scrollto, 0);
                mCalendarHorizontalScrollView.setmEnableStateChange(true);

                if (v.getTag() instanceof ScheduleGame )
                {
                    Log.d("default:setDefaulDate", "on calendar changed called");
                    // The flags are inverted here. A click from goToDate with a match change sends
                    // false, and one made during a tab change sends false as the third argument.
                    mCalendarChangeDelegate.OnCalendarChange((ScheduleGame)v.getTag(), !mMatchChanged, !mTabChanged);
                }
                else if (v.getTag() instanceof GregorianCalendar)
                {
                    Calendar cal = (GregorianCalendar) v.getTag();
                    // Plain days are reported as a synthetic game with zero ids, no color and
                    // fixed time strings; only the date comes from the cell.
                    mCalendarChangeDelegate.OnCalendarChange(new ScheduleGame("0",
                            "0",
                            "",
                            "0",
                            UtilHelper.converDateToString(cal.getTime()),
                            "2015-03-03T09:00:00",
                            "2015-03-03T09:00:00",
                            0,
                            false), true, false);


                }



            }

        }

    }

    /**
     * Selects the game nearest to now, past or future, among all games when both ids are empty, or
     * among those of the given league and competition. Both ids must then be numeric, because if
     * only one is empty, parseInt throws NumberFormatException. mCalendarData must not be null.
     */
    public void setDefaultDate(String leagueId, String competitionId, Boolean tabChanged){

        Log.d ("default:setDefaulDate", leagueId + ":" + competitionId);
        GregorianCalendar currentDay = new GregorianCalendar();
        ScheduleGame gameDateFound = null;
        long distance = 0;
        for (ScheduleGame scheduleGame : mCalendarData) {

            // A missing filter matches every game.
            if ((leagueId.isEmpty() && competitionId.isEmpty()) ||
                    (scheduleGame.getmLeagueId() == Integer.parseInt(leagueId) && scheduleGame.getmCompetitionId() == Integer.parseInt(competitionId))) {
                if (scheduleGame.getmCalendar().getTimeInMillis() <= currentDay.getTimeInMillis()) {
                    // Distance is measured the same way on either side of now. With games 2 days
                    // ago and 1 day ahead, the future one wins. On ties the earlier game in the
                    // list is kept because the test is strict.
                    if (gameDateFound == null || (currentDay.getTimeInMillis() - scheduleGame.getmCalendar().getTimeInMillis()) < distance) {

                        gameDateFound = scheduleGame;
                        distance = currentDay.getTimeInMillis() - scheduleGame.getmCalendar().getTimeInMillis();

                    }
                } else {

                    if (gameDateFound == null || (scheduleGame.getmCalendar().getTimeInMillis() - currentDay.getTimeInMillis()) < distance) {
                        gameDateFound = scheduleGame;
                        distance = scheduleGame.getmCalendar().getTimeInMillis() - currentDay.getTimeInMillis();
                    }


                }
            }

        }

        if (gameDateFound != null) {
            // Only an unfiltered search writes the chosen game's league and competition into the
            // application state.
            if (leagueId.isEmpty() && competitionId.isEmpty()) {
                ((SoccerAppApplication) getActivity().getApplication()).setmChampionship(Integer.toString(gameDateFound.getmLeagueId()));
                ((SoccerAppApplication) getActivity().getApplication()).setmTournament(Integer.toString(gameDateFound.getmCompetitionId()));
            }
            // mTabChanged stays true only during goToDate, so the resulting onClick can see it; it
            // is cleared right after.
            if (tabChanged)
                mTabChanged = true;
            goToDate(gameDateFound, false);
            mTabChanged = false;
        }

    }

    public void goToDate(ScheduleGame scheduleGame, Boolean matchChanged){

        // Nothing happens for a null game or for the game whose cell is already selected.
        if (scheduleGame != null && (mCurrentView == null ||
                (mCurrentView.getTag() == null || !(mCurrentView.getTag() instanceof ScheduleGame)) ||
                (scheduleGame.getmId() != ((ScheduleGame)mCurrentView.getTag()).getmId()))) {
            View gotoView = null;

                int childCount = mCalendarLinearLayout.getChildCount();

                // A linear scan matches cells by game id. If ids repeat, the last matching cell
                // wins.
                for (int k = 0; k < childCount; k++) {
                    View child = mCalendarLinearLayout.getChildAt(k);
                    if (child.getTag() instanceof ScheduleGame) {
                        ScheduleGame childTag = (ScheduleGame)child.getTag();
                        if (childTag.getmId() == scheduleGame.getmId()) {
                            gotoView = child;
                        }
                    }

                }

            if (gotoView != null) {
                // mMatchChanged is raised only around callOnClick, so onClick's OnCalendarChange
                // call picks it up.
                if (matchChanged)
                    mMatchChanged = true;
                Log.d("default:setDefaulDate", "onclick called");
                gotoView.callOnClick();
                mMatchChanged = false;
            } else {
                Log.d("default:setDefaulDate", "game not set: gotogame is null");
            }
        } else {
            Log.d("default:setDefaulDate", "game not set");
        }

    }

    private void UpdateCurrentItem(){
        TextView current_dayTextView = (TextView)mCurrentView.findViewById(R.id.calendar_Day);
        // Cells are told apart by the root view id. Plain days lose the selection background they
        // were given; marked days only get their text style back.
        if (mCurrentView.getId() == R.id.not_marked_day)    {
            current_dayTextView.setBackgroundDrawable(null);
            current_dayTextView.setTextAppearance(mInflater.getContext(), R.style.calendar_day_text);
        }
        else    {
            current_dayTextView.setTextAppearance(mInflater.getContext(), R.style.calendar_day_text_marked);
        }
    }
            private void UpdateNewItem(View v){
        TextView dayTextView = (TextView)v.findViewById(R.id.calendar_Day);
        // Plain days get a background drawable for the selection, while marked days keep their
        // competition color and change only the text style.
        if (v.getId() == R.id.not_marked_day)    {
            dayTextView.setBackgroundResource(R.drawable.calendar_current_day);
            dayTextView.setTextAppearance(mInflater.getContext(), R.style.calendar_day_text_selected);
        }
        else    {
            dayTextView.setTextAppearance(mInflater.getContext(), R.style.calendar_day_text_marked_selected);
        }
    }

    /**
     * Returns null when the tag is neither a calendar nor a game.
     */
    public GregorianCalendar getViewCalendar(View v){
        GregorianCalendar calendar = null;
        if (v.getTag() instanceof GregorianCalendar)
            calendar = (GregorianCalendar)v.getTag();
        else if (v.getTag() instanceof ScheduleGame)
             calendar = ((ScheduleGame)v.getTag()).getmCalendar();
        return calendar;
    }

    /**
     * Builds cells for a date range taken from the intent extras, adding them before or after the
     * existing cells.
     */
    public class CalendarPullService extends IntentService {

        public CalendarPullService() {
            super("CalendarPullService");
        }

        @Override
        protected void onHandleIntent(Intent workIntent) {

            // "start" and "end" must be "year,month,day" with a zero-based month, as
            // GregorianCalendar's constructor expects. A missing extra or a non-numeric part
            // throws.
            String start = workIntent.getExtras().getString("start");
            GregorianCalendar calendarStart = new GregorianCalendar(Integer.parseInt(start.split(",")[0]),
                                                                    Integer.parseInt(start.split(",")[1]),
                                                                    Integer.parseInt(start.split(",")[2]));
            String end = workIntent.getExtras().getString("end");
            GregorianCalendar calendarEnd = new GregorianCalendar(Integer.parseInt(end.split(",")[0]),
                                                                    Integer.parseInt(end.split(",")[1]),
                                                                    Integer.parseInt(end.split(",")[2]));

            GregorianCalendar currentDay = new GregorianCalendar();

            // A range starting before now is prepended, and any other range is appended.
            if (calendarStart.getTimeInMillis() < currentDay.getTimeInMillis()) {
                LoadCalendar(calendarStart, calendarEnd, true);
            }
            else {
                LoadCalendar(calendarStart, calendarEnd, false);
            }
        }

    }
        //endregion

    public class ScheduleGame{
        /**
         * The ids are parsed to int, so a non-numeric id throws NumberFormatException in the
         * constructor.
         */
        int mLeagueId;
        int mCompetitionId;
        String mCompetitionColor;
        int mId;
        /**
         * These default Date values are always replaced in the constructor.
         */
        java.util.Date mDate = new java.util.Date();
        java.util.Date mTime = new java.util.Date();
        java.util.Date mLocalTime = new java.util.Date();
        GregorianCalendar mCalendar;
        int mColorResId;
        Boolean mUndefinedTime;

        public ScheduleGame (String leagueId, String competitionId, String competitionColor, String id, String date, String time, String localtime,
                             int colorResId, Boolean undefinedTime) {
            mLeagueId = Integer.parseInt(leagueId);
            mCompetitionId = Integer.parseInt(competitionId);
            mCompetitionColor = competitionColor;
            mId = Integer.parseInt(id);
            mDate = UtilHelper.convertStringToDate(date);
            mTime = UtilHelper.convertStringISOToDateTime(time);
            mLocalTime = UtilHelper.convertStringToDateTime(localtime);
            mColorResId = colorResId;
            mUndefinedTime = undefinedTime;
            // mCalendar is built from the ISO game time in the device's default time zone. It
            // decides sorting, cell placement and nearest-game selection.
            mCalendar = new GregorianCalendar(TimeZone.getDefault());
            mCalendar.setTime(mTime);
            // Games with no set time get their hour of the day forced to 23. mCalendar is what
            // sorting, day matching and setDefaultDate all use.
            if (mUndefinedTime)
                mCalendar.set(GregorianCalendar.HOUR_OF_DAY, 23);

        }

        public int getmLeagueId() {
            return mLeagueId;
        }

        public int getmCompetitionId() {
            return mCompetitionId;
        }

        public String getmCompetitionColor() {
            return mCompetitionColor;
        }

        public int getmId() {
            return mId;
        }

        public Date getmDate() {
            return mDate;
        }

        public Date getmTime() {
            return mTime;
        }

        public int getmColorResId() {
            return mColorResId;
        }

        public GregorianCalendar getmCalendar() {
            return mCalendar;
        }

        public Boolean getmUndefinedTime() {
            return mUndefinedTime;
        }
    }

    /**
     * Formats as two-digit day, short month name and four-digit year, for example day 5 gives
     * "05". The month name uses the default locale, and the time zone is the calendar's own.
     */
    public static String format(GregorianCalendar calendar) {

        SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy");
        fmt.setCalendar(calendar);
        return fmt.format(calendar.getTime());
    }

    /**
     * InitCalendar builds nothing until this is set to true.
     */
    public void setmTabLoaded(Boolean mTabLoaded) {
        this.mTabLoaded = mTabLoaded;
    }
}
