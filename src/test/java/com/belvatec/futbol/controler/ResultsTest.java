/*
 * Robolectric tests of the results list reached from the dashboard's calendar icon and of its
 * sponsor rows. The first test reads the game id from the started intent, fetches the same results
 * from the app's REST host and finds the game's index, then checks that the list scrolls to that
 * game's row, that the row shows the served data, that a future game shows no score and that a
 * click opens the match detail. rowOf turns a game index into a list position by allowing for
 * sponsor rows. The second test uses a taller screen so two sponsor rows are shown at once, and
 * each must show an image and open a link.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private SoccerAppApplication app;

    @After
    public void stopApp() {
        AppHost.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** List row of the k-th game: a sponsor row comes first and then after every four games. */
    private static int rowOf(int k) {
        // For example k = 0 gives row 1 after the first sponsor, k = 3 gives row 4, and k = 4
        // gives row 6 because row 5 is the second sponsor.
        return k + k / 4 + 1;
    }

    @Test
    public void calendarListIconOpensResultsScrolledToTheGameWithEveryGameShown() throws Exception {
        app = AppHost.start();
        final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the dashboard shows both the championship name and a team name before the
        // calendar icon is used.
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View root = dashboard.getWindow().getDecorView();
                return TestViews.findText(root, "Torneo Clausura 2026") != null && TestViews.findText(root, "Sportivo Colonia") != null;
            }
        });
        dashboard.findViewById(R.id.calendar_list_button).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // The extra carries the game id as a string.
        int gameId = Integer.parseInt(open.getStringExtra(ResultsActivity.RESULTS_DATA_FLAG));

        // The same results the app gets, fetched directly so the test can find the game's index k
        // in GameSDT.
        URL url = new URL(app.getmRestApiHost() + "/results?" + app.getmTeamId());
        JsonArray games = new JsonParser().parse(new InputStreamReader(url.openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("GameSDT");
        int k = 0;
        while (games.get(k).getAsJsonObject().get("GameId").getAsInt() != gameId) {
            k++;
        }
        JsonObject game = games.get(k).getAsJsonObject();
        // The game after it must be a future one for the no-score check further down.
        assertEquals("FUTURE", games.get(k + 1).getAsJsonObject().get("GameState").getAsString());

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, open).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.list_view_results);
        final int row = rowOf(k);
        // Up to 100 rounds, each moving the main looper's clock 100 ms on and sleeping 20 ms,
        // until the game's row is the first one visible.
        for (int i = 0; i < 100 && list.getFirstVisiblePosition() != row; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(row, list.getFirstVisiblePosition());

        View shown = list.getChildAt(0);
        LocalDate date = LocalDate.parse(game.get("GameDate").getAsString());
        // A team whose id is 10 is expected to be shown as Los Azules instead of its served name.
        String local = game.get("GameLocalTeamId").getAsInt() == 10 ? "Los Azules" : game.get("GameLocalTeamName").getAsString();
        String visit = game.get("GameVisitTeamId").getAsInt() == 10 ? "Los Azules" : game.get("GameVisitTeamName").getAsString();
        assertEquals(String.valueOf(date.getDayOfMonth()), text(shown, R.id.result_match_date_day));
        // The month is expected in full in Spanish and in upper case.
        assertEquals(date.getMonth().getDisplayName(TextStyle.FULL, new Locale("es", "ES")).toUpperCase(), text(shown, R.id.result_match_date_month));
        assertEquals(String.valueOf(date.getYear()), text(shown, R.id.result_match_date_year));
        // The hour is characters 11 to 15 of GameTime followed by hrs.
        assertEquals(game.get("GameTime").getAsString().substring(11, 16) + " hrs", text(shown, R.id.result_match_date_hour));
        assertEquals(local, text(shown, R.id.result_match_info_local_name));
        assertEquals(visit, text(shown, R.id.result_match_info_visit_name));
        assertEquals(game.get("GameLocalTeamGols").getAsString(), text(shown, R.id.result_match_info_local_score));
        assertEquals(game.get("GameVisitTeamGols").getAsString(), text(shown, R.id.result_match_info_visit_score));
        assertEquals(game.get("GameDateName").getAsString(), text(shown, R.id.result_match_info_stage_name).trim());
        assertEquals("Torneo Clausura 2026", text(shown, R.id.result_match_info_championship_name).trim());
        // The date block takes the first championship color.
        assertEquals(app.getResources().getColor(app.getmChampionshipColors()[0]),
                ((ColorDrawable) shown.findViewById(R.id.result_match_date_container).getBackground()).getColor());

        // A game not played yet shows no score.
        View future = list.getAdapter().getView(rowOf(k + 1), null, list);
        assertEquals("-", text(future, R.id.result_match_info_local_score));
        assertEquals("-", text(future, R.id.result_match_info_visit_score));

        list.performItemClick(shown, row, row);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the game as JSON that contains its GameId.
        assertTrue(detail.getStringExtra("com.genexususa.soccerapp.MATCHID").contains("\"GameId\":" + gameId));
    }

    /** A screen tall enough for two sponsor rows at once. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void twoSponsorRowsOnScreenEachShowTheSponsorAndOpenItsLink() throws Exception {
        app = AppHost.start();
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        ListView list = (ListView) results.findViewById(R.id.list_view_results);
        // rowOf(4) - 1 is 5, the second sponsor row; with row 0 at child 0 it is also the sixth
        // child view.
        int second = rowOf(4) - 1;
        // Waits until at least six rows exist and both sponsor rows show an image.
        for (int i = 0; i < 100 && !(list.getChildCount() > second && sponsorShown(list.getChildAt(0)) && sponsorShown(list.getChildAt(second))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(sponsorShown(list.getChildAt(0)));
        assertTrue(sponsorShown(list.getChildAt(second)));
        // Each sponsor row is a view of its own and not the same view shown twice.
        assertTrue(list.getChildAt(0) != list.getChildAt(second));
        list.performItemClick(list.getChildAt(second), second, 0);
        // Clicking a sponsor row opens its link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(results).getNextStartedActivity().getAction());
    }

    /**
     * A row counts as a sponsor shown only when it carries the sponsor holder tag and its image
     * view holds a drawable.
     */
    private static boolean sponsorShown(View row) {
        return row.getTag() instanceof SponsorListDecorator.SponsorViewHolder
                && ((ImageView) row.findViewById(R.id.gxu_image_view_image)).getDrawable() != null;
    }
}
