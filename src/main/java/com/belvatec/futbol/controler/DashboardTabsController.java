/*
 * Fetches the tournament tabs for the app's current team and turns them into tab strip labels and
 * colours. The expected order is: construct with the activity, hand over the strip through
 * setmTabs, then call loadTabs. The NetworkHelper answers through networkHelperCallback, which
 * stores the list on the application and in resultList, fills the strip and notifies the activity.
 * Failures go back to the activity, either as a full no-data screen or as an error banner. Once a
 * list has loaded, goToLeagueChampionship selects a tab by league and tournament id.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.util.Log;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class DashboardTabsController implements  NetworkHelper.NetworkHelperListener {

    public PagerSlidingTabStrip getmTabs() {
        return mTabs;
    }

    /**
     * Must run before a load result arrives, because processResultList writes to mTabs and calls
     * listener, and both are null until this runs. The activity becomes both the strip's listener
     * and the receiver of tabsLoaded.
     */
    public void setmTabs(PagerSlidingTabStrip mTabs) {
        this.mTabs = mTabs;
        this.mTabs.setListener(activity);
        listener = activity;
    }

    private Context mContext;
    private MainActivity activity;
    private PagerSlidingTabStrip mTabs;
    private NetworkHelper mNetworkHelper;
    private IPageStripDelegate listener;
    /**
     * Boxed flag that loadTabs resets to false. While false, no response has arrived yet for the
     * current load, and that decides how a failure is reported.
     */
    private Boolean mFirstUICalled;

    /**
     * Last successful result, index-aligned with the tabs; null before the first load succeeds.
     */
    ArrayList<TournamentLeague> resultList;

    public DashboardTabsController(Context aContext, MainActivity activity) {
        super();
        mContext = aContext;
        this.activity = activity;
        mNetworkHelper = new NetworkHelper(mContext,this);
    }

    /**
     * Scans every row and keeps the last one whose league and tournament ids both match, so the
     * tab index equals that row's index. With no match, tab 0 is selected. Both ids are parsed on
     * each comparison and must be decimal integers, or NumberFormatException is thrown. Does
     * nothing while no list has loaded.
     */
    public void goToLeagueChampionship(String leagueId, String tournamentId) {
        int position = 0;
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getLeagueId() == Integer.parseInt(leagueId)
                        && resultList.get(i).getTornamentId() == Integer.parseInt(tournamentId)) {
                    position = i;
                }
            }
            Log.e("TABS", "DASHBOARD - GotoLeagueChampionsip index: " + position);
            mTabs.setCurrentPosition(position);
        }
    }

    public void loadTabs() {
        mFirstUICalled = false;
        INetworkHelperAdapter adapter = new TournamentAdapter(((SoccerAppApplication) activity.getApplication()));
        // The team id is appended as a bare query string, so team 7 yields the tabs url followed
        // by "?7".
        String url = mContext.getString(R.string.service_tournaments_tabs_url) + "?" + ((SoccerAppApplication)activity.getApplication()).getmTeamId();
        mNetworkHelper.getServiceData(mContext.getString(R.string.service_tournaments_tabs_id), url, adapter);
    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        if (result.getmResult()){
            // The adapter is expected to yield an ArrayList of TournamentLeague. The element type
            // isn't checked by this cast, so wrong elements only fail when rows are read.
            resultList = (ArrayList<TournamentLeague>)result.getmResultObject();
            ((SoccerAppApplication)activity.getApplication()).setListOfChampionships(resultList);
            processResultList(resultList);
        }else{
            if (!mFirstUICalled)
                activity.noDataHandler(result.getmError());
            else
                activity.networkErrorHandler(result.getmError());
        }

        mFirstUICalled = true;
    }

    public void processResultList(ArrayList<TournamentLeague> aList){
        // tabsText and resId are index-aligned with aList, so tab i gets the name and colour of row
        // i.
        String[] tabsText = new  String[aList.size()];
        int[] resId =  new int[aList.size()];
        ArrayList<String> championshipsList = new ArrayList<String>();
        // Ids are stored as strings, index-aligned with the tabs: a row at index 2 with league 3
        // and tournament 10 puts "3" and "10" at index 2 of each list.
        ArrayList<String> tornamentsList = new ArrayList<String>();

        int i=0;
        for (TournamentLeague row : aList){
            championshipsList.add(Integer.toString(row.getLeagueId()));
            tornamentsList.add(Integer.toString(row.getTornamentId()));
            tabsText[i] = row.getTornamentName();
            resId[i] = row.getColorResId();
            i++;
        }

        ((SoccerAppApplication)activity.getApplication()).setmTornamentsList(tornamentsList);
        ((SoccerAppApplication)activity.getApplication()).setmChampionshipsList(championshipsList);

        mTabs.setTabsColors(resId);
        mTabs.setTabsText(tabsText);
        // Called only after colours and text are set, so the listener sees a filled strip.
        listener.tabsLoaded();
    }

}
