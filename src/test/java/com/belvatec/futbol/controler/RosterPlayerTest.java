/*
 * Robolectric tests of the roster screen and of the player screen it opens. A host is started
 * before and stopped after each test. Polling helpers advance the main looper's clock so image
 * loads reach the views, and the image sizes tell a served photo from a placeholder. The first
 * test checks the card count per position strip, card contents and photos, then clicks a card and
 * checks the player's details; the second opens the player screen from push parameters and
 * rebuilds it.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RosterPlayerTest {

    private SoccerAppApplication app;

    @Before
    public void startHost() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** AppHost.waitUntil with the clock moving on, so Picasso's delayed batches reach the views. */
    private static void waitWithTime(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 100 ms on the looper clock and 20 ms of real sleep, then the
        // condition must hold or the test fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The card of the named player in a strip of the roster. */
    private static View card(Activity roster, int grid, String name) {
        // Climbs from the text view that shows the name to the strip's direct child, which is the
        // whole card.
        View card = TestViews.findText(roster.findViewById(grid), name);
        while (card.getParent() != roster.findViewById(grid)) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** The size of the bitmap that an image view shows: the served photo is 80x100, a placeholder 96x96. */
    private static String shownSize(View image) {
        Drawable shown = ((ImageView) image.findViewById(R.id.gxu_image_view_image)).getDrawable();
        // Null when the image view shows nothing or something that is not a bitmap.
        return shown instanceof BitmapDrawable
                ? ((BitmapDrawable) shown).getBitmap().getWidth() + "x" + ((BitmapDrawable) shown).getBitmap().getHeight() : null;
    }

    private static void waitForPlayer(final PlayerActivity player) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The detail container becoming visible marks the player's data as loaded.
                return player.findViewById(R.id.player_detail_container).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void rosterShowsFiveStripsByPositionAndACardOpensThePlayer() throws Exception {
        final RosterActivity roster = Robolectric.buildActivity(RosterActivity.class).setup().get();
        final ViewGroup goalkeepers = (ViewGroup) roster.findViewById(R.id.roster_goalkeeper_h_grid);
        waitWithTime(new Callable<Boolean>() {
            public Boolean call() {
                // A spacer, then each card with its spacer.
                return goalkeepers.getChildCount() == 7;
            }
        });
        // Each strip has one leading spacer plus two children per card, so defenders with 7
        // players have 15 children.
        int[] grids = {R.id.roster_defender_h_grid, R.id.roster_midfielder_h_grid, R.id.roster_forward_h_grid, R.id.roster_coach_h_grid};
        int[] players = {7, 7, 5, 2};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(1 + 2 * players[i], ((ViewGroup) roster.findViewById(grids[i])).getChildCount());
        }
        final View card = card(roster, R.id.roster_defender_h_grid, "Diego Lemos");
        assertEquals("2", ((TextView) card.findViewById(R.id.roster_player_number)).getText().toString());
        // A player with a photo shows the served photo; the one without keeps a placeholder.
        final View noPhoto = card(roster, R.id.roster_forward_h_grid, "Franco Sánchez").findViewById(R.id.roster_player_image);
        waitWithTime(new Callable<Boolean>() {
            public Boolean call() {
                // Diego Lemos has a photo and shows 80x100, while Franco Sánchez has none and
                // keeps the 96x96 placeholder.
                return "80x100".equals(shownSize(card.findViewById(R.id.roster_player_image))) && "96x96".equals(shownSize(noPhoto));
            }
        });

        card.performClick();
        // The clicked card starts PlayerActivity, and that intent is then used to build the
        // screen.
        Intent open = shadowOf(roster).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        waitForPlayer(player);
        waitWithTime(new Callable<Boolean>() {
            public Boolean call() {
                return "80x100".equals(shownSize(player.findViewById(R.id.player_detail_image)));
            }
        });
        assertEquals("Diego", text(player, R.id.player_detail_first_name));
        assertEquals("Lemos", text(player, R.id.player_detail_last_name));
        assertEquals("2", text(player, R.id.player_detail_number));
        assertEquals("Uruguay", text(player, R.id.player_detail_country));
        assertEquals("31", text(player, R.id.player_detail_age));
        // Height is shown with a comma as the decimal mark.
        assertEquals("1,84", text(player, R.id.player_detail_height));
        assertEquals("79", text(player, R.id.player_detail_weight));
        assertEquals("Nació en Montevideo (Uruguay). Llegó al club en 2019 desde Sportivo Colonia.", text(player, R.id.player_detail_bio));
        assertTrue(text(player, R.id.player_detail_profile).startsWith("Defensor. En la temporada: "));
    }

    @Test
    public void aPushWithPlayerIdShowsThatPlayer() throws Exception {
        // PlayerActivity is opened directly with push parameters that carry only a PlayerId.
        Intent push = new Intent(app, PlayerActivity.class)
                .putExtra(MainActivity.PUSH_PARAMETERS, "[{\"Key\":\"PlayerId\",\"Value\":\"1009\"}]");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, push).setup();
        PlayerActivity player = controller.get();
        waitForPlayer(player);
        // Turned on its side, the screen is built again for the same player.
        controller.recreate();
        // recreate builds a new activity, so it is fetched again and waited for before its fields
        // are read.
        player = controller.get();
        waitForPlayer(player);
        assertEquals("Franco", text(player, R.id.player_detail_first_name));
        assertEquals("Sánchez", text(player, R.id.player_detail_last_name));
        assertEquals("9", text(player, R.id.player_detail_number));
        assertEquals("1,83", text(player, R.id.player_detail_height));
        assertTrue(text(player, R.id.player_detail_profile).startsWith("Delantero. En la temporada: "));
    }
}
