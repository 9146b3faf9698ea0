/*
 * Shows the standings table for the championship and tournament pair held by the application
 * object, in a list nested inside a scroll view, fetching each pair from a standings service once
 * and keeping it in memory. reloadData leads to updateData, which either replays a cached list or
 * asks NetworkHelper. Answers come back through networkHelperCallback, which pads the list, caches
 * it and shows it if the pair is still selected. executeWithResult rebuilds the row adapter and
 * scrolls the user's team into view. StandingsAdapter builds StandingsSpinnerTeam rows from JSON,
 * and the custom adapter draws them, highlighting the user's team and hiding the blank padding
 * rows.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.gxuTextView;
import com.belvatec.futbol.view.StandingsSpinnerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android Fragment: it wraps an existing Activity. The constructor must run once that
 * activity's layout holds the standings_spin list and the progress view, since both are looked up
 * there.
 */
public class StandingsFragment implements NetworkHelper.NetworkHelperListener, AbsListView.OnScrollListener  {


	private Activity mActivity;
	private Context mContext;
	private StandingsFragmentCustomAdapter mAdapter;
	private NetworkHelper mNetworkHelper;
	private LayoutInflater mInflater;
	private int mLastFirstVisibleItem;
	private ListView mStandingsListView;
	private LinearLayout standingsProgressIndicator;
	private boolean mIsScrollingUp;
	private Boolean scrolling;
	private int height;
	private int percent=30;
	private boolean mShowedDataAlready = false;
	/**
	 * Parallel to loadedJson: the pair at index i owns the padded list at the same index in
	 * loadedJson. Entries are only ever appended, one to each list together.
	 */
	private ArrayList<TournamentLeague> loadedLeagues;
	private ArrayList<List<StandingsSpinnerTeam>> loadedJson;
	/**
	 * Null until updateData's cache branch or networkHelperCallback makes a pair current; while it
	 * is null, updateData takes its first-load branch.
	 */
	private TournamentLeague mCurrentTournamentLeague = null;
	private boolean isReloading = false;

	/**
	 * The item-click cast requires the activity to implement StandingsSpinnerListener. mInflater
	 * is still unset here, so the adapter that is actually attached is the one setAdapter builds.
	 */
	public StandingsFragment(Activity activity){
		mActivity = activity;
		mContext = getActivity().getBaseContext();
		mNetworkHelper = new NetworkHelper(mContext, this);
		loadedLeagues = new ArrayList<TournamentLeague>();
		loadedJson = new ArrayList<List<StandingsSpinnerTeam>>();
		mStandingsListView = (ListView) getActivity().findViewById(R.id.standings_spin);
		mStandingsListView.setOnScrollListener(this);
		mStandingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Any tap on a row is reported to the activity without its position.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((StandingsSpinnerListener) getActivity()).tappedOnSpinner();
			}
		});
		standingsProgressIndicator = (LinearLayout) getActivity().findViewById(R.id.standings_spinner_progress);
		mAdapter = new StandingsFragmentCustomAdapter(mInflater);
	}

	/**
	 * Decides where the list for the selected pair comes from. With a current pair, the same pair
	 * returns at once, a cached pair is replayed from loadedJson, and a new pair goes through
	 * callService. Without a current pair, a cached pair is replayed; otherwise the request is
	 * sent directly, without showing the progress view. Both pair strings must parse as integers
	 * or parseInt throws.
	 */
	private void updateData(){
		Log.d("test jordan","update data");
		String championship = ((SoccerAppApplication) getActivity().getApplication()).getmChampionship();
		String league = ((SoccerAppApplication) getActivity().getApplication()).getmTournament();
		if(mCurrentTournamentLeague != null){
			TournamentLeague itemToAdd = new TournamentLeague(Integer.parseInt(league),Integer.parseInt(championship),"","",0);
			// Example: the current pair is championship 3, league 7, and the application still
			// holds "3" and "7", so nothing is redrawn.
			if(mCurrentTournamentLeague.getLeagueId() == Integer.parseInt(league) && mCurrentTournamentLeague.getTornamentId() == Integer.parseInt(championship)){
				return;
			}else{
				int alreadyLoaded = findInLoadedLeagues(championship, league);
				if(alreadyLoaded == -1){
					callService();
				}else{
					executeWithResult(loadedJson.get(alreadyLoaded));
					// Data from the cache makes the pair current here; an asked one, when it comes.
					mCurrentTournamentLeague = itemToAdd;
				}
			}
		}else{
			int alreadyLoaded = findInLoadedLeagues(championship, league);
			if(alreadyLoaded == -1){
				INetworkHelperAdapter standingsAdapter = new StandingsAdapter();
				// Same URL and request id as callService. The id ends in _championship_tournament,
				// which networkHelperCallback splits to file the answer.
				String url = mContext.getString(R.string.service_standings_url)+"?"+((SoccerAppApplication) getActivity().getApplication()).getmChampionship()
						+","+((SoccerAppApplication) getActivity().getApplication()).getmTournament()
						+","+((SoccerAppApplication) getActivity().getApplication()).getmTeamId();
				mNetworkHelper.getServiceData(
						mContext.getString(R.string.service_standings_id)+"_"+((SoccerAppApplication) getActivity().getApplication()).getmChampionship()
						+"_"+((SoccerAppApplication) getActivity().getApplication()).getmTournament(),
						url,
						standingsAdapter);
			}else{
				executeWithResult(loadedJson.get(alreadyLoaded));
			}
		}

	}

	/**
	 * Shows the progress view, which is hidden again only by a successful answer. The query is
	 * championship,tournament,teamId and the request id is the service id plus
	 * _championship_tournament. For example, championship 3, tournament 7 and team 12 give ?3,7,12
	 * and the id suffix _3_7.
	 */
	private void callService(){
		standingsProgressIndicator.setVisibility(View.VISIBLE);
		INetworkHelperAdapter standingsAdapter = new StandingsAdapter();
		String url = mContext.getString(R.string.service_standings_url)+"?"+((SoccerAppApplication) getActivity().getApplication()).getmChampionship()
				+","+((SoccerAppApplication) getActivity().getApplication()).getmTournament()
				+","+((SoccerAppApplication) getActivity().getApplication()).getmTeamId();
		mNetworkHelper.getServiceData(
				mContext.getString(R.string.service_standings_id)+"_"+((SoccerAppApplication) getActivity().getApplication()).getmChampionship()
				+"_"+((SoccerAppApplication) getActivity().getApplication()).getmTournament(),
				url,
				standingsAdapter);
	}

	/**
	 * Linear search that returns the index into loadedLeagues, which is also the index of the
	 * matching list in loadedJson, or -1 when the pair was never cached.
	 */
	private int findInLoadedLeagues(String championship,String league){
		int result = -1;
		int championshipInt = Integer.parseInt(championship);
		int leagueInt = Integer.parseInt(league);
		for (TournamentLeague t : loadedLeagues) {  
			if(t.getTornamentId() == championshipInt
					&& t.getLeagueId() == leagueInt){
				result = loadedLeagues.indexOf(t);
				break;
			}
		}
		return result;
	}

	/**
	 * Public entry point: installs the touch listener that keeps drags inside the list, once more
	 * on each call, and then updates the data.
	 */
	public void reloadData() {
		isReloading = true;
		resignVerticalScroll();
		updateData();
	}



	/**
	 * Builds a fresh adapter on every call, so rows of an earlier pair never mix with the new
	 * list. The data already includes the two padding rows.
	 */
	public void setAdapter(List<StandingsSpinnerTeam> data) {
		mInflater = getActivity().getLayoutInflater();
		mAdapter = new StandingsFragmentCustomAdapter(mInflater);
		for (int i = 0; i < data.size(); i++)
			mAdapter.addItem(data.get(i));
		mStandingsListView.setAdapter(mAdapter);
	}

	public void setSelectedItem(int position){
		// 85dp converted to pixels; at a density of 2.0 this is 170px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getActivity().getResources().getDisplayMetrics());
		height = Math.round(px);
		// Positions 0 and -1 (a padding row, or a team not found) leave the scroll unchanged.
		// Otherwise the row above the team is placed half of 85dp above the list's top edge: with
		// 170px, position 5 puts row 4 at -85px.
		if(position > 0 ){
			mStandingsListView.setSelectionFromTop(position - 1,-height/2);
		}
	}

	/**
	 * Failed results do nothing, so a progress view shown by callService stays visible.
	 */
	@Override
	public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
		Log.e("STANDINGS","networkHelper Executed");
		if(result.getmResult()){
			standingsProgressIndicator.setVisibility(View.GONE);
			// Cast to the list type that StandingsAdapter.convertFromString builds.
			List<StandingsSpinnerTeam> listResult = (List<StandingsSpinnerTeam>) result.getmResultObject();
			// The pair is read from the request id (<id>_<championship>_<tournament>), so a late
			// answer is filed under the pair it was asked for.
			String[] requested = result.getmServiceId().split("_");
			// Reading from the end keeps this correct if the service id itself holds underscores:
			// "a_b_3_7" still yields 3 and 7.
			String championship = requested[requested.length - 2];
			String league = requested[requested.length - 1];
			TournamentLeague itemToAdd = new TournamentLeague(Integer.parseInt(league),Integer.parseInt(championship),"","",0);
			// Blank entries pad the top and bottom of the list
			listResult.add(0, new StandingsSpinnerTeam());
			// The no-argument constructor leaves team id 0, which the row adapter hides. A list of
			// 20 teams becomes 22 rows, with the teams at indexes 1 to 20.
			listResult.add(listResult.size(),new StandingsSpinnerTeam());
			// contains relies on TournamentLeague's equals. A pair already cached keeps its first
			// list, so the two parallel lists grow together or not at all.
			if(!loadedLeagues.contains(itemToAdd)){
				loadedLeagues.add(itemToAdd);
				loadedJson.add(listResult);
			}
			// Shown, and made current, only while its pair is still the selected one.
			if(championship.equals(((SoccerAppApplication) getActivity().getApplication()).getmChampionship())
					&& league.equals(((SoccerAppApplication) getActivity().getApplication()).getmTournament())){
				mCurrentTournamentLeague = itemToAdd;
				executeWithResult(listResult);
			}
		}
	}

	/**
	 * Used for both cached and fresh lists. The stored list is copied row by row into a new
	 * adapter, then the view scrolls to the user's team.
	 */
	public void executeWithResult(List<StandingsSpinnerTeam> listResult){
		setAdapter(listResult);
		setSelectedItem(getCurrentTeamPosition(listResult));
		mShowedDataAlready = true;
	}

	/**
	 * Returns the first index whose team id equals the application's team id, or -1. Padding rows
	 * have id 0, so in a padded list the user's team lands at index 1 or later.
	 */
	private int getCurrentTeamPosition(List<StandingsSpinnerTeam> list){

		for (int i = 0; i < list.size(); i++)
			if(list.get(i).getmTeamId() == Integer.parseInt(((SoccerAppApplication) getActivity().getApplication()).getmTeamId())){
				return i;
			}

		return -1;
	}

	/**
	 * Scroll callbacks are ignored; the registration in the constructor has no other effect.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Give the same accessors a Fragment would offer, backed by the wrapped activity.
	 */
	public Activity getActivity() {
		return mActivity;
	}

	public Resources getResources() {
		return mActivity.getResources();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	/**
	 * Lets the list scroll vertically inside an outer ScrollView. On touch down it climbs the
	 * parent chain to the first ancestor whose class is exactly ScrollView (a subclass would not
	 * match, and such an ancestor must exist) and forbids it to intercept. On touch up the request
	 * is lifted through the immediate parent, which ViewGroup passes on up the chain.
	 */
	private void resignVerticalScroll(){
		mStandingsListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					ViewParent scrollParent = mStandingsListView.getParent();
					while(scrollParent.getClass() != ScrollView.class){
						scrollParent = scrollParent.getParent();
					}
					scrollParent.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});
	}

	//*****************************************************************************************************
	//***********************************		Adapter View for List	**********************************
	//*****************************************************************************************************

	public static class ViewHolder {

		/**
		 * Row views looked up once per inflated row and kept in the row's tag.
		 */
		public gxuTextView textViewName;
		public gxuTextView textViewPosition;
		public TextView textViewPoints;
		public TextView textViewPointsCaption;
		public gxuImageView imageViewTeamImage;
		public gxuImageView imageViewPositionChange;
		public LinearLayout container;
	}

	/**
	 * One standings row. The no-argument form leaves id 0, null strings and 0 points, and serves
	 * as the blank padding row. As an inner class, each instance needs an enclosing
	 * StandingsFragment.
	 */
	public class StandingsSpinnerTeam {

		private int mTeamId;
		private String mTeamName;
		private String mTeamImageUrl;
		/**
		 * Position kept as text and shown as-is.
		 */
		private String mTeamPosition;
		private int mTeamPoints;
		private POSITION_CHANGE mTeamPositionChange;
		
		public StandingsSpinnerTeam(int aTeamId, String aTeamName, String aTeamImageUrl, String aTeamPosition, POSITION_CHANGE aTeamPositionChange, int aTeamPoints) {
			this.mTeamId = aTeamId;
			this.mTeamName = aTeamName;
			this.mTeamImageUrl = aTeamImageUrl;
			this.mTeamPosition = aTeamPosition;
			this.mTeamPoints = aTeamPoints;
			this.mTeamPositionChange =aTeamPositionChange;
		}

		public StandingsSpinnerTeam() {
		}

		public int getmTeamId() {
			return mTeamId;
		}

		public void setmTeamId(int mTeamId) {
			this.mTeamId = mTeamId;
		}

		public String getmTeamName() {
			return mTeamName;
		}

		public void setmTeamName(String mTeamName) {
			this.mTeamName = mTeamName;
		}

		public String getmTeamImageUrl() {
			return mTeamImageUrl;
		}

		public void setmTeamImageUrl(String mTeamImageUrl) {
			this.mTeamImageUrl = mTeamImageUrl;
		}

		public String getmTeamPosition() {
			return mTeamPosition;
		}

		public void setmTeamPosition(String mTeamPosition) {
			this.mTeamPosition = mTeamPosition;
		}

		public int getmTeamPoints() {
			return mTeamPoints;
		}

		public void setmTeamPoints(int mTeamPoints) {
			this.mTeamPoints = mTeamPoints;
		}

		public POSITION_CHANGE getmTeamPositionChange() {
			return mTeamPositionChange;
		}

		public void setmTeamPositionChange(POSITION_CHANGE mTeamPositionChange) {
			this.mTeamPositionChange = mTeamPositionChange;
		}


	}

	/**
	 * Adapter that shows the standings rows, highlighting the current team
	 * and hiding the blank padding entries.
	 */
	private class StandingsFragmentCustomAdapter extends BaseAdapter {
		/**
		 * Raw list of StandingsSpinnerTeam; getView casts each element back.
		 */
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;


		public StandingsFragmentCustomAdapter(LayoutInflater aInflater) {
			mInflater = aInflater;
		}

		/**
		 * Each add notifies observers; setAdapter adds every row before attaching the adapter.
		 */
		public void addItem(final StandingsSpinnerTeam item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return (String) mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every branch sets visibility, background and text style again;
		 * otherwise a reused row would keep the highlight or hidden state of its previous item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			StandingsSpinnerTeam item = (StandingsSpinnerTeam) mData.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.standings_spinner_item, parent, false);
				holder.textViewName = (gxuTextView)convertView.findViewById(R.id.spinner_item_team_name);
				holder.textViewPosition = (gxuTextView)convertView.findViewById(R.id.spinner_item_position);
				holder.textViewPoints = (TextView)convertView.findViewById(R.id.spinner_item_points);
				holder.imageViewTeamImage = (gxuImageView)convertView.findViewById(R.id.spinner_item_image);
				holder.container = (LinearLayout) convertView.findViewById(R.id.spinner_item_container);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The user's team is matched by id against the application's team id and shown with
			// the current_team_nickname string instead of its own name.
			if(item.getmTeamId()== Integer.parseInt(((SoccerAppApplication) StandingsFragment.this.getActivity().getApplication()).getmTeamId())){
				convertView.setVisibility(View.VISIBLE);
				holder.container.setBackgroundColor(StandingsFragment.this.getResources().getColor(R.color.gray_scale_palette_6));
				holder.textViewName.setText(R.string.current_team_nickname);
				holder.textViewName.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_my_team);
				holder.textViewPosition.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_my_team);
				holder.textViewPoints.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_my_team);
				String teamImageViewUrl = UtilHelper.obtainTeamBadgeUrl(mActivity, String.valueOf(item.getmTeamId()) );
				holder.imageViewTeamImage.setImage(teamImageViewUrl);
			}else{
				holder.container.setBackgroundColor(StandingsFragment.this.getResources().getColor(R.color.gray_scale_palette_7));
				// Id 0 marks the padding rows, which are kept INVISIBLE so they still take up
				// space at both ends of the list.
				if(item.getmTeamId() == 0){
					convertView.setVisibility(View.INVISIBLE);
				}else{
					convertView.setVisibility(View.VISIBLE);
					holder.textViewName.setText(item.getmTeamName());
					String imageUrl = UtilHelper.obtainTeamBadgeUrl(mContext, String.valueOf(item.getmTeamId()));
					holder.imageViewTeamImage.setImage(imageUrl);
					holder.textViewName.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_other_team);
					holder.textViewPosition.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_other_team);
					holder.textViewPoints.setTextAppearance(StandingsFragment.this.getActivity().getBaseContext(),R.style.standings_item_other_team);
				}
			}
			// Runs for padding rows too, though those stay hidden.
			holder.textViewPosition.setText(item.getmTeamPosition());
			holder.textViewPoints.setText(item.getmTeamPoints()+" pts");

			holder.textViewPosition.resetTextSize();
			holder.textViewName.resetTextSize();
			return convertView;
		}

	}

	//*****************************************************************************************************
	//***********************************		Networkhelper Adapter	*************************************
	//*****************************************************************************************************

	public enum POSITION_CHANGE {
		UP,
		DOWN,
		EQUAL
	}
	/**
	 * Turns the service's JSON array into StandingsSpinnerTeam rows in the array's order. Each
	 * element must be an object with TeamId, TeamName, TeamImageUrl, CompetitionTeamPosition,
	 * CompetitionTeamPositionChange and CompetitionTeamPoints.
	 */
	private class StandingsAdapter implements INetworkHelperAdapter {

		@Override
		public Object convertFromString(String source) {

			JsonParser parser = new JsonParser();
			JsonElement standingsSpinnerResponse = parser.parse(source);
			JsonArray standingsSpinnerArray = standingsSpinnerResponse.getAsJsonArray();
			List<StandingsSpinnerTeam> resultArray = new ArrayList<StandingsSpinnerTeam>();

			for(int i = 0; i < standingsSpinnerArray.size(); i++){
				JsonObject item = (JsonObject) standingsSpinnerArray.get(i);
				POSITION_CHANGE change;
				// S maps to EQUAL, U to UP, and any other code to DOWN.
				if("S".equals(item.get("CompetitionTeamPositionChange").getAsString()))
					change = POSITION_CHANGE.EQUAL;
				else if("U".equals(item.get("CompetitionTeamPositionChange").getAsString()))
					change = POSITION_CHANGE.UP;
				else
					change = POSITION_CHANGE.DOWN;
				
				// The team name is trimmed. The image URL is stored, but rows build their badge
				// URL from the team id instead.
				StandingsSpinnerTeam team = new StandingsSpinnerTeam(
						item.get("TeamId").getAsInt(),
						item.get("TeamName").getAsString().trim(),
						item.get("TeamImageUrl").getAsString(),
						item.get("CompetitionTeamPosition").getAsString(),
						change,
						item.get("CompetitionTeamPoints").getAsInt()
						);

				resultArray.add(team);

			}

			return resultArray;
		}

	}
}
