/*
 * Runs the dashboard screen: it builds the news, calendar, standings and match fragments and a tab
 * controller, then acts as the delegate through which they talk to each other. Loading is chained:
 * onStart asks the tab controller to load tabs, tabsLoaded starts the calendar service, and
 * onCalendarDataLoaded stores the games in the application object and hands them to the match
 * fragment. Match and tab changes write league and competition ids into the application object and
 * update the other fragments. Push notification extras on the launching intent become a screen
 * launch on resume, and the intent is then consumed.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.view.PagerSlidingTabStrip;
import com.belvatec.futbol.view.StandingsSpinnerListener;

import java.util.List;

public class MainActivity extends GxuNavigationDrawerActivity implements NetworkHelper.NetworkHelperListener,
        StandingsSpinnerListener, ICalendarDelegate, ICalendarChangeDelegate, IMatchDashboardFragmentDelegate,
        IPageStripDelegate, INewsDashboardFragmentDelegate {

    /**
     * Extra key under which matchTapped passes the match id to MatchDetailActivity.
     */
    public final static String MATCH_ID = "com.genexususa.soccerapp.MATCHID";
    /**
     * Extra read from the launching intent to choose a screen in getIntentForURI; PUSH_PARAMETERS
     * is copied unchanged onto the launched intent.
     */
    public final static String PUSH_URI = "PushURI";
    public final static String PUSH_PARAMETERS = "PushParameters";

    private ProgressBar progress;
    private LinearLayout progressBarContainer;
    private FrameLayout cont;
    private GxuBaseActivity.ConnectionStatus mConnectionStatus = GxuBaseActivity.ConnectionStatus.OK;
    private CharSequence mTitle;

    /**
     * Set in onCreate and cleared by the first onResume, so news loads once per creation rather
     * than on every resume.
     */
    private boolean created;
    /**
     * Becomes true in onRestart and is reset only in onCreate, so after the first stop and
     * restart, onStart no longer reloads the tabs.
     */
    private boolean mRestarting = false;

    private NewsFragment mNewsDashboardFragment;
    private CalendarFragment mCalendarDashboardFragment;
    private StandingsFragment mStandingsFragment;
    MatchDashboardFragment mMatchDashboardFragment;

    /**
     * Last game picked through OnCalendarChange or onMatchChanged; goToResultsActivity passes its
     * id.
     */
    private CalendarFragment.ScheduleGame currentSelectedGame;
    int heightOfStatusBar;

    PagerSlidingTabStrip tabsHolder;
    DashboardTabsController tabsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GA_ScreenName = this.getString(R.string.mainActivity_screnName);
        // Android requires window features to be requested before content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.Dashboard);
        Log.d("LIFECYCLE","MAINACTIVITY onCreate excuted");
        setContentView(R.layout.activity_main);
        created = true;
        Log.e("PUSHPARAM","Called from OnCreate");
        // initialize facebook
        FacebookSdk.sdkInitialize(getApplicationContext());

        mTitle = getTitle();
        mRestarting = false;

        // Standings and match fragments are built in code with this activity as delegate, while
        // calendar and news come from the inflated layout and exist only after setContentView
        // above.
        mStandingsFragment = new StandingsFragment(this);
        mCalendarDashboardFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
        mNewsDashboardFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.news_fragment);
        mMatchDashboardFragment = new MatchDashboardFragment(this, getSupportFragmentManager());

        tabsController = new DashboardTabsController(this.getBaseContext(), this);

        tabsHolder = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsController.setmTabs(tabsHolder);

        progressBarContainer = (LinearLayout) findViewById(R.id.main_progress_container);

        // Highlights the dashboard entry in the drawer; onResume repeats it so the highlight
        // returns when coming back from another screen.
        super.setCurrentSelectedOption(((SoccerAppApplication) getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.DASHBOARD));


        heightOfStatusBar = getStatusBarHeight();

        Log.d("LIFECYCLE","MAINACTIVITY onCreate END");
    }

    @Override
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, and the result then stays 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("CuantoMideLaStatusBar", result+" ESO MIDE");
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("LIFECYCLE","MAINACTIVITY onRESTART executed");
        mRestarting = true;

        Log.d("LIFECYCLE", "MAINACTIVITY on RESTART END");
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A new ConfigurationController is created and its service called on every post-resume, so
        // configuration is fetched each time the activity returns to the foreground.
        final ConfigurationController configController = new ConfigurationController(this);
        configController.callService();
        Log.e("MainActivity","On Post Resume Ended");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The progress container is shown at each start and hidden 100 ms later by the posted
        // runnable below, which also restores the action bar.
        progressBarContainer.setVisibility(View.VISIBLE);
        cont = (FrameLayout) findViewById(R.id.container);

        // The navigation drawer is set up on every start, including restarts.
        super.SetupNavigationDrawer();
        // A restart keeps the tabs already loaded; only a fresh start loads them, which in turn
        // starts the tabsLoaded, calendar and match chain.
        if(!mRestarting) {
            tabsController.loadTabs();
        }

        cont.getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBarContainer.setVisibility(View.GONE);
                restoreActionBar();
            }
        }, 100);

        Log.d("LIFECYCLE","MAINACTIVITY onSTART END");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume so Facebook app events see the activity's foreground
        // time.
        String appId = getResources().getString(R.string.facebook_app_id);
        AppEventsLogger.deactivateApp(this, appId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("LIFECYCLE","MAINACTIVITY onRESUME executed");

        String appId = getResources().getString(R.string.facebook_app_id);
        AppEventsLogger.activateApp(this, appId);

        super.setCurrentSelectedOption(((SoccerAppApplication) getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.DASHBOARD));

        if (created){
            created =false;
            Log.e("MAINACTIVITY","LOADNEWSCOMMANd");
            mNewsDashboardFragment.loadNews();
        }

        Log.e("PUSHPARAM","Called from OnResume");
        // Runs on every resume, but pushNotificationRedirect clears the intent, so only the first
        // resume after a push intent launches anything.
        pushNotificationRedirect();
        Log.d("LIFECYCLE","MAINACTIVITY onResume END");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("PUSHPARAM","Called From ONNEWINTENT");
        // Replaces the stored intent so the onResume that follows sees the new push extras.
        setIntent(intent);
    }

    /**
     * Reads PUSH_URI from the current intent's extras, maps it to an activity with getIntentForURI
     * and starts it with PUSH_PARAMETERS attached; with no intent, no extras, no URI or no
     * matching route it does nothing.
     */
    private void pushNotificationRedirect(){
        Intent intent = getIntent();
        // Clears the intent before reading it so the same push is not replayed on later resumes.
        setIntent(null);
        if (intent != null) {
            Bundle paramFromPushNotifications = intent.getExtras();
            Log.e("PUSHPARAM","intent is not null");
            if (paramFromPushNotifications != null) {
                String uri = paramFromPushNotifications.getString(PUSH_URI);
                if (uri != null && uri != "") {
                    Intent intentPush = getIntentForURI(uri);
                    if (intentPush != null) {
                        intentPush.putExtra(PUSH_PARAMETERS,paramFromPushNotifications.getString(PUSH_PARAMETERS));
                        startActivity(intentPush);
                    }
                }
            }
        }
    }

    /**
     * Shows the action bar with the title captured in onCreate; the team bar image replaces the
     * background only when the application reports a nav bar background.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
        if(((SoccerAppApplication)getApplication()).getHasNavBarBackground()){
            actionBar.setBackgroundDrawable(getResources().getDrawable(((SoccerAppApplication)getApplication()).getTeamImageBarResourceId()));
        }
        actionBar.show();
    }

    public void hideActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.hide();
        // The title is set even while hidden, so a later show displays it.
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void tappedOnSpinner() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The standings screen is added on top of the container rather than replacing it, and the
        // transaction is not put on the back stack.
        ft.add(R.id.container, new StandingsScreenFragment());
        ft.commit();
    }

    /**
     * Called with the loaded schedule: the list is stored in the application object first, then
     * the match fragment reloads from it.
     */
    @Override
    public void onCalendarDataLoaded(List<CalendarFragment.ScheduleGame> list) {
        Log.e("MAINACTIVITY", "DASHBOARD - LIFECYCLE - OnCalendarDataLoaded");
        ((SoccerAppApplication) getApplication()).setListOfScheduleGame(list);
        if (mMatchDashboardFragment != null){
            mMatchDashboardFragment.reloadData(list);
        }
    }

    @Override
    public void OnCalendarChange (CalendarFragment.ScheduleGame game, Boolean updateMatch, Boolean updateTab){
        Log.e("MAINACTIVITY", "DASHBOARD - LIFECYCLE - OnCalendarChanged");
        // Only when updateMatch is true does the match fragment move to the game; the game is
        // remembered either way for goToResultsActivity.
        if(updateMatch){
            Log.d("default:setDefaulDate", "on calendar changed called: changed match");
            mMatchDashboardFragment.goToMatch(game);
        }
        if(updateTab && game.getmId() > 0){
        }
        currentSelectedGame = game;
    }

    @Override
    public void matchTapped(String[] parameters) {
        Intent intent = new Intent(this, MatchDetailActivity.class);

        // Only parameters[0], the match id, is used; the rest of the array is ignored.
        intent.putExtra(MATCH_ID,parameters[0]);

        startActivity(intent);
    }

    @Override
    public void newsItemTapped(String[] parameters) {
        if (parameters[7].equals("2")){
            Log.e("MAINACTIVITY", "Is Twitter");
            Intent tweet_in_browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/" + parameters[8].substring(1) + "/status/" + parameters[0]));
            startActivity(tweet_in_browser);

        }else{
            Log.e("MAINACTIVITY", "Is not Twitter");
            // Any other type opens NewsItemActivity with the first eight fields, so the array
            // needs at least eight entries here and nine for the tweet branch.
            Intent intent = new Intent(this, NewsItemActivity.class);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_ID", parameters[0]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_TITLE", parameters[1]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_DATE", parameters[2]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_BODY", parameters[3]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_IMAGE", parameters[4]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_URL", parameters[5]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_SHORT_URL", parameters[6]);
            intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_TYPE", parameters[7]);
            startActivity(intent);
        }
    }

    @Override
    public void onCalendarListIconTapped() {
        goToResultsActivity();
    }

    @Override
    public void onMatchChanged (CalendarFragment.ScheduleGame game){
        // Keeps the screen in step with the chosen game: calendar date, selected tab, application
        // championship and tournament ids, then a standings reload.
        Log.e("MAINACTIVITY", "DASHBOARD - LIFECYCLE - ONMATCHCHANGED " + String.valueOf(game.getmLeagueId()) + " - " + String.valueOf(game.getmCompetitionId()));
        mCalendarDashboardFragment.goToDate(game, true);
        tabsController.goToLeagueChampionship(String.valueOf(game.getmLeagueId()),String.valueOf(game.getmCompetitionId()));

        ((SoccerAppApplication)getApplication()).setmChampionship(String.valueOf(game.getmLeagueId()));
        ((SoccerAppApplication)getApplication()).setmTournament(String.valueOf(game.getmCompetitionId()));
        currentSelectedGame = game;
        mStandingsFragment.reloadData();
    }

    /**
     * cont is assigned in onStart, so this must not be called before the activity has started.
     */
    public void removeSplashScreen()
    {
        cont.setVisibility(View.VISIBLE);
        restoreActionBar();
    }

    @Override
    public void tabPageChanged(int position) {
        Log.e("MAINACTIVITY","DASHBOARD - LIFECYCLE - TABS PAGED CHANGE");
        ((SoccerAppApplication)getApplication()).setmChampionship(((SoccerAppApplication)getApplication()).getmChampionshipsList().get(position));
        ((SoccerAppApplication)getApplication()).setmTournament(((SoccerAppApplication)getApplication()).getmTornamentsList().get(position));
        // The calendar then moves to the default date for the newly stored championship and
        // tournament.
        mCalendarDashboardFragment.setDefaultDate(((SoccerAppApplication)getApplication()).getmChampionship(), ((SoccerAppApplication)getApplication()).getmTournament(),true);
    }

    @Override
    public void tabsLoaded() {
        Log.e("MAINACTIVITY","DASHBOARD - LIFECYCLE - TABS LOADED");
        // Once tabs exist, the calendar service is started; its result comes back through
        // onCalendarDataLoaded.
        mCalendarDashboardFragment.callService();
    }

    public boolean ismRestarting() {
        return mRestarting;
    }

    @Override
    protected void goToResultsActivity() {
        Intent intent = new Intent(this, ResultsActivity.class);
        // currentSelectedGame is set only by OnCalendarChange or onMatchChanged; before either has
        // run, Results opens with no game to scroll to.
        if (currentSelectedGame != null)
            intent.putExtra("RESULTS_DATA",Integer.toString(currentSelectedGame.getmId()));
        startActivity(intent);
    }

    private Intent getIntentForURI(String uri) {
        Intent intent = null;
        // Matches the trimmed URI exactly and case-sensitively against ten routes; anything else
        // leaves the intent null, and the caller then launches nothing.
        switch (uri.trim()) {
            case "gxsoccer://soccer.com/game":
                intent = new Intent(this, MatchDetailActivity.class);
                break;
            case "gxsoccer://soccer.com/results":
                intent = new Intent(this, ResultsActivity.class);
                break;
            case "gxsoccer://soccer.com/newsitem":
                intent = new Intent(this, NewsItemActivity.class);
                break;
            case "gxsoccer://soccer.com/news":
                intent = new Intent(this, NewsListActivity.class);
                break;
            case "gxsoccer://soccer.com/standings":
                intent = new Intent(this, StandingsFullActivity.class);
                break;
            case "gxsoccer://soccer.com/roster":
                intent = new Intent(this, RosterActivity.class);
                break;
            case "gxsoccer://soccer.com/player":
                intent = new Intent(this, PlayerActivity.class);
                break;
            case "gxsoccer://soccer.com/history":
                intent = new Intent(this, ClubHistoryActivity.class);
                break;
            case "gxsoccer://soccer.com/video":
                intent = new Intent(this, VideoActivity.class);
                break;
            case "gxsoccer://soccer.com/about":
                intent = new Intent(this, AboutActivity.class);
                break;
        }
        return intent;
    }
}
