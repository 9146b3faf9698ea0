/*
 * Shows one football match: a header with both teams, their badges, the score, stadium, date and
 * stage, above a tabbed pager of detail pages that the same activity builds. The match comes
 * either as JSON in the launch intent or, when opened from a push notification, as a game id that
 * onStart fetches through NetworkHelper. Both paths end in dataIsReady, which picks the tabs from
 * the game's availability flags, attaches the pager and fills the header. While a tab's list or
 * scroll view moves, the onScroll callbacks slide the header up, fade its contents out, and fade
 * the action bar and tab strip in. onRestart and onStart share the mRestarting flag so that coming
 * back to the screen keeps the loaded pages.
 */
package com.belvatec.futbol.controler;

import android.annotation.TargetApi;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.view.ViewHelper;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.IAttachedFragmentDelegate;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class MatchDetailActivity extends GxuBaseActivity implements ScrollTabHolder, NetworkHelper.NetworkHelperListener, ViewPager.OnPageChangeListener, IAttachedFragmentDelegate {


    // Declaring the constants
    private static final String ARG_MATCHID = "matchid";
    /**
     * Bundle key for the current pager page, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String VIEW_PAGER_POSITION = "viewpagerposition";
    private static final String ARG_MATCHJSON = "matchjson";

    private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Not read anywhere in this class.
     */
    private int deltaInStatusBar;
    View headerView;
    private Context mContext;
    /**
     * Game id taken from the push notification parameters; it is only used when no match JSON came
     * with the intent.
     */
    private int mMatchId;
    private NetworkHelper mNetworkHelper;
    private MatchDescriptionAdapter mMatchDescriptionAdapter;
    private Game mGame;
    private ArrayList<String> mChildTitles;
    private gxuImageView mLocalTeamImage;
    private gxuImageView mVisitTeamImage;
    private TextView mStadiumName;
    private TextView mGameDetailDate;
    private TextView stageName;
    private TextView mlocalTeamScore;
    private TextView mLocalTeamName;
    private TextView mVisitTeamName;
    private TextView mVisitTeamScore;
    private TextView mVersusTxtView;

    private View mHeader;
    private LinearLayout headerInfoContainer;
    /**
     * Height the header keeps once it is fully collapsed; together with the action bar height it
     * sets the collapse limit below.
     */
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    /**
     * Lowest translation the header may reach, equal to action bar height minus minimum header
     * height. With a 200 px minimum header and a 56 px action bar it is -144, so the header can
     * move up 144 px and no further.
     */
    private int mMinHeaderTranslation;
    private KenBurnsSupportView mHeaderPicture;
    private PagerSlidingTabStripBonus mPagerSlidingTabStrip;
    private GameDetailsPagerAdapter mViewPagerAdapter;
    private ViewPager mPager;
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
    private TextView mActionBarTitle;
    private SpannableString mSpannableString;
    private int mActionBarHeight;
    /**
     * Match JSON exactly as it came in the intent. mMatchJson starts with the same value but is
     * replaced by the network response, so only this field tells onStart whether to parse or
     * fetch.
     */
    private String mMatchJsonString;

    /**
     * Pages of the pager keyed by page position. dataIsReady rebuilds the table, and the adapter
     * swaps in restored fragments, so keys always run from 0 to the tab count minus one.
     */
    private Hashtable<Integer, GxuBaseFragment> mChildFragments;
    /**
     * True between onRestart and the next onStart, so that onStart skips reloading the match once.
     */
    private Boolean mRestarting;
    /**
     * Set when page 0 has been told it is visible; dataIsReady clears it each time it rebuilds the
     * pages.
     */
    private boolean firstItemLoaded = false;

    /**
     * Reused by interpolate so that it does not allocate rectangles on every call.
     */
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    private TypedValue mTypedValue = new TypedValue();

    String mMatchJson;


    /**
     * Sets up the views and reads where the match comes from; loading itself is left to onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        mRestarting = false;

        if (savedInstanceState == null) {
            Log.e("test match detail", "instance does not exists");
        } else {
            Log.e("test match detail", "instance exists");
        }

        GA_ScreenName = getString(R.string.matchDetailActivity_screnName);
        // Window features must be requested before super.onCreate and setContentView. The overlay
        // mode lets the header picture run under the action bar, which is what lets onScroll fade
        // the bar in over it.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.MatchDetail);

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // getActionBarHeight is safe to call here because it reads a dimension resource rather
        // than the action bar view.
        mMinHeaderTranslation = -mMinHeaderHeight + getActionBarHeight();

        setContentView(R.layout.activity_match_view);


        mHeaderPicture = (KenBurnsSupportView) findViewById(R.id.match_detail_header_image);

        mHeaderPicture.setResourceIds(((SoccerAppApplication) getApplication()).getMatchDetailImagesResources());

        mHeader = findViewById(R.id.header);


        mPagerSlidingTabStrip = (PagerSlidingTabStripBonus) findViewById(R.id.match_detail_page_indicator);

        mPager = (ViewPager) findViewById(R.id.view_pager_match_detail);
        // Keeps up to five pages on each side alive, so the tabs keep their own scroll positions
        // while the user swipes.
        mPager.setOffscreenPageLimit(5);
        mViewPagerAdapter = new GameDetailsPagerAdapter(getSupportFragmentManager());

        mSpannableString = new SpannableString("");
        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);

        mlocalTeamScore = (TextView) findViewById(R.id.txt_local_team_score);
        mVisitTeamScore = (TextView) findViewById(R.id.txt_visit_team_score);
        mLocalTeamName = (TextView) findViewById(R.id.txt_match_detail_local_team_name);
        mVisitTeamName = (TextView) findViewById(R.id.txt_match_detail_visit_team_name);
        mStadiumName = (TextView) findViewById(R.id.txt_match_detail_stadium);
        mGameDetailDate = (TextView) findViewById(R.id.txt_match_detail_date);
        stageName = (TextView) findViewById(R.id.txt_match_detail_stage_name);
        mLocalTeamImage = (gxuImageView) findViewById(R.id.img_match_detail_local_team_image);
        mVisitTeamImage = (gxuImageView) findViewById(R.id.img_match_detail_visit_team_image);
        mVersusTxtView = (TextView) findViewById(R.id.txt_match_detail_vs);
        headerInfoContainer = (LinearLayout) findViewById(R.id.lin_match_header_info_container);

        mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);

        mContext = getBaseContext();
        mMatchDescriptionAdapter = new MatchDescriptionAdapter(mContext);

        Intent intent = this.getIntent();
        // Both fields read the same extra. The key carries a match JSON string, not a numeric id,
        // despite its name.
        mMatchJson = intent.getStringExtra("com.genexususa.soccerapp.MATCHID");
        mMatchJsonString = intent.getStringExtra("com.genexususa.soccerapp.MATCHID");

        if (mMatchJson == null) {
            Log.e("MATCH ID NULL", "It IS null");
            // Opened from a push notification: the game id comes in its parameters
            Bundle param = intent.getExtras();
            if (param != null) {
                String pushParameters = param.getString("PushParameters");

                if (pushParameters != null)
                    mMatchId = getParametersFromPushNotification("GameId", pushParameters);
                else
                    onBackPressed();
            }


        }

        if (savedInstanceState == null) {
            // If null, then we just started
            Log.e("MATCHDETAILACTIVITY", "SAVEDINSTANCESTATE==NULL");
        } else {
            // Restores the page that was selected when the state was saved.
            mPager.setCurrentItem(savedInstanceState.getInt(VIEW_PAGER_POSITION));
        }

        Tracker t = ((SoccerAppApplication) getApplication()).getTracker(
                SoccerAppApplication.TrackerName.APP_TRACKER);
        // In the push path mMatchJson is still null here, so the screen name ends in "null".
        t.setScreenName(getString(R.string.matchDetailActivity_screnName) + " Match:" + mMatchJson);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Must run after super.onCreate, which is where the support action bar is set up.
        hideActionBar();
    }


    /**
     * Looks up the platform's status bar height dimension by name and returns 0 when the platform
     * does not define it.
     */
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Leaves the action bar empty and transparent so the header picture shows through; onScroll
     * and setTitleAlpha later add the colour and title as the header collapses.
     */
    public void hideActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("");

        // Remove the action bar background
        actionBar.setBackgroundDrawable(null);
    }

    /**
     * Loads the match on a fresh start, but not when the activity only comes back from the stopped
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mRestarting) {
            Log.e("test match detail", "onStart called");

            if (mMatchJsonString != null) {
                Log.e("MatchDetailFragment", "mMatchJsonString -> " + mMatchJsonString);
                // Parsing happens on the calling thread, so the pages are built right away without
                // a network round trip.
                mGame = (Game) mMatchDescriptionAdapter.convertFromString(mMatchJsonString);
                dataIsReady();
            } else {
                mNetworkHelper = new NetworkHelper(mContext, this);
                // The match id is appended after "?" as a bare value, not as a name=value pair.
                String encodedUrl = mContext.getString(R.string.service_match_detail_url) + "?" + mMatchId;

                Log.e("EEE", encodedUrl);

                // The first argument joins the service id and the match id, so each match gets its
                // own key.
                mNetworkHelper.getServiceData(mContext.getString(R.string.service_match_detail_id) + "_" + mMatchId, encodedUrl, mMatchDescriptionAdapter);
            }
        } else {
            // Clears the flag so a later onStart without onRestart loads again.
            mRestarting = false;
        }
    }

    /**
     * Called by NetworkHelper when the request started in onStart finishes. A failed result
     * changes nothing, so the header keeps its progress view.
     */
    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        if (result.getmResult()) {
            mMatchJson = result.getmResultString();
            mGame = (Game) result.getmResultObject();
            dataIsReady();
        }
    }

    /**
     * Turns the loaded game into pager pages and titles, in a fixed tab order. Summary, timeline
     * and the two lineups appear only when their flags are set; history is always last. With every
     * flag set the pages get positions 0 to 4: summary 0, timeline 1, local lineup 2, visiting
     * lineup 3, history 4. Titles are added in the same order, so index i of mChildTitles names
     * page i.
     */
    public void dataIsReady() {
        Log.e("PAGER", "Before setting the listener");
        mChildFragments = new Hashtable<Integer, GxuBaseFragment>();
        mChildTitles = new ArrayList<String>();
        firstItemLoaded = false;
        GxuBaseFragment baseFragment;
        int counter = 0;

        if (mGame.isGameSummaryAvailable()) {
            // Each page gets its own position so that its scroll callbacks can name the page they
            // come from; onScroll ignores pages other than the current one.
            MatchDetailSummaryFragment matchDetailFragment = MatchDetailSummaryFragment.newInstance(Integer.toString(mGame.getId()), counter, this);
            mChildFragments.put(counter, matchDetailFragment);
            mChildTitles.add("Resumen");
            counter++;
        }

        if (mGame.isGameTimelineAvailable()) {
            baseFragment = TimelineFragment.newInstance(Integer.toString(mGame.getId()), counter, this);
            mChildFragments.put(counter, baseFragment);
            mChildTitles.add("Incidentes");
            counter++;
        }

        if (mGame.isGameLineupsAvailable()) {
            baseFragment = LineupFragment.newInstance(Integer.toString(mGame.getId()),
                    Integer.toString(mGame.getLocalTeam().getId()),
                    UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getLocalTeam().getId())), true, counter);
            mChildFragments.put(counter, baseFragment);

            baseFragment = LineupFragment.newInstance(Integer.toString(mGame.getId()),
                    Integer.toString(mGame.getVisitTeam().getId()),
                    UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getVisitTeam().getId())), false, counter + 1);
            // The two lineup tabs take two positions at once, so counter moves by 2 and the titles
            // are added as a pair afterwards.
            mChildFragments.put(counter + 1, baseFragment);

            counter += 2;

            mChildTitles.add(mGame.getLocalTeam().getName().trim());
            mChildTitles.add(mGame.getVisitTeam().getName().trim());
        }

        // The seventh argument is true only when history is the only tab, because counter is still
        // 0 when no other tab was added.
        baseFragment = PreviuosGamesFragment.newInstance(Integer.toString(mGame.getId()), Integer.toString(mGame.getLocalTeam().getId()), Integer.toString(mGame.getVisitTeam().getId()), mGame.getLocalTeam().getName(), mGame.getVisitTeam().getName(), counter == 0, counter);
        mChildFragments.put(counter, baseFragment);
        mChildTitles.add("Historial");

        // Must come before setAdapter, because getItem passes this listener on to every page it
        // hands out.
        mViewPagerAdapter.setTabHolderScrollingContent(this);

        try {
            mPager.setAdapter(mViewPagerAdapter);
        } catch (Exception e) {
            Log.e("MatchDetail", "Should have crashed the app");
        }

        // The tab strip reads its titles from the adapter, so it is attached after the pager has
        // one. Page changes reach onPageSelected through the tab strip's listener.
        mPagerSlidingTabStrip.setViewPager(mPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        loadHeaderUI();
    }

    /**
     * Fills the header and the text that fades in as the action bar title. The app's own team is
     * shown by its nickname on its side. When neither team matches the app's team id, both name
     * fields are left empty.
     */
    public void loadHeaderUI() {
        //Lets see what team we are
        String leftName = "";
        String rightName = "";

        if (mGame.getLocalTeam().getId() == Integer.parseInt(((SoccerAppApplication) getApplication()).getmTeamId())) {
            leftName = getBaseContext().getString(R.string.current_team_nickname);
            rightName = mGame.getVisitTeam().getName();
        } else if (mGame.getVisitTeam().getId() == Integer.parseInt(((SoccerAppApplication) getApplication()).getmTeamId())) {
            rightName = getBaseContext().getString(R.string.current_team_nickname);
            leftName = mGame.getLocalTeam().getName();
        }

        // A new span is created on every call, so setTitleAlpha always applies a span that starts
        // at full alpha.
        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);

        //Lets see whether the game is happening, in the future, or whether it already happened
        if (mGame.getGameStatus() == MatchDashboardFragment.MATCH_STATUS.FUTURE) {
            //Game hasn't happened
            ((TextView) findViewById(R.id.txt_local_team_score)).setText("-");
            ((TextView) findViewById(R.id.txt_visit_team_score)).setText("-");

            // A game not yet played shows "-" for both scores and "Local - Visit" as the title.
            String actionBarString = mGame.getLocalTeam().getName() + " - " + mGame.getVisitTeam().getName();
            mSpannableString = new SpannableString(actionBarString);

        } else {
            // Game Started/Ended
            String actionBarString = mGame.getLocalTeam().getName() + " " + mGame.getLocalTeamGoals() + " - " + mGame.getVisitTeamGoals() + " " + mGame.getVisitTeam().getName();
            mSpannableString = new SpannableString(actionBarString);
            ((TextView) findViewById(R.id.txt_local_team_score)).setText("" + mGame.getLocalTeamGoals());
            ((TextView) findViewById(R.id.txt_visit_team_score)).setText("" + mGame.getVisitTeamGoals());
        }

        ((TextView) findViewById(R.id.txt_match_detail_local_team_name)).setText(leftName);
        ((TextView) findViewById(R.id.txt_match_detail_visit_team_name)).setText(rightName);
        ((TextView) findViewById(R.id.txt_match_detail_stadium)).setText(mGame.getStadium());


        String date = mGame.getGameDateTimeAsString();

        // When the kick-off time is not known only the date is shown, so no placeholder time
        // appears.
        if (mGame.getGameTimeUndefined()) {
            date = mGame.getGameDateAsString();
        }

        ((TextView) findViewById(R.id.txt_match_detail_date)).setText(date);

        String leftImgSrc = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getLocalTeam().getId()));
        String rightImgSrc = UtilHelper.obtainTeamBadgeUrl(mContext, Integer.toString(mGame.getVisitTeam().getId()));

        ((gxuImageView) findViewById(R.id.img_match_detail_local_team_image)).setImage(leftImgSrc);
        ((gxuImageView) findViewById(R.id.img_match_detail_visit_team_image)).setImage(rightImgSrc);
        stageName.setText(mGame.getGameDateName());

        // Hiding the progress view here means it stays visible until a game has been loaded.
        findViewById(R.id.match_view_progress).setVisibility(View.GONE);
    }

    /**
     * Builds "day/month/year | HH:mm hrs" from the game time. Calendar months start at 0, hence
     * the +1. Hours and minutes are padded to two digits, so 9:07 becomes "09:07 hrs", while day
     * and month are not padded.
     */
    public String getDateString() {
        String dateStr = "";
        Date mergedDate = mGame.getGameTime();

        // Formats as day/month/year | HH:mm hrs
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(mergedDate);

        dateStr += calendar.get(Calendar.DATE);
        dateStr += "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);

        String hour = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        dateStr += " | " + hour + " hrs";

        return dateStr;
    }

    /**
     * Tells the new page it is visible, then has it line its content up with the header's current
     * place. The first argument is the header's visible height, because its translation is zero or
     * negative: a 300 px header moved up 100 px gives 200.
     */
    @Override
    public void onPageSelected(int position) {

        Log.e("MatchDetailActivity", "on Page Selected Before" + position);
        mChildFragments.get(position).loadIsVisible();

        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mViewPagerAdapter.getScrollTabHolders();

        Log.e("MatchDetailActivity", "scrollTabHolders count " + scrollTabHolders.size());

        Log.e("MatchDetailActivity", "on Page Selected " + position);

        // valueAt takes an index in key order, not a key.
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page 0 is marked visible on the first scroll callback after the pages are built. This is
        // not done in onPageSelected, because the pager does not report the page it opens on.
        if (!firstItemLoaded) {
            firstItemLoaded = true;
            mChildFragments.get(0).loadIsVisible();

        }

    }

    /**
     * Scroll callback from a list page. Only the current page moves the header. The header follows
     * the scroll until it reaches mMinHeaderTranslation. ratio runs from 0 (fully open) to 1
     * (fully collapsed) and drives every fade below.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

        if (mPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
            float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
            // Stays 0 until ratio passes 0.8, then rises to 1 at full collapse: ratio 0.9 gives 5
            // * 0.9 - 4 = 0.5, so the bars are half opaque.
            float alphaBar = clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F);

            mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.gray_scale_palette_6));
            mPagerSlidingTabStrip.getBackground().setAlpha(Math.round(255.0F * alphaBar));

            // Past ratio 0.9 the tab strip is dark enough for light text and the palette's
            // indicator colour. Below that, text and indicator use the same colour as the strip
            // background.
            if (5.0F * ratio - 4.0F > 0.5) {
                mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.gray_scale_palette_2));
                mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]));
            } else {
                mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.gray_scale_palette_6));
                mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.gray_scale_palette_6));
            }

            ColorDrawable drawable = new ColorDrawable(getResources().getColor(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]));
            drawable.setAlpha(Math.round(255.0F * alphaBar));
            getSupportActionBar().setBackgroundDrawable(drawable);

            // The header contents fade twice as fast as the header collapses. At ratio 0.5 alpha2
            // is already 1, so team names, badges and scores are hidden halfway up.
            float alpha2 = clamp(2 * ratio, 0.0F, 1.0F);

            setTitleAlpha(ratio);
            setHeaderContentsAlpha(1.0f - alpha2);

            // Parallax: header info moves faster than the scroll
            int velocity = (int) Math.round(scrollY * 1.5);
            ViewHelper.setTranslationY(headerInfoContainer, velocity);
        }
    }

    /**
     * Same steps as the list version, for pages built on a ScrollView, whose scroll offset can be
     * read directly.
     */
    @Override
    public void onScroll(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition) {

        if (mPager.getCurrentItem() == pagePosition) {
            int scrollY = view.getScrollY();
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
            float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
            float alphaBar = clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F);

            mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.gray_scale_palette_6));
            mPagerSlidingTabStrip.getBackground().setAlpha(Math.round(255.0F * alphaBar));

            if (5.0F * ratio - 4.0F > 0.5) {
                mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.gray_scale_palette_2));
                mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]));
            } else {
                mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.gray_scale_palette_6));
                mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.gray_scale_palette_6));
            }

            ColorDrawable drawable = new ColorDrawable(getResources().getColor(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]));
            drawable.setAlpha(Math.round(255.0F * alphaBar));
            getSupportActionBar().setBackgroundDrawable(drawable);

            float alpha2 = clamp(2 * ratio, 0.0F, 1.0F);

            setTitleAlpha(ratio);
            setHeaderContentsAlpha(1.0f - alpha2);
            Log.e("SCROLL", "EL SCROLL ES " + scrollY);

            // Parallax: header info moves faster than the scroll
            int velocity = (int) Math.round(scrollY * 1.5);
            ViewHelper.setTranslationY(headerInfoContainer, velocity);
        }
    }


    /**
     * Scales and moves view1 toward view2's on-screen box by fraction f. At f = 0 nothing changes;
     * at f = 1 view1 takes view2's size and centre. For example, with widths 100 and 50 and f =
     * 0.5, scaleX is 1 + (0.5 - 1) * 0.5 = 0.75.
     */
    private void interpolate(View view1, View view2, float f) {
        getOnScreenRect(mRect1, view1);
        getOnScreenRect(mRect2, view2);

        float scaleX = 1.0f + (mRect2.width() / mRect1.width() - 1.0f) * f;
        float scaleY = 1.0f + (mRect2.height() / mRect1.height() - 1.0f) * f;
        float translationX = 0.5f * ((mRect2.left + mRect2.right - mRect1.left - mRect1.right) * f);
        float translationY = 0.5f * ((mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom) * f);


        ViewHelper.setTranslationX(view1, translationX);
        // The header's own translation is taken away so the result stays right while the header is
        // moved up.
        ViewHelper.setTranslationY(view1, translationY - ViewHelper.getTranslationY(mHeader));
        ViewHelper.setScaleX(view1, scaleX);
        ViewHelper.setScaleY(view1, scaleY);
    }

    /**
     * The activity is itself a ScrollTabHolder only so that it can receive scroll callbacks; it
     * has no content of its own to line up.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }

    /**
     * Fades the team, score, badge, stadium and versus views together. The date, the stage name
     * and the container itself keep full alpha.
     */
    public void setHeaderContentsAlpha(float alpha) {
        mStadiumName.setAlpha(alpha);
        mLocalTeamName.setAlpha(alpha);
        mVisitTeamImage.setAlpha(alpha);
        mlocalTeamScore.setAlpha(alpha);
        mVisitTeamScore.setAlpha(alpha);
        mLocalTeamImage.setAlpha(alpha);
        mVisitTeamName.setAlpha(alpha);
        mVersusTxtView.setAlpha(alpha);
    }

    /**
     * Estimates how far a list has scrolled, assuming every row is as tall as the first visible
     * child. Once the first row has left the screen, mHeaderHeight is added to cover the
     * header-sized space at the top. Example: first visible position 3, row height 100, top -20
     * gives 20 + 300 + mHeaderHeight. An empty list returns 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Limits value to the range from min to max: clamp(1.5, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }


    /**
     * Fills the given rect from the view's layout bounds, which are relative to its parent and not
     * to the screen. The same rect is returned so that callers can reuse it.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }


    /**
     * Caches the height after the first lookup, using 0 to mean "not read yet".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        return mActionBarHeight;
    }


    /**
     * Fades the action bar title in with the header collapse. The span is set again over the whole
     * string, and the title is set again so that the bar redraws it.
     */
    private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(mSpannableString);
    }

    /**
     * From API 11 the home icon has the platform id; older versions use the app's own R.id.home.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ImageView getActionBarIconView() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
                (ImageView) findViewById(android.R.id.home) :
                (ImageView) findViewById(R.id.home);
    }

    /**
     * Stores the current page under VIEW_PAGER_POSITION, which onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current page
        outState.putInt(VIEW_PAGER_POSITION, mPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("MatchDetail", "Back in Toolbar Pressed");

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            Log.e("MatchDetail", "New Task");
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate back.
            Log.e("MatchDetail", "Not New Stack");

            super.onBackPressed();
        }
        return true;
    }


    public String getmMatchJson() {
        return mMatchJson;
    }

    /**
     * The flag set here makes the following onStart keep the pages that are already loaded instead
     * of fetching the match again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("MatchDetail", "Restarting");
        mRestarting = true;
    }

    public Boolean getmRestarting() {
        return mRestarting;
    }

    public void setmRestarting(Boolean value) {
        mRestarting = value;
    }

    /**
     * Called by each page when it is attached, so that the pager can open on the right tab.
     */
    @Override
    public void fragmentAttachedHandler(GxuBaseFragment attachedFragment) {
        if (attachedFragment instanceof TimelineFragment) {
            // Summary available puts the timeline at position 1. For a game in progress the pager
            // opens on that tab. A timeline restored after a rotation attaches before the game is
            // read again, and then leaves the pager as it is.
            if (mGame != null && mGame.isGameSummaryAvailable() && mGame.isGameTimelineAvailable() && mGame.isGameInProgress()) {
                // If the game is Summary, Timeline, and in Progress
                mPager.setCurrentItem(1);
            }
        } else if (attachedFragment instanceof MatchDetailSummaryFragment) {
            // The summary, when present, is always page 0.
            mPager.setCurrentItem(0);
        }
    }


    /**
     * Pager adapter whose pages and titles live in the activity's mChildFragments and
     * mChildTitles. It also records each page as a ScrollTabHolder by position, so that
     * onPageSelected can find the page to line up.
     */
    public class GameDetailsPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

        private ScrollTabHolder mListener;
        /**
         * This constructor is the one the activity uses; it creates the holder table before any
         * page is requested.
         */
        public GameDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public GameDetailsPagerAdapter(Fragment fg) {
            super(fg.getChildFragmentManager());
        }

            /**
             * The listener set here is passed to every page handed out afterwards. This is how
             * page scrolls reach the activity's onScroll methods.
             */
            public void setTabHolderScrollingContent(ScrollTabHolder listener) {
                mListener = listener;
            }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

        /**
         * Hands out the fragment dataIsReady built for this position rather than creating one. It
         * records the page as a scroll holder and links it to the listener. The casts require each
         * page to be both a ScrollTabHolder and a ScrollTabHolderFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment frag = mChildFragments.get(position);

            Log.e("MatchDetail", "Child Size " + mChildFragments.size());

            Log.e("MatchDetail", "Position is? " + position);

            mScrollTabHolders.put(position, (ScrollTabHolder) frag);

            if (mListener != null) {
                    ((ScrollTabHolderFragment)frag).setScrollTabHolder(mListener);
            }

            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a rotation the pager hands back the pages the system restored instead of
            // asking getItem, so they take the place of the new ones, and getItem records them for
            // the scroll as it does a page it builds.
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            mChildFragments.put(position, (GxuBaseFragment) frag);
            return getItem(position);
        }

        @Override
        public int getCount() {
            // The tab count follows the table built in dataIsReady, so it is 1 to 5 depending on
            // the game's flags.
            return mChildFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles share their indexes with the pages because dataIsReady adds both in the same
            // order.
            return mChildTitles.get(position);
        }
    }
}
