/*
 * Robolectric tests that run the main activity against the local app host and check that the
 * dashboard's sections stay in step: tab strip, calendar strip, match pager, news board, mini
 * standings and sponsor banner. Waits go through until, which moves the main looper's clock on in
 * 300 ms steps, draws a frame after each and checks a condition again, failing after 500 steps.
 * The helpers read what the screen shows straight from the views: the pager page whose left edge
 * equals the pager's scroll, the calendar day in the selection column with its ScheduleGame tag,
 * and the standings rows inside the list's bounds. Before each test the setup waits for the live
 * card, standings, news and a calendar centre that matches the card's game, and the teardown stops
 * the host.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.ServiceResultRepository;
import com.belvatec.futbol.stubs.ClubServer;
import com.belvatec.futbol.view.CalendarHorizontalScrollView;
import com.belvatec.futbol.view.PagerSlidingTabStrip;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's tabs, calendar, match cards, news, mini standings and sponsor. */
@RunWith(RobolectricTestRunner.class)
public class DashboardSectionsTest {

    /**
     * Each list is used with containsAll, so the check passes only when every visible standings
     * row names a team of that competition, and it cannot fail for teams scrolled out of view.
     */
    private static final List<String> CLAUSURA = Arrays.asList("Deportivo San Telmo", "Racing de Las Piedras", "Sportivo Colonia",
            "Unión de Maldonado", "Atlético Paso Molino", "Club Social Rivera", "Juventud de Minas", "Los Azules");
    private static final List<String> COPA = Arrays.asList("Deportes Cordillera", "Alianza del Pacífico", "Estudiantes de Altamira", "Los Azules");
    private static final List<String> NACIONAL = Arrays.asList("Unión de Maldonado", "Sportivo Cerro Chato", "Huracán de Costa Azul", "Los Azules");

    /**
     * Built fresh for each test by startApp and read by every helper.
     */
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The host's clock starts again with each test: this brings the animation clock's last reading back to it.
        AnimationUtils.currentAnimationTimeMillis();
        AppHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests begin only once all the dashboard's sections agree: live card heading, standings
        // rows, news in the current slot, and a calendar centre whose game is the one the pager
        // shows.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shows("En vivo | Fecha 11 | Torneo Clausura 2026") && !standings().isEmpty()
                        && newsSlot(R.id.news_fragment_current).getChildCount() > 0
                        && centreGame() != null && centreGame().getmId() == shownGameId();
            }
        });
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    // What a drawn frame does for scrolling views: computeScroll moves each view's scroller on.
    private void frame(View view) {
        // Each call moves a view's scroller to where it should be at the current clock, which the
        // host does not do without a real frame being drawn.
        view.computeScroll();
        // Recurses depth first, so scrollers nested inside the pager, the calendar strip or the
        // lists move on as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // One step of the main looper: 300 ms of the clock and a frame, so a smooth scroll or animation ends within a step.
    private void step() throws Exception {
        // Posted before the idle so the callback runs during it, with the clock already moved on
        // for the scroll.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            public void doFrame(long frameTimeNanos) {
                frame(activity.getWindow().getDecorView());
            }
        });
        // The idle moves only the main looper's clock; the short real sleep after it gives work on
        // other threads, such as answers from the host, real time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(20);
    }

    /**
     * Checks only after a step, never before the first one, so each call advances at least 300 ms;
     * 500 steps is 150 s of looper clock before the test fails.
     */
    private void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            step();
            if (condition.call()) {
                return;
            }
        }
        fail("the screen did not show it in time");
    }

    /**
     * Five steps with no condition, 1.5 s of clock, for states the test then asserts once without
     * polling.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            step();
        }
    }

    /**
     * False while the pager rests on no page, since shownCard then gives null.
     */
    private boolean shows(String text) {
        View card = shownCard();
        return card != null && TestViews.findText(card, text) != null;
    }

    /** The card of the page the pager shows: the newest status layout of its holder, or the empty state. */
    private View shownCard() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.match_dashboard_pager);
        View page = shownPage(pager);
        if (page == null) {
            return null;
        }
        ViewGroup holder = (ViewGroup) page.findViewById(R.id.match_holder);
        // With no holder the page is the empty-day card itself; otherwise only the holder's first
        // child is read, which the live-card test expects to be its only child.
        return holder == null ? page : holder.getChildAt(0);
    }

    private View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Exact equality means that while the pager is mid-scroll no page matches and the
            // result is null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private MatchDashboardFragment.MatchCurrentFragment shownFragment() {
        View page = shownPage((ViewPager) activity.findViewById(R.id.match_dashboard_pager));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The fragment is found by its root view being the shown page, so this is null
            // whenever shownPage is.
            if (f instanceof MatchDashboardFragment.MatchCurrentFragment && f.getView() == page) {
                return (MatchDashboardFragment.MatchCurrentFragment) f;
            }
        }
        return null;
    }

    private int shownGameId() {
        // Needs a shown fragment; several callers check shownFragment() for null before calling.
        return shownFragment().getArguments().getInt(MatchDashboardFragment.MatchCurrentFragment.ARG_OBJECT);
    }

    private CalendarHorizontalScrollView strip() {
        return (CalendarHorizontalScrollView) activity.findViewById(R.id.calendarHorizontalScrollView);
    }

    private LinearLayout days() {
        return (LinearLayout) activity.findViewById(R.id.calendarLinearLayout);
    }

    /** The day in the strip's selection column (three days to its left). */
    private View centreDay() {
        // Integer division gives the index of the leftmost whole day and the selection column sits
        // three items to its right; with scroll 600 and item size 100 this reads child 9.
        return days().getChildAt(strip().getScrollX() / strip().getmItemsize() + 3);
    }

    private CalendarFragment.ScheduleGame centreGame() {
        // getChildAt gives null past the last day, and a day without a game carries a calendar
        // date as its tag, so both give null here.
        Object tag = centreDay() == null ? null : centreDay().getTag();
        return tag instanceof CalendarFragment.ScheduleGame ? (CalendarFragment.ScheduleGame) tag : null;
    }

    private TextView tab(int position) {
        // The strip's first child holds the tab text views in tab order.
        return (TextView) ((ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    private int color(int resId) {
        return activity.getResources().getColor(resId);
    }

    private int background(View view) {
        // Only works for plain colour backgrounds; the selected tab has its competition's colour
        // as background, the others show it as text colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private ListView standingsList() {
        return (ListView) activity.findViewById(R.id.standings_spin);
    }

    /** Team names in the rows of the mini standings that the list shows. */
    private List<String> standings() {
        List<String> names = new java.util.ArrayList<String>();
        ListView list = standingsList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows only partly inside the list still count, since only bottom above zero and top
            // below the height are required.
            if (row.getVisibility() == View.VISIBLE && row.getBottom() > 0 && row.getTop() < list.getHeight()) {
                names.add(((TextView) row.findViewById(R.id.spinner_item_team_name)).getText().toString());
            }
        }
        return names;
    }

    private LinearLayout newsSlot(int id) {
        return (LinearLayout) activity.findViewById(id);
    }

    private void touch(View view, int action, float x, float y, long downTime, long offset) {
        // Down time and event time are kept apart so a sequence of events shares one down time;
        // the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, 0);
        // The release comes 40 ms after the press, short enough to be handled as a tap.
        touch(view, MotionEvent.ACTION_UP, x, y, down, 40);
    }

    private Intent nextStarted() {
        // Null when nothing was started since the last read, which the news test relies on after
        // flips.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsShowEachCompetitionInItsColourAndATapMovesCalendarCardAndStandings() throws Exception {
        assertEquals("Torneo Clausura 2026", tab(0).getText().toString());
        assertEquals("Fase de grupos 2026", tab(1).getText().toString());
        assertEquals("Primera fase 2026", tab(2).getText().toString());
        // At start tab 0 is selected and shows its colour as background, while the others show
        // theirs as text colour.
        assertEquals(color(R.color.app_championship_1), background(tab(0)));
        assertEquals(color(R.color.app_championship_2), tab(1).getCurrentTextColor());
        assertEquals(color(R.color.app_championship_3), tab(2).getCurrentTextColor());

        // Selecting tab 1 must move the calendar to a game whose competition id is 21, and the
        // card and standings follow it.
        tab(1).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreGame() != null && centreGame().getmCompetitionId() == 21 && shows("Fase de grupos 2026")
                        && COPA.containsAll(standings());
            }
        });
        assertEquals(centreGame().getmId(), shownGameId());
        // Selection swaps the colour roles: tab 1 takes the background and tab 0 falls back to
        // coloured text.
        assertEquals(color(R.color.app_championship_2), background(tab(1)));
        assertEquals(color(R.color.app_championship_1), tab(0).getCurrentTextColor());
    }

    @Test
    public void calendarMarksMatchDaysAndTapsMoveTheCardOrShowTheEmptyDay() throws Exception {
        int today = -1;
        int marked = 0;
        for (int i = 0; i < days().getChildCount(); i++) {
            View day = days().getChildAt(i);
            if (day.getTag() instanceof CalendarFragment.ScheduleGame) {
                marked++;
                // The drawable number is the competition id in tens, so competition 21 must use
                // app_championship_shape_2.
                int shape = ((CalendarFragment.ScheduleGame) day.getTag()).getmCompetitionId() / 10;
                assertEquals(activity.getResources().getIdentifier("app_championship_shape_" + shape, "drawable", activity.getPackageName()),
                        shadowOf(day.findViewById(R.id.calendar_Day_background).getBackground()).getCreatedFromResId());
            }
            if (((TextView) day.findViewById(R.id.calendar_DayName)).getText().toString().equals("hoy")) {
                today = i;
            }
        }
        assertEquals(26, marked);
        // Today must not be the first day of the strip.
        assertTrue(today > 0);

        // The day after today has no game: the empty card names the games around it.
        String previous = null;
        String next = null;
        for (int i = 0; i < days().getChildCount(); i++) {
            Object tag = days().getChildAt(i).getTag();
            if (tag instanceof CalendarFragment.ScheduleGame) {
                String date = UtilHelper.converDateToStringUIFormat(((CalendarFragment.ScheduleGame) tag).getmTime());
                // previous ends as the last game on or before today, and next as the first game
                // after it.
                if (i <= today) {
                    previous = date;
                } else if (next == null) {
                    next = date;
                }
            }
        }
        final View empty = days().getChildAt(today + 1);
        assertTrue(empty.getTag() instanceof java.util.GregorianCalendar);
        empty.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreDay() == empty && shows("No hay partido este día");
            }
        });
        assertEquals(previous, ((TextView) shownCard().findViewById(R.id.match_empty_previous_date)).getText().toString());
        assertEquals(next, ((TextView) shownCard().findViewById(R.id.match_empty_next_match_date)).getText().toString());

        View matchDay = null;
        // Has no bound; it relies on a game day after today, which the loop above found as next.
        for (int i = today + 1; matchDay == null; i++) {
            if (days().getChildAt(i).getTag() instanceof CalendarFragment.ScheduleGame) {
                matchDay = days().getChildAt(i);
            }
        }
        final CalendarFragment.ScheduleGame game = (CalendarFragment.ScheduleGame) matchDay.getTag();
        matchDay.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreGame() == game && shownFragment() != null && shownGameId() == game.getmId() && shows("Los Azules");
            }
        });
        settle();
        // The assertions hold the first game after today to be of the competition in tab 2.
        assertEquals(color(R.color.app_championship_3), background(tab(2)));
        assertTrue(standings().toString(), NACIONAL.containsAll(standings()));

        activity.findViewById(R.id.calendar_list_button).performClick();
        Intent results = nextStarted();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        // The results screen gets the centre game's id as a string extra.
        assertEquals(String.valueOf(game.getmId()), results.getStringExtra("RESULTS_DATA"));
    }

    /**
     * Counts days tagged with a game, the same count the first calendar test expects to be 26.
     */
    private int markedDays() {
        int marked = 0;
        for (int i = 0; i < days().getChildCount(); i++) {
            if (days().getChildAt(i).getTag() instanceof CalendarFragment.ScheduleGame) {
                marked++;
            }
        }
        return marked;
    }

    @Test
    public void calendarMarksEveryGameAfterAGameBeforeItsWindow() throws Exception {
        SoccerAppApplication app = (SoccerAppApplication) activity.getApplication();
        String id = app.getString(R.string.service_schedule_id);
        JsonArray schedule = new JsonParser().parse(ServiceResultRepository.getServiceResultsForName(app, id).getResult()).getAsJsonArray();
        // Parsing the first game's text again makes a separate object, so the changes below leave
        // the original entry as it was.
        JsonObject old = new JsonParser().parse(schedule.get(0).toString()).getAsJsonObject();
        old.addProperty("GameId", 1);
        old.addProperty("GameDate", "2000-03-01");
        old.addProperty("GameTime", "2000-03-01T18:00:00");
        schedule.add(old);
        CalendarFragment calendar = (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
        // Feeds the enlarged schedule straight into the calendar's callback, as if the host had
        // answered with it.
        calendar.networkHelperCallback(new NetworkHelper(app, calendar).new NetworkHelperResult(id, true, schedule.toString(),
                calendar.new CalendarFragmentNetworkAdapter().convertFromString(schedule.toString())));
        settle();
        // The count stays 26: a game dated long before the strip's window must not change which
        // days are marked.
        assertEquals(26, markedDays());
    }

    @Test
    public void aDayBeforeEveryGameThenASwipeShowsTheFirstGamesCardAndDay() throws Exception {
        // Child 3 is the centre day when the strip is scrolled to zero, which the test expects to
        // be a day without a game.
        final View early = days().getChildAt(3);
        assertTrue(early.getTag() instanceof java.util.GregorianCalendar);
        early.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreDay() == early && shows("No hay partido este día");
            }
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.match_dashboard_pager);
        pager.beginFakeDrag();
        // A negative drag moves the content left, to the next page; the first game's card and its
        // calendar day must follow.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreGame() != null && shownFragment() != null && centreGame().getmId() == shownGameId();
            }
        });
    }

    @Test
    public void calendarMarksAnEveningGameWithNoSetTimeOnItsOwnDay() throws Exception {
        View matchDay = null;
        for (int i = 0; matchDay == null; i++) {
            Object tag = days().getChildAt(i).getTag();
            if (tag instanceof CalendarFragment.ScheduleGame && ((CalendarFragment.ScheduleGame) tag).getmUndefinedTime()
                    && ((CalendarFragment.ScheduleGame) tag).getmTime().getHours() >= 12) {
                matchDay = days().getChildAt(i);
            }
        }
        final CalendarFragment.ScheduleGame game = (CalendarFragment.ScheduleGame) matchDay.getTag();
        assertEquals(String.valueOf(game.getmTime().getDate()), ((TextView) matchDay.findViewById(R.id.calendar_Day)).getText().toString());
        matchDay.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return centreGame() == game && shownFragment() != null && shownGameId() == game.getmId() && shows("Los Azules");
            }
        });
    }

    @Test
    public void matchCardsShowTheNewestAnswerFollowSwipesAndOpenTheMatch() throws Exception {
        // The live card: minute ring, incidents marquee, and each new answer in place of the last.
        final View live = shownCard();
        assertNotNull(live.findViewById(R.id.match_current_minutes_ring).getBackground());
        assertTrue(((TextView) live.findViewById(R.id.match_detail_marqueeText)).getText().toString().contains("Gol"));
        final MatchDashboardFragment.MatchCurrentFragment liveFragment = shownFragment();
        // Thirty redraws in a row; after them the holder must hold one card, at the top and of the
        // holder's full height.
        for (int i = 0; i < 30; i++) {
            liveFragment.redrawWidget();
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shownCard() != live && shows("En vivo | Fecha 11");
            }
        });
        ViewGroup holder = (ViewGroup) liveFragment.getView().findViewById(R.id.match_holder);
        assertEquals(0, holder.getChildAt(0).getTop());
        assertEquals(holder.getHeight(), holder.getChildAt(0).getHeight());
        assertEquals(1, holder.getChildCount());

        // A swipe back shows the previous (past) game and moves calendar, tab and standings with it.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.match_dashboard_pager);
        pager.beginFakeDrag();
        // A positive drag moves the content right, to the previous page.
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shows("Fecha 10 | Torneo Clausura 2026") && centreGame() != null && centreGame().getmId() == shownGameId();
            }
        });
        assertNotNull(shownCard().findViewById(R.id.match_detail_local_score));

        // Two swipes forward: the next game is of another competition and its card is a future one.
        for (int i = 0; i < 2; i++) {
            pager.beginFakeDrag();
            pager.fakeDragBy(-pager.getWidth() * 0.7f);
            pager.endFakeDrag();
            // Each drag starts from a resting pager so the three drags move one page each.
            settle();
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shows("Primera fase 2026") && centreGame() != null && centreGame().getmId() == shownGameId()
                        && NACIONAL.containsAll(standings());
            }
        });
        assertNotNull(shownCard().findViewById(R.id.match_future_time));
        assertEquals(color(R.color.app_championship_3), background(tab(2)));

        // Clicking the page opens the match detail, whose extra carries the game as JSON text with
        // its GameId.
        shownPage(pager).performClick();
        Intent detail = nextStarted();
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(MainActivity.MATCH_ID).contains("\"GameId\":" + shownGameId()));
    }

    /** A slow drag across the board, six moves of 12 % of its width each way from x. */
    private void flip(View board, float x, int direction) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(board, MotionEvent.ACTION_DOWN, x, 100, down, 0);
        for (int step = 1; step <= 6; step++) {
            // Each move is 12 % further, so after six the finger has moved 72 % of the width; with
            // width 1000 and x 900 going left it passes 780, 660 and ends at 180, 700 ms after the
            // press.
            touch(board, MotionEvent.ACTION_MOVE, x + direction * step * board.getWidth() * 0.12f, 100, down, step * 100);
        }
        touch(board, MotionEvent.ACTION_UP, x + direction * 6 * board.getWidth() * 0.12f, 100, down, 700);
        settle();
    }

    @Test
    public void newsBoardOpensTweetsAndItemsAndLoadsTheNextPageAtTheEnd() throws Exception {
        View board = activity.findViewById(R.id.news_list);
        // Taps at 90 % and 10 % of the width land in the right and left halves of the current
        // item.
        float right = board.getWidth() * 0.9f;
        float left = board.getWidth() * 0.1f;
        assertNotNull(TestViews.findText(newsSlot(R.id.news_fragment_current), "¡Empezó el partido!"));
        tap(board, right, 100);
        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The first item is a tweet, opened as a view of its status link.
        assertTrue(tweet.getDataString().matches("http://twitter.com/ClubBelva/status/\\d+"));
        // The left half of the first item opens it too, though nothing comes before it.
        tap(board, left, 100);
        assertEquals(tweet.getDataString(), nextStarted().getDataString());

        // Four flips reach the fifth (last) item of the first page, which asks for the second page. A flip opens nothing.
        for (int flip = 0; flip < 4; flip++) {
            flip(board, right, -1);
            // A drag must not also be taken as a tap.
            assertNull(nextStarted());
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                return newsSlot(R.id.news_fragment_next).getChildCount() > 0;
            }
        });
        NewsFragment news = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_fragment);
        // Ten items means the first two pages of five each.
        assertEquals(10, news.getmDataList().size());

        NewsItem shown = news.getmDataList().get(4);
        assertNotNull(TestViews.findText(newsSlot(R.id.news_fragment_current), shown.getmTitle()));
        tap(board, right, 100);
        Intent opened = nextStarted();
        assertEquals(NewsItemActivity.class.getName(), opened.getComponent().getClassName());
        // The item screen gets id, title and body of the shown item under these extra keys.
        assertEquals(shown.getmId(), opened.getStringExtra("com.genexususa.soccerapp.NEWS_ITEM_ID"));
        assertEquals(shown.getmTitle(), opened.getStringExtra("com.genexususa.soccerapp.NEWS_ITEM_TITLE"));
        assertEquals(shown.getmBody(), opened.getStringExtra("com.genexususa.soccerapp.NEWS_ITEM_BODY"));

        // A flip back shows the fourth item, with the fifth next to it again (a tweet shows its body).
        flip(board, left, 1);
        NewsItem fourth = news.getmDataList().get(3);
        // A tweet item shows its body and other items show their title.
        assertNotNull(TestViews.findText(newsSlot(R.id.news_fragment_current), fourth.getmNewsType() == 2 ? fourth.getmBody() : fourth.getmTitle()));
        assertNotNull(TestViews.findText(newsSlot(R.id.news_fragment_next), shown.getmTitle()));
    }

    @Test
    public void miniStandingsCentreTheOwnTeamAndATapShowsTheFullTable() throws Exception {
        List<String> rows = standings();
        assertTrue(rows.toString(), CLAUSURA.containsAll(rows) && rows.contains("Los Azules"));
        ListView list = standingsList();
        View own = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestViews.findText(list.getChildAt(i), "Los Azules") != null) {
                own = list.getChildAt(i);
            }
        }
        // The own team's row has its own background colour.
        assertEquals(color(R.color.gray_scale_palette_6), background(own.findViewById(R.id.spinner_item_container)));
        // The own row's centre must lie within half a row of the list's centre, using integer
        // division throughout.
        assertTrue(Math.abs((own.getTop() + own.getBottom()) / 2 - list.getHeight() / 2) <= own.getHeight() / 2);

        tap(list, list.getWidth() / 2, (own.getTop() + own.getBottom()) / 2);
        // The full table shows as a StandingsScreenFragment with the competition name and the own
        // team.
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof StandingsScreenFragment && f.getView() != null
                            && TestViews.findText(f.getView(), "Torneo Clausura 2026") != null
                            && TestViews.findText(f.getView(), "Los Azules") != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** A game of the competition whose id is in the tens given (1 Clausura, 2 Copa, 3 Nacional). */
    private CalendarFragment.ScheduleGame gameOf(int competition) {
        for (int i = 0; i < days().getChildCount(); i++) {
            Object tag = days().getChildAt(i).getTag();
            // Integer division by ten gives the competition group, so 21 gives 2, and the first
            // such game in strip order is returned.
            if (tag instanceof CalendarFragment.ScheduleGame && ((CalendarFragment.ScheduleGame) tag).getmCompetitionId() / 10 == competition) {
                return (CalendarFragment.ScheduleGame) tag;
            }
        }
        return null;
    }

    @Test
    public void miniStandingsAskAgainAfterAFailureAndShowOnlyTheSelectedCompetition() throws Exception {
        final SoccerAppApplication app = (SoccerAppApplication) activity.getApplication();
        // A competition whose answer failed is asked for again on the next match change.
        ClubServer.stop();
        // With the host stopped this request for Copa standings fails.
        activity.onMatchChanged(gameOf(2));
        settle();
        // Restarted on the port taken from the REST host address, so the next request reaches it.
        ClubServer.start(Uri.parse(app.getmRestApiHost()).getPort());
        activity.onMatchChanged(gameOf(2));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !standings().isEmpty() && COPA.containsAll(standings());
            }
        });

        // A match of an uncached competition, then at once one of a loaded competition: the late answer is not shown.
        final CalendarFragment.ScheduleGame nacional = gameOf(3);
        activity.onMatchChanged(nacional);
        activity.onMatchChanged(gameOf(1));
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The Nacional answer is stored under the standings id, league id and competition
                // id joined by underscores; once it is there the late answer has come back.
                return ServiceResultRepository.getServiceResultsForName(app, app.getString(R.string.service_standings_id)
                        + "_" + nacional.getmLeagueId() + "_" + nacional.getmCompetitionId()) != null;
            }
        });
        settle();
        // After it arrived, the list must still show the Clausura rows asked for last.
        assertTrue(standings().toString(), !standings().isEmpty() && CLAUSURA.containsAll(standings()));
    }

    @Test
    public void sponsorBannerShowsTheDashboardSponsorAndOpensItsLink() throws Exception {
        final View banner = activity.findViewById(R.id.sponsorImage);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The banner counts as shown once its image view holds a drawable.
                return ((ImageView) banner.findViewById(R.id.gxu_image_view_image)).getDrawable() != null;
            }
        });
        banner.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A click opens the sponsor's link on the REST host as a view intent.
        assertEquals(((SoccerAppApplication) activity.getApplication()).getmRestApiHost() + "/patrocinadores/1",
                link.getDataString());
    }
}
