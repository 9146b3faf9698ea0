/*
 * A page of the match detail screen that lists each team's previous games in two lists, counts
 * down to kick-off and lets the user add the match to the device calendar. newInstance packs match
 * and team data into the arguments, onCreate reads them back and onCreateView inflates the layout
 * with both lists hidden. Each onStart calls initVariables, which fills the team headers, parses
 * the match JSON held by the hosting MatchDetailActivity and starts a one-second countdown when
 * kick-off is still ahead. loadIsVisible fires two requests through callService, and
 * networkHelperCallback routes each response to the local or visit list by its service id. onStop
 * sets isCanceled and stops the timer so late responses and ticks leave the views alone.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.CalendarEventHelper;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.gxuScrollViewClass;
import com.belvatec.futbol.view.gxuTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives scroll changes of its own scroll view, which it forwards to the shared tab holder, and
 * the results of both previous-games requests, which arrive through the same callback.
 */
public class PreviuosGamesFragment extends GxuBaseFragment implements gxuScrollViewClass.OnScrollChangedListener, NetworkHelper.NetworkHelperListener {
    //////////// Name Variables
    public static String ARGS_TIMELINE_MATCHID = "timelineGame";
    /**
     * Keys of the argument Bundle written by newInstance and read back in onCreate.
     */
    public static String ARGS_PREVIOUS_LOCAL_TEAM_ID = "previouslocalteamid";
    public static String ARGS_PREVIOUS_VISIT_TEAM_ID = "previousvisitteamid";
    public static String ARGS_PREVIOUS_LOCAL_TEAM_NAME = "previouslocalteamname";
    public static String ARGS_PREVIOUS_VISIT_TEAM_NAME = "previousvisitteamname";
    public static String ARGS_PREVIOUS_FRAGMENT_ONLY = "previousfragmentonly";
    /**
     * Index of this page among the detail tabs; it goes along with every scroll event so the
     * holder knows which page moved.
     */
    public static String ARGS_POSITION = "position";
    ///////////////
    private LinearLayout mRootView;
    private LayoutInflater mInflater;
    private gxuScrollViewClass mScrollview;
    private ListView mVisitMatchesListView;
    private ListView mLocalMatchesListView;
    private gxuTextView mLocalTeamTextView;
    private gxuTextView mVisitTeamTextView;
    private gxuImageView mLocalTeamImageView;
    private gxuImageView mVisitTeamImageView;
    private PreviousGamesCustomAdapter mLocalCustomAdapter;
    private INetworkErrorDelegate mNetworkErrorDelegate;
    private Boolean mFirstUICalled = false;
    private int mPosition;
    private CalendarEventHelper mCalendar;
    public String mMatchId;
    private String mLocalTeamId;
    private String mLocalTeamName;
    private String mVisitTeamId;
    private String mVisitTeamName;
    private MatchDescriptionAdapter matchDescriptionAdapter;
    private Game game;
    private String matchJsonString;
    private TextView dayCounter;
    private TextView hoursCounter;
    private TextView minutesCounter;
    private TextView secondsCounter;
    private ImageView calendarico;
    boolean isPreviousGameOnlyShown;
    private boolean isLocalLoaded = false;
    private LinearLayout scrollContent;
    private LinearLayout localListProgressIndicator;
    private LinearLayout visitListProgressIndicator;
    private View separator;
    private View titleSeparator;
    /**
     * Previous games of the local team, and below those of the visiting team; each stays null
     * until its response arrives, and loadIsVisible reloads while either is null.
     */
    ArrayList<Game> mData;
    ArrayList<Game> mVisitData;
    /**
     * Service id of the local request, built in callService; networkHelperCallback compares every
     * result against it to tell local from visit data.
     */
    private String localServiceIdStr;
    /**
     * Size applied to the popup window in showPopup.
     */
    int popupHeight;
    int popupWidth;
    private String localResultString;
    private String visitResultString;
    /**
     * Kick-off instant of the parsed match and the moment it is compared against; SetTime takes a
     * fresh calendar on every tick.
     */
    private Date gameDate;
    private Calendar todayCalendar;
    /**
     * Non-null only while the countdown runs; cleared by SetTime once kick-off passes and by
     * onStop.
     */
    Timer        mTimer;
    /**
     * One spring drives the popup scale animation; it is created with the fragment and shared by
     * every showPopup call.
     */
    SpringSystem springSystem = SpringSystem.create();
    Spring spring = springSystem.createSpring();
    /**
     * True after onStop and reset by initVariables on the next onStart; while set,
     * networkHelperCallback drops every response.
     */
    private boolean isCanceled = false;
    private boolean hasSavedInstance = false;

    /**
     * Values travel in the arguments Bundle rather than fields, so they are still there when the
     * framework recreates the fragment and onCreate reads them back.
     */
    public static PreviuosGamesFragment newInstance(String matchId, String localTeamId, String visitTeamId, String localTeamName, String visitTeamName, boolean isPreviousGameOnly, int position) {
        PreviuosGamesFragment f = new PreviuosGamesFragment();
        Log.e("NESINSTANCE", "SE CREA NEW ISNTANCE?");
        Bundle b = new Bundle();
        b.putString(ARGS_TIMELINE_MATCHID,matchId);
        b.putString(ARGS_PREVIOUS_LOCAL_TEAM_ID,localTeamId);
        b.putString(ARGS_PREVIOUS_VISIT_TEAM_ID,visitTeamId);
        b.putString(ARGS_PREVIOUS_LOCAL_TEAM_NAME,localTeamName);
        b.putString(ARGS_PREVIOUS_VISIT_TEAM_NAME,visitTeamName);
        b.putBoolean(ARGS_PREVIOUS_FRAGMENT_ONLY,isPreviousGameOnly);
        b.putInt(ARGS_POSITION, position);

        f.setArguments(b);

        return f;
    }

    boolean isfirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is assigned before calling the base onCreate, so it is already set while
        // that method runs.
        GA_ScreenName = getString(R.string.previousGamesFragment_screnName);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Log.e("test previous games","instance does not exists");
        }else{
            hasSavedInstance = true;
            Log.e("test previous games","instance exists");
        }

        // The position is always read, but team ids, names and the calendar helper are only set
        // when a match id was passed.
        mPosition = getArguments().getInt(ARGS_POSITION);
        if (getArguments().getString(ARGS_TIMELINE_MATCHID) != null){
            mMatchId = getArguments().getString(ARGS_TIMELINE_MATCHID);
            mLocalTeamId = getArguments().getString(ARGS_PREVIOUS_LOCAL_TEAM_ID);
            mVisitTeamId = getArguments().getString(ARGS_PREVIOUS_VISIT_TEAM_ID);
            mLocalTeamName = getArguments().getString(ARGS_PREVIOUS_LOCAL_TEAM_NAME);
            mVisitTeamName = getArguments().getString(ARGS_PREVIOUS_VISIT_TEAM_NAME);
            isPreviousGameOnlyShown = getArguments().getBoolean(ARGS_PREVIOUS_FRAGMENT_ONLY);
            // The calendar helper is built from the activity, which is attached by the time
            // onCreate runs.
            mCalendar = new CalendarEventHelper(getActivity());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement INetworkErrorDelegate, otherwise this cast throws
        // ClassCastException; failed requests are reported to it.
        mNetworkErrorDelegate = (INetworkErrorDelegate) activity;

    }

    /**
     * Requests are skipped only when both lists are loaded; if just one arrived, both requests are
     * sent again.
     */
    @Override
     public void loadIsVisible(){
         Log.e("test previous games","loadIsVisible called");
        if (mData == null || mVisitData == null)
         callService();
    }

    /**
     * Runs on every onStart, so headers, the layout fix and the countdown are rebuilt each time
     * the page comes back; it relies on the views from onCreateView and on the host being a
     * MatchDetailActivity.
     */
    public void  initVariables(){

        mLocalTeamImageView = (gxuImageView)mRootView.findViewById(R.id.previous_game_local_image);
        String localTeamImageUrl = UtilHelper.obtainTeamBadgeUrl(getActivity(), mLocalTeamId);
        mLocalTeamImageView.setImage(localTeamImageUrl);
        mLocalTeamTextView = (gxuTextView)mRootView.findViewById(R.id.previous_game_local_name);
        // Shows the app's own team nickname when the local id equals the app's team id; both are
        // parsed as ints, so "07" and "7" match, and a non-numeric id throws
        // NumberFormatException.
        mLocalTeamTextView.setText(Integer.parseInt(mLocalTeamId) == Integer.parseInt(((SoccerAppApplication)getActivity().getApplication()).getmTeamId()) ? getString(R.string.current_team_nickname): mLocalTeamName);

        mVisitTeamTextView = (gxuTextView)mRootView.findViewById(R.id.previous_game_visit_name);
        // Same nickname rule applied to the visiting team.
        mVisitTeamTextView.setText(Integer.parseInt(mVisitTeamId) == Integer.parseInt(((SoccerAppApplication)getActivity().getApplication()).getmTeamId()) ? getString(R.string.current_team_nickname): mVisitTeamName);
        mVisitTeamImageView = (gxuImageView)mRootView.findViewById(R.id.previous_game_visit_image);
        String visitTeamImageViewUrl = UtilHelper.obtainTeamBadgeUrl(getActivity(), mVisitTeamId);
        mVisitTeamImageView.setImage(visitTeamImageViewUrl);


            // The match JSON comes from the hosting activity and is parsed further down, after the
            // layout listener is registered.
            matchJsonString = ((MatchDetailActivity) getActivity()).getmMatchJson();
            matchDescriptionAdapter = new MatchDescriptionAdapter(getActivity().getBaseContext());

        scrollContent = (LinearLayout)mRootView.findViewById(R.id.previous_game_games_container);
        titleSeparator =  mRootView.findViewById(R.id.previous_game_separator_title);
        separator = mRootView.findViewById(R.id.previous_game_separator);

        // Cleared here because onStart follows onStop when the page returns, and responses must be
        // accepted again.
        isCanceled = false;

        localListProgressIndicator = (LinearLayout) mRootView.findViewById(R.id.fragment_progress_indicator_local);
        visitListProgressIndicator = (LinearLayout) mRootView.findViewById(R.id.fragment_progress_indicator_visit);
        // Heights are only known after layout, so the space calculation waits for the first global
        // layout pass.
        ViewTreeObserver vto = scrollContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int toolbarheight = ((MatchDetailActivity)getActivity()).getSupportActionBar().getHeight();
                int totalHeight = getActivity().getWindow().getDecorView().getHeight(); //toolbar y status bar inclido

                int minHeaderSize = getResources().getDimensionPixelSize(R.dimen.min_header_height);
                int headerSize = getResources().getDimensionPixelSize(R.dimen.header_height);
                int seprarorSize = separator.getHeight()+titleSeparator.getHeight();


                // Space left below the collapsed header: with a 1920 px window, 168 px toolbar,
                // header 600 px collapsing to 168 px and 10 px of separators, 1920 - 168 - 432 -
                // 10 = 1310 px.
                int availableSpace = totalHeight - toolbarheight -(headerSize -minHeaderSize)- seprarorSize;

                // Stretch the content so it can fill the space left below the collapsed header
                if (scrollContent.getHeight()< availableSpace) {
                    ViewGroup.LayoutParams params = scrollContent.getLayoutParams();
                    params.height = availableSpace ;
                }


                // The listener removes itself after its first pass, so the height is adjusted once
                // per initVariables call. It asks the view for its observer again: one taken before
                // the view was attached (a page restored after a rotation) is no longer alive. The
                // method was renamed in API 16; older releases only have the deprecated name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    scrollContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    scrollContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        });

        // The parsed match supplies the kick-off time for the countdown and the title and
        // description of the calendar event.
        game = (Game) matchDescriptionAdapter.convertFromString(matchJsonString);
        todayCalendar = Calendar.getInstance();
        gameDate = game.getGameDateTimeUTC();

                // getTime returns an instant, so the UTC zone does not change the comparison
                // below.
                todayCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A future match gets the countdown and the calendar icon; a past one has its whole timer
        // block hidden.
        if (gameDate.after(todayCalendar.getTime())){
            Log.e("PREVIOUS GAME","GET TIME AFTER SO THIS IS IN THE FUTURE");

            dayCounter = (TextView) mRootView.findViewById(R.id.previous_games_value_day);
            hoursCounter = (TextView) mRootView.findViewById(R.id.previous_games_value_hour);
            minutesCounter = (TextView) mRootView.findViewById(R.id.previous_games_value_minute);
            secondsCounter = (TextView) mRootView.findViewById(R.id.previous_games_value_second);
            // Paints the counters at once, since the timer's first tick comes a second later.
            SetTime(true);
            startTimer();
            // The icon shows as disabled when an event with this title and start time is already
            // in the calendar.
            if (mCalendar.eventExist(mLocalTeamName+" vs. "+mVisitTeamName,game.getGameDateTimeUTC())){
                calendarico.setImageResource(R.drawable.calendarico_disabled);
            }
            else{
                calendarico.setImageResource(R.drawable.calendarico);
            }
        }
        else{
            Log.d("test","game is finished");
            mRootView.findViewById(R.id.previous_games_timer).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        Log.e("PREVIOUSGAME", "ON CREATE VIEW");
        // Inflated without attaching, because the fragment container adds the returned view
        // itself.
        mRootView = (LinearLayout)mInflater.inflate(R.layout.previous_games_fragment, container, false);
        mScrollview = (gxuScrollViewClass)mRootView.findViewById(R.id.previous_game_scroll); // Trae el verdadero scrollView para calcular

        mLocalMatchesListView = (ListView)mRootView.findViewById(R.id.previous_game_local_games);
        // Both lists stay hidden until their data arrives; networkHelperCallback then shows each
        // one and hides its progress indicator.
        mLocalMatchesListView.setVisibility(View.GONE);
        mVisitMatchesListView = (ListView)mRootView.findViewById(R.id.previous_game_visit_games);
        mVisitMatchesListView.setVisibility(View.GONE);
        calendarico = (ImageView) mRootView.findViewById(R.id.previous_games_calico);

        calendarico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (view == mRootView.findViewById(R.id.previous_games_calico)){
                    Toast mToast;
                    Context mContext = getActivity().getBaseContext();
                    // An event is added only when none exists for this title and time; when one
                    // exists, the click does nothing.
                    if (!mCalendar.eventExist(UtilHelper.getGameTitleEvent(mContext,game),game.getGameDateTimeUTC())){
                        // A positive return from setEvent counts as success: the icon switches to
                        // disabled and a success toast appears; otherwise a failure toast.
                        if(mCalendar.setEvent(UtilHelper.getGameTitleEvent(mContext,game),UtilHelper.getGameDescriptionEvent(mContext,game),game.getGameDateTimeUTC(),0,1)>0){
                            calendarico.setImageResource(R.drawable.calendarico_disabled);
                            mToast = Toast.makeText(mContext, getString(R.string.previous_game_event_message_success), Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                        else {
                            mToast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.previous_game_event_message_not_success),Toast.LENGTH_SHORT);
                            mToast.show();
                        }

                    }
                }
            }
        });
        Log.e("PREVIOUSGAME","ON CREATE VIEW ENDED");
        return mRootView;
    }



    @Override
    public void adjustScroll(int currentScrollY, int scrollHeight) {

        Log.e("PREVIOUSGAME","ON Adjust");
        // Scrolls this page to scrollHeight minus currentScrollY; for example, 500 and 200 put it
        // at 300.
        mScrollview.setScrollY(scrollHeight - currentScrollY);
        Log.e("PREVIOUSGAME","on Adjust 2");
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        Log.e("PREVIOUSGAME","ON ScrollChanged");
        // The holder may not be set yet, in which case scroll events are simply not forwarded.
        if (mScrollTabHolder != null) mScrollTabHolder.onScroll(who, l, t, oldl, oldt, mPosition);
        Log.e("PREVIOUSGAME","ON scroll changed 2");
    }


    /**
     * Sends one request per team. The service id is "<service id>_<team>_<match>" and the URL
     * query is "?<team>,<match>"; team 12 in match 345 gives "?12,345". If both team ids are
     * equal, both ids match localServiceIdStr and both results land in the local list.
     */
    public void callService(){

        Resources res = getResources();
        localServiceIdStr = res.getString(R.string.previous_games_service_id)  + "_" + mLocalTeamId + "_" + mMatchId;
        NetworkHelper  nhelper = new NetworkHelper(getActivity().getBaseContext(),this);
        String localURL = res.getString(R.string.previous_games_url) + "?"+mLocalTeamId+","+mMatchId;
        // Both requests are given a ResultListAdapter built on the inflater's context and report
        // back to networkHelperCallback.
        nhelper.getServiceData(localServiceIdStr,localURL, new ResultListAdapter(mInflater.getContext()));

        NetworkHelper  visitHelper = new NetworkHelper(getActivity().getBaseContext(),this);
        String visitUrl = res.getString(R.string.previous_games_url) + "?"+mVisitTeamId+","+mMatchId;

        visitHelper.getServiceData(res.getString(R.string.previous_games_service_id)  + "_" + mVisitTeamId + "_" + mMatchId,visitUrl, new ResultListAdapter(mInflater.getContext()));

    }

    @Override
    public void onStart(){
        super.onStart();
        Log.e("test previous game","onStart called");
        // The scroll listener is attached here, before initVariables rebuilds the page for this
        // start.
        mScrollview.setOnScrollChangedListener(this);
           initVariables();

    }



     /**
      * Splits the time left until kick-off into days, hours, minutes and seconds by repeated
      * division and subtraction of each unit; 1 day, 2 hours, 3 minutes and 4.5 seconds shows as
      * 1, 02, 03, 04.
      */
     private void SetTime(boolean startTimer){

         todayCalendar = Calendar.getInstance();
         Calendar gameCalendar = Calendar.getInstance();
         gameCalendar.setTime(game.getGameDateTimeUTC());

         long diff = gameCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis();
         // Once kick-off has passed, the counters stay at zero and the timer stops.
         if (diff < 0) {
             diff = 0;
             if (mTimer != null) {
                 mTimer.cancel();
                 mTimer = null;
             }
         }
           long dayCount = diff/(UtilHelper.HOURS_IN_DAY*UtilHelper.MINUTES_IN_HOUR*UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS);
           diff -= UtilHelper.HOURS_IN_DAY*UtilHelper.MINUTES_IN_HOUR*UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS*dayCount;
           long hours = diff/(UtilHelper.MINUTES_IN_HOUR*UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS);
           diff -= UtilHelper.MINUTES_IN_HOUR*UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS*hours;
           long mins = diff/(UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS);
           diff -= UtilHelper.SECONDS_IN_MINUTE*UtilHelper.MILISECONDS_IN_SECONDS*mins;
           long seconds = diff/UtilHelper.MILISECONDS_IN_SECONDS;

        // Hours, minutes and seconds are padded to two digits (7 becomes "07", 10 stays "10");
        // days are not padded.
        String hoursStr = hours > 9? String.valueOf(hours): "0"+String.valueOf(hours);
        String minsStr = mins > 9? String.valueOf(mins): "0"+String.valueOf(mins);
        String secondsStr = seconds > 9? String.valueOf(seconds): "0"+String.valueOf(seconds);
             dayCounter.setText(String.valueOf(Math.round(dayCount)));
            hoursCounter.setText(hoursStr);
            minutesCounter.setText(minsStr);
            secondsCounter.setText(secondsStr);

    }

     private void startTimer() {

        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's own thread, so the counter views are updated
                // through the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SetTime(false);

                    }
                });
            }
        };

        mTimer = new Timer();
        // Update the countdown every second.
         long delay = 1000;
        // The first tick is one second after scheduling, then one every second until the timer is
        // cancelled.
        mTimer.schedule(mTimerTask, delay, delay);
    }

    @Override
    public  void onStop(){
        super.onStop();
        // Set before the timer is cancelled so that responses arriving after the stop no longer
        // touch the views.
        isCanceled = true;

        if (mTimer != null){
            Log.e("PreviousGameFragment","Is mTimer getting Canceled?");
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Responses are ignored while stopped; a failed request is passed to the activity's error
        // handler.
        if (!isCanceled) {
            if (result.getmResult()) {
                mFirstUICalled = true;
                Log.e("PREVIOUSGAME", "SERVICE ID " + result.getmServiceId() + " MYID " + localServiceIdStr);
                // The match is case-insensitive, and any result whose id differs is treated as the
                // visiting team's.
                if (localServiceIdStr.equalsIgnoreCase(result.getmServiceId())) {

                    // The result object is cast to a list of Game; the local adapter is built with
                    // the local team id as an int.
                    mData = (ArrayList<Game>) result.getmResultObject();
                    mLocalCustomAdapter = new PreviousGamesCustomAdapter((ActionBarActivity) getActivity(),
                            mInflater, mData, Integer.parseInt(mLocalTeamId));


                    mLocalMatchesListView.setAdapter(mLocalCustomAdapter);


                    mLocalMatchesListView.setVisibility(View.VISIBLE);
                    localListProgressIndicator.setVisibility(View.GONE);


                } else {
                    // The visiting team's list is filled the same way, and its raw result string
                    // is kept in visitResultString.
                    mVisitData = (ArrayList<Game>) result.getmResultObject();
                    PreviousGamesCustomAdapter mCustomAdapter = new PreviousGamesCustomAdapter((ActionBarActivity) getActivity(),
                            mInflater, mVisitData, Integer.parseInt(mVisitTeamId));
                    mVisitMatchesListView.setAdapter(mCustomAdapter);
                    visitResultString = result.getmResultString();
                    mVisitMatchesListView.setVisibility(View.VISIBLE);

                    visitListProgressIndicator.setVisibility(View.GONE);
                }
                Log.e("PREIVOUS MATCH", "LOADING INDICATOR TO FALSE");
            } else {
                mNetworkErrorDelegate.networkErrorHandler(result.getmError());
            }
        }
    }

    /**
     * Shows a popup at point p whose content grows from the spring's current value up to 1; the
     * close button drives it back to 0 and the popup dismisses itself once the spring rests there.
     */
    private void showPopup (Activity context, Point p) {
        final int OFFSET_X = 0;
        final int OFFSET_Y = 0;
        Log.e("POPUP","MUESTRA");
        //
        // Get a reference for the Alert layout.xml file.
        //
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because the PopupWindow hosts the view.
        final View popupLayout = layoutInflater.inflate(R.layout.previous_popup_message, null);


        //
        // Creating the PopupWindow
        //


        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(popupLayout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setOutsideTouchable(false);
        final Drawable shadow = getResources().getDrawable(R.drawable.popup_shadow);
        popup.setBackgroundDrawable(shadow);
        // The shadow starts invisible and only shows once the content is nearly full size.
        shadow.setAlpha(0);

        // all the animation code goes here !
        // lets create a spring on which to operate the popup

        spring.setSpringConfig(new SpringConfig(40, 10));
        spring.addListener(new SimpleSpringListener() {
            float oldvalue = 1;
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float)spring.getCurrentValue();


                popupLayout.setScaleX(value);
                popupLayout.setScaleY(value);
                // The shadow appears at alpha 70 once the scale reaches 0.9 and disappears again
                // below that.
                if (value >= 0.9)
                    shadow.setAlpha(70);
                else
                    shadow.setAlpha(0);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // At rest near 0 the popup is dismissed; at rest near 1 the shadow is raised to
                // alpha 100.
                if (spring.currentValueIsApproximately(0)){
                    popup.dismiss();
                }else if (spring.currentValueIsApproximately(1)){
                    shadow.setAlpha(100);
                }
            }
        });

        //
        // Displaying the popup at the specified location, + offsets.
        //
        popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, p.x+OFFSET_X, p.y + OFFSET_Y);
        ImageView close = (ImageView) popupLayout.findViewById(R.id.popup_close);
        // Closing sends the spring to 0, which shrinks the content and hides the shadow right
        // away.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spring.setEndValue(0);
                shadow.setAlpha(0);

            }
        });
        // Starts the grow animation after the popup is on screen.
        spring.setEndValue(1);
    }
}
