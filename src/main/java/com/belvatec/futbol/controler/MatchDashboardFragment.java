/*
 * Drives a ViewPager of match pages from an Activity: reloadData copies each scheduled game's id
 * and time into two parallel lists, and the pager adapter builds one MatchCurrentFragment page per
 * index of those lists. goToMatch moves the pager to a chosen game or, for a date with no game,
 * inserts a placeholder entry (id -99) at that date's sorted place; deleteEmptyMatchesFromModel
 * removes it again on the next user page change or goToMatch call. currentPosition,
 * goToCurrentItem, userScrolled and mMatchNoConnection are shared between the dashboard and its
 * pages, so a page's onCreate and onStart read what goToMatch set just before. Each page fetches
 * its game from a network service and fills a layout chosen by the game's status. For a game in
 * progress the page keeps a one-second timer that redraws the minute ring and refetches every 30
 * ticks, while page changes and taps go to the Activity through IMatchDashboardFragmentDelegate.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.timeDrawable;
import com.belvatec.futbol.view.timeDrawableRing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not an Android Fragment itself: it is built from an Activity whose layout must hold
 * match_dashboard_pager, and it is registered as that pager's page change listener.
 */
public class MatchDashboardFragment implements ViewPager.OnPageChangeListener {

    /**
     * Start time of each pager page; index i here and in mMatchsIds describes the same page, so
     * every insertion or removal is made in both lists together.
     */
    ArrayList<Date> mMatchsDates = new ArrayList<>();
    /**
     * Game id of each page, or emptyMatchId for the single placeholder page that goToMatch inserts
     * for a date without a game.
     */
    ArrayList<Integer> mMatchsIds = new ArrayList<>();
    /**
     * Marker id of the placeholder entry; deleteEmptyMatchesFromModel finds the placeholder by
     * this value.
     */
    int emptyMatchId = -99;
    Dictionary<Date, Integer> mMatchDictionary;
    // Custom Adapter for ViewPager
    MatchCollectionPagerAdapter mMatchCollectionPagerAdapter;
    // ViewPager
    ViewPager mViewPager;
    Context mContext;
    /**
     * Index of a placeholder whose page has not been created yet; the adapter and
     * MatchCurrentFragment.onCreate compare page positions with it, and -1 means none.
     */
    int currentPosition = -1;
    /**
     * Index of the placeholder once its empty page exists; the empty page reads its neighbours
     * from it and onPageSelected uses it to step over the removed placeholder, -1 meaning none.
     */
    int goToCurrentItem = -1;
    /**
     * Set by a page whose first load failed for lack of connection; every page's onClick reads it
     * to offer a retry.
     */
    Boolean mMatchNoConnection = false;
    /**
     * Games of the pager without any placeholder, in the order of the two lists; onPageSelected
     * reports entries of this list.
     */
    List<CalendarFragment.ScheduleGame> listOfScheduleGames = new ArrayList<>();
    /**
     * One spring system shared by all pages, so each page's animate creates its springs on it.
     */
    SpringSystem springSystem = SpringSystem.create();
    // Whether the page change came from the user, and which way the last swipe went.
    boolean userScrolled = true;
    /**
     * Set true when onPageSelected steps over a removed placeholder and false after an ordinary
     * page change.
     */
    boolean onceInALifeTime = false;
    boolean isSwipedLeft = false;
    /**
     * Offset of the last nonzero onPageScrolled callback, compared with the next one to find the
     * swipe direction.
     */
    float savePosition;
    /**
     * Set true while goToMatch moves the pager and cleared by every onPageSelected.
     */
    private boolean calendarTriggeredMovement;
    private Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * Wires the pager once. The pager starts with no pages, since both lists stay empty until
     * reloadData. The support ViewPager raises an offscreen limit below 1 to its default of one
     * page on each side.
     */
    public MatchDashboardFragment(Activity activity, FragmentManager fm) {
        mActivity = activity;
        mContext = activity.getBaseContext();
        mInflater = activity.getLayoutInflater();

        mViewPager = (ViewPager) activity.findViewById(R.id.match_dashboard_pager);

        // Pager adapter
        mMatchCollectionPagerAdapter = new MatchCollectionPagerAdapter(fm);
        mViewPager.setAdapter(mMatchCollectionPagerAdapter);

        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(0);

    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Replaces the whole model: ids and dates are rebuilt from aScheduleData in its order, so
     * goToMatch's date search gives correct positions only when the schedule is in ascending time.
     * The field then refers to the caller's list itself, and notifyDataSetChanged recreates every
     * page because getItemPosition answers POSITION_NONE. An empty list gives a pager with no
     * pages.
     */
    public void reloadData(List<CalendarFragment.ScheduleGame> aScheduleData) {
        Log.d("LIFECYCLE", "MATCHDASHBOARD FRAGMENT RELOAD DATA STARTED");
        listOfScheduleGames.clear();
        listOfScheduleGames = aScheduleData;

        mMatchsIds.clear();
        mMatchsDates.clear();

        for (int cont = 0; cont < aScheduleData.size(); cont++) {
            mMatchsIds.add(aScheduleData.get(cont).getmId());
            mMatchsDates.add(aScheduleData.get(cont).getmTime());
        }

        mMatchCollectionPagerAdapter.notifyDataSetChanged();
        Log.d("LIFECYCLE", "MATCHDASHBOARD FRAGMENT RELOADED DATA ENDED");
    }


    /**
     * Moves the pager to the page of aScheduleGame. A game with a nonzero id is looked up by
     * getmTime; id 0 is handled as a date without a game, and a placeholder page is inserted at
     * that date's place. Any earlier placeholder is removed first so the search runs over real
     * games only. The lists must be non-empty, since both branches read the middle date.
     */
    public void goToMatch(CalendarFragment.ScheduleGame aScheduleGame) {
        int foundIndex = 0;
        Log.d("LIFECYCLE", "MATCHDASHBOARD FRAGMENT GOTOMATCH STARTED");
        calendarTriggeredMovement = true;
        deleteEmptyMatchesFromModel();
        if (aScheduleGame.getmId() != 0) {
            Date dateToFind = aScheduleGame.getmTime();

            // Splitting at the middle date bounds both scans: a date before the middle entry stops
            // the forward scan at the middle index at the latest, and any other date stops the
            // backward scan there, so neither loop leaves the list. Forward gives the first entry
            // not earlier than the date, backward the last entry not later. For dates 1,3,5,7 and
            // target 5, the middle entry 5 is not later, so the backward scan goes from index 3 to
            // 2 and stops on 5.
            if (dateToFind.before(mMatchsDates.get(mMatchsDates.size() / 2))) {
                while (dateToFind.after(mMatchsDates.get(foundIndex))) {
                    foundIndex++;
                }
            } else {
                foundIndex = mMatchsDates.size() - 1;

                while (dateToFind.before(mMatchsDates.get(foundIndex))) {
                    foundIndex--;
                }

            }
            // No placeholder index is pending, so the page created at foundIndex is an ordinary
            // game page.
            currentPosition = -1;
            // Once a placeholder is removed the pager may already stand on this index, and then reports no change.
            if (mViewPager.getCurrentItem() == foundIndex) {
                onPageSelected(foundIndex);
            }
            mViewPager.setCurrentItem(foundIndex);

        } else {

            Date dateToFind = aScheduleGame.getmDate();

            // Same bounded scans, now for an insertion point: forward stops on the first entry not
            // earlier than the date, and the backward result gets +1 to land after the last entry
            // not later. For dates 1,3,5,7 and target 6 the backward scan stops on index 2, giving
            // 3 and the list 1,3,5,6,7; target 2 goes forward and stops on index 1, giving
            // 1,2,3,5,7.
            if (dateToFind.before(mMatchsDates.get(mMatchsDates.size() / 2))) {
                while (dateToFind.after(mMatchsDates.get(foundIndex))) {
                    foundIndex++;
                }
            } else {
                foundIndex = mMatchsDates.size() - 1;
                while (dateToFind.before(mMatchsDates.get(foundIndex))) {
                    foundIndex--;
                }
                foundIndex = foundIndex + 1;

            }

            // Set before setAdapter so the adapter's getItem and the new page's onCreate recognise
            // this index as the placeholder.
            currentPosition = foundIndex;

            mMatchsIds.add(foundIndex, emptyMatchId);
            mMatchsDates.add(foundIndex, dateToFind);
            // Setting the adapter again makes the pager drop its pages and build them from the
            // changed lists, including the empty page at foundIndex.
            mViewPager.setAdapter(mMatchCollectionPagerAdapter);
            Log.e("FIX SCROLL", "USER SCROLL IS SET TO FALSE " + foundIndex);
            // Marks the coming page change as programmatic, so onPageSelected does not delete the
            // placeholder just inserted. onPageSelected sets it back to true. setAdapter put the
            // pager on page 0, so a placeholder at 0 brings no page change and the flag stays true.
            userScrolled = mViewPager.getCurrentItem() == foundIndex;
            mViewPager.setCurrentItem(foundIndex);

        }

        Log.d("LIFECYCLE", "MATCHDASHBOARD FRAGMENT GOTOMATCH ENDED");
    }

    /**
     * Removes the first placeholder only, and goToMatch deletes before it inserts, so the lists
     * hold at most one. When one is removed the pages are recreated, currentPosition is cleared
     * and goToCurrentItem keeps its value for onPageSelected; when none exists goToCurrentItem is
     * reset to -1.
     */
    public void deleteEmptyMatchesFromModel() {
        int index = 0;
        boolean didFind = false;

        while (!didFind && index < mMatchsIds.size()) {
            if (mMatchsIds.get(index) == emptyMatchId) {
                mMatchsIds.remove(index);
                mMatchsDates.remove(index);
                didFind = true;
                currentPosition = -1;
            }
            index++;
        }

        if (!didFind) {
            goToCurrentItem = -1;
        } else {
            mMatchCollectionPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A growing offset means a swipe to the left.
        if (positionOffset != 0.0) {
            // Zero offsets are skipped, so the direction of the last movement survives the settle
            // callback. Offsets 0.2 then 0.4 leave isSwipedLeft true; 0.6 then 0.3 set it false.
            if (savePosition > positionOffset) {
                isSwipedLeft = false;
            } else {
                isSwipedLeft = true;
            }
            savePosition = positionOffset;
        }
    }

    /**
     * Reports the newly shown game to the Activity, which must implement
     * IMatchDashboardFragmentDelegate. A user swipe first removes any placeholder; if a
     * placeholder page had been shown (goToCurrentItem set), every later index shifted down by
     * one, so the target page and the reported game are corrected with the swipe direction from
     * onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {

        Log.e("FIX SCROLL", "ON PAGE SELECTED START");
        // Only page changes made by the user are handled here; programmatic moves just reset the flag.
        if (userScrolled) {
            calendarTriggeredMovement = false;
            Log.e("FIX SCROLL", "USER SCROLLED SET TO TRUE INSIDE IF");
            userScrolled = true;
            deleteEmptyMatchesFromModel();
            // With the placeholder at index 3 removed, a left swipe that reached page 4 now means
            // index 3, so the pager is set to 3 and game position-1 = 3 is reported; a right swipe
            // to page 2 is not shifted, so the pager goes to 3-1 = 2 and game 2 is reported.
            if (goToCurrentItem != -1) {
                onceInALifeTime = true;
                if (isSwipedLeft) {
                    Log.e("FIX SCROLL", "Swiped Left so Current item is " + (position - 1));
                    mViewPager.setCurrentItem(goToCurrentItem);
                    ((IMatchDashboardFragmentDelegate) getActivity()).onMatchChanged(listOfScheduleGames.get(position - 1));

                } else {
                    Log.e("FIX SCROLL", "Swiped Right so Current item is " + position);
                    mViewPager.setCurrentItem(goToCurrentItem - 1);
                    ((IMatchDashboardFragmentDelegate) getActivity()).onMatchChanged(listOfScheduleGames.get((position)));
                }
            } else {
                Log.e("FIX SCROLL", "OnMachChanged invoked -> " + position + " list of Schedule games _> " + listOfScheduleGames.size());
                // listOfScheduleGames holds no placeholder, so a position equal to its size, one
                // past its end, is mapped to its last game.
                if(position==listOfScheduleGames.size()){
                    position=position-1;
                }
                ((IMatchDashboardFragmentDelegate) getActivity()).onMatchChanged(listOfScheduleGames.get(position));
                onceInALifeTime = false;
            }


        }
        // Reached on every page change, so a programmatic move only consumes the false flag set by
        // goToMatch.
        Log.e("FIX SCROLL", "USER SCROL IS SET TO TRUE");
        userScrolled = true;
        calendarTriggeredMovement = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Status of a page: the first three come from a loaded Game, and MISSING marks a placeholder
     * page and the fallback layout.
     */
    public enum MATCH_STATUS {
        PAST,
        CURRENT,
        FUTURE,
        MISSING
    }


    /**
     * A fragment showing a single match of the dashboard.
     */
    public static class MatchCurrentFragment extends Fragment implements NetworkHelper.NetworkHelperListener, View.OnClickListener {
        /**
         * Bundle keys written by MatchCollectionPagerAdapter.getItem: ARG_OBJECT holds the game
         * id, ARG_DATE the formatted date and ARG_POSITION the page index as a string.
         */
        public static final String ARG_OBJECT = "object";
        public static final String ARG_DATE = "DATE";
        public static final String ARG_POSITION = "POSITION";
        // Use this number to define how often the data will be requested
        // for the game.
        private static final int DATA_REQUEST_INTERVAL = 30;
        Context mContext;
        // The support library adds only static fragment classes, so the pager hands each page its dashboard.
        MatchDashboardFragment mDashboard;
        NetworkHelper mNetworkHelper;
        INetworkHelperAdapter mMatchDescriptionAdapter;
        /**
         * Game of the last successful detail response; incident messages and each timer redraw
         * read it.
         */
        Game mGame;
        /**
         * Game id as text, appended to both service URLs and service ids.
         */
        private String mMatchId;
        /**
         * Null until the page becomes a placeholder or a response arrives; onStart then requests
         * data and onClick treats the page as not loaded.
         */
        private MATCH_STATUS mMatchStatus;

        /**
         * True after the first detail response that reached a live view; from then on a lost
         * connection goes to the Activity instead of the page's own notice.
         */
        private boolean mDidLoadInformation = false;
        private INetworkErrorDelegate mNetworkErrorDelegate;
        /**
         * Created once per page by startTimer for a game in progress and cancelled in onDestroy.
         */
        Timer mTimer;
        private LayoutInflater layoutInflater;
        /**
         * Timer ticks since the last refetch, reset to 0 on each 30th tick.
         */
        int timesCalled = 0;
        /**
         * Replaced by a new ring on every redraw.
         */
        public timeDrawableRing ring = new timeDrawableRing(90);
        int[] weatherIcons = new int[6];
        /**
         * Minute count of the last response; the timer redraws it, but only a response changes it.
         */
        int minutes = 0;
        /**
         * True from onPause, onDetach or onDestroy until the next onResume; responses arriving
         * meanwhile are dropped, not queued.
         */
        private boolean isRequestCancelled = false;
        /**
         * True only after a response for a game in progress, which then also requests its
         * incidents.
         */
        private boolean willCallIncidentService = false;
        private int timesGameServiceIsCalled = 0;


        /**
         * Needs mDashboard set by the adapter before the fragment is added. If this page's
         * position equals the dashboard's pending placeholder index, the page becomes an
         * empty-state page, the index moves to goToCurrentItem for onStart and onPageSelected, and
         * currentPosition is cleared so no other page is taken for the placeholder.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mContext = getActivity().getBaseContext();
            mMatchDescriptionAdapter = new MatchDescriptionAdapter(mContext);

            Bundle args = getArguments();
            mMatchId = Integer.toString(args.getInt(ARG_OBJECT));
            String currentPosition = args.getString(ARG_POSITION);

            if (Integer.parseInt(currentPosition) == mDashboard.currentPosition) {
                mMatchStatus = MATCH_STATUS.MISSING;
                mDashboard.goToCurrentItem = mDashboard.currentPosition;
                mDashboard.currentPosition = -1;
            }

        }

        /**
         * The Activity must implement INetworkErrorDelegate, or this cast fails.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mNetworkErrorDelegate = (INetworkErrorDelegate) activity;
        }

        /**
         * A placeholder page gets the empty-state layout; any other page gets a holder that
         * networkHelperCallback fills after each response. A tap anywhere on the page goes to
         * onClick.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            layoutInflater = inflater;
            View rootView = null;

            if (mMatchStatus == MATCH_STATUS.MISSING) {
                rootView = inflater.inflate(
                        R.layout.fragment_match_empty_state, container, false);
            } else {
                rootView = inflater.inflate(
                        R.layout.fragment_match_holder, container, false);
            }

            rootView.setOnClickListener(this);
            return rootView;
        }

        /**
         * Runs each time the page is started, so a normal page sends a fresh request on every
         * start. An empty page shows links to the neighbour games at goToCurrentItem-1 and +1,
         * coloured by each game's colour, and hides a link at either end: with the placeholder at
         * index 0 of five entries only the next link, to index 1, appears.
         */
        @Override
        public void onStart() {
            super.onStart();

            if (mMatchStatus != null && mMatchStatus.equals(MATCH_STATUS.MISSING)) {
                if (mDashboard.goToCurrentItem > 0) {
                    getView().findViewById(R.id.match_empty_previous).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.match_empty_previous)).setTextColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mDashboard.mMatchsIds.get(mDashboard.goToCurrentItem - 1))));
                    ((TextView) getView().findViewById(R.id.match_empty_previous_date)).setTextColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mDashboard.mMatchsIds.get(mDashboard.goToCurrentItem - 1))));
                    ((TextView) getView().findViewById(R.id.match_empty_previous_date)).setText(UtilHelper.converDateToStringUIFormat(mDashboard.mMatchsDates.get(mDashboard.goToCurrentItem - 1)));
                } else {
                    getView().findViewById(R.id.match_empty_previous).setVisibility(View.GONE);
                }
                if (mDashboard.goToCurrentItem < mDashboard.mMatchsDates.size() - 1) {

                    getView().findViewById(R.id.match_empty_next_match).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.match_empty_next_match)).setTextColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mDashboard.mMatchsIds.get(mDashboard.goToCurrentItem + 1))));
                    ((TextView) getView().findViewById(R.id.match_empty_next_match_date)).setTextColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mDashboard.mMatchsIds.get(mDashboard.goToCurrentItem + 1))));
                    ((TextView) getView().findViewById(R.id.match_empty_next_match_date)).setText(UtilHelper.converDateToStringUIFormat(mDashboard.mMatchsDates.get(mDashboard.goToCurrentItem + 1)));
                } else {
                    getView().findViewById(R.id.match_empty_next_match).setVisibility(View.GONE);
                }


            } else {
                callService();
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            isRequestCancelled = false;
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.e("GAME", mMatchId.toString() + " Is on Pause ");
            isRequestCancelled = true;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Log.e("GAME", mMatchId.toString() + " Is Detaching ");
            isRequestCancelled = true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            isRequestCancelled = true;

            // Stops the once-per-second redraw, whose timer thread would otherwise keep running
            // after the page is destroyed.
            if (mTimer != null) {
                mTimer.cancel();
            }
        }

        /**
         * Requests the game detail. The service id carries the game id, so the callback can tell
         * this response from the incidents response of the same page. Each call replaces
         * mNetworkHelper with a new helper.
         */
        private void callService() {
            mNetworkHelper = new NetworkHelper(mContext, this);
            String serviceUrl = mContext.getString(R.string.service_match_detail_url) + "?" + mMatchId;
            String serviceId = mContext.getString(R.string.service_match_detail_id) + "_" + mMatchId;
            mNetworkHelper.getServiceData(serviceId, serviceUrl, mMatchDescriptionAdapter);
        }

        /**
         * Requests the incidents of a game in progress; TimelineFragmentNetworkAdapter turns the
         * answer into the IncidentItem list that the callback casts it to.
         */
        private void callIncidentsService() {
            mNetworkHelper = new NetworkHelper(mContext, this);
            String serviceUrlIncidents = mContext.getString(R.string.service_match_incidents_url) + "?" + mMatchId + ",CURRENTGAME";
            mNetworkHelper.getServiceData(mContext.getString(R.string.service_match_incidents_id) + "_" + mMatchId, serviceUrlIncidents, new TimelineFragmentNetworkAdapter());
        }


        /**
         * Callback for processing data returned from a service request.
         *
         * @param aNHresult Result and Object result returned from service request.
         */
        @Override
        public void networkHelperCallback(NetworkHelper.NetworkHelperResult aNHresult) {
            Log.e("MATcHDASHBOARD", "CALLBACK BEGINS");
            // Nothing is done while the page is paused or gone. A successful response is routed by
            // its service id: the incidents id fills the marquee, any other id is the game detail.
            // A failed request is handled only for a missing connection.
            if (!isRequestCancelled) {
                if (aNHresult.getmResult()) {

                    Log.e("MATCHDASHBOARDNH", "Network Helper for " + ((mMatchId != null) ? mMatchId : "NULL"));
                    // Evaluates if aNHresult belong to Incidents or Regular Request
                    if (aNHresult.getmServiceId().equals(mContext.getString(R.string.service_match_incidents_id) + "_" + mMatchId)) {
                        Log.e("MATCHDASHBOARDNH", "INCIDENTS CALLBACK");
                        ArrayList<IncidentItem> aInformation = (ArrayList<IncidentItem>) aNHresult.getmResultObject();
                        // At most six incidents are used, since incidentCount runs from 0 to 5
                        // together with cont. Each message goes in front of the text built so far,
                        // so the last one read comes first: messages a, b, c give " c • b • a •",
                        // then the current-match text is put before it. The messages use mGame,
                        // which the detail response set before the incidents were requested.
                        if (aInformation.size() > 0) {
                            //Constructing String.
                            String finalMessage = "";
                            for (int cont = 0, incidentCount = 0; cont < aInformation.size() && incidentCount <= 5; incidentCount++, cont++) {
                                String s = aInformation.get(cont).getMessage(mGame);
                                finalMessage = " " + s + " \u2022" + finalMessage;
                            }
                            finalMessage = getString(R.string.current_match_message) + " " + finalMessage;
                            ((TextView) getView().findViewById(R.id.match_detail_marqueeText)).setText(finalMessage);
                        }
                    } else {
                        Log.e("MATCHDASHBOARDNH", "REGULAR SERVICE CALLBACK");
                        // The view check covers a response arriving after the view is gone; the
                        // two hidden panels are the no-connection notice and the first-load
                        // progress ring.
                        if (this.getView()!=null) {
                            //No Connection panel canceled.
                            LinearLayout pv = (LinearLayout) getView().findViewById(R.id.match_no_connection);
                            if(pv != null)
                                pv.setVisibility(View.GONE);

                            // Progress Ring
                            pv = (LinearLayout) getView().findViewById(R.id.match_progress_indication);
                            if(pv != null)
                                pv.setVisibility(View.GONE);

                            mDidLoadInformation = true;
                            //Creating entire Game to used. Mostly used for team names.
                            mGame = (Game) aNHresult.getmResultObject();
                            //Just to avoid crash.
                            if(mGame == null)
                                return;
                            //Inflating the layout for the game status and attaching it to the holder.
                            ViewGroup containerHolder = ((ViewGroup) getView().findViewById(R.id.match_holder));
                            View matchHolder = null;

                            // Status comes from the Game object; anything other than CURRENT, PAST
                            // or FUTURE gets the empty-state layout.
                            switch (mGame.getGameStatus()) {
                                case CURRENT:
                                    matchHolder = layoutInflater.inflate(R.layout.fragment_match_current, null);
                                    break;
                                case PAST:
                                    matchHolder = layoutInflater.inflate(R.layout.fragment_match_past, null);
                                    break;
                                case FUTURE:
                                    matchHolder = layoutInflater.inflate(R.layout.fragment_match_future, null);
                                    break;
                                default:
                                    //Default case. In the event that we are lacking information always be Missing.
                                    matchHolder = layoutInflater.inflate(R.layout.fragment_match_empty_state, null);
                                    break;
                            }

                            // The status layout of this answer replaces the one of the last answer.
                            containerHolder.removeAllViews();
                            containerHolder.addView(matchHolder, 0);
                        }

                        // From here views are looked up in the status layout just attached. A
                        // NullPointerException while filling them, such as a view the chosen
                        // layout lacks, is logged by the catch below and leaves the rest of the
                        // page unfilled.
                        mMatchStatus = mGame.getGameStatus();

                        int weatherIconResource = getWeatherIcon(mGame);
                        try {
                            String localTeamName, visitorTeamName;

                            // The app's own team, whose id the application holds as a string, is
                            // shown by its nickname instead of its name, on either side.
                            if (mGame.getLocalTeam().getId() == Integer.parseInt(((SoccerAppApplication) getActivity().getApplication()).getmTeamId()))
                                localTeamName = getString(R.string.current_team_nickname);
                            else
                                localTeamName = mGame.getLocalTeam().getName();

                            if (mGame.getVisitTeam().getId() == Integer.parseInt(((SoccerAppApplication) getActivity().getApplication()).getmTeamId())) {
                                visitorTeamName = getString(R.string.current_team_nickname);
                            } else {
                                visitorTeamName = mGame.getVisitTeam().getName();
                            }

                            // Each status fills the view ids of its own layout; only a game in
                            // progress asks for incidents and starts the timer.
                            if (mMatchStatus == MATCH_STATUS.PAST) {

                                String localTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getLocalTeam().getId()));
                                String visitorTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getVisitTeam().getId()));

                                ((gxuImageView) getView().findViewById(R.id.match_detail_visit_team_image)).setImage(visitorTeamImage);
                                ((gxuImageView) getView().findViewById(R.id.match_detail_local_team_image)).setImage(localTeamImage);

                                ((TextView) getView().findViewById(R.id.match_detail_local_score)).setText("" + (mGame.getLocalTeamGoals()));
                                ((TextView) getView().findViewById(R.id.match_detail_visit_score)).setText("" + (mGame.getVisitTeamGoals()));
                                ((TextView) getView().findViewById(R.id.match_future_stage_name)).setText(mGame.getGameDateName().replace("-", "|"));
                                ((TextView) getView().findViewById(R.id.match_future_stage_name)).setTextColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));

                                ((TextView) getView().findViewById(R.id.match_detail_local_team_name)).setText(localTeamName);
                                ((TextView) getView().findViewById(R.id.match_detail_visit_team_name)).setText(visitorTeamName);

                                willCallIncidentService = false;
                            } else if (mMatchStatus == MATCH_STATUS.FUTURE) {

                                // A weather resource of 0 from getWeatherIcon hides the weather
                                // view, and an undefined kickoff time hides the time text.
                                String localTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getLocalTeam().getId()));
                                String visitorTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getVisitTeam().getId()));

                                //Fill the images of Local Team and Visit Team.
                                ((gxuImageView) getView().findViewById(R.id.match_future_detail_local_team_image)).setImage(localTeamImage);
                                ((gxuImageView) getView().findViewById(R.id.match_future_detail_visit_team_image)).setImage(visitorTeamImage);

                                //Setting team names
                                ((TextView) getView().findViewById(R.id.match_future_detail_visit_team_name)).setText(visitorTeamName);
                                ((TextView) getView().findViewById(R.id.match_future_detail_local_team_name)).setText(localTeamName);

                                //Stage name in the color of the game.
                                ((TextView) getView().findViewById(R.id.match_future_stage_name)).setText(mGame.getGameDateName().replace("-", "|"));
                                ((TextView) getView().findViewById(R.id.match_future_stage_name)).setTextColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));

                                ((TextView) getView().findViewById(R.id.match_stadium)).setText(mGame.getStadium());

                                //Weather
                                if (weatherIconResource == 0) {
                                    ((gxuImageView) getView().findViewById(R.id.match_weather)).setVisibility(View.GONE);
                                } else {
                                    ((gxuImageView) getView().findViewById(R.id.match_weather)).setImage(weatherIconResource);
                                }
                                //Fill the Hour of the Game.
                                if (!mGame.getGameTimeUndefined())
                                {
                                    ((TextView) getView().findViewById(R.id.match_future_time)).setText((mGame.getGameTimeAsString() + " hrs"));
                                } else {
                                    ((TextView) getView().findViewById(R.id.match_future_time)).setVisibility(View.GONE);

                                }
                                willCallIncidentService = false;
                            } else if (mMatchStatus == MATCH_STATUS.CURRENT) {

                                String localTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getLocalTeam().getId()));
                                String visitorTeamImage = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getVisitTeam().getId()));

                                ((gxuImageView) getView().findViewById(R.id.match_current_detail_local_team_image)).setImage(localTeamImage);
                                ((gxuImageView) getView().findViewById(R.id.match_current_detail_visit_team_image)).setImage(visitorTeamImage);

                                ((TextView) getView().findViewById(R.id.match_current_detail_visit_team_name)).setText(visitorTeamName);
                                ((TextView) getView().findViewById(R.id.match_current_detail_local_team_name)).setText(localTeamName);
                                ((TextView) getView().findViewById(R.id.match_detail_marqueeText)).setSelected(true);

                                ((TextView) getView().findViewById(R.id.match_current_stage_name)).setTextColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));
                                ((TextView) getView().findViewById(R.id.match_current_stage_name)).setText(getResources().getString(R.string.current_match_message) + " | " + mGame.getGameDateName().replace("-", "|"));

                                willCallIncidentService = true;
                                // An absent or empty counter counts as 0 minutes; "37" becomes 37.
                                int minutes = 0;
                                if (mGame.getGameTimeCounter() != null) {
                                    if (mGame.getGameTimeCounter().equals("")) {
                                        minutes = 0;
                                    } else {
                                        minutes = Integer.parseInt(mGame.getGameTimeCounter());
                                    }

                                }

                                RelativeLayout minutesHolderRing = (RelativeLayout) getView().findViewById(R.id.match_current_minutes_ring);

                                // The first ring and minute text are drawn here from the response;
                                // after that the timer redraws them every second.
                                this.minutes = minutes;
                                timeDrawableRing timeDrawableRing = new timeDrawableRing(90);
                                timeDrawableRing.setRingActiveColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));
                                timeDrawableRing.setRingInactiveColor(0xFFAAAAAA);

                                RelativeLayout minutesHolder = (RelativeLayout) getView().findViewById(R.id.match_current_minutes);

                                timeDrawable timeDrawable = new timeDrawable(mContext);


                                timeDrawableRing.setCurrentValue(this.minutes);
                                timeDrawable.setMinutesText(Integer.toString(minutes));
                                timeDrawable.setMinutesTextColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));
                                timeDrawable.setScoreText(mGame.getLocalTeamGoals() + " - " + mGame.getVisitTeamGoals());
                                timeDrawable.setTextScoreColor(0xFF666666);

                                minutesHolderRing.setBackground(timeDrawableRing);
                                minutesHolder.setBackground(timeDrawable);

                                // The timer is started once per page, so the responses that each
                                // 30th tick brings reuse it instead of adding timers.
                                if (mTimer == null) {
                                    startTimer();
                                }

                                if (willCallIncidentService)

                                {
                                    callIncidentsService();
                                }
                            }
                        } catch (NullPointerException e) {
                            Log.e(MatchDashboardFragment.class.getSimpleName(), "Error in Loading Fragment " + e.getMessage() + " STACK " + e.getStackTrace());
                        }
                    }
                } else {

                    // Other error types leave the page as it is. A page that already showed data
                    // hands the error to the Activity, while a page that never loaded shows its
                    // own notice in the error colour and marks the dashboard offline, which lets a
                    // tap on a page retry.
                    if (aNHresult.getmError().getmErrorType() == NetworkHelper.NetworkErrorType.NO_INTERNET_CONNECTION) {

                        if (mDidLoadInformation) {
                            mNetworkErrorDelegate.networkErrorHandler(aNHresult.getmError());

                        } else if (mMatchStatus != MATCH_STATUS.MISSING) {
                            mDashboard.mMatchNoConnection = true;
                            LinearLayout panelView = (LinearLayout) getView().findViewById(R.id.match_no_connection);
                            panelView.setBackgroundColor(((SoccerAppApplication) getActivity().getApplication()).getErrorColor());
                            panelView.setVisibility(View.VISIBLE);
                            LinearLayout panelView2 = (LinearLayout) getView().findViewById(R.id.match_no_connection_progress);
                            panelView2.setVisibility(View.GONE);

                            LinearLayout matchProgressIndicator = (LinearLayout) getView().findViewById(R.id.match_progress_indication);
                            if(matchProgressIndicator!= null) {
                                matchProgressIndicator.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            Log.e("MATCHDASHBOARD", "CALLBACK ENDS");
        }

        /**
         * A loaded game page sends its game to the Activity as a one-element array holding the
         * adapter's JSON form of mGame, or null if there is no adapter. A page not loaded while
         * the dashboard is offline instead shows the retry progress and requests the game again.
         * Empty pages ignore taps.
         */
        @Override
        public void onClick(View v) {
            if (mDidLoadInformation && mMatchStatus != null && !mMatchStatus.equals(MATCH_STATUS.MISSING)) {
                String[] gameData = new String[1];
                if (mMatchDescriptionAdapter != null) {
                    MatchDescriptionAdapter adapter = (MatchDescriptionAdapter) mMatchDescriptionAdapter;
                    gameData[0] = adapter.convertFromGameToJson(mGame);
                }
                ((IMatchDashboardFragmentDelegate) getActivity()).matchTapped(gameData);
            } else if (mDashboard.mMatchNoConnection && mMatchStatus != null && !mMatchStatus.equals(MATCH_STATUS.MISSING)) {
                TextView tv = (TextView) getView().findViewById(R.id.match_no_connection_link);
                tv.setTextColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getmBasicColorPalette()[1]));

                // Adding Progress Bar.
                LinearLayout panelView2 = (LinearLayout) getView().findViewById(R.id.match_no_connection_progress);
                panelView2.setVisibility(View.VISIBLE);

                callService();
            }
        }

        /**
         * Picks a drawable for the game's weather, or 0 when there is none. The weather text
         * fields must be non-null, since isEmpty is called on them. Day or night is decided by
         * comparing the game's date-time with 20:00 on the game's date.
         */
        public int getWeatherIcon(Game aGame) {
            int weatherType;
            Calendar now = GregorianCalendar.getInstance();
            now.setTime(aGame.getGameDate());
            now.set(Calendar.HOUR_OF_DAY, 20);
            now.set(Calendar.MINUTE, 0);
            Date nightStartTime = now.getTime();
            int imageResource = 0;


            weatherIcons[0] = R.drawable.weather_cloud;
            weatherIcons[1] = R.drawable.weather_moon_cloud;
            weatherIcons[2] = R.drawable.weather_moon;
            weatherIcons[3] = R.drawable.weather_rain;
            weatherIcons[4] = R.drawable.weather_sun;
            weatherIcons[5] = R.drawable.weather_sun_cloud;

            // Weather is used when the icon URL, the description or a nonzero temperature is
            // present; with only a temperature the description is empty, falls to the default and
            // gives 0.
            if (!aGame.getWeatherIconUrl().isEmpty() || !aGame.getWeatherMainDescription().isEmpty() || aGame.getWeatherTemperature() != 0) {
                String description = aGame.getWeatherMainDescription();
                // The lowercased description is mapped to a type number, then the type to a
                // drawable: "clear" becomes sun before 20:00 and moon from then on, "few clouds"
                // becomes sun with cloud or moon with cloud, the cloud and mist types show a
                // cloud, the rain and storm types show rain, and any other text gives 0. A clear
                // game at 21:30 therefore shows the moon.
                switch (description.toLowerCase()) {
                    case "few clouds":
                        weatherType = 4;
                        break;
                    case "scattered clouds":
                        weatherType = 0;
                        break;
                    case "broken clouds":
                        weatherType = 2;
                        break;
                    case "shower rain":
                        weatherType = 5;
                        break;
                    case "rain":
                        weatherType = 6;
                        break;
                    case "thunderstorm":
                        weatherType = 7;
                        break;
                    case "clear":
                        weatherType = 3;
                        break;
                    case "mist":
                        weatherType = 1;
                        break;
                    default:
                        weatherType = -1;
                        break;
                }

                switch (weatherType) {
                    case 0:
                        imageResource = R.drawable.weather_cloud;
                        break;
                    case 1:
                        imageResource = R.drawable.weather_cloud;
                        break;
                    case 2:
                        imageResource = R.drawable.weather_cloud;
                        break;
                    case 3:
                        if (aGame.getGameDateTime().before(nightStartTime)) {
                            imageResource = R.drawable.weather_sun;
                        } else {
                            imageResource = R.drawable.weather_moon;
                        }

                        break;
                    case 4:
                        if (aGame.getGameDateTime().before(nightStartTime)) {
                            imageResource = R.drawable.weather_sun_cloud;
                        } else {
                            imageResource = R.drawable.weather_moon_cloud;
                        }
                        break;
                    case 5:
                        imageResource = R.drawable.weather_rain;
                        break;
                    case 6:
                        imageResource = R.drawable.weather_rain;
                        break;
                    case 7:
                        imageResource = R.drawable.weather_rain;
                        break;
                    default:
                        imageResource = 0;
                        break;
                }

                // Leftover values, not used for the result.
                aGame.getGameDateTime();
                int randomImageId = (int) (Math.random() * 10) % 6;
            }


            return imageResource;
        }

        /**
         * Treats a game as lasting 120 minutes from its start. For a start at 18:00: at 17:00 it
         * is FUTURE, at 19:30 CURRENT, at 20:30 PAST. A start exactly now is FUTURE, since
         * before() is strict; MISSING comes out only when now equals the 120-minute mark.
         */
        private MATCH_STATUS getMatchStatus(Date aGameTime) {
            Date gameTime = aGameTime;
            Date currentTime = UtilHelper.getCurrentDateTime();
            Date approX2Hours = UtilHelper.addMinutes(gameTime, 120);
            MATCH_STATUS response;

            Log.e("MATCHDASHBOARDFRAGMENT", " TIME OF THE MATCH " + gameTime.toString());
            Log.e("MATCHDASHBOARDFRAGMENT", " NOW TIME " + currentTime.toString());
            //Q: Current game?
            //A: Is gameTime before currentTime and 2hrs from gameTime still after currentTime
            if (gameTime.before(currentTime) && (approX2Hours.after(currentTime))) {
                response = MATCH_STATUS.CURRENT;
            } else {
                if (approX2Hours.before(currentTime)) {
                    response = MATCH_STATUS.PAST;
                } else {
                    if (approX2Hours.after(currentTime)) {
                        response = MATCH_STATUS.FUTURE;
                    } else {
                        response = MATCH_STATUS.MISSING;
                    }
                }
            }
            return response;
        }

        /**
         * Schedules redrawWidget every 1000 ms after a 5000 ms delay. A TimerTask runs on the
         * timer's own thread, so the redraw is posted to the UI thread, where views may be
         * touched.
         */
        private void startTimer() {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MatchCurrentFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            redrawWidget();
                        }
                    });
                }
            }, 5000, 1000);
        }

        /**
         * Called once per tick on the UI thread. Each DATA_REQUEST_INTERVAL-th tick refetches the
         * game and pulses the minute view instead of redrawing, leaving the redraw to the
         * response. Other ticks rebuild the ring and minute text from mGame and minutes, and are
         * skipped when the view is gone.
         */
        public void redrawWidget() {
            timesCalled++;

            // With one tick per second, 30 ticks put a refetch about every 30 seconds after the
            // first 5-second delay.
            if (timesCalled % DATA_REQUEST_INTERVAL == 0) {
                timesCalled = 0;
                // Time to call service again.
                callService();
                // Additionally, just for visual purposes we animate the progressRing View.
                animate();

            } else {
                if(this.getView()!=null) {
                    RelativeLayout minutesHolderRing = (RelativeLayout) getView().findViewById(R.id.match_current_minutes_ring);

                    ring = new timeDrawableRing(90);
                    ring.setRingActiveColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));
                    ring.setRingInactiveColor(0xFFAAAAAA);

                    RelativeLayout minutesHolder = (RelativeLayout) getView().findViewById(R.id.match_current_minutes);

                    timeDrawable timeDrawable = new timeDrawable(mContext);


                    ring.setCurrentValue(this.minutes);
                    // The seconds value is twice the tick count since the last refetch: tick 15
                    // gives 30, tick 29 gives 58 before the counter resets.
                    ring.setSeconds(timesCalled * 2);
                    timeDrawable.setMinutesText(Integer.toString(minutes));
                    timeDrawable.setMinutesTextColor(getResources().getColor((((SoccerAppApplication) getActivity().getApplication()).getColorForGame(mGame.getId()))));
                    timeDrawable.setScoreText(mGame.getLocalTeamGoals() + " - " + mGame.getVisitTeamGoals());
                    timeDrawable.setTextScoreColor(0xFF666666);

                    minutesHolderRing.setBackground(ring);
                    minutesHolder.setBackground(timeDrawable);
                }else
                    Log.e("MATCHDASHBOARD","IT WAS GOING TO CRASH IN REDRAW WIDGET");
            }
        }


        /**
         * Pulses the minute view: each call makes a new spring on the dashboard's shared system,
         * starts it at 0.8 and sends it toward 1.05, scaling the view on every update.
         * SpringConfig takes tension 90 and friction 2.
         */
        public void animate() {
            // Create a spring on the shared spring system.
            Spring spring = mDashboard.springSystem.createSpring();
            spring.setCurrentValue(0.8);
            spring.setSpringConfig(new SpringConfig(90, 2));

            // This page's own minutes view; neighbouring pages use the same id. A page with no
            // such view has nothing to animate.
            final View layout = getView() == null ? null : getView().findViewById(R.id.match_current_minutes);
            if (layout == null) {
                return;
            }

            spring.removeAllListeners();

            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // You can observe the updates in the spring
                    // state by asking its current value in onSpringUpdate.
                    float scale = (float) spring.getCurrentValue();
                    layout.setScaleX(scale);
                    layout.setScaleY(scale);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    if (spring.currentValueIsApproximately(1.05)) {

                    }
                }
            });

            spring.setEndValue(1.05);
        }
    }



    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class MatchCollectionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Inner class of the dashboard, so its pages and count follow the dashboard's two lists;
         * this constructor uses the fragment manager given to the dashboard.
         */
        public MatchCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Alternative that hosts the pages in a fragment's child fragment manager.
         */
        public MatchCollectionPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        /**
         * POSITION_NONE tells ViewPager that no existing page keeps its place, so
         * notifyDataSetChanged destroys and recreates all pages; inserting or removing a
         * placeholder shifts every later index, so old pages could not be reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Builds a fresh page for index i and hands it the dashboard by field, not through the
         * bundle. The date is written with the pattern yyyy-MM-dd'T'HH:mm:ss in the default time
         * zone, and a placeholder index also gets an "ID" entry with emptyMatchId.
         */
        @Override
        public Fragment getItem(int i) {
            MatchCurrentFragment fragment = new MatchCurrentFragment();
            fragment.mDashboard = MatchDashboardFragment.this;
            Bundle args = new Bundle();
            args.putInt(MatchCurrentFragment.ARG_OBJECT, mMatchsIds.get(i));
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            args.putString(MatchCurrentFragment.ARG_DATE, df.format(mMatchsDates.get(i)));
            args.putString(MatchCurrentFragment.ARG_POSITION, Integer.toString(i));

            if (i == currentPosition) {
                args.putString("ID", Integer.toString(emptyMatchId));
            }

            fragment.setArguments(args);
            return fragment;
        }


        /**
         * Counts entries in mMatchsIds, so a placeholder adds one page beyond the schedule list.
         */
        @Override
        public int getCount() {
            return mMatchsIds.size();
        }

        /**
         * Titles are one-based: position 0 gives "OBJECT 1".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }
    }
}
