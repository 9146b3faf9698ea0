/*
 * Shows the team roster as five horizontally scrolling rows of player cards, one row per field
 * position. onStart hides the roster container and requests the roster for the application's team
 * id through NetworkHelper with a RosterServiceAdapter. The reply comes back in
 * networkHelperCallback, which splits the player list into five position lists and fills each row
 * with loadMyGrid. Tapping a card opens PlayerActivity with that player serialized as JSON.
 * Metadata responses are handed to the base activity, and failed roster responses go to its
 * no-data or network-error handler depending on whether a response has already arrived.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Player;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;

public class RosterActivity extends GxuNavigationDrawerActivity implements NetworkHelper.NetworkHelperListener {

    public static final String DEBUG_NAME = "ROSTER_ACTIVITY";
    public static final String ROSTER_DATA_FLAG = "ROSTER_DATA";
    String content;
    private ViewGroup container;
    private Context mContext;
    /**
     * The full roster from the last successful response; the five lists below are rebuilt from it
     * by dividePlayersIntoPositions, each keeping the service order.
     */
    private ArrayList<Player> mListOfPlayers;
    private ArrayList<Player> mListOfGoalKeepers;
    private ArrayList<Player> mListOfDefenders;
    private ArrayList<Player> mListOfForwards;
    private ArrayList<Player> mListOfCoaches;
    private ArrayList<Player> mListOfMidfielders;
    /**
     * Visible while the request is pending; it is hidden only once a successful response holds at
     * least one player.
     */
    private LinearLayout progressIndicator;
    // flag to control error handling
    private boolean loadedData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate runs, so the value is already in place when the base
        // class starts.
        this.GA_ScreenName = getString(R.string.roster_activity_screenName); // Get screenName for GoogleAnalytics
        super.onCreate(savedInstanceState); // To activate GA

        // Google Analytics Screen Name
        Tracker t = ((SoccerAppApplication) getApplication()).getTracker(
                SoccerAppApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.roster_activity_screenName));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_roster);
        mContext = this;
        // Runs after setContentView, so the drawer setup works on the inflated roster layout.
        super.SetupNavigationDrawer();

    }

    @Override
    public void onStart() {
        super.onStart();

        Resources res = getBaseContext().getResources();

        progressIndicator = (LinearLayout) findViewById(R.id.roster_progress);
        container = (ViewGroup) findViewById(R.id.roster_container);
        // onStart runs again each time the activity returns to the foreground, so each return
        // hides the roster and sends a fresh request.
        container.setVisibility(View.GONE);

        // Make the service call
        NetworkHelper helper = new NetworkHelper(getBaseContext(), this);
        // Get the teamId parameter
        String url = res.getString(R.string.service_roster_url) + "?" + ((SoccerAppApplication) getApplication()).getmTeamId();

        // The query string is the bare team id after '?', with no parameter name;
        // RosterServiceAdapter turns the reply text into the ArrayList<Player> read back in
        // networkHelperCallback.
        helper.getServiceData(res.getString(R.string.service_roster_id), url, new RosterServiceAdapter());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the roster entry as the current drawer option each time the activity resumes.
        super.setCurrentSelectedOption(((SoccerAppApplication) getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.ROASTER));

        Log.e("RESULTSACTIVITY", "OnResume");
    }

    /**
     * Rebuilds one position row. The grid is emptied, a 4dp spacer leads, and each player adds a
     * fixed-size card tinted with colorId followed by its own 4dp spacer, so a row of n players
     * holds 2n + 1 children in list order. colorId is a color resource id, not a color value.
     */
    private void loadMyGrid(int horizontalScrollId, int gridLayoutId, ArrayList<Player> listOfPlayers, int colorId) {

        // Clear my Old grid
        HorizontalScrollView hv = (HorizontalScrollView) findViewById(horizontalScrollId);
        GridLayout gl = (GridLayout) hv.findViewById(gridLayoutId);
        gl.removeAllViews();

        // In pixels: 120dp at density 2.0 gives 240px, and 130dp below gives 260px.
        int widthInPx = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
                .getDisplayMetrics()));

        int heightInPx = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 130, getResources()
                .getDisplayMetrics()));

        LinearLayout l;
        int position =0;

        int marginValue = UtilHelper.convertDPtoPx(this.getBaseContext(), 4);
        View nearView = new View(getBaseContext());
        LinearLayout.LayoutParams nearLayout = new LinearLayout.LayoutParams(marginValue, LinearLayout.LayoutParams.MATCH_PARENT);
        nearView.setLayoutParams(nearLayout);
        gl.addView(nearView);

        for (Player p : listOfPlayers) {
            // position counts the cards in this row from 1 and only feeds the placeholder image
            // choice.
            position++;
            l = (LinearLayout) this.getLayoutInflater().inflate
                    (R.layout.linear_layout_roster_item, null, false);
            l.setBackgroundColor(this.getResources().getColor(colorId));

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(widthInPx, heightInPx);

            marginValue = UtilHelper.convertDPtoPx(this.getBaseContext(), 4);
            // Each card needs a fresh spacer because a View can be added to only one parent.
            nearView = new View(getBaseContext());
            nearLayout = new LinearLayout.LayoutParams(marginValue, LinearLayout.LayoutParams.MATCH_PARENT);
            nearView.setLayoutParams(nearLayout);

            l.setLayoutParams(layoutParams);
            ((TextView) l.findViewById(R.id.roster_player_name)).setText(p.getFirstName() + " " + p.getLastName());
            ((TextView) l.findViewById(R.id.roster_player_number)).setText(p.getSquadNumber());

            // An image URL of ten characters or fewer is treated as absent, and a bundled drawable
            // is used instead.
            if (p.getImageUrl().length() > 10) {
                ((gxuImageView) l.findViewById(R.id.roster_player_image)).setImage(p.getImageUrl());
            } else {

                switch (p.getPosition()) {
                    case COACH:
                        ((gxuImageView) l.findViewById(R.id.roster_player_image)).
                                setImage(R.drawable.lineup_dt);
                        break;

                    default:
                        // All Other players
                        String s = (position % 9 == 0) ? "10" : Integer.toString(position % 9);
                        String idOfImage = "lineup_starting_" + s;
                        Log.e("ROSTER IMAGE", idOfImage);
                        // getIdentifier looks the drawable up by name and returns 0 when no such
                        // resource exists.
                        int img = getResources().getIdentifier(idOfImage, "drawable", getPackageName());
                        Log.e("ROSTER IMAGE", img + "");

                        ((gxuImageView) l.findViewById(R.id.roster_player_image)).setImage(img);
                        break;
                }


            }

            // Serialized once while the card is built, so a click sends the player as it was at
            // load time.
            final String playerJson = p.toJson();

            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    // Pass player
                    intent.putExtra("PLAYERJSON", playerJson);
                    startActivity(intent);
                }
            });

            // The card goes in first and then its spacer, which keeps a spacer between cards and
            // after the last one.
            gl.addView(l);
            gl.addView(nearView);

        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Metadata responses share this listener and go to the base activity untouched; nothing
        // below runs for them.
        if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
            super.networkHelperCallback(result);
            return;
        }
        if (result.getmResult()) {
            Log.e("ROSTER", "Callback me llama solo una vez!");
            // The result object is the list built by RosterServiceAdapter.convertFromString.
            mListOfPlayers = (ArrayList<Player>) result.getmResultObject();
            // Divide them by position
            dividePlayersIntoPositions();

            // An empty roster leaves the progress indicator up and the container hidden.
            if (mListOfPlayers.size() > 0) {
                progressIndicator.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);

                // load all grids
                loadMyGrid(R.id.roster_goalkeeper_h_scroll, R.id.roster_goalkeeper_h_grid, mListOfGoalKeepers, R.color.roster_goalkeeper);
                loadMyGrid(R.id.roster_defender_h_scroll, R.id.roster_defender_h_grid, mListOfDefenders, R.color.roster_defender);
                loadMyGrid(R.id.roster_forward_h_scroll, R.id.roster_forward_h_grid, mListOfForwards, R.color.roster_forward);
                loadMyGrid(R.id.roster_coach_h_scroll, R.id.roster_coach_h_grid, mListOfCoaches, R.color.roster_dt);
                loadMyGrid(R.id.roster_midfielder_h_scroll, R.id.roster_midfielder_h_grid, mListOfMidfielders, R.color.roster_midfielder);
            }

        } else {


            // The first roster failure, before any response has arrived, is reported as no data;
            // later failures are reported as network errors.
            if (loadedData) {
                super.networkErrorHandler(result.getmError());
            } else {
                super.noDataHandler(result.getmError());
            }
        }

        // Set after every roster response, success or failure, so only the first one can reach
        // noDataHandler.
        loadedData = true;

    }

    /**
     * Rebuilds all five lists from scratch, so a repeated response does not add players twice. A
     * player whose position matches none of the five cases is left out of every row.
     */
    private void dividePlayersIntoPositions() {

        mListOfMidfielders = new ArrayList<Player>();
        mListOfCoaches = new ArrayList<Player>();
        mListOfForwards = new ArrayList<Player>();
        mListOfDefenders = new ArrayList<Player>();
        mListOfGoalKeepers = new ArrayList<Player>();

        for (Player p : mListOfPlayers) {

            switch (p.getPosition()) {
                // Fill the right value of a player based on its position
                case COACH:
                    mListOfCoaches.add(p);
                    break;

                case DEFENDER:
                    mListOfDefenders.add(p);
                    break;
                case FORWARD:
                    mListOfForwards.add(p);
                    break;
                case GOALKEEPER:
                    mListOfGoalKeepers.add(p);
                    break;
                case MIDFIELDER:
                    mListOfMidfielders.add(p);
                    break;
                default:
                    break;
            }
        }

    }
}
