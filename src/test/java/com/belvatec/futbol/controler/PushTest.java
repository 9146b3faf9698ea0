/*
 * Robolectric tests of push channel subscription and of how pushes are shown and opened. A host is
 * started before and stopped after each test. The helpers read the Parse installation's channels,
 * the channel list saved in the MyPreferences shared preferences, and the notifications held by
 * the shadowed NotificationManager, and they deliver a push by broadcasting the Parse receive
 * intent. The tests cover the dashboard's default subscription, single switches and the all
 * selector on the settings screen, an empty settings screen, notification content and where a
 * tapped notification leads.
 */
package com.belvatec.futbol.controler;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private SoccerAppApplication app;

    @Before
    public void startHost() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stopHost() {
        AppHost.stop();
    }

    /**
     * An installation that was never subscribed may have no channels list; it is treated as empty
     * so size checks still work.
     */
    private List<?> channels() {
        List<?> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        return channels == null ? Arrays.asList() : channels;
    }

    private String storedChannels() {
        return app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString(app.getString(R.string.configuration_notification_flag), null);
    }

    /**
     * Equal size plus containsAll means the installation holds exactly these distinct channels in
     * any order; with no arguments it waits for no channels at all.
     */
    private void waitForChannels(final String... expected) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return channels().size() == expected.length && channels().containsAll(Arrays.asList(expected));
            }
        });
    }

    private List<Notification> pushes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Idling the main looper lets the receiver run before the caller checks the notifications.
     */
    private void push(String data) {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardResumeSubscribesTheDefaultChannelsAndStoresTheList() throws Exception {
        // setup runs create, start and resume; the subscription starts from there.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForChannels("Goles", "Partidos");
        // The saved list also names a channel that is not subscribed, so it holds every channel
        // and not only the active ones.
        assertTrue(storedChannels().contains("Ofertas de la tienda oficial"));
        // The request ran on a thread of its own: the main thread keeps its priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    /**
     * Waits until the goals row is drawn and returns the controller so tests can pause and resume
     * the same screen.
     */
    private ActivityController<ConfigurationActivity> openSettings() throws Exception {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        final ConfigurationActivity activity = controller.get();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestViews.findText(activity.getWindow().getDecorView(), "Aviso en cada gol del equipo") != null;
            }
        });
        return controller;
    }

    /**
     * The text view's parent is taken as the row, so the switch must sit in the same parent as the
     * description.
     */
    private static Switch switchOf(ConfigurationActivity activity, String description) {
        View row = (View) TestViews.findText(activity.getWindow().getDecorView(), description).getParent();
        return (Switch) row.findViewById(R.id.configuration_push_list_item_checkbox);
    }

    @Test
    public void settingsSwitchUnsubscribesItsChannel() throws Exception {
        // Subscribes the default channels without opening the dashboard.
        new ConfigurationController(app).callService();
        waitForChannels("Goles", "Partidos");
        ActivityController<ConfigurationActivity> controller = openSettings();
        ConfigurationActivity activity = controller.get();
        Switch goals = switchOf(activity, "Aviso en cada gol del equipo");
        assertTrue(goals.isChecked());
        goals.performClick();
        // The toast names the channel that was switched off, and Goles then leaves the
        // installation.
        assertEquals("Desactivaste las notificaciones de Aviso en cada gol del equipo", ShadowToast.getTextOfLatestToast());
        waitForChannels("Partidos");
        controller.pause();
        // Checked after pause: the saved entry for channel id 1 now holds FALSE.
        assertTrue(storedChannels().contains("\"ChannelId\":1,\"ChannelCurrentValue\":\"FALSE\""));

        // Back without a stop (a dialog over the screen): the list keeps the switch off.
        controller.resume();
        // Idling lets the work started by resume reach the list before the switch is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchOf(activity, "Aviso en cada gol del equipo").isChecked());
        waitForChannels("Partidos");
    }

    @Test
    public void allSwitchOffAfterEveryChannelWasSwitchedOnUnsubscribesThemAll() throws Exception {
        new ConfigurationController(app).callService();
        waitForChannels("Goles", "Partidos");
        ConfigurationActivity activity = openSettings().get();
        // Goals and games start on, so each is switched off and then on again.
        for (String description : new String[]{"Aviso en cada gol del equipo", "Inicio y final de cada partido"}) {
            switchOf(activity, description).performClick();
            switchOf(activity, description).performClick();
        }
        // News and shop offers start off, so one click each switches them on; after that every
        // switch is on and the all selector shows checked.
        switchOf(activity, "Noticias del club").performClick();
        switchOf(activity, "Ofertas de la tienda oficial").performClick();
        Switch all = (Switch) activity.findViewById(R.id.configuration_all_selector);
        assertTrue(all.isChecked());
        waitForChannels("Goles", "Partidos", "Noticias", "Tienda");

        all.performClick();
        // Advancing the clock one second lets delayed work from the all selector run before the
        // toast and the channels are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.configuration_all_unselected), ShadowToast.getTextOfLatestToast());
        // No arguments: every channel must be gone.
        waitForChannels();
    }

    @Test
    public void settingsScreenOpensBeforeAnyChannelWasStored() throws Exception {
        // No subscription ran first, so the list has no rows, and pausing saves an empty JSON
        // array.
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.configuration_list)).getCount());
        controller.pause();
        assertEquals("[]", storedChannels());
    }

    @Test
    public void pushBecomesANotification() throws Exception {
        // A push without a uri gives no notification; the same push with a uri gives one.
        push("{\"alert\":\"Gol de Belva\",\"title\":\"Belva 1 - 0\",\"summary\":\"Minuto 14\"}");
        assertEquals(0, pushes().size());
        push("{\"alert\":\"Gol de Belva\",\"title\":\"Belva 1 - 0\",\"summary\":\"Minuto 14\",\"uri\":\"gxsoccer://soccer.com/game\"}");
        assertEquals(1, pushes().size());
        Notification notification = pushes().get(0);
        assertEquals("Belva 1 - 0", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Minuto 14", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title and summary become the notification's title and text, and the alert becomes
        // its big text.
        assertEquals("Gol de Belva", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void eachNotificationOpensTheScreenOfItsOwnPush() throws Exception {
        push("{\"alert\":\"Empieza el partido\",\"title\":\"Belva - Minas\",\"summary\":\"Torneo Clausura\",\"uri\":\"gxsoccer://soccer.com/game\",\"Parameters\":[{\"Key\":\"GameId\",\"Value\":\"1100\"}]}");
        push("{\"alert\":\"Nuevas noticias\",\"title\":\"Noticias\",\"summary\":\"Club\",\"uri\":\"gxsoccer://soccer.com/news\"}");
        assertEquals(2, pushes().size());
        Notification game = pushes().get(0);
        assertEquals("Belva - Minas", game.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent of the first push shows which activity it starts and with
        // which extras.
        game.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("gxsoccer://soccer.com/game", tapped.getStringExtra(MainActivity.PUSH_URI));
        // MainActivity built from the tapped intent routes the game uri to MatchDetailActivity and
        // passes on the push's Parameters JSON unchanged.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("[{\"Key\":\"GameId\",\"Value\":\"1100\"}]", started.getStringExtra(MainActivity.PUSH_PARAMETERS));
    }
}
