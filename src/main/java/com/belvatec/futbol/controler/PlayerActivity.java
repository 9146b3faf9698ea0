/*
 * Shows the detail screen for one player, fetched from the player info service by team id and
 * player id. onCreate takes the player from a JSON extra, a PLAYER_ID string extra or
 * push-notification parameters, or, after a recreation, from the saved id, and it backs out when
 * none of them is present. On each onStart the detail container is hidden and callService requests
 * the player again, with PlayerServiceAdapter parsing the reply into the shared mPlayer.
 * networkHelperCallback then fills the views, picks a background color for the player's position
 * and hides the bio and profile sections when they are nearly empty.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.model.FIELD_POSITION;
import com.belvatec.futbol.model.Player;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;

public class PlayerActivity extends GxuBaseActivity implements
        NetworkHelper.NetworkHelperListener {

    /** DEBUG */
    public static final String DEBUG_NAME = "ROSTER_ACTIVITY";

    /** Intent Constants that are passed to this activity */
    public final static String PLAYER_JSON = "PLAYERJSON";

    /**
     * Used both as the intent extra key, holding a string id, and as the saved-state key, holding
     * an int id.
     */
    public final static String PLAYER_ID = "PLAYERID";

    /**
     * Progress Indicator.
     */
    private LinearLayout progressIndicator;
    /**
     * Hidden at every onStart and shown only after a successful reply.
     */
    private ViewGroup container;

    /**
     * The Player Data
     */

    private int mPlayerID;

    /**
     * Built from the JSON extra when one is given; PlayerServiceAdapter fills this same object
     * with the service reply and creates it if it is still null.
     */
    private Player mPlayer;

    /**
     * The list Of players
     */

    private ArrayList<Player> mListOfPlayers;

    private Context mContext;

    /**
     * Used only to parse the PLAYER_JSON extra into a Player.
     */
    private RosterServiceAdapter mRosterAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GA_ScreenName = getString(R.string.player_activity_screenName);
        super.onCreate(savedInstanceState);
        // Sends a screen view hit to the app tracker on every creation, recreations included.
        Tracker t = ((SoccerAppApplication) getApplication()).getTracker(
                SoccerAppApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.player_activity_screenName));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        mRosterAdapter = new RosterServiceAdapter();
        // Extras are read only on first creation. After a recreation mPlayerID comes back from
        // the saved state.
        if (savedInstanceState == null) {
            // Read the player data from the intent on first creation only
            boolean hasPlayerSource = false;
            Bundle param = intent.getExtras();

            String playerJson = intent.getStringExtra(
                    PlayerActivity.PLAYER_JSON);

            // A JSON extra takes precedence over PLAYER_ID.
            if (playerJson != null) {
                Log.e("PLAYERL", "HAS JSON");
                // Parsing goes through the roster adapter, and mPlayerID is taken from this player
                // later, in onStart.
                mPlayer = mRosterAdapter
                        .personFromJson(intent.getStringExtra(PLAYER_JSON));
                hasPlayerSource = true;
            } else {
                String playerIdString = intent
                        .getStringExtra(PlayerActivity.PLAYER_ID);
                if (playerIdString != null) {
                    // The string is trimmed before parsing, so " 42 " becomes 42; text that is not
                    // a number makes Integer.parseInt throw NumberFormatException.
                    mPlayerID = Integer.parseInt(playerIdString.trim());
                    hasPlayerSource = true;
                }
            }

            String json = param != null ? param.getString("PushParameters") : null;
            // A PushParameters string, when present, sets the id from its PlayerId value, even if
            // a JSON or id extra was also given.
            if (json != null) {
                mPlayerID = getParametersFromPushNotification("PlayerId", json);
            }
            else if (!hasPlayerSource) {
                // With no JSON, no id and no push parameters there is nothing to show, so the
                // activity leaves; the rest of onCreate still runs.
                onBackPressed();
            }
        }
        else {
            // Only the id is restored, so after a recreation mPlayer is null and onStart requests
            // the player by mPlayerID.
            mPlayerID = savedInstanceState.getInt(PLAYER_ID);
        }
        mContext = this;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current id, including one taken from mPlayer in onStart, for the restore
        // branch in onCreate.
        outState.putInt(PLAYER_ID, mPlayerID);
    }

    private String getParameterFromNotification() {
        return "2303";
    }

    /**
     * Method that gets all information.
     */

    public void onStart() {
        super.onStart();
        // Views are looked up again and the container hidden on every start, so returning to the
        // screen shows the progress state until the new reply arrives.
        progressIndicator = (LinearLayout) findViewById(R.id.player_progress);
        container = (ViewGroup) findViewById(R.id.player_detail_container);
        container.setVisibility(View.GONE);
        // When the player came from the JSON extra, its id replaces mPlayerID before the request.
        if (mPlayer != null) {
            mPlayerID = mPlayer.getId();
        }
        callService();

    }

    /**
     * Method that actually calls the service.
     */

    private void callService() {

        NetworkHelper helper =
                new NetworkHelper(getBaseContext(), this);

        // URL is the player info URL, then "?", then the team id, a comma and the player id; for
        // example team 7 and player 42 give "<player info url>?7,42".
        String url = getResources()
                .getString(R.string.service_player_info_url)
                + "?"
                + ((SoccerAppApplication) getApplication()).getmTeamId()
                + ","
                + Integer.toString(mPlayerID);

        // The player id string is also passed as the service id.
        helper.getServiceData(Integer.toString(mPlayerID), url,
                new PlayerServiceAdapter());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item acts as Up: it rebuilds the parent task when NavUtils says so and
        // otherwise finishes this activity, and it always returns true.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            Log.e("PlayerActivity", "BackPRessed");
            super.finish();
        }

        return true;
    }

    /**
     * The implementation of the Network Callback
     */
    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {

        // Only successful replies change the screen; after a failure the progress indicator stays
        // visible and the container stays hidden.
        if (result.getmResult()) {

            progressIndicator.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

            Player p = (Player) result.getmResultObject();

            // Set ColorPalette
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.player_detail_top_container);
            // The top area uses entry 4 of the application's basic color palette.
            rl.setBackgroundResource(((SoccerAppApplication) getApplication())
                    .getmBasicColorPalette()[4]);

            // Get Views
            gxuImageView playerImage = (gxuImageView) findViewById(R.id.player_detail_image);
            TextView playerAge = (TextView) findViewById(R.id.player_detail_age);
            TextView playerHeight = (TextView) findViewById(R.id.player_detail_height);
            TextView playerWeight = (TextView) findViewById(R.id.player_detail_weight);
            TextView playerBio = (TextView) findViewById(R.id.player_detail_bio);
            TextView playerProfile = (TextView) findViewById(R.id.player_detail_profile);
            TextView playerFirstName = (TextView) findViewById(R.id.player_detail_first_name);
            TextView playerLastName = (TextView) findViewById(R.id.player_detail_last_name);
            TextView playerNumber = (TextView) findViewById(R.id.player_detail_number);
            TextView playerCountry = (TextView) findViewById(R.id.player_detail_country);


            // 1.Check image options, has it and no have
            // it

            if (p.getImageUrl() != null) {
                // A null or empty image URL shows the lineup_starting_3 drawable instead of
                // loading a URL.
                if (p.getImageUrl().length() > 0) {
                    playerImage.setImage(p.getImageUrl());
                } else {
                    playerImage
                            .setImage(R.drawable.lineup_starting_3);
                }
            } else {
                playerImage.setImage(R.drawable.lineup_starting_3);
            }
            // Stays gray unless the position is one of the five handled cases, each of which has
            // its own roster color.
            int positionBackgroundColor = getResources().getColor(R.color.gray_scale_palette_6);

            switch (p.getPosition()) {
                case MIDFIELDER:
                    positionBackgroundColor = getResources().getColor(R.color.roster_midfielder);
                    break;
                case FORWARD:
                    positionBackgroundColor = getResources().getColor(R.color.roster_forward);
                    break;
                case DEFENDER:
                    positionBackgroundColor = getResources().getColor(R.color.roster_defender);
                    break;
                case GOALKEEPER:
                    positionBackgroundColor = getResources().getColor(R.color.roster_goalkeeper);
                    break;
                case COACH:
                    positionBackgroundColor = getResources().getColor(R.color.roster_dt);
                    break;
            }

            playerImage.setBackgroundColor(positionBackgroundColor);

            // 2. Set other fields
            playerAge.setText(p.getAge());
            // For example a height of 183 gives "1" + "," + "83" = "1,83".
            String playerHeightValue = Integer.toString(p.getHeight());
            // Height comes in centimetres; show it as metres with a comma
            String playerHeightMtsValue = playerHeightValue.substring(0,1) + "," + playerHeightValue.substring(1,playerHeightValue.length());
            playerHeight.setText(playerHeightMtsValue);
            // Adding "" turns the weight into a string, since TextView.setText with an int would
            // treat it as a resource id.
            playerWeight.setText(p.getWeight() + "");
            // A bio shorter than five characters hides the bio text, its label and its separator;
            // the profile below follows the same rule.
            if (p.getBio().length() < 5) {
                playerBio.setVisibility(View.GONE);
                findViewById(R.id.player_detail_label_bio).setVisibility(
                        View.GONE);
                findViewById(R.id.player_detail_separator_bio).setVisibility(
                        View.GONE);
            } else {
                playerBio.setText(p.getBio());
            }
            if (p.getProfile().length() < 5) {
                findViewById(R.id.player_detail_label_profile).setVisibility(
                        View.GONE);
                findViewById(R.id.player_detail_separator_profile)
                        .setVisibility(View.GONE);
                playerProfile.setVisibility(View.GONE);
            } else {
                playerProfile.setText(p.getProfile());
            }
            playerFirstName.setText(p.getFirstName());
            playerLastName.setText(p.getLastName());
            playerNumber.setText(p.getSquadNumber());
            playerCountry.setText(p.getCountry());
        }
    }

    /**
     * Service Adapter
     */

    private class PlayerServiceAdapter implements INetworkHelperAdapter {
        /**
         * Parses the reply as a single JSON object and copies its fields into mPlayer, then
         * returns that same object.
         */
        @Override
        public Object convertFromString(String source) {
            JsonParser parser = new JsonParser();
            JsonElement playerElement = parser.parse(source);
            JsonObject playerJson = (JsonObject) playerElement;

            if (mPlayer == null) {
                Log.e("PLAYER SHOULDNT BE NULL", "HERE");
                mPlayer = new Player();
            }

            // Text fields are trimmed, apart from the background and profile texts, which are
            // stored as they arrive.
            mPlayer.setImageUrl(playerJson.get("PlayerImageUrl")
                    .getAsString().trim());
            mPlayer.setLastName(playerJson.get("PlayerLastName")
                    .getAsString().trim());
            mPlayer.setId(playerJson.get("PlayerId").getAsInt());
            mPlayer.setPosition(FIELD_POSITION.getEnumForValue(playerJson
                    .get("SquadRole").getAsString().trim()));
            mPlayer.setSquadNumber(playerJson.get("SquadShirtNumber")
                    .getAsString().trim());
            mPlayer.setFirstName(playerJson.get("PlayerFirstName")
                    .getAsString().trim());

            mPlayer.setBio(playerJson.get("PlayerBackground").getAsString());
            mPlayer.setProfile(playerJson.get("PlayerProfile").getAsString());
            // Age arrives as a number and is stored as a string, which is how the callback passes
            // it to setText.
            mPlayer.setAge(Integer.toString(playerJson.get("PlayerAge")
                    .getAsInt()));
            mPlayer.setCountry(playerJson.get("PlayerCountry").getAsString()
                    .trim());
            mPlayer.setWeight(playerJson.get("PlayerWeight").getAsInt());
            mPlayer.setHeight(playerJson.get("PlayerHeight").getAsInt());
            return mPlayer;
        }

    }
}
