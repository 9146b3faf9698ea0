/*
 * Tests how screens react when the club server cannot be reached, stopping ClubServer during a
 * test and restarting it on the same port. Setup records the port of the host's REST URL, because
 * ClubServer.start(port) must bring back the exact address the app already uses. The cases cover a
 * first load that fails and is retried, a dashboard that failed to load but still opens results
 * from its drawer, and a failure after data was shown, which gets a dismissable banner instead of
 * the error screen.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.stubs.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    /**
     * Port of the app's REST base URL, kept for restarting the server at the same address.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        SoccerAppApplication app = AppHost.start();
        port = Uri.parse(app.getmRestApiHost()).getPort();
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    @Test
    public void failedFirstLoadShowsErrorScreenWhoseRetryReloadsOnlyWithTheServerBack() throws Exception {
        // The server is down before the screen exists, so its first load fails and it has no data
        // to show.
        ClubServer.stop();
        final RosterActivity activity = Robolectric.buildActivity(RosterActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View error = activity.findViewById(R.id.error_network_container);
                return error != null && error.isShown();
            }
        });
        View tryAgain = activity.findViewById(R.id.network_error_try_again);

        // Retrying while the server is still down must toast "No Connection" and leave the error
        // screen up.
        tryAgain.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "No Connection".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // One second of idling lets any delayed work finish before checking that the error screen
        // is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.error_network_container).isShown());

        // Same port as the app's base URL, so the next retry reaches the restarted server.
        ClubServer.start(port);
        tryAgain.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.findViewById(R.id.error_network_container).isShown()
                        && TestViews.findText(activity.getWindow().getDecorView(), "Martín Ferreyra") != null;
            }
        });
    }

    @Test
    public void dashboardThatCouldNotLoadOpensResultsFromItsDrawer() throws Exception {
        // The drawer's menu is known from an earlier screen; then the server goes away.
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(about.findViewById(R.id.navigation_drawer_list), "Resultados") != null;
            }
        });
        // From here the server is down, so the dashboard's own load fails but the menu already
        // known still fills the drawer.
        ClubServer.stop();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View error = activity.findViewById(R.id.error_network_container);
                return error != null && error.isShown() && TestViews.findText(activity.findViewById(R.id.navigation_drawer_list), "Resultados") != null;
            }
        });
        ((View) TestViews.findText(activity.findViewById(R.id.navigation_drawer_list), "Resultados").getParent()).performClick();
        // Lets the drawer's posted click handling run and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        // Without loaded data the dashboard passes no results data, leaving the results screen to
        // load it.
        assertEquals(null, results.getStringExtra(ResultsActivity.RESULTS_DATA_FLAG));
    }

    @Test
    public void failureAfterDataShowsBannerThatATapDismisses() throws Exception {
        ActivityController<RosterActivity> controller = Robolectric.buildActivity(RosterActivity.class).setup();
        final RosterActivity activity = controller.get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(activity.getWindow().getDecorView(), "Martín Ferreyra") != null;
            }
        });

        ClubServer.stop();
        // The full pause-to-resume cycle makes the screen reload, and the reload now fails.
        controller.pause().stop().restart().start().resume();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getWindow().getDecorView().findViewById(R.id.network_error_banner_msg) != null;
            }
        });
        // The banner is the parent of its message view, and that parent takes the tap.
        View banner = (View) activity.getWindow().getDecorView().findViewById(R.id.network_error_banner_msg).getParent();
        // With data already shown the full error screen is not inflated at all, so the lookup
        // finds nothing.
        assertEquals(null, activity.findViewById(R.id.error_network_container));

        banner.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The banner counts as dismissed once its message view is gone from the window.
                return activity.getWindow().getDecorView().findViewById(R.id.network_error_banner_msg) == null;
            }
        });
    }
}
