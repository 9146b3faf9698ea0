/*
 * Tests the news list, its paging and tweet filter, and the share buttons of a single item against
 * the host's server. page() makes the same "news" query the app makes, so expected titles, bodies
 * and links come from the served data, not from constants. The list mixes sponsor rows into the
 * items, and rowOf, showRow and tapRow turn an item index into a list row, scroll it into view and
 * click it. openList waits for the first page of 10 items plus 3 sponsor rows, 13 rows in all,
 * before each test goes on.
 */
package com.belvatec.futbol.controler;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.facebook.FacebookActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private SoccerAppApplication app;
    /**
     * Kept so that tests can take the list screen through stop and restart.
     */
    private ActivityController<NewsListActivity> controller;
    private NewsListActivity activity;
    private ListView list;

    @Before
    public void startApp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    /** The replacement's answer for "news" with the app's query: app id, filter, from, count. */
    private JsonArray page(int filter, int from) throws Exception {
        // The query is app id, filter, first index and a count of 10; filter 0 is every item and 2
        // is tweets only.
        URL url = new URL(app.getmRestApiHost() + "/news?" + app.getmAppId() + "," + filter + "," + from + ",10");
        return new JsonParser().parse(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonArray();
    }

    private static String text(JsonObject item, String key) {
        return item.get(key).getAsString();
    }

    /** List row of the k-th item: a sponsor row comes first and then after every four items. */
    private static int rowOf(int k) {
        // For example k = 0 gives row 1, k = 4 gives 4 + 1 + 1 = 6, and k = 10 gives 13, skipping
        // the sponsor rows at 0, 5 and 10.
        return k + k / 4 + 1;
    }

    private View showRow(int row) {
        // setSelection scrolls the row into view, and idling lets the list lay it out and bind it.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted; the row must be on screen after scrolling.
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    private void openList() throws Exception {
        controller = Robolectric.buildActivity(NewsListActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.news_list);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 13 rows = 10 items + the sponsor rows at 0, 5 and 10; a child count above zero
                // means they are laid out.
                return list.getAdapter().getCount() == 13 && list.getChildCount() > 0;
            }
        });
    }

    private static int firstOf(JsonArray page, boolean tweet) {
        for (int k = 0; k < page.size(); k++) {
            // An item whose "NewsItemType" is 2 counts as a tweet; the first item whose tweet flag
            // matches is returned.
            if ((page.get(k).getAsJsonObject().get("NewsItemType").getAsInt() == 2) == tweet) {
                return k;
            }
        }
        throw new AssertionError("no such item on the page");
    }

    private Intent tapRow(int row) {
        // The row index serves as both the position and the id of the click.
        list.performItemClick(showRow(row), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newsListShowsPagesWithSponsorRowsFiltersAndOpensItems() throws Exception {
        openList();
        JsonArray first = page(0, 0);
        String title = text(first.get(0).getAsJsonObject(), "NewsItemTitle");
        assertNotNull(TestViews.findText(showRow(rowOf(0)), title));
        // Rows 0 and 5 are sponsor rows, as rowOf places them.
        assertNotNull(showRow(0).findViewById(R.id.sponsorImage));
        assertNotNull(showRow(5).findViewById(R.id.sponsorImage));

        // A news row opens the item with its fields, a tweet its status page.
        int k = firstOf(first, false);
        JsonObject news = first.get(k).getAsJsonObject();
        Intent item = tapRow(rowOf(k));
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(text(news, "NewsItemTitle"), item.getStringExtra(NewsItemActivity.NEWS_ITEM_TITLE));
        assertEquals(text(news, "NewsItemUrl"), item.getStringExtra(NewsItemActivity.NEWS_ITEM_URL));
        int t = firstOf(first, true);
        Intent tweet = tapRow(rowOf(t));
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // A tweet opens its status page, built from the item's "NewsItemId".
        assertEquals("http://twitter.com/ClubBelva/status/" + text(first.get(t).getAsJsonObject(), "NewsItemId"), tweet.getDataString());

        // A sponsor row opens the sponsor's link once its answer is in.
        final ImageView sponsor = (ImageView) showRow(0).findViewById(R.id.gxu_image_view_image);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sponsor.getDrawable() != null;
            }
        });
        Intent link = tapRow(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());

        // The end of the list loads the next page of 10.
        final JsonArray second = page(0, 10);
        // Scrolling to the last row asks for the next page, from index 10.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 25 rows = 20 items + sponsor rows at 0, 5, 10, 15 and 20.
                return list.getAdapter().getCount() == 25;
            }
        });
        assertNotNull(TestViews.findText(showRow(rowOf(10)), text(second.get(0).getAsJsonObject(), "NewsItemTitle")));
        // Row 15 is a sponsor row, and it opens the same link as row 0.
        assertEquals(link.getDataString(), tapRow(15).getDataString());

        // The tweets filter reloads from the first page with tweets only. Tapped from the top of the
        // list: from further down the 13 new rows would show their end and ask for the next page at once.
        final String firstTweet = text(page(2, 0).get(0).getAsJsonObject(), "NewsItemBody");
        showRow(0);
        activity.findViewById(R.id.news_list_filter_twitter).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 13 && TestViews.findText(showRow(rowOf(0)), firstTweet) != null;
            }
        });
        for (int row = 1; row < 5; row++) {
            // The first four rows after the leading sponsor are items 0 to 3, and each must be a
            // tweet.
            assertEquals(2, ((NewsItem) showRow(row).getTag()).getmNewsType());
        }
    }

    @Test
    public void comingBackFromAnItemShowsEachPageOnce() throws Exception {
        openList();
        // Loads the second page first, so that a page added twice on return would show as more
        // than 25 rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 25;
            }
        });
        // Opening an item and taking the list through stop and restart is what coming back from
        // that item does.
        tapRow(rowOf(10));
        controller.pause().stop().restart().start().resume();
        // About a second of looper runs against the real clock, letting any reload finish before
        // the count is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void newsItemShowsTheItemAndItsShareButtonsStartEachShare() throws Exception {
        // The launcher's start initializes Facebook's SDK; the host grants the manifest's INTERNET.
        Robolectric.buildActivity(MainActivity.class).create();
        // The host grants INTERNET to the application, as installing the app with its manifest
        // would.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        openList();
        // Tapping the first plain news item gives the intent the item screen is then built from.
        Intent open = tapRow(rowOf(firstOf(page(0, 0), false)));
        String title = open.getStringExtra(NewsItemActivity.NEWS_ITEM_TITLE);
        String url = open.getStringExtra(NewsItemActivity.NEWS_ITEM_URL);
        ActivityController<NewsItemActivity> controller = Robolectric.buildActivity(NewsItemActivity.class, open).setup();
        NewsItemActivity item = controller.get();

        assertEquals(title, ((TextView) item.findViewById(R.id.news_item_activity_title)).getText().toString());
        assertEquals(open.getStringExtra(NewsItemActivity.NEWS_ITEM_DATE), ((TextView) item.findViewById(R.id.news_item_activity_date)).getText().toString());
        assertEquals(open.getStringExtra(NewsItemActivity.NEWS_ITEM_BODY), ((TextView) item.findViewById(R.id.news_item_activity_body)).getText().toString());

        int[] shares = {R.id.news_item_share_facebook, R.id.news_item_share_twitter, R.id.news_item_share_email, R.id.news_item_share_sms};
        // The action button fans out the four share buttons, each of which must then be visible.
        item.findViewById(R.id.news_item_action_button).performClick();
        for (int id : shares) {
            assertEquals(View.VISIBLE, item.findViewById(id).getVisibility());
        }

        item.findViewById(R.id.news_item_share_facebook).performClick();
        Intent facebook = shadowOf(item).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook share starts the SDK's own activity, and its extras carry the item's URL.
        assertTrue(facebook.getExtras().toString().contains(url));

        item.findViewById(R.id.news_item_share_twitter).performClick();
        Intent tweet = shadowOf(item).getNextStartedActivity();
        // The tweet text is the title, a space and the item's short URL, passed in the "text"
        // query parameter.
        assertEquals(title + " " + open.getStringExtra(NewsItemActivity.NEWS_ITEM_SHORT_URL), tweet.getData().getQueryParameter("text"));

        item.findViewById(R.id.news_item_share_email).performClick();
        Intent mail = shadowOf(item).getNextStartedActivity();
        // Email and SMS open with no recipient; the subject, body or message carry the title and
        // URL.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        item.findViewById(R.id.news_item_share_sms).performClick();
        Intent sms = shadowOf(item).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(title));

        // Back from the share app, the buttons fan out to the same resting places as at first.
        item.findViewById(R.id.news_item_action_cancel_button).performClick();
        // Cancel folds the buttons away, and a second of idling lets that animation end before the
        // screen stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().restart().resume();
        item.findViewById(R.id.news_item_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 210 dp in pixels, rounded: at density 1.5 it is 315, and the Facebook button must rest
        // there again after the restart.
        assertEquals(Math.round(210 * item.getResources().getDisplayMetrics().density),
                ((RelativeLayout.LayoutParams) item.findViewById(R.id.news_item_share_facebook).getLayoutParams()).topMargin);
    }
}
