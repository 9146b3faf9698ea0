/*
 * Shows one match's incidents as a scrolling timeline list and loads them from a web service.
 * newInstance puts the match id and tab position into the fragment's arguments; onCreate reads
 * them back, onAttach binds the host activity as the error delegate, onCreateView builds the list
 * with a header placeholder and a progress footer, and onStart binds an adapter to the current
 * incident list. loadIsVisible calls callService, whose NetworkHelper reply arrives in
 * networkHelperCallback; on success it swaps in the loaded list and a new adapter, otherwise it
 * reports the error to the host. A global layout listener reads the shared mData list: while it is
 * empty it sizes the footer, and once it has items it reapplies the stored scroll offset, hides
 * the footer and removes itself. TimelineCustomAdapter turns each incident into a local-team,
 * visiting-team or milestone row.
 */
package com.belvatec.futbol.controler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.IAttachedFragmentDelegate;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.NetworkHelper.NetworkHelperListener;
import com.belvatec.futbol.helpers.NetworkHelper.NetworkHelperResult;
import com.belvatec.futbol.model.IncidentTypes;
import com.belvatec.futbol.view.gxuScrollViewClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's scroll listener so it can pass scroll events to the tab holder,
 * and as the NetworkHelper listener so it receives the incidents reply.
 */
public class TimelineFragment extends GxuBaseFragment implements OnScrollListener, NetworkHelperListener {

	/**
	 * Stays false until the first networkHelperCallback has run. networkHelperCallback uses it to
	 * choose between noDataHandler and networkErrorHandler.
	 */
	private Boolean mFirstUICalled = false;
	private LinearLayout mRootView;
	/**
	 * Rows by position: 0 is the header placeholder, then one row per incident, then the progress
	 * footer.
	 */
	private ListView mListView;
	/**
	 * Kept from onCreateView so the adapters built in onStart and in networkHelperCallback can
	 * inflate rows.
	 */
	private LayoutInflater mInflater;
	/**
	 * This instance's activity: the parent from newInstance, then the attached activity from
	 * onAttach, so a fragment the system re-creates uses its own activity.
	 */
	private Activity mActivity;
	/**
	 * The host activity, cast in onAttach. It receives every failed service result.
	 */
	private INetworkErrorDelegate mNetworkErrorDelegate;

	private LinearLayout timelineContainer;

	private LinearLayout progressView;
	private LinearLayout scrollContent;
	private LinearLayout mProgressSpinner;

	private gxuScrollViewClass scrollContainer;

	/**
	 * Read from the arguments in onCreate and used in both the request URL and the request id. It
	 * stays null when the argument is absent.
	 */
	public String mMatchId;
	/**
	 * Set to true when onCreate receives a saved-state bundle, meaning the system is restoring
	 * this fragment.
	 */
	private boolean hasSavedInstance = false;
	/**
	 * Starts empty, so the first adapter shows no rows and the layout listener keeps the footer
	 * sized. networkHelperCallback replaces it with the loaded list rather than adding to it, and
	 * the layout listener reads this field each time it runs.
	 */
	private List<IncidentItem> mData = new ArrayList<IncidentItem>();

	/**
	 * Bundle key under which newInstance stores the match id and onCreate reads it.
	 */
	public static String ARGS_TIMELINE_MATCHID = "timelineGame";
	/**
	 * This fragment's tab position. It comes from the arguments and is passed with every scroll
	 * event to the tab holder.
	 */
	private int mPosition;
	public static String ARG_POSITION = "position";

	// Last values passed to adjustScroll, reapplied once the list has data
	int scrollHeightAdjustScroll;
	int headerHeightAdjustScroll;

	/**
	 * The match id and position go into the arguments because they survive re-creation. The
	 * activity reference set here is only a starting value and is overwritten in onAttach.
	 */
	public static TimelineFragment newInstance(String matchId, int position,
			Activity parent) {
		TimelineFragment f = new TimelineFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TIMELINE_MATCHID, matchId);
		args.putInt(ARG_POSITION, position);
		f.setArguments(args);
		f.mActivity = parent;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		GA_ScreenName = getString(R.string.matchDetailTimelineFragment_screnName); 
		super.onCreate(savedInstanceState);
		// The saved-state check only logs and sets hasSavedInstance. The arguments below are read
		// in both cases.
		if (savedInstanceState == null) {
			Log.e("test timeline", "instance does not exists");
		} else {
			hasSavedInstance = true;
			Log.e("test timeline", "instance exists");
		}
		
		// Needs arguments to be present, which newInstance guarantees; a fragment built any other
		// way fails here with a null Bundle. A missing position reads as 0.
		mPosition = getArguments().getInt(ARG_POSITION);
		if (getArguments().getString(ARGS_TIMELINE_MATCHID) != null) {
			mMatchId = getArguments().getString(ARGS_TIMELINE_MATCHID);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces the parent stored by newInstance, so a fragment the system re-creates works
		// with its current activity.
		mActivity = activity;
		// The host must implement INetworkErrorDelegate; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		mNetworkErrorDelegate = (INetworkErrorDelegate) activity;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored for the adapters created later. The root is inflated with attachToRoot false
		// because the framework attaches the returned view itself.
		mInflater = inflater;
		mRootView = (LinearLayout) mInflater.inflate(
				R.layout.timeline_fragment, container, false);
		mListView = (ListView) mRootView.findViewById(R.id.timeline_listview);

		// The placeholder takes list position 0, which is why adjustScroll selects position 1.
		// Header and footer are added here, before onStart sets the adapter, an order that older
		// ListView versions require.
		View placeHolderView = inflater.inflate(
				R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);

		// Inflated with the list as parent so it gets list layout params, but left unattached
		// until addFooterView.
		progressView = (LinearLayout) inflater.inflate(
				R.layout.fragment_match_progress_indicator, mListView, false);
		
		mListView.addFooterView(progressView);

		// The observer is captured in a final local so the listener can remove itself through it
		// on releases before Jelly Bean.
		final ViewTreeObserver obs = mListView.getViewTreeObserver();
		try {
			obs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// The footer's layout params are edited in place. Both branches below change
					// their height.
					ViewGroup.LayoutParams params = progressView.getLayoutParams();
					// While no incidents are loaded, the footer is stretched so the list can still
					// scroll under the collapsing header. Example: decor height 1920, action bar
					// 168, header_height 600, min_header_height 150 gives 1920 - 168 - (600 - 150)
					// = 1302 pixels.
					if (mData.size() == 0) {
						Log.e("LISTVIEWRESDRAW", "data size is 0");
						// Needs the host to be a MatchDetailActivity with a support action bar
						// whenever this branch runs.
						int actionBarHeight = ((MatchDetailActivity) mActivity)
								.getSupportActionBar().getHeight();
						int totalHeight = mActivity.getWindow().getDecorView()
								.getHeight();
						int minHeaderSize = mActivity.getResources()
								.getDimensionPixelSize(
										R.dimen.min_header_height);
						int maxHeaderSize = mActivity.getResources()
								.getDimensionPixelSize(R.dimen.header_height);
						int wantedMeassure = totalHeight - actionBarHeight
								- (maxHeaderSize - minHeaderSize);
						params.height = wantedMeassure;
						Log.e("BEFORE IT CRASHES", "AFTER");
					} else {
						Log.e("LISTVIEWREDRAW", "data size is more than 0");
						// Reapplies the last values given to adjustScroll. Earlier calls may have
						// run while the list held only the header and footer, so the offset is set
						// again now that real rows exist.
						adjustScroll(scrollHeightAdjustScroll,
								headerHeightAdjustScroll);
						// Once data is present, the footer is collapsed and hidden, so the list
						// ends at the last incident.
						params.height = 0;
						progressView.setVisibility(View.GONE);
						// From Jelly Bean on, removal goes through the list's current observer
						// with the newer method. Older releases use the deprecated method on the
						// captured observer. After removal, later layouts no longer resize the
						// footer.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							obs.removeGlobalOnLayoutListener(this);
						}
					}
				}
			});
		} catch (Exception e) {
			// This catch covers only the registration call; the listener body runs later, during
			// layout, and is not protected by it.
			Log.e("TimeLineFragment", e.getMessage());
		}

		// notify our container that I'm attached to it
		if (mActivity instanceof IAttachedFragmentDelegate) {
			((IAttachedFragmentDelegate) mActivity).fragmentAttachedHandler(this);
		}

		// The host has already been told about this fragment, and mListView, which adjustScroll
		// uses, is already set.
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("test timeline", "onStart called");
		// Runs on every start. Because the adapter wraps whatever mData holds at that moment, a
		// restart after a successful load shows the loaded incidents, not an empty list.
		mListView.setOnScrollListener(this);
		mListView.setAdapter(new TimelineCustomAdapter(mInflater, mData));
	}

	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {
		scrollHeightAdjustScroll = scrollHeight;
		headerHeightAdjustScroll = headerHeight;
		if (scrollHeight != 0 || mListView.getFirstVisiblePosition() < 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
			Log.e("test previous game", "adjust start");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The tab holder is inherited from the base class. Events are dropped while it is null,
		// and each forwarded event carries this tab's position.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Sets the list height from the item count alone, without measuring rows: each item counts as
	 * 76 * 3 = 228 pixels, plus one divider between each pair of items. Example: 4 items and a
	 * divider of 2 give 912 + 6 = 918 pixels. With 0 items the result is minus one divider height.
	 * The list's adapter must be a BaseAdapter, or the cast throws.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// get listview adapter
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter != null) {
			Log.e("JJAKK", "JH");
			// get count
			int count = listAdapter.getCount();
			// get params
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// set height
			int sum_height_normal_rows = count * 76 * 3;
			params.height = sum_height_normal_rows
					+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
			// set params
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void loadIsVisible() {
		Log.e("test timeline", "loadIsVisible called");
		callService();
	}

	/**
	 * Builds the request URL as the service URL, "?", the match id, ",", and the trimmed incident
	 * profile. Example: match id 123 and profile " p1 " give "<service url>?123,p1". The request
	 * id is the service id, "_" and the match id, so every match has its own id. Needs mActivity
	 * to be set and the application to be a SoccerAppApplication.
	 */
	public void callService() {
		Resources res = mActivity.getBaseContext().getResources();

		NetworkHelper networkHelper = new NetworkHelper(
				mActivity.getBaseContext(), this);
		String url = res.getString(R.string.service_match_incidents_url) + "?"
				+ mMatchId + ","
				+ ((SoccerAppApplication) mActivity.getApplication()).getIncidentProfile().trim();

		networkHelper.getServiceData(res
				.getString(R.string.service_match_incidents_id) + "_"+ mMatchId, url, new TimelineFragmentNetworkAdapter());
	}

	@Override
	public void networkHelperCallback(NetworkHelperResult result) {
		if (result.getmResult()) {
			// Unchecked cast: the result object must be a List of IncidentItem. A new adapter is
			// needed because the old adapter keeps a reference to the previous list. The next
			// layout pass then sees a non-empty mData and hides the footer.
			mData = (List<IncidentItem> ) result.getmResultObject();
			mListView
					.setAdapter(new TimelineCustomAdapter(mInflater, mData));
		} else {
			// A failure before any earlier callback counts as having no data to show; later
			// failures go to the network-error handler.
			if (!mFirstUICalled) {
				mNetworkErrorDelegate
						.noDataHandler(result.getmError());
			} else
				mNetworkErrorDelegate.networkErrorHandler(result
						.getmError());
		}

		// Set after successes as well as failures, so after any first reply every later failure
		// takes the network-error path.
		mFirstUICalled = true;
	}

	/**
	 * Adapter that builds a timeline row for each incident of the match
	 */
	public class TimelineCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * The same list reference the fragment passed in, with no copy made. The fragment replaces
		 * its own list instead of editing this one.
		 */
		private List<IncidentItem> mData;

		public TimelineCustomAdapter(LayoutInflater inflater,
				List<IncidentItem> data) {
			mInflater = inflater;
			mData = data;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			// Counts incidents only; ListView adds the header and footer positions itself.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView tv1, tv2, tv3, tv4, tv5, tv6;
			ImageView imageView1, imageView2;

			IncidentItem incidentItem = mData.get(position);
			// Calls getmType() on every row, like the checks below, so every incident must have a
			// non-null type.
			Log.e("TIMELINEFRAGMENT", "TYPE " + incidentItem.getmType().toString() + " MINUTE --> " + incidentItem.getmMinute());
			// Default row. Every incident first gets its team's side layout with player, type
			// text, minute and the goal icon. Types that no later block matches keep this row.
			if (incidentItem.getmTeamIsLocal()) {
				view = mInflater.inflate(
						R.layout.timeline_local_item, parent, false);
				tv1 = (TextView) view.findViewById(R.id.timeline_local_player);
				tv1.setText(incidentItem.getmPlayerName());
				tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
				tv2.setText(incidentItem.getmType().getmStringValue());
				tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
				// The minute followed by an apostrophe, e.g. 45 becomes "45'".
				tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
				imageView1 = (ImageView) view
						.findViewById(R.id.timeline_local_image);
				imageView1.setImageResource(R.drawable.goal);
			} else {
				view = mInflater.inflate(
						R.layout.timeline_visiting_item, parent, false);
				tv4 = (TextView) view
						.findViewById(R.id.timeline_visiting_player);
				tv4.setText(incidentItem.getmPlayerName());
				tv5 = (TextView) view.findViewById(R.id.timeline_visiting_type);
				tv5.setText(incidentItem.getmType().getmStringValue());
				tv6 = (TextView) view.findViewById(R.id.timeline_visiting_time);
				tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
				imageView2 = (ImageView) view
						.findViewById(R.id.timeline_visiting_image);
				imageView2.setImageResource(R.drawable.goal);
			}

			// End of the match. A centred milestone row with a fixed string; the image is whatever
			// the milestone layout provides.
			if (incidentItem.getmType() == IncidentTypes.FINAL_PARTIDO) {
				view = mInflater.inflate(
						R.layout.timeline_milestone_item, parent, false);
				tv1 = (TextView) view
						.findViewById(R.id.timeline_milestone_text);
				tv1.setText(R.string.final_partido);
			}

			// End of the first half and start of the second both use the milestone row, with the
			// type's own text and the half-time icon.
			if (incidentItem.getmType() == IncidentTypes.FIN_DEL_PRIMER_TIEMPO || incidentItem.getmType() == IncidentTypes.COMIENZO_DEL_SEGUNDO_TIEMPO) {
				view = mInflater.inflate(
						R.layout.timeline_milestone_item, parent, false);
				tv1 = (TextView) view
						.findViewById(R.id.timeline_milestone_text);
				tv1.setText(incidentItem.getmType().getmStringValue());
				imageView1 = (ImageView) view
						.findViewById(R.id.timeline_milestone_image);
				imageView1.setImageResource(R.drawable.mid_time);
			}
			
			// Start of the match uses a separate layout whose fields are not filled in.
			if (incidentItem.getmType() == IncidentTypes.INICIO_PARTIDO) {
				view = mInflater.inflate(
						R.layout.timeline_milestone_gamestart_item, parent,
						false);
			}

			// A prefix match on the lowercased type text, not an enum comparison. Example: "Gol de
			// cabeza" becomes "gol de cabeza", indexOf returns 0, and the block matches; "autogol"
			// returns 4 and does not. The row built is the same as the default row.
			if (incidentItem.getmType().getmStringValue().toLowerCase().indexOf("gol") == 0) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater.inflate(
							R.layout.timeline_local_item, parent, false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.goal);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.goal);
				}
			}

			// For yellow cards the type text is cleared, so the card icon alone shows what
			// happened.
			if (incidentItem.getmType() == IncidentTypes.TARJETA_AMARILLA) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText("");
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.yellow_card);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText("");
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.yellow_card);
				}
			}

			// Straight reds and reds for a second yellow share the red-card icon and also clear
			// the type text.
			if (incidentItem.getmType() == IncidentTypes.TARJETA_ROJA || incidentItem.getmType() == IncidentTypes.ROJA_POR_DOBLE_AMARILLA) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText("");
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.red_card);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText("");
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.red_card);
				}
			}

			// For a substitution the two text fields are reused: the player field shows the player
			// who leaves, and the type field shows the player who comes on.
			if (incidentItem.getmType() == IncidentTypes.CAMBIO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					// change player out
					tv1.setText(incidentItem.getmOutPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					// change player in
					tv2.setText(incidentItem.getmInPlayerName());
					// The type field is restyled because it now holds a player name rather than an
					// incident label.
					tv2.setTextAppearance(mInflater.getContext(), R.style.timeline_normal);
					// Right-aligned on the local side; the visiting branch uses left alignment, so
					// the two sides mirror each other.
					tv2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					// change player time
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.changes);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					// change player out
					tv4.setText(incidentItem.getmOutPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					// change player in
					tv5.setText(incidentItem.getmInPlayerName());
					tv5.setTextAppearance(mInflater.getContext(), R.style.timeline_normal);
					tv5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// change player time
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.changes);
				}
			}

			// Type text starting with "despeje" gets the clear icon here. The block at 701 also
			// matches this prefix and runs later, so it replaces this row.
			if (incidentItem.getmType().getmStringValue().toLowerCase()
					.indexOf("despeje") == 0) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.clear);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.clear);
				}
			}

			// Type text starting with "inicio_alargue" gets a milestone row with the medio_tiempo
			// string and the extra-time icon.
			if (incidentItem.getmType().getmStringValue().toLowerCase()
					.indexOf("inicio_alargue") == 0) {
				view = mInflater.inflate(
						R.layout.timeline_milestone_item, parent, false);
				tv1 = (TextView) view
						.findViewById(R.id.timeline_milestone_text);
				tv1.setText(R.string.medio_tiempo);
				imageView1 = (ImageView) view
						.findViewById(R.id.timeline_milestone_image);
				imageView1.setImageResource(R.drawable.extra_time);
			}

			// Correct and incorrect passes, tackles, throw-ins and corners below each use the side
			// layout with type text and their own icon.
			if (incidentItem.getmType() == IncidentTypes.PASE_CORRECTO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.correct_pass);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.correct_pass);
				}
			}

			if (incidentItem.getmType() == IncidentTypes.PASE_INCORRECTO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.incorrect_pass);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.incorrect_pass);
				}
			}

			// Same side row as the other per-type blocks, with the take_away icon.
			if (incidentItem.getmType() == IncidentTypes.QUITE) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.take_away);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.take_away);
				}
			}

			if (incidentItem.getmType() == IncidentTypes.SAQUE_DE_BANDA) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.out_of_fiel);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.out_of_fiel);
				}
			}

			// Corners use the same side row with the corner icon.
			if (incidentItem.getmType() == IncidentTypes.TIRO_DE_ESQUINA) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.corner);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.corner);
				}
			}

			// Matches text starting with "despeje" as well as goal kicks. Because it comes after
			// the block at 490, clearance rows end up with the despeje icon.
			if (incidentItem.getmType().getmStringValue().toLowerCase()
					.indexOf("despeje") == 0
					|| incidentItem.getmType() == IncidentTypes.SAQUE_DE_META) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.despeje);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.despeje);
				}
			}

			// Free kicks use the side row with the free_kick icon.
			if (incidentItem.getmType() == IncidentTypes.TIRO_LIBRE) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.free_kick);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.free_kick);
				}
			}

			// A prefix match again: any type text starting with "falta" in lower case gets the
			// foul icon.
			if (incidentItem.getmType().getmStringValue().toLowerCase().indexOf("falta") == 0) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.foul);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.foul);
				}
			}

			// Shots that go wide use the total_shots icon.
			if (incidentItem.getmType() == IncidentTypes.DISPARO_Y_AFUERA) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.total_shots);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.total_shots);
				}
			}

			// Offsides use the side row with the offside icon.
			if (incidentItem.getmType() == IncidentTypes.OFFSIDE) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.offside);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.offside);
				}
			}

			// Shots on target and shots off the post share the shots_on_goal icon.
			if (incidentItem.getmType() == IncidentTypes.DISPARO_AL_ARCO || incidentItem.getmType() == IncidentTypes.DISPARO_AL_PALO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.shots_on_goal);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.shots_on_goal);
				}
			}

			// Handballs, including penalties given for handball, share the hand icon.
			if (incidentItem.getmType() == IncidentTypes.MANO || incidentItem.getmType() == IncidentTypes.PENAL_COMETIDO_POR_MANO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.hand);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.hand);
				}
			}

			// Last check, so a match here wins over every earlier block.
			if (incidentItem.getmType() == IncidentTypes.SITUACIÓN_DE_PELIGRO) {
				if (incidentItem.getmTeamIsLocal()) {
					view = mInflater
							.inflate(R.layout.timeline_local_item, parent,
									false);
					tv1 = (TextView) view
							.findViewById(R.id.timeline_local_player);
					tv1.setText(incidentItem.getmPlayerName());
					tv2 = (TextView) view.findViewById(R.id.timeline_local_type);
					tv2.setText(incidentItem.getmType().getmStringValue());
					tv3 = (TextView) view.findViewById(R.id.timeline_local_time);
					tv3.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView1 = (ImageView) view
							.findViewById(R.id.timeline_local_image);
					imageView1.setImageResource(R.drawable.danger);
				} else {
					view = mInflater.inflate(
							R.layout.timeline_visiting_item, parent, false);
					tv4 = (TextView) view
							.findViewById(R.id.timeline_visiting_player);
					tv4.setText(incidentItem.getmPlayerName());
					tv5 = (TextView) view
							.findViewById(R.id.timeline_visiting_type);
					tv5.setText(incidentItem.getmType().getmStringValue());
					tv6 = (TextView) view
							.findViewById(R.id.timeline_visiting_time);
					tv6.setText(String.valueOf(incidentItem.getmMinute()) + "'");
					imageView2 = (ImageView) view
							.findViewById(R.id.timeline_visiting_image);
					imageView2.setImageResource(R.drawable.danger);
				}
			}
			// Never null, because the default branch at the top always inflates a row.
			return view;
		}
	}

}
