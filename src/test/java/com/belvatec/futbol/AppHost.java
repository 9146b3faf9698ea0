package com.belvatec.futbol;

import android.net.Uri;
import android.os.Looper;

import com.belvatec.futbol.stubs.ClubServer;
import com.parse.ParseReset;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a device for the app: the club's server replacement on the port that the
 * app's REST host setting names, Play services' advertising-id bind refused as on a device
 * without them, and the main looper run until the screen shows what a test waits for.
 */
public final class AppHost {

    private AppHost() {
    }

    public static SoccerAppApplication start() throws Exception {
        SoccerAppApplication app = (SoccerAppApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ClubServer.start(Uri.parse(app.getmRestApiHost()).getPort());
        return app;
    }

    public static void stop() {
        ClubServer.stop();
        ParseReset.reset();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the screen did not show it within 10 s");
    }
}
