/*
 * Robolectric tests that open MatchDetailActivity against the host's server and poll with
 * AppHost.waitUntil until the expected texts appear, then check views, tabs, lists and started
 * intents. Most tests build their intent from the results service: they pick one game by id and
 * pass it through MatchDescriptionAdapter's string-to-Game and Game-to-JSON conversions, so the
 * extra is the JSON the app itself writes. Setup starts the host and sets the process-wide
 * animator duration scale to 0, and teardown puts it back to 1 before stopping the host. The
 * nested DeviceCalendar provider keeps an in-memory events table and records every cursor it
 * returns, so the calendar tests can count inserted events and check that each cursor was closed.
 */
package com.belvatec.futbol.controler;

import android.animation.ValueAnimator;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.model.ServiceResult;
import com.belvatec.futbol.model.ServiceResultRepository;
import com.belvatec.futbol.view.MetricGraph;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest {

    /**
     * Application returned by AppHost.start; it gives the server's base URL, the team id and the
     * service name strings used to build queries and cache keys.
     */
    private SoccerAppApplication app;
    /**
     * Screen under test; open() or a test's own controller sets it, and find, text and tapTab read
     * from it, so it must be set before they are called.
     */
    private MatchDetailActivity activity;

    @Before
    public void startServer() throws Exception {
        app = AppHost.start();
        // The header's Ken Burns slideshow animates for ever; on this host, whose clock runs with the frames, it would
        // never let the looper idle. Animations are switched off as a device's animator duration scale 0 does.
        animatorDurationScale(0f);
    }

    @After
    public void stopServer() {
        // Scale 1 is the default; it is restored first because the scale is static and would
        // otherwise carry into later tests in the same process.
        animatorDurationScale(1f);
        AppHost.stop();
    }

    private static void animatorDurationScale(float scale) {
        // setDurationScale is a hidden static method of ValueAnimator, so it is called by
        // reflection with its parameter type given explicitly as the primitive float.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, scale));
    }

    private JsonObject served(String service) throws Exception {
        // Fetches base URL plus "/" plus the service and query, decoding the body as UTF-8.
        InputStreamReader reader = new InputStreamReader(new URL(app.getmRestApiHost() + "/" + service).openStream(), "UTF-8");
        try {
            // The root must be a JSON object; any other root makes the cast throw and the test
            // fail.
            return (JsonObject) new JsonParser().parse(reader);
        } finally {
            // Runs whether or not parsing succeeded, so a failed parse still releases the
            // connection's stream.
            reader.close();
        }
    }

    /** The intent a results row (or the dashboard's match card) sends: the game written by the app's adapter. */
    private Intent fromResultsRow(int gameId) throws Exception {
        MatchDescriptionAdapter adapter = new MatchDescriptionAdapter(app);
        // Scans the "GameSDT" array of the results for the app's team; for example, gameId 3100
        // selects the element whose "GameId" is 3100.
        for (JsonElement game : served("results?" + app.getmTeamId()).getAsJsonArray("GameSDT")) {
            if (game.getAsJsonObject().get("GameId").getAsInt() == gameId) {
                // Round trip through the adapter, so the extra has the app's own serialised form
                // of the game rather than the server's raw element.
                String json = adapter.convertFromGameToJson((Game) adapter.convertFromString(game.toString()));
                return new Intent(app, MatchDetailActivity.class).putExtra(MainActivity.MATCH_ID, json);
            }
        }
        // No element with that id makes the test fail here instead of opening an empty screen.
        throw new AssertionError("no game " + gameId);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        activity = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
    }

    private TextView find(String text) {
        // Searches the whole decor view, action bar included; a null result when no view shows the
        // text is what waitFor polls on.
        return TestViews.findText(activity.getWindow().getDecorView(), text);
    }

    private void waitFor(final String... texts) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The condition holds only when every given text is on screen in the same check.
                for (String text : texts) {
                    if (find(text) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tapTab(String title) {
        // The search is limited to the page indicator, so a tab whose title also appears in the
        // header or a list is not confused with that other view.
        TestViews.findText(activity.findViewById(R.id.match_detail_page_indicator), title).performClick();
    }

    /** The list row or grid cell that shows the view. */
    private static View itemOf(View view) {
        // Climbs until the parent is a ListView or GridView, which returns the row or cell itself;
        // the view must be inside such a list, or the climb never reaches one.
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void pastGameFromTheResultsShowsHeaderSummaryAndTimeline() throws Exception {
        // Game 3100 is a played game, scored 2-0, which has both a summary and an incident
        // timeline.
        open(fromResultsRow(3100));
        waitFor("Resumen", "Incidentes", "Club Atlético Belva", "Huracán de Costa Azul", "Historial", "Disparo al arco");
        assertEquals("Los Azules", text(R.id.txt_match_detail_local_team_name));
        assertEquals("Huracán de Costa Azul", text(R.id.txt_match_detail_visit_team_name));
        assertEquals("2", text(R.id.txt_local_team_score));
        assertEquals("0", text(R.id.txt_visit_team_score));
        assertEquals("Parque Belva", text(R.id.txt_match_detail_stadium));
        assertEquals("Fecha 1 - Primera fase 2026", text(R.id.txt_match_detail_stage_name));
        assertTrue(text(R.id.txt_match_detail_date).endsWith(" hrs"));

        // A statistic row carries both teams' values, here 3 and 2 shots, next to its label.
        View shots = itemOf(find("Disparo al arco"));
        assertTrue(TestViews.findText(shots, "3") != null && TestViews.findText(shots, "2") != null);
        View possession = itemOf(find("Posesión"));
        assertTrue(TestViews.findText(possession, "60%") != null && TestViews.findText(possession, "40%") != null);
        // The possession row draws its bar as a MetricGraph set as the background of its graph
        // view.
        assertTrue(possession.findViewById(R.id.match_graph).getBackground() instanceof MetricGraph);

        tapTab("Incidentes");
        waitFor("Final del partido", "Javier González");
        TextView visiting = find("Javier González");
        // The side of the timeline row shows which team the player belongs to.
        assertEquals(R.id.timeline_visiting_player, visiting.getId());
        assertTrue(TestViews.findText(itemOf(visiting), "82'") != null);
        ListView timeline = (ListView) activity.findViewById(R.id.timeline_listview);
        // Older incidents lie further down the list and are only bound once it is scrolled to
        // them.
        timeline.setSelection(17);
        waitFor("Fin del primer tiempo", "Agustín Castro");
        assertEquals(R.id.timeline_local_player, find("Agustín Castro").getId());

        // Scrolling the tab collapses the header and fades the title in; Up leaves for the parent.
        final View header = activity.findViewById(R.id.header);
        // The last row is the kick-off entry, so scrolling there also scrolls the tab far enough
        // to move the header.
        timeline.setSelection(timeline.getCount() - 1);
        waitFor("Inicio del partido");
        // A negative translation means the header has moved up, out of the way of the list.
        assertTrue(header.getTranslationY() < 0);
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Club Atlético Belva 2 - 0 Huracán de Costa Azul"));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Home is the Up button's item id, and the activity answers it by finishing.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenRecreatedOnRotationShowsItsSummaryAgain() throws Exception {
        // The controller is kept so that recreate() can rebuild the screen as a rotation does.
        ActivityController<MatchDetailActivity> controller = Robolectric.buildActivity(MatchDetailActivity.class, fromResultsRow(3100)).setup();
        activity = controller.get();
        waitFor("Resumen", "Disparo al arco");
        controller.recreate();
        // recreate() makes a new activity instance, so the field must be read again or the checks
        // would look at the destroyed one.
        activity = controller.get();
        waitFor("Resumen", "Disparo al arco");
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After recreation the summary's progress indicator must end up GONE and not stay
                // over the restored summary.
                return activity.findViewById(R.id.summary_progress_indicator).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void lineupAskedForJustBeforeTheScreenStoppedLoadsWhenItIsShownAgain() throws Exception {
        ActivityController<MatchDetailActivity> controller = Robolectric.buildActivity(MatchDetailActivity.class, fromResultsRow(3100)).setup();
        activity = controller.get();
        waitFor("Club Atlético Belva");
        tapTab("Club Atlético Belva");
        // The screen is paused and stopped right after the lineup tab asks for its data, so the
        // answer arrives while the screen is stopped.
        controller.pause().stop();
        // Cache name of the lineup answer: the service id, "_3100_", then the team id.
        final String lineup = app.getString(R.string.service_match_lineup_id) + "_3100_" + app.getmTeamId();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the answer has been stored, proving it came in while the screen was
                // stopped.
                return ServiceResultRepository.getServiceResultsForName(app, lineup) != null;
            }
        });
        controller.restart().resume();
        // Lets work posted during resume run before the tabs are switched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tapTab("Resumen");
        // Leaving the tab and coming back must show the players from the answer that arrived while
        // stopped.
        tapTab("Club Atlético Belva");
        waitFor("Martín Ferreyra", "Ignacio Vera");
    }

    @Test
    public void pushWithACachedCopyStillLoadsTheFirstTab() throws Exception {
        // The server's current answer for game 3100 is cached under the match detail service id
        // plus "_3100", with its own hash and an empty last-modified date.
        String stale = served("match_detail?3100").toString();
        ServiceResult cached = new ServiceResult();
        cached.setName(app.getString(R.string.service_match_detail_id) + "_3100");
        cached.setHash("\"stale\"");
        cached.setLastModifiedDate("");
        cached.setResult(stale);
        ServiceResultRepository.insertOrUpdate(app, cached);

        // A push carries its parameters as a JSON array of Key/Value pairs and no game JSON, so
        // the screen must load game 3100 by its id.
        open(new Intent(app, MatchDetailActivity.class).putExtra(MainActivity.PUSH_PARAMETERS, "[{\"Key\":\"GameId\",\"Value\":\"3100\"}]"));
        // With a cached copy on hand the first tab must still show its statistics.
        waitFor("Resumen", "Disparo al arco", "Posesión");
        assertEquals("Huracán de Costa Azul", text(R.id.txt_match_detail_visit_team_name));
        assertEquals("2", text(R.id.txt_local_team_score));
    }

    @Test
    public void ownLineupShowsPlayersAndATapOpensThePlayer() throws Exception {
        open(fromResultsRow(3100));
        waitFor("Club Atlético Belva");
        tapTab("Club Atlético Belva");
        waitFor("Martín Ferreyra", "Ignacio Vera");

        View starter = itemOf(find("Martín Ferreyra"));
        // The game's colour is a resource id from the application, resolved here to the same int
        // that the row's ColorDrawable holds.
        int gameColour = activity.getResources().getColor(app.getColorForGame(3100));
        assertEquals(gameColour, ((ColorDrawable) starter.findViewById(R.id.roster_player_content).getBackground()).getColor());
        GridView grid = (GridView) starter.getParent();
        // The click goes through the grid with the cell's own position, as a real tap on the cell
        // would.
        grid.performItemClick(starter, grid.getPositionForView(starter), 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The started intent names the player by the id "1001" as a string extra.
        assertEquals("1001", started.getStringExtra(PlayerActivity.PLAYER_ID));
        // Opening the player screen from that intent proves the id is enough for it to load the
        // player.
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(player.getWindow().getDecorView(), "Ferreyra") != null;
            }
        });
    }

    @Test
    public void futureGameHistoryShowsPreviousGamesAndAddsTheMatchToTheCalendarOnce() throws Exception {
        // CURSORS is static and would otherwise still hold cursors from an earlier test.
        DeviceCalendar.CURSORS.clear();
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries and
        // inserts to DeviceCalendar.
        Robolectric.buildContentProvider(DeviceCalendar.class).create(CalendarContract.AUTHORITY);
        // Game 3108 has not been played, so the score shows "-" and the history tab with the
        // calendar icon is shown.
        Intent intent = fromResultsRow(3108);
        open(intent);
        waitFor("Historial", "Racing de Las Piedras", "2-0", "0-2");
        assertEquals("-", text(R.id.txt_local_team_score));
        assertEquals("Unión de Maldonado", text(R.id.txt_match_detail_visit_team_name));
        assertFalse(text(R.id.previous_games_value_day).isEmpty());
        ImageView icon = (ImageView) activity.findViewById(R.id.previous_games_calico);
        // The drawable's source resource tells the enabled icon from the disabled one.
        assertEquals(R.drawable.calendarico, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A tap inserts one event, switches the icon to its disabled form and shows a toast.
        icon.performClick();
        assertEquals(R.drawable.calendarico_disabled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Partido agregado a tu calendario", ShadowToast.getTextOfLatestToast());
        Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "dtstart", "dtend"}, null, null, null);
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals("Club Atlético Belva vs. Unión de Maldonado", events.getString(0));
        Game game = (Game) new MatchDescriptionAdapter(app).convertFromString(intent.getStringExtra(MainActivity.MATCH_ID));
        // The event starts at the game's UTC kick-off, in milliseconds since the epoch.
        assertEquals(game.getGameDateTimeUTC().getTime(), events.getLong(1));
        // 90 * 60 * 1000 = 5,400,000 ms, so the event lasts 90 minutes.
        assertEquals(90 * 60 * 1000L, events.getLong(2) - events.getLong(1));
        events.close();

        // The same game opened again must find its event, show the disabled icon at once, and
        // ignore a tap.
        open(intent);
        waitFor("Racing de Las Piedras");
        icon = (ImageView) activity.findViewById(R.id.previous_games_calico);
        assertEquals(R.drawable.calendarico_disabled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title"}, null, null, null);
        assertEquals(1, events.getCount());
        events.close();
        // Every cursor the provider handed out, including the app's lookups, must have been closed
        // by the app.
        for (Cursor cursor : DeviceCalendar.CURSORS) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void countdownOfAGameAboutToStartStopsAtZero() throws Exception {
        // A fresh provider instance runs onCreate again, so this test starts with an empty events
        // table.
        Robolectric.buildContentProvider(DeviceCalendar.class).create(CalendarContract.AUTHORITY);
        Intent intent = fromResultsRow(3108);
        JsonObject game = new JsonParser().parse(intent.getStringExtra(MainActivity.MATCH_ID)).getAsJsonObject();
        // Same text form as the game's "GameTime", written in UTC so that the kick-off instant is
        // exact.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Kick-off 8 seconds from now, so the countdown reaches zero while the test runs.
        long kickOff = System.currentTimeMillis() + 8000;
        game.addProperty("GameTime", utc.format(new Date(kickOff)));
        // putExtra replaces the original game JSON with the copy carrying the new kick-off time.
        open(intent.putExtra(MainActivity.MATCH_ID, game.toString()));
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A filled seconds field shows that the countdown has started.
                return !text(R.id.previous_games_value_second).isEmpty();
            }
        });
        // Runs the main looper against the real clock until 2.5 seconds past kick-off; the 50 ms
        // sleeps let real time pass between ticks.
        while (System.currentTimeMillis() < kickOff + 2500) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Past kick-off the countdown must hold at 00 and not show negative or wrapped values.
        assertEquals("00", text(R.id.previous_games_value_second));
        assertEquals("00", text(R.id.previous_games_value_minute));
    }

    /** The device's calendar app, the host's part: the events table of the calendar provider. */
    public static class DeviceCalendar extends ContentProvider {
        /** Every cursor the app was handed, to check that it closes them. */
        static final List<Cursor> CURSORS = new ArrayList<Cursor>();
        /**
         * In-memory database from create(null); it has no file, so each provider instance starts
         * empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns the app writes or reads; _id as INTEGER PRIMARY KEY becomes the row
            // id returned by insert.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored; every query goes to the events table with the caller's
            // projection, selection and order.
            Cursor cursor = db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
            // Recorded before being returned so that the test can later check isClosed on each
            // one.
            CURSORS.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, as a provider's insert result carries
            // it.
            return ContentUris.withAppendedId(uri, db.insert("events", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Only query and insert are backed by the table; the type is not given, and delete and
            // update change nothing and report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
