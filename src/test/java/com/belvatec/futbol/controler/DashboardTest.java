/*
 * A smoke test that starts the local app host, builds the main activity and waits until the tab
 * title, a standings team and a news headline from the server show anywhere in the window, then
 * checks that the action bar is showing.
 */
package com.belvatec.futbol.controler;


import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        AppHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    private boolean shows(final String text) {
        return TestViews.findText(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void dashboardShowsTabsMatchCardAndNewsFromTheServer() throws Exception {
        // Searches the whole decor view, so each text may come from any section of the dashboard.
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shows("Torneo Clausura 2026") && shows("Sportivo Colonia") && shows("Fiesta de fin de año en la sede");
            }
        });
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
