/*
 * Holds process-wide state shared by the screens. onCreate opens the local database and Parse
 * once, and the getters read settings, keys and branding from resources. It also keeps values that
 * screens set for one another. The menu answer stored by setMenuResponse drives getMenuRows, which
 * is rebuilt on every call and backs the two-way mapping between drawer positions and MenuOptions.
 * The selected league and competition ids, the competition list and the stored schedule feed the
 * per-game colour and name lookups. Stored values keep their defaults (null, 0 or an empty list)
 * until their setters run.
 */
package com.belvatec.futbol;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belvatec.futbol.controler.CalendarFragment;
import com.belvatec.futbol.controler.TournamentLeague;
import com.belvatec.futbol.model.DaoMaster;
import com.belvatec.futbol.model.DaoSession;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Application-wide state: settings (res/values/settings.xml), branding, the drawer menu, the
 * selected league and competition, the database session and Parse.
 */
public class SoccerAppApplication extends Application {

    /** Screen names sent to the sponsor service. */
    public enum ScreenIdentifiers {
        Default, Dashboard, MatchDetail, NewsItem, NewsList, ResultScreen, Standings, VideosList
    }

    public enum MenuOptions {
        /**
         * ROASTER is what the menu name "roster" maps to in getMenuOptionForName; ABOUT and
         * CONFIGURATION can also be reached through the fixed button positions.
         */
        DASHBOARD, STANDINGS, NEWS, RESULTS, ROASTER, HISTORY, STORE, ABOUT, VIDEOS, CONFIGURATION
    }

    public enum TrackerName {
        /**
         * Keys of the tracker cache in getTracker; each key gets its own tracker, made on first
         * use.
         */
        APP_TRACKER
    }

    /** Drawer rows used until the menu service answers. */
    private static final MenuOptions[] DEFAULT_MENU_ROWS = {MenuOptions.DASHBOARD, MenuOptions.STANDINGS,
            MenuOptions.NEWS, MenuOptions.RESULTS, MenuOptions.ROASTER, MenuOptions.HISTORY, MenuOptions.STORE,
            MenuOptions.VIDEOS};

    /** Positions of the help (about) and settings buttons, past any drawer row. */
    private static final int ABOUT_POSITION = 1000;
    /**
     * getMenuOptionByPosition checks row indexes first, so these values act as button positions
     * only while the menu has fewer than 1000 rows.
     */
    private static final int CONFIGURATION_POSITION = 1001;

    /**
     * Single session over the "futbol-db" database, made in onCreate and handed out by
     * getmDaoSession.
     */
    private DaoSession mDaoSession;
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Raw menu entries from the menu service; while this is null, getMenuRows falls back to
     * DEFAULT_MENU_ROWS.
     */
    private JsonArray mMenuResponse;
    private int mPositionItemSelected = 0;
    private String mStoreURL;
    private String mToken;

    private String mChampionship;
    private String mTournament;
    private ArrayList<String> mChampionshipsList = new ArrayList<String>();
    private ArrayList<String> mTornamentsList = new ArrayList<String>();
    /**
     * Null until setListOfChampionships runs, so getChampionshipForGame finds no name before then.
     */
    private ArrayList<TournamentLeague> mListOfChampionships;
    /**
     * Searched by getScheduleGame; null until setListOfScheduleGame runs, so the per-game lookups
     * return their defaults until then.
     */
    private List<CalendarFragment.ScheduleGame> mListOfScheduleGame;

    @Override
    public void onCreate() {
        super.onCreate();

        // Opens or creates the "futbol-db" database; this writable handle backs the one DaoSession
        // kept for the process.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "futbol-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();

        // Parse is set up once per process with the id and key read from string resources.
        Parse.initialize(this, getParseApplicationId(), getParseClientKey());
    }

    //region Analytics
    public boolean getEnable_Analytics() {
        return getResources().getBoolean(R.bool.enable_analytics);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Synchronized so that concurrent callers share one tracker per id. The first call for an
        // id builds it from the ga_tracking_id string, and later calls return the cached one.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return mTrackers.get(trackerId);
    }
    //endregion

    //region Menu
    public JsonArray getMenuResponse() {
        return mMenuResponse;
    }

    public void setMenuResponse(JsonArray menuResponse) {
        mMenuResponse = menuResponse;
    }

    /**
     * The option of a drawer row, or of the help / settings button position; null for a row
     * whose title names no option.
     */
    public MenuOptions getMenuOptionByPosition(int position) {
        // Rows are checked first: a position inside the row list returns that row's option, which
        // is null for an entry that maps to no option. With the default rows, position 3 gives
        // RESULTS and 1000 gives ABOUT.
        List<MenuOptions> rows = getMenuRows();
        if (position >= 0 && position < rows.size()) {
            return rows.get(position);
        }
        // A button position counts only when the menu has no row for that option; otherwise the
        // option is reached by its row index, and 1000 or 1001 gives null.
        if (position == ABOUT_POSITION && !rows.contains(MenuOptions.ABOUT)) {
            return MenuOptions.ABOUT;
        }
        if (position == CONFIGURATION_POSITION && !rows.contains(MenuOptions.CONFIGURATION)) {
            return MenuOptions.CONFIGURATION;
        }
        return null;
    }

    /**
     * The inverse of getMenuOptionByPosition; -1 for an option the menu does not list.
     */
    public int getMenuPositionByOption(MenuOptions option) {
        // indexOf returns the first row holding the option, so a duplicated option maps to its
        // earliest row; with the default rows HISTORY gives 5.
        int position = getMenuRows().indexOf(option);
        if (position >= 0) {
            return position;
        }
        // ABOUT and CONFIGURATION fall back to their button positions, mirroring
        // getMenuOptionByPosition.
        if (option == MenuOptions.ABOUT) {
            return ABOUT_POSITION;
        }
        if (option == MenuOptions.CONFIGURATION) {
            return CONFIGURATION_POSITION;
        }
        return -1;
    }

    /**
     * The drawer rows in order, as NavigationDrawerFragment.processMenuItems builds them: the
     * menu entries except the settings, help and premium buttons.
     */
    private List<MenuOptions> getMenuRows() {
        List<MenuOptions> rows = new ArrayList<MenuOptions>();
        // Without a menu answer the eight default rows are used; a fresh list is built on each
        // call, so changing it leaves DEFAULT_MENU_ROWS as it is.
        if (mMenuResponse == null) {
            rows.addAll(Arrays.asList(DEFAULT_MENU_ROWS));
            return rows;
        }
        for (int i = 0; i < mMenuResponse.size(); i++) {
            // Each entry must be a JSON object with MenuTitle and MenuIcon members, or the cast or
            // the following toString calls fail.
            JsonObject data = (JsonObject) mMenuResponse.get(i);
            // toString gives the JSON form, so a string member arrives wrapped in double quotes;
            // stripping them and trimming turns "News" in quotes into News.
            String title = data.get("MenuTitle").toString().replace("\"", "").trim();
            String icon = data.get("MenuIcon").toString().replace("\"", "").trim();
            // Premium, settings and help entries are buttons, not drawer rows, so skipping them
            // keeps these indexes in line with the drawer.
            if (!(title.equalsIgnoreCase("premium") || title.equalsIgnoreCase("settings") || title.equalsIgnoreCase("help"))) {
                MenuOptions option = getMenuOptionForName(title);
                // The title is tried before the icon name; when neither matches, null is still
                // added so later rows keep their positions.
                rows.add(option != null ? option : getMenuOptionForName(icon));
            }
        }
        return rows;
    }

    private static MenuOptions getMenuOptionForName(String name) {
        // Matching ignores case, so "Roster" and "ROSTER" both give ROASTER.
        switch (name.toLowerCase()) {
            case "dashboard":
                return MenuOptions.DASHBOARD;
            case "standings":
                return MenuOptions.STANDINGS;
            case "news":
                return MenuOptions.NEWS;
            case "results":
                return MenuOptions.RESULTS;
            case "roster":
                return MenuOptions.ROASTER;
            case "history":
                return MenuOptions.HISTORY;
            case "store":
                return MenuOptions.STORE;
            case "videos":
                return MenuOptions.VIDEOS;
            case "about":
                return MenuOptions.ABOUT;
            case "configuration":
                return MenuOptions.CONFIGURATION;
            default:
                return null;
        }
    }

    public int getmPositionItemSelected() {
        // Starts at 0 and is only stored here, never checked against the menu rows.
        return mPositionItemSelected;
    }

    public void setmPositionItemSelected(int positionItemSelected) {
        mPositionItemSelected = positionItemSelected;
    }

    public String getmStoreURL() {
        return mStoreURL;
    }

    public void setmStoreURL(String storeURL) {
        mStoreURL = storeURL;
    }
    //endregion

    //region Settings and network
    public String getmAppId() {
        return getString(R.string.app_id);
    }

    public String getmTeamId() {
        return getString(R.string.team_id);
    }

    public String getmRestApiHost() {
        return getString(R.string.rest_api_host);
    }

    public void setmToken(String token) {
        mToken = token;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    public String getParseApplicationId() {
        return getString(R.string.parse_application_id);
    }

    public String getParseClientKey() {
        return getString(R.string.parse_client_key);
    }

    public String getGoogleAPIKey() {
        return getString(R.string.google_api_key);
    }

    public String getIncidentProfile() {
        return getString(R.string.incident_profile);
    }

    public String getSummaryProfile() {
        return getString(R.string.summary_profile);
    }

    public int getAdsFrequency() {
        return getResources().getInteger(R.integer.ads_frequency);
    }
    //endregion

    //region Branding
    public boolean getHasNavBarBackground() {
        return getResources().getBoolean(R.bool.has_nav_bar_background);
    }

    public int getTeamImageBarResourceId() {
        return R.drawable.app_nav_bar_background;
    }

    public int getTeamImageResourceId() {
        return R.drawable.app_team_badge;
    }

    public int getTeamImageResourceIdNotification() {
        return R.drawable.app_team_notification;
    }

    public boolean getTeamShowsSponsorsInAbout() {
        return getResources().getBoolean(R.bool.team_shows_sponsors_in_about);
    }

    /** Sponsor logos of the about screen, index-aligned with getTeamAboutSponsorsImageUrlsId. */
    public int[] getTeamAboutSponsorsImageResourcesId() {
        return new int[]{R.drawable.app_about_sponsor_1, R.drawable.app_about_sponsor_2};
    }

    public String[] getTeamAboutSponsorsImageUrlsId() {
        return getResources().getStringArray(R.array.about_sponsor_urls);
    }

    /** An ARGB colour value, not a resource id. */
    public int getErrorColor() {
        return getResources().getColor(R.color.app_error);
    }

    /** Colour resource ids of the team palette. */
    public int[] getmBasicColorPalette() {
        return new int[]{R.color.app_palette_1, R.color.app_palette_2, R.color.app_palette_3,
                R.color.app_palette_4, R.color.app_palette_5};
    }

    /** Colour resource ids for competition colours color1 to color5. */
    public int[] getmChampionshipColors() {
        // Index i holds the colour for competition colour color(i+1) and lines up with
        // getmChampionshipShapes; getColorForGame picks from this array.
        return new int[]{R.color.app_championship_1, R.color.app_championship_2, R.color.app_championship_3,
                R.color.app_championship_4, R.color.app_championship_5};
    }

    /** Calendar day markers (drawable ids) for competition colours color1 to color5. */
    public int[] getmChampionshipShapes() {
        return new int[]{R.drawable.app_championship_shape_1, R.drawable.app_championship_shape_2,
                R.drawable.app_championship_shape_3, R.drawable.app_championship_shape_4,
                R.drawable.app_championship_shape_5};
    }

    public int[] getMatchDetailImagesResources() {
        return new int[]{R.drawable.app_match_header_1, R.drawable.app_match_header_2, R.drawable.app_match_header_3};
    }
    //endregion

    //region Selected league and competition
    public String getmChampionship() {
        // Selected league id kept as text; StandingsScreenFragment compares it with String.valueOf
        // of each league id.
        return mChampionship;
    }

    public void setmChampionship(String championship) {
        mChampionship = championship;
    }

    public String getmTournament() {
        // Selected competition id as text, compared the same way as the league id.
        return mTournament;
    }

    public void setmTournament(String tournament) {
        mTournament = tournament;
    }

    public ArrayList<String> getmChampionshipsList() {
        // Returns the live list, not a copy; it starts empty and the setter replaces the whole
        // reference.
        return mChampionshipsList;
    }

    public void setmChampionshipsList(ArrayList<String> championshipsList) {
        mChampionshipsList = championshipsList;
    }

    public ArrayList<String> getmTornamentsList() {
        return mTornamentsList;
    }

    public void setmTornamentsList(ArrayList<String> tornamentsList) {
        mTornamentsList = tornamentsList;
    }

    public ArrayList<TournamentLeague> getListOfChampionships() {
        return mListOfChampionships;
    }

    public void setListOfChampionships(ArrayList<TournamentLeague> listOfChampionships) {
        mListOfChampionships = listOfChampionships;
    }

    public void setListOfScheduleGame(List<CalendarFragment.ScheduleGame> listOfScheduleGame) {
        mListOfScheduleGame = listOfScheduleGame;
    }

    /**
     * Colour resource id of the game's competition colour ("color1".."color5") in the stored
     * schedule; the fifth championship colour when the game or its colour is unknown.
     */
    public int getColorForGame(int gameId) {
        // Index 4 is the fifth colour, used when no stored game matches or its colour is missing
        // or outside color1 to color5.
        int index = 4;
        CalendarFragment.ScheduleGame game = getScheduleGame(gameId);
        if (game != null && game.getmCompetitionColor() != null) {
            String color = game.getmCompetitionColor().trim().toLowerCase();
            // Only color1 to color5 pass after trimming and lower-casing, so the index stays in
            // 0..4; " Color3 " gives '3' - '1' = 2, the third championship colour.
            if (color.matches("color[1-5]")) {
                index = color.charAt(5) - '1';
            }
        }
        return getmChampionshipColors()[index];
    }

    /** Name of the game's competition, "" when unknown. */
    public String getChampionshipForGame(int gameId) {
        CalendarFragment.ScheduleGame game = getScheduleGame(gameId);
        // The first league whose league id and competition id both equal the game's supplies the
        // name; both the schedule and the league list must have been set.
        if (game != null && mListOfChampionships != null) {
            for (TournamentLeague league : mListOfChampionships) {
                if (league.getLeagueId() == game.getmLeagueId() && league.getTornamentId() == game.getmCompetitionId()) {
                    return league.getTornamentName();
                }
            }
        }
        return "";
    }

    private CalendarFragment.ScheduleGame getScheduleGame(int gameId) {
        if (mListOfScheduleGame != null) {
            for (CalendarFragment.ScheduleGame game : mListOfScheduleGame) {
                // Linear search that returns the first game with this id.
                if (game.getmId() == gameId) {
                    return game;
                }
            }
        }
        return null;
    }
    //endregion
}
