/*
 * Robolectric tests of the navigation drawer that screens build from the menu held by the app,
 * each run with the local app host started before and stopped after. Rows are found by their title
 * text inside the drawer list, and their icons and markers are read from the views. Drawer picks
 * start their screen after a delay, so nextStarted idles the main looper 250 ms before reading the
 * next started intent. The tests cover picking each option, a screen closed before the delay,
 * screens opened with no menu in memory, a push that opens the club history, and the store's web
 * page going back through its history.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen tall enough that the drawer lays out all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DrawerTest {

    /**
     * Drawer order, matched index by index to the icons and screens arrays in the first test.
     */
    private static final String[] TITLES = {"Inicio", "Posiciones", "Noticias", "Resultados", "Plantel", "Historia", "Tienda", "Videos"};

    private SoccerAppApplication app;

    @Before
    public void startServer() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    @Test
    public void drawerOfAScreenOpenedStraightListsTheMenuAndOpensEachScreen() throws Exception {
        final Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, "Inicio") != null && row(activity, "Videos") != null;
            }
        });
        String[] icons = {"dashboard", "standings", "news", "results", "roster", "history", "store", "videos"};
        Class<?>[] screens = {MainActivity.class, StandingsFullActivity.class, NewsListActivity.class, ResultsActivity.class,
                RosterActivity.class, ClubHistoryActivity.class, WebViewActivity.class, VideoActivity.class};
        // Row 0 last: the dashboard is the selected option until another is picked, and picking the
        // selected option again does nothing.
        for (int k = 1; k <= TITLES.length; k++) {
            // k runs from 1 to 8, so i visits rows 1 to 7 and then 0 when k is 8.
            int i = k % TITLES.length;
            if (i > 0) {
                // Before its pick a row shows the gray icon, and after it the white one.
                assertEquals(drawable(icons[i] + "_gray"), iconOf(row(activity, TITLES[i])));
            }
            row(activity, TITLES[i]).performClick();
            assertEquals(drawable(icons[i] + "_white"), iconOf(row(activity, TITLES[i])));
            Intent started = nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == WebViewActivity.class) {
                assertEquals(app.getmRestApiHost() + "/tienda", started.getStringExtra(WebViewActivity.WEBVIEW_URL));
            }
        }
        assertEquals(AboutActivity.class.getName(), clickAndGetStarted(activity, R.id.navigation_drawer_button_help).getComponent().getClassName());
        assertEquals(ConfigurationActivity.class.getName(), clickAndGetStarted(activity, R.id.navigation_drawer_button_configuration).getComponent().getClassName());
    }

    @Test
    public void aPickLeavesOnlyItsRowHighlightedAndAScreenClosedWithin200msOpensNothing() throws Exception {
        // The controller is kept so the activity can be closed later in the test.
        ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class).setup();
        final Activity activity = controller.get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, "Videos") != null;
            }
        });
        assertEquals(View.VISIBLE, row(activity, "Resultados").findViewById(R.id.navigation_drawer_list_marker).getVisibility());
        row(activity, "Noticias").performClick();
        for (String title : TITLES) {
            assertEquals(title, title.equals("Noticias") ? View.VISIBLE : View.GONE,
                    row(activity, title).findViewById(R.id.navigation_drawer_list_marker).getVisibility());
        }

        activity.findViewById(R.id.navigation_drawer_button_configuration).performClick();
        // The screen is destroyed before the 200 ms delay runs out, and 250 ms of idle then shows
        // that nothing was started.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyDrawerScreenOpenedStraightBuildsItsDrawer() throws Exception {
        Class<?>[] screens = {StandingsFullActivity.class, NewsListActivity.class, ResultsActivity.class, RosterActivity.class,
                VideoActivity.class};
        for (Class<?> screen : screens) {
            // As in a new process opened straight from a push: the menu is not in memory.
            app.setMenuResponse(null);
            final Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            AppHost.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return row(activity, "Posiciones") != null;
                }
            });
        }
    }

    @Test
    public void clubHistoryOpensFromThePushUriWithItsDrawer() throws Exception {
        Intent push = new Intent(app, MainActivity.class).putExtra(MainActivity.PUSH_URI, "gxsoccer://soccer.com/history");
        // Built with the push extra, the main activity starts the history screen, which is then
        // built from that same intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubHistoryActivity.class.getName(), started.getComponent().getClassName());

        final Activity history = Robolectric.buildActivity(ClubHistoryActivity.class, started).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(history.getWindow().getDecorView(), "Historia del club") != null
                        && TestViews.findText(history.getWindow().getDecorView(), "El club nació") != null
                        && row(history, "Historia") != null;
            }
        });
    }

    @Test
    public void storeShowsTheMenuStoreUrlAndBackWalksItsHistory() throws Exception {
        final Activity history = Robolectric.buildActivity(ClubHistoryActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row(history, "Tienda") != null;
            }
        });
        row(history, "Tienda").performClick();
        WebViewActivity store = Robolectric.buildActivity(WebViewActivity.class, nextStarted(history)).setup().get();
        WebView web = (WebView) store.findViewById(R.id.webview_control);
        String storeUrl = app.getmRestApiHost() + "/tienda";
        assertEquals(storeUrl, web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The host's web engine records the store page and a link the user follows from it.
        shadowOf(web).pushEntryToHistory(storeUrl);
        shadowOf(web).pushEntryToHistory(app.getmRestApiHost() + "/patrocinadores/1");
        store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(storeUrl, web.getUrl());
        assertFalse(store.isFinishing());
        // Another key, such as the volume, leaves the page open.
        store.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(store.isFinishing());
        store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(store.isFinishing());
    }

    private static View row(Activity activity, String title) {
        View list = activity.findViewById(R.id.navigation_drawer_list);
        View text = list == null ? null : TestViews.findText(list, title);
        // The row is the parent of the title's text view; null when the drawer list or the title
        // is not there yet.
        return text == null ? null : (View) text.getParent();
    }

    private static int iconOf(View row) {
        // Compared with drawable, which looks the same resource up by name.
        return shadowOf(((ImageView) row.findViewById(R.id.navigation_drawer_item_image)).getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        // Gives 0 when no drawable of that name exists.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static Intent clickAndGetStarted(Activity activity, int buttonId) {
        View button = activity.findViewById(buttonId);
        // The button must be visible before it is clicked.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return nextStarted(activity);
    }

    /** Drawer selections start their screen 200 ms after the tap. */
    private static Intent nextStarted(Activity activity) {
        // Idles 50 ms past that delay, then fails if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started != null);
        return started;
    }
}
