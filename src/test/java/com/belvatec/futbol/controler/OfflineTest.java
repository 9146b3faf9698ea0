package com.belvatec.futbol.controler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @After
    public void stopApp() {
        AppHost.stop();
    }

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
        openNewsList();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ListView list = openNewsList();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getRootView().findViewById(R.id.network_error_banner_msg) != null;
            }
        });
        assertTrue(list.isShown());
        assertNotNull(TestViews.findText(list, "Fiesta de fin de año en la sede"));
    }

    @Test
    public void theNewsListsFirstPageKeepsTheDashboardBoardsStoredPage() throws Exception {
        SoccerAppApplication app = AppHost.start();
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        openNewsList();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitForBoardNews(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void waitForBoardNews(final MainActivity dashboard) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(dashboard.findViewById(R.id.news_fragment_current), "¡Empezó el partido!") != null;
            }
        });
    }
}
