/*
 * Screen listing match results for the current team. onCreate reports the screen to analytics,
 * sets the layout and, on a fresh start, reads the id of a game to scroll to. Each onStart shows
 * the progress bar, installs a sponsor-decorated adapter over an empty list and requests the
 * results service, using ResultListAdapter to convert the response. networkHelperCallback then
 * rebuilds the adapter with the games, sends a row tap to match detail or sponsor detail, and
 * scrolls to the target game. loadedData makes only the first successful result after each onStart
 * fill the list.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.model.Game;

import java.util.ArrayList;

public class ResultsActivity extends GxuNavigationDrawerActivity implements INetworkErrorDelegate, NetworkHelper.NetworkHelperListener {
	/**
	 * Key of the intent extra that holds the id of the game to scroll to, as a decimal string.
	 */
	public final static String RESULTS_DATA_FLAG = "RESULTS_DATA"; 
	
	/**
	 * Becomes true after the first non-metadata callback, whatever its outcome. It decides how a
	 * later no-internet error is reported.
	 */
	private boolean mDidLoadInformation = false;
	private Context mContext;
    private ListView mResultsList;
    private SponsorListDecorator<Game> mListAdapter;
    private LinearLayout progressBarContainer;

    String content;
    ArrayList<Game> mlistOfGames;
    /**
     * 0 means there is no game to scroll to.
     */
    private int gameIdToGoTo = 0;
    private boolean scrollToGame = false;
    
    private boolean loadedData = false;
    /**
     * Once the user has tapped any row, later loads no longer auto-scroll; nothing resets this
     * flag.
     */
    private boolean wasClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so it is already set while the base activity is being
        // created.
        GA_ScreenName = getString(R.string.resultsActivity_screenName);

        super.onCreate(savedInstanceState);
        super.setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.ResultScreen);

        Tracker t = ((SoccerAppApplication) getApplication()).getTracker(SoccerAppApplication.TrackerName.APP_TRACKER);

        t.setScreenName(getString(R.string.resultsActivity_screenName));

        t.send(new HitBuilders.ScreenViewBuilder().build());

        Log.d("Results On Create", "Starts");
        setContentView(R.layout.activity_results);

        progressBarContainer = (LinearLayout) findViewById(R.id.main_progress_container);

        Intent intent = getIntent();
        content = intent.getStringExtra("com.genexususa.soccerapp.MATCHID");

        // Read only on a fresh creation. After the activity is recreated, the field keeps its
        // default of 0 and no scrolling happens. A non-numeric extra throws NumberFormatException.
        if (savedInstanceState == null ){

            String gameIdToGoToStr = intent.getStringExtra(RESULTS_DATA_FLAG);
            if (gameIdToGoToStr != null)
                gameIdToGoTo = Integer.parseInt(gameIdToGoToStr);
        }
        
        mContext = this;

        super.setCurrentSelectedOption(((SoccerAppApplication)(getApplication())).getMenuPositionByOption(SoccerAppApplication.MenuOptions.RESULTS));
        //Setup the NavigationDrawer
        super.SetupNavigationDrawer();

        Log.d("Results On Create", "Ends");
        
    }

    @Override
    public void onStart() {
        super.onStart();
        
        Log.e("RESULTSACTIVITY","OnStart");
    	
        Resources res = getBaseContext().getResources();
		
        mResultsList = (ListView) findViewById(R.id.list_view_results);
		//Here list adapter must be set with a empty data list.
		mlistOfGames = new ArrayList<Game>();

        // The list is refetched on every onStart, so the progress bar is shown again each time the
        // screen returns.
        progressBarContainer.setVisibility(View.VISIBLE);
        mListAdapter = new SponsorListDecorator<Game>(this,getLayoutInflater(),new ResultListCustomAdapter(this,getLayoutInflater()),mlistOfGames);
        mResultsList.setAdapter(mListAdapter);

        loadedData = false;
        
        NetworkHelper helper = new NetworkHelper(getBaseContext(), this);
        // The team id is appended directly after "?" as the whole query string.
        String url =  res.getString(R.string.service_results_url) + "?" + ((SoccerAppApplication)getApplication()).getmTeamId();
        helper.getServiceData(res.getString(R.string.service_results_id),url, new ResultListAdapter(getBaseContext()));
        
        
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setCurrentSelectedOption(((SoccerAppApplication)(getApplication())).getMenuPositionByOption(SoccerAppApplication.MenuOptions.RESULTS));
        Log.e("RESULTSACTIVITY","OnResume");
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
  

	@Override
	public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Metadata responses are handled entirely by the base activity and never set
        // mDidLoadInformation.
        if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
            super.networkHelperCallback(result);
            return;
        }

        if(result.getmResult()){
            if (!loadedData) {
                progressBarContainer.setVisibility(View.GONE);
                // The cast relies on ResultListAdapter returning an ArrayList of Game.
                mlistOfGames =   (ArrayList<Game>)result.getmResultObject();

                ArrayList<Game> filteredData = new ArrayList<>();
                int pos = 0;
                Game gameToGoTo = null;
                // Every game is copied. gameToGoTo is the last game whose id matches gameIdToGoTo;
                // with no match or no target pos stays 0, so the list then starts at the top.
                for (int i = 0; i < mlistOfGames.size(); i++) {
                    if (mlistOfGames.get(i).getId() == gameIdToGoTo && gameIdToGoTo != 0) {
                        gameToGoTo = mlistOfGames.get(i);
                    }
                    filteredData.add(mlistOfGames.get(i));
                }

                mlistOfGames = filteredData;

                mListAdapter = new SponsorListDecorator<Game>(this, getLayoutInflater(), new ResultListCustomAdapter(this, getLayoutInflater(), mlistOfGames), mlistOfGames);
                // The decorator has put the sponsor rows into mlistOfGames, so the row is looked up there.
                if (gameToGoTo != null) pos = mlistOfGames.indexOf(gameToGoTo);

                // The position counts sponsor rows too, so it is checked against the decorator
                // before it is used as an index into mlistOfGames.
                mResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        wasClicked = true;

                        if (!mListAdapter.isSponsorItem(position)) {
                            Intent intent = new Intent(mContext, MatchDetailActivity.class);
                            MatchDescriptionAdapter gameAdapter = new MatchDescriptionAdapter(mContext);
                            // The game is serialized back to JSON for MatchDetailActivity, under
                            // the same extra key that onCreate reads as content.
                            intent.putExtra("com.genexususa.soccerapp.MATCHID", gameAdapter.convertFromGameToJson(mlistOfGames.get(position)));
                            startActivity(intent);
                        } else {
                            mListAdapter.goToSponsorDetail(position);
                        }
                    }

                });

                mResultsList.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();
                // Auto-scrolls only while no row has been tapped; for example, with pos 5, row 5
                // is brought to the top with no offset.
                if (!loadedData && !wasClicked) {
                    mResultsList.smoothScrollToPositionFromTop(pos, 0);
                    scrollToGame = true;

                }
                loadedData = true;
            }
        }
        else if(result.getmError().getmErrorType() == NetworkHelper.NetworkErrorType.NO_INTERNET_CONNECTION)
        {
            // Only a no-internet error is handled. It goes to networkErrorHandler if a callback
            // has already come, and to noDataHandler the first time; other errors are ignored.
            if(mDidLoadInformation)
            {
                super.networkErrorHandler(result.getmError());
            }
            else
            {
                super.noDataHandler(result.getmError());
            }
        }
        // Set after every callback except a metadata one, which returns earlier.
        mDidLoadInformation = true;
		
	}


}
