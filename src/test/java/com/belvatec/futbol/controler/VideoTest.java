/*
 * Checks the video screen against the app's REST host under Robolectric. The test reads the first
 * video straight from the youtube_videos service, waits until the list has more than one row, and
 * compares row 1 with that video's title, age, duration and views. It then clicks the row's
 * thumbnail and follows the recorded intent into the player. The player must cue the same video id
 * and keep its progress overlay hidden, also after a pause, stop, restart and resume.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Runs after every test, including a failing one, so each AppHost.start is matched by a stop.
     */
    @After
    public void stopApp() {
        AppHost.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videoListShowsEachVideoAndItsThumbnailOpensThePlayerThatCuesIt() throws Exception {
        SoccerAppApplication app = AppHost.start();
        // Expected values come from the service's live answer, not constants; the query is just
        // the app id after '?'.
        URL url = new URL(app.getmRestApiHost() + "/youtube_videos?" + app.getmAppId());
        JsonObject video = new JsonParser().parse(new InputStreamReader(url.openStream(), "UTF-8"))
                .getAsJsonArray().get(0).getAsJsonObject();

        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.video_activity_list);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Row 0 is the sponsor's; row 1 the newest video.
                return list.getChildCount() > 1;
            }
        });
        View row = list.getChildAt(1);
        assertEquals(video.get("youtubeVideoTitle").getAsString(), text(row, R.id.video_activity_item_title));
        assertEquals(video.get("youtubeVideoTimeAgo").getAsString(), text(row, R.id.video_activity_item_subtitle));
        assertEquals(video.get("youtubeVideoDuration").getAsString(), text(row, R.id.video_activity_item_duration));
        assertEquals("Visualizaciones " + video.get("youtubeVideoViews").getAsString(), text(row, R.id.video_activity_item_views));

        // Robolectric does not launch the next activity on a click; it records the intent, which
        // getNextStartedActivity hands back.
        row.findViewById(R.id.video_activity_item_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), open.getComponent().getClassName());

        // Building the player from that recorded intent gives it whatever the list put into it.
        ActivityController<YoutubePlayerActivity> controller = Robolectric.buildActivity(YoutubePlayerActivity.class, open).setup();
        YoutubePlayerActivity player = controller.get();
        final YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.player_view);
        // The cued id is polled for instead of read at once, since it is null until cueing has
        // happened.
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getCuedVideoId() != null;
            }
        });
        assertEquals(video.get("youtubeVideoId").getAsString(), view.getCuedVideoId());
        assertEquals(View.GONE, player.findViewById(R.id.main_progress_container).getVisibility());
        // Back from another app, the player shows again with no progress over it.
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, player.findViewById(R.id.main_progress_container).getVisibility());
    }
}
