/*
 * Robolectric test of the full standings screen, which has one tab per competition and a table for
 * the selected one. rowWith draws each row through the list's adapter and searches it for a text,
 * so rows can be checked whether or not they are on screen. The test checks the first table's size
 * and the highlighting of the team's own row, switches tabs, and then clicks a tab that is not yet
 * loaded followed at once by one that is. It also counts the stored standings results to check
 * that the late answer is kept.
 */
package com.belvatec.futbol.controler;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.belvatec.futbol.AppHost;
import com.belvatec.futbol.R;
import com.belvatec.futbol.model.ServiceResult;
import com.belvatec.futbol.model.ServiceResultRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StandingsFullTest {

    @After
    public void stopApp() {
        AppHost.stop();
    }

    /** The table's row showing text, as the list's adapter draws it, or null. */
    private static View rowWith(ListView table, String text) {
        // Each row is drawn fresh with no view to reuse; an absent adapter or a text found in no
        // row gives null.
        for (int i = 0; table.getAdapter() != null && i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table);
            if (TestViews.findText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void oneTabPerCompetitionAndTheSelectedTablesWithTheOwnTeamHighlighted() throws Exception {
        AppHost.start();
        final StandingsFullActivity activity = Robolectric.buildActivity(StandingsFullActivity.class).setup().get();
        final View tabs = activity.findViewById(R.id.standingsfull_tabs);
        final ListView table = (ListView) activity.findViewById(R.id.standingsfull_list);
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return table.isShown() && rowWith(table, "Sportivo Colonia") != null;
            }
        });
        assertTrue(TestViews.findText(tabs, "Torneo Clausura 2026") != null && TestViews.findText(tabs, "Primera fase 2026") != null);
        assertEquals(8, table.getAdapter().getCount());

        View own = rowWith(table, "Los Azules");
        // Masking with BOLD checks only the bold bit of the style, whatever other bits are set.
        assertEquals(Typeface.BOLD, TestViews.findText(own, "Los Azules").getTypeface().getStyle() & Typeface.BOLD);
        assertEquals(activity.getResources().getColor(R.color.gray_scale_palette_6),
                ((ColorDrawable) own.findViewById(R.id.standingsfull_background).getBackground()).getColor());

        TestViews.findText(tabs, "Fase de grupos 2026").performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return table.isShown() && rowWith(table, "Deportes Cordillera") != null;
            }
        });
        // The group stage table has 4 rows; it holds the team's own row but not Sportivo Colonia.
        assertEquals(4, table.getAdapter().getCount());
        assertNull(rowWith(table, "Sportivo Colonia"));
        assertTrue(rowWith(table, "Los Azules") != null);

        // A tab not loaded yet, then at once one that is: the late answer is kept but not shown.
        TestViews.findText(tabs, "Primera fase 2026").performClick();
        TestViews.findText(tabs, "Torneo Clausura 2026").performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts stored results whose name begins with the standings service id and an
                // underscore; 3 means every tab's answer has been stored.
                int stored = 0;
                for (ServiceResult result : ServiceResultRepository.getAllServiceResults(activity)) {
                    stored += result.getName().startsWith(activity.getString(R.string.service_standingsfull_id) + "_") ? 1 : 0;
                }
                return stored == 3;
            }
        });
        // Even after the late answer arrived, the table still shows the 8 rows of the tab selected
        // last.
        assertTrue(rowWith(table, "Sportivo Colonia") != null);
        assertEquals(8, table.getAdapter().getCount());
    }
}
