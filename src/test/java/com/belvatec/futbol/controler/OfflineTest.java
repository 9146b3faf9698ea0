/*
 * Robolectric tests of the news list and the dashboard's news board after the shadowed
 * ConnectivityManager stops reporting an active network. Each test first opens screens while the
 * network is up, then sets the active network to null and opens them again, expecting the stored
 * news, the network error banner or the board's headline. The last test also reads, deletes and
 * rewrites a stored page through ServiceResultRepository to see the board with no stored items and
 * with one.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.model.ServiceResult;
import com.belvatec.futbol.model.ServiceResultRepository;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @After
    public void stopApp() {
        AppHost.stop();
    }

    /**
     * Builds a NewsListActivity through create, start and resume, then waits until the list holds
     * the known headline, so callers get a filled list whether the network is up or not.
     */
    private static ListView openNewsList() throws Exception {
        final NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.news_list);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(list, "Fiesta de fin de año en la sede") != null;
            }
        });
        return list;
    }

    @Test
    public void withTheNetworkDownTheStoredNewsPageIsShownWithTheBanner() throws Exception {
        SoccerAppApplication app = AppHost.start();
        // Opened once with the network up, so a news page is there to show after it goes away.
        openNewsList();

        // From here on the shadowed ConnectivityManager has no active network for the rest of this
        // test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ListView list = openNewsList();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The banner is searched from the root view because it sits outside the list.
                return list.getRootView().findViewById(R.id.network_error_banner_msg) != null;
            }
        });
        assertTrue(list.isShown());
        assertNotNull(TestViews.findText(list, "Fiesta de fin de año en la sede"));
        // No sponsor answer came: its row opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void theNewsListsFirstPageKeepsTheDashboardBoardsStoredPage() throws Exception {
        SoccerAppApplication app = AppHost.start();
        // The board loads its page first and the news list then loads its own first page; the
        // dashboard opened offline must still show the board's headline.
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        openNewsList();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void theDashboardBoardWithNoStoredNewsTakesATapAndOneStoredItemShows() throws Exception {
        SoccerAppApplication app = AppHost.start();
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The board's stored page is named after the news service id followed by _0_5; this name
        // is deleted here and rewritten at the end.
        String pageName = app.getString(R.string.service_news_id) + "_0_5";
        // Read before the delete so its JSON can be cut down and stored again later.
        ServiceResult page = ServiceResultRepository.getServiceResultsForName(app, pageName);
        ServiceResultRepository.deleteServiceResultsWithName(app, pageName);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dashboard.getWindow().getDecorView().findViewById(R.id.network_error_banner_msg) != null;
            }
        });
        View board = dashboard.findViewById(R.id.news_list);
        assertTrue(board.isShown());
        // A tap built by hand: a down and an up event at 90 percent of the board's width and 100
        // pixels down, each recycled once dispatched.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down + 40, action, board.getWidth() * 0.9f, 100, 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // A stored first page of one item.
        JsonArray items = new JsonParser().parse(page.getResult()).getAsJsonArray();
        // Only the first item of the saved array is kept; the next dashboard must still show the
        // headline, so one stored item is enough for the board.
        JsonArray one = new JsonArray();
        one.add(items.get(0));
        page.setResult(one.toString());
        ServiceResultRepository.insertOrUpdate(app, page);
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Waits until the board's current news fragment shows the headline that every test here takes
     * as the sign the board is filled.
     */
    private static void waitForBoardNews(final MainActivity dashboard) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(dashboard.findViewById(R.id.news_fragment_current), "¡Empezó el partido!") != null;
            }
        });
    }
}
