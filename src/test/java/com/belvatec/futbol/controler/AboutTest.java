/*
 * Robolectric test of the About screen against the stub club server. It waits for the server's
 * texts to appear, then checks the tutorial images, the page dots, the team badge, the sponsor
 * images and their link, and the mail button's chooser intent. Setup starts the host before
 * building the activity, and teardown stops the server and resets Parse, so each test gets a fresh
 * server.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.view.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AboutActivity activity;

    @Before
    public void startApp() throws Exception {
        // The server must be listening before the activity starts, so the screen's request finds
        // it.
        AppHost.start();
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The screen asks for its data 100 ms after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void stopApp() {
        AppHost.stop();
    }

    @Test
    public void aboutShowsTitleTutorialBadgeSponsorsAndMailButton() throws Exception {
        // Polls the main looper until the title and the tutorial texts from the server are all on
        // screen.
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View screen = activity.getWindow().getDecorView();
                return TestViews.findText(screen, "Club Atlético Belva") != null
                        && TestViews.findText(screen, "En el inicio ves el calendario") != null
                        && TestViews.findText(screen, "Elegí qué avisos querés recibir") != null;
            }
        });
        ViewGroup images = (ViewGroup) activity.findViewById(R.id.about_images_container);
        assertEquals(6, images.getChildCount());
        // The first tutorial image is the rightmost one.
        assertEquals(R.drawable.tutorial_calendario, imageOf(images.getChildAt(5)));
        assertEquals(R.drawable.tutorial_avisos, imageOf(images.getChildAt(0)));
        CirclePageIndicator dots = (CirclePageIndicator) activity.findViewById(R.id.about_page_indicator);
        assertEquals(6, dots.totalNumber);

        // A swipe on the image strip to the second tutorial image (second from the right) lights the second dot.
        final HorizontalScrollView strip = (HorizontalScrollView) activity.findViewById(R.id.about_images_container_scroll);
        // Every image has the same width, so scroll offsets are multiples of this width.
        final int width = images.getChildAt(0).getWidth();
        // A touch-down comes before the scroll, as in a real swipe.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // An offset of 4 widths shows child 4, the second tutorial image counting from the right,
        // so dot index 1 must be lit.
        strip.scrollTo(4 * width, 0);
        assertEquals(4 * width, strip.getScrollX());
        // mCurrentPage is private, so it is read by reflection rather than through the view.
        assertEquals(1, (int) ReflectionHelpers.getField(dots, "mCurrentPage"));
        assertEquals(R.drawable.app_team_badge, imageOf(activity.findViewById(R.id.about_team_image)));

        ViewGroup sponsors = (ViewGroup) activity.findViewById(R.id.about_sponsor_images);
        assertEquals(View.VISIBLE, sponsors.getVisibility());
        assertEquals(2, sponsors.getChildCount());
        assertEquals(R.drawable.app_about_sponsor_2, imageOf(sponsors.getChildAt(1)));
        // Tapping the second sponsor must open its web link with an ACTION_VIEW intent.
        sponsors.getChildAt(1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/patrocinador2", link.getDataString());

        // The mail button wraps a mailto SENDTO intent in a chooser, so the test unwraps
        // EXTRA_INTENT before checking the address.
        activity.findViewById(R.id.about_action_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
    }

    private static int imageOf(View view) {
        // Compares drawables by the resource id the Robolectric shadow recorded when each drawable
        // was created.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
