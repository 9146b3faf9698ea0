/*
 * Drawer activity that shows the club history layout and marks the history entry as selected in
 * the drawer.
 */
package com.belvatec.futbol.controler;

import android.os.Bundle;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;

/**
 * Drawer screen with the club's history text.
 */
public class ClubHistoryActivity extends GxuNavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the screen name is already in place while the base
        // activity is created.
        GA_ScreenName = getString(R.string.historyActivity_screnName);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_history);
        super.SetupNavigationDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume; with the default rows HISTORY is index 5, and a menu without it
        // gives -1.
        super.setCurrentSelectedOption(((SoccerAppApplication) getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.HISTORY));
    }
}
