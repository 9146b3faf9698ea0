/*
 * Shows a full standings table with one tab per competition. The tab list and each tab's table
 * come from web services, and tables are cached per tab. onCreate takes the tab list from the
 * application and creates the cache. onStart binds the views and either requests the tab list or
 * builds the tabs at once. Building the tabs selects tab 0, and every tab change runs
 * tabPageChanged and then LoadStandings, which either shows a cached table or starts a request.
 * Every answer arrives in networkHelperCallback, which routes it by service id and fills the list
 * through StandingsFullAdapter.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.PagerSlidingTabStrip;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandingsFullActivity extends GxuNavigationDrawerActivity implements IPageStripDelegate, INetworkErrorDelegate {

	private PagerSlidingTabStrip mTabs;
	private List<StandingsFullItem> mStandingsData;
	private List<TournamentLeague> mTabsData;
	private ListView mListView;
	/**
	 * Set together with mLeagueId in tabPageChanged from the selected tab; both are part of the
	 * request URL and the cache key.
	 */
	private String mCompetitionId;
	private String mLeagueId;
	/**
	 * Maps a full standings service id (standings id, league, competition, team) to its parsed
	 * table. It is created in onCreate, so it lives as long as this activity instance.
	 */
	private HashMap<String, List<StandingsFullItem>> cache;
	private LinearLayout progressBarContainer;

	/**
	 * Colour resource id of the selected tab, handed to each new adapter to colour the points
	 * column.
	 */
	private int mTournamentColor = 0;
	/**
	 * Becomes true after the first successful answer of any service; it decides which error
	 * handler a failure goes to.
	 */
	private boolean dataLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		GA_ScreenName = getString(R.string.standingsActivity_screnName);
		super.onCreate(savedInstanceState);
		setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.Standings);
		setContentView(R.layout.activity_standingsfull);
		// May be null; onStart then fetches the tabs from the service instead of building them
		// from this list.
		mTabsData = ((SoccerAppApplication) getApplication())
				.getListOfChampionships();
		
		cache = new HashMap<String, List<StandingsFullItem>>();
		super.SetupNavigationDrawer();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up on every start. Since tabs are rebuilt here each time, tab 0 is
		// reselected after returning to the activity, but a table already in the cache is not
		// fetched again.
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.standingsfull_tabs);
		mTabs.setListener(this);
	
		
		progressBarContainer = (LinearLayout) findViewById(R.id.main_progress_container);
		
		mListView = (ListView) findViewById(R.id.standingsfull_list);
		
		if (mTabsData == null) {
			callService();
		} else {
			LoadTabs();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public String getmLeagueId() {
		return mLeagueId;
	}
	
	public String getmCompetitionId() {
		return mCompetitionId;
	}


		/**
		 * Requests the tab list; the URL is the tabs service URL, "?", then the team id. The
		 * answer comes back to networkHelperCallback under the tabs service id.
		 */
		private void callService() {
			NetworkHelper helper = new NetworkHelper(getBaseContext(), this);
			INetworkHelperAdapter networkAdapter = new TournamentAdapter(((SoccerAppApplication)getApplication()));
			String url = getString(R.string.service_tournaments_tabs_url) + "?" + ((SoccerAppApplication)getApplication()).getmTeamId();
			helper.getServiceData(getString(R.string.service_tournaments_tabs_id), url, networkAdapter);
		}
		
		
		@Override
		public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
			// Metadata answers belong to the base activity and are passed on untouched.
			if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
				super.networkHelperCallback(result);
				return;
			}
			if (result.getmResult()) {
				dataLoaded = true;
				
				if (result.getmServiceId().equals(getString(R.string.service_tournaments_tabs_id))) {
					// TournamentAdapter produces an ArrayList of TournamentLeague, which is what
					// this cast expects.
					mTabsData = (ArrayList<TournamentLeague>) result.getmResultObject();
					LoadTabs();
				}
				else if (result.getmServiceId().contains(getString(R.string.service_standingsfull_id))) {
					// Every standings answer is cached under its full service id, even when it no
					// longer matches the selected tab.
					cache.put(result.getmServiceId(), (List<StandingsFullItem>) result.getmResultObject());
					
					// A late answer for another tab is only stored; the list shows the selected tab.
					if (result.getmServiceId().endsWith("_" + mLeagueId + "_" + mCompetitionId + "_" + ((SoccerAppApplication) getApplication()).getmTeamId())) {
						progressBarContainer.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mStandingsData = (List<StandingsFullItem>) result.getmResultObject();
						
						mListView.setAdapter(new StandingsFullAdapter(this,
								getLayoutInflater(), mStandingsData, mTournamentColor));
					}
				}
			}
			else {
				// A failure before any success means the screen has nothing to show, so it goes to
				// noDataHandler. Later failures go to networkErrorHandler.
				if (dataLoaded) {
					//handle network errors
					super.networkErrorHandler(result.getmError());
				}
				else {
					//handle failing while loading data
					super.noDataHandler(result.getmError());
				}
					
			}
		}

	/**
	 * Builds parallel arrays of tab titles and colours from mTabsData. Index i in both arrays is
	 * tab i, which tabPageChanged(i) later reads back. With an empty list, tabPageChanged(0) fails
	 * on mTabsData.get(0).
	 */
	private void LoadTabs() {
		String[] tabsArray = new String[mTabsData.size()];
		int[] tabsColors = new int[mTabsData.size()];
		for (int i = 0; i < mTabsData.size(); i++) {
			tabsArray[i] = mTabsData.get(i).getTornamentName();
			tabsColors[i] = mTabsData.get(i).getColorResId(); 
		}
		
		mTabs.setTabsColors(tabsColors);
		mTabs.setTabsText(tabsArray);
		mTabs.setCurrentPosition(0);
		// The listener was set to this activity in onStart, so this goes to tabsLoaded and loads
		// the first tab's standings.
		mTabs.getListener().tabsLoaded();
	}

	// ******** IPageStripDelegate
	public void tabsLoaded() {
		tabPageChanged(0);
	}

	/**
	 * Shows the progress view and hides the list until LoadStandings shows a table. The position
	 * must be a valid index into mTabsData.
	 */
	public void tabPageChanged(int position) {
		progressBarContainer.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mLeagueId = String.valueOf(mTabsData.get(position).getLeagueId());
		mCompetitionId = String.valueOf(mTabsData.get(position).getTornamentId());

		if (mTournamentColor == 0) {
			mTournamentColor = mTabsData.get(position).getColorResId();
		}
		mTournamentColor = mTabsData.get(position).getColorResId();

		LoadStandings();

	}

	/**
	 * For league 3, competition 12 and team 7, the URL ends in "?3,12,7" and the cache key is the
	 * standings id followed by "_3_12_7". The callback matches the answer against the same key.
	 */
	private void LoadStandings() {
		progressBarContainer.setVisibility(View.VISIBLE);
		
		Resources res = getBaseContext().getResources();
		NetworkHelper helper = new NetworkHelper(getBaseContext(), this);
		String url = res.getString(R.string.service_standingsfull_url) + "?"
				+ mLeagueId + "," + mCompetitionId + ","
				+ ((SoccerAppApplication) getApplication()).getmTeamId();
		
		String id = res.getString(R.string.service_standingsfull_id) + "_"
				+ mLeagueId + "_" + mCompetitionId + "_" + ((SoccerAppApplication) getApplication()).getmTeamId();
		
		List<StandingsFullItem> resultFromCache = cache.get(id);
		// On a cache hit the table is shown at once and no request is made.
		if ( resultFromCache != null ){
			progressBarContainer.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mStandingsData = cache.get(id);
			mListView.setAdapter(new StandingsFullAdapter(this,
					getLayoutInflater(), mStandingsData, mTournamentColor));
		}
		else {
			// On a miss the key is passed as the service id, so the callback can cache the answer
			// and tell whether it is for the current tab.
			helper.getServiceData(id, url, new StandingsFullNetworkAdapter());
		}
		
		
	}




	// *****************************************
	// ******************ADAPTER****************

	private class ViewHolderStandings {
		/**
		 * Child views of one row, found once when the row is inflated and then reused through the
		 * row's tag.
		 */
		public TextView teamPosition;
		public gxuImageView teamBadge;
		public TextView teamName;
		public TextView teamPoints;
		public TextView gamesPlayed;
		public TextView gamesWon;
		public TextView gamesLost;
		public TextView gamesTied;
		public TextView goalsReceived;
		public TextView goalsScored;
		public TextView goalDifference;
		public LinearLayout background;
	}

	/**
	 * Binds one StandingsFullItem per row of the list. Team names, highlighting and colours come
	 * from the outer activity's application and resources.
	 */
	public class StandingsFullAdapter extends BaseAdapter {

		private Activity mActivity;
		private LayoutInflater mInflater;
		private List<StandingsFullItem> mData;
		/**
		 * Fixed when the adapter is made, so switching tabs needs a new adapter to change the
		 * colour.
		 */
		private int mTournamentColor;

		public StandingsFullAdapter(Activity activity, LayoutInflater inflater,
				List<StandingsFullItem> data, int color) {
			super();
			mActivity = activity;
			mInflater = inflater;
			mData = data;
			mTournamentColor = color;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// A single row type means every recycled view comes from standingsfull_item and
			// carries a ViewHolderStandings tag.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			final StandingsFullItem item = mData.get(position);

			ViewHolderStandings holder = null;

			// Inflate the list item layout we created if theres no
			// recyclable view
			if (convertView == null) {
				holder = new ViewHolderStandings();
				convertView = mInflater.inflate(
						R.layout.standingsfull_item, parent, false);

				holder.teamPosition = (TextView) convertView.findViewById(R.id.standingsfull_position);
				
				
				holder.teamBadge = (gxuImageView) convertView.findViewById(R.id.standingsfull_badge);
				holder.teamName = (TextView) convertView.findViewById(R.id.standingsfull_name);
				holder.teamPoints = (TextView) convertView.findViewById(R.id.standingsfull_pts);
				holder.gamesPlayed = (TextView) convertView.findViewById(R.id.standingsfull_pj);
				holder.gamesWon = (TextView) convertView.findViewById(R.id.standingsfull_pg);
				holder.gamesLost = (TextView) convertView.findViewById(R.id.standingsfull_pp);
				holder.gamesTied = (TextView) convertView.findViewById(R.id.standingsfull_pe);
				holder.goalsReceived = (TextView) convertView.findViewById(R.id.standingsfull_gc);
				holder.goalsScored = (TextView) convertView.findViewById(R.id.standingsfull_gf);
				holder.goalDifference = (TextView) convertView.findViewById(R.id.standingsfull_gd);
				holder.background = (LinearLayout) convertView.findViewById(R.id.standingsfull_background);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderStandings) convertView.getTag();
			}

			// The row of the application's own team, compared without regard to case, shows the
			// nickname string in bold on a grey background.
			if (item.getmTeamId().equalsIgnoreCase(
					((SoccerAppApplication) getApplication()).getmTeamId())) {

				holder.teamName.setText(R.string.current_team_nickname);
				holder.teamName.setTypeface(null, Typeface.BOLD);
				holder.background.setBackgroundColor(getResources().getColor(R.color.gray_scale_palette_6));

			} else {
				// Typeface and background are set again here because a recycled view may still
				// carry the own-team highlight.
				holder.teamName.setText(item.getmTeamName());

				holder.background.setBackgroundColor(getResources().getColor(R.color.lineup_transparent));
				holder.teamName.setTypeface(null, Typeface.NORMAL);
			}
			holder.teamPosition.setText(item.getmTeamPosition());
			
			String teamBadgeUrl = UtilHelper.obtainTeamBadgeUrl(getBaseContext(), item.getmTeamId());

			holder.teamBadge.setImage(teamBadgeUrl);

			holder.teamPoints.setText(item.getmTeamPoints());
			holder.gamesPlayed.setText(item.getmTeamPJ());
			holder.gamesWon.setText(item.getmTeamPG());
			holder.gamesLost.setText(item.getmTeamPP());
			holder.gamesTied.setText(item.getmTeamPE());
			holder.goalsScored.setText(item.getmTeamGF());
			holder.goalsReceived.setText(item.getmTeamGC());
			holder.goalDifference.setText(item.getmTeamGD());
			
			// mTournamentColor is a colour resource id, so it is resolved through the resources,
			// not used as a colour value.
			holder.teamPoints.setTextColor(getResources().getColor(
					mTournamentColor));

			return convertView;
		}
	}

	

}
