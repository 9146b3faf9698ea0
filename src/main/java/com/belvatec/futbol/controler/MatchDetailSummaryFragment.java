/*
 * Shows a match's statistics as rows that set a home value against a visiting value, in a list
 * that scrolls beneath a shared header. newInstance stores the match id and tab position as
 * arguments, and onCreate builds the network helper, the list adapter and the JSON adapter from
 * them. Each loadIsVisible call runs callService, and networkHelperCallback then refills the
 * adapter from the list of MatchSummaryMetric it receives and hides the progress indicator. That
 * list is kept on the fragment so that onStart can refill the rows when a saved state exists.
 * Scroll events go to mScrollTabHolder tagged with the tab position, and adjustScroll lines the
 * list up with the header.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.IAttachedFragmentDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.model.IncidentTypes;
import com.belvatec.futbol.view.MetricGraph;

import java.util.ArrayList;

public class MatchDetailSummaryFragment extends GxuBaseFragment implements AbsListView.OnScrollListener, NetworkHelper.NetworkHelperListener {


	/**
	 * Argument key for the tab index; mPosition is read from it and passed with every forwarded
	 * scroll event.
	 */
	private static final String ARG_POSITION = "position";
	private ListView mListView;
	private MatchSummaryAdapter mAdapter;

	private int mPosition;
	private NetworkHelper mNetworkHelper;
	private MatchSummaryJsonAdapter mMatchSummaryJsonAdapter;
	/**
	 * Last metric list from a successful service callback, or null until one arrives; onStart
	 * rebuilds rows from it.
	 */
	private ArrayList<MatchSummaryMetric> list;
	private String mMatchId;
	private LinearLayout mProgressIndicator;
	public static String ARGS_MATCH_SUMARY_ID = "matchsummaryid";
	private Context mContext;
	private Activity mActivity;
	/**
	 * True only when onCreate received a non-null saved state bundle; onStart reuses list only
	 * when this is set and list is non-null.
	 */
	private boolean hasSavedInstance=false;

	public static MatchDetailSummaryFragment newInstance(String matchIdString,
			int position, Activity parent) {
		MatchDetailSummaryFragment f = new MatchDetailSummaryFragment();
		Bundle b = new Bundle();
		b.putString(ARGS_MATCH_SUMARY_ID, matchIdString);
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		// Each instance keeps its own parent; onCreate takes the attached activity again, so a
		// fragment the system re-creates without newInstance has one too.
		f.mActivity = parent;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so the screen name is already set while the base class's
		// onCreate runs.
		GA_ScreenName = getString(R.string.matchDetailSummaryFragment_screnName);
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		Log.e("START", "ONCREATE Start");
		if (savedInstanceState == null)
		{
			Log.e("test summary", "instance does not exists");
		}
		else
		{
			hasSavedInstance = true;
			Log.e("test summary", "instance exists");
		}

		// Requires arguments to be present, as newInstance sets them; a fragment with no arguments
		// bundle throws here.
		mPosition = getArguments().getInt(ARG_POSITION);

		// The id is copied only when present; otherwise mMatchId stays null and callService
		// concatenates the text "null" into the request key and URL.
		if (getArguments().getString(ARGS_MATCH_SUMARY_ID) != null) {
			mMatchId = getArguments().getString(ARGS_MATCH_SUMARY_ID);

		}

		mMatchSummaryJsonAdapter = new MatchSummaryJsonAdapter();
		// Relies on mActivity being set just above; both helpers and mContext use the activity's
		// base context.
		mNetworkHelper = new NetworkHelper(mActivity.getBaseContext(), this);
		mAdapter = new MatchSummaryAdapter(mActivity.getBaseContext());
		mContext = mActivity.getBaseContext();

		Log.e("START", "On Create End");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("START", "ONCREATEVIEW");
		View rootView = inflater.inflate(R.layout.match_detail_summary,
				container, false);

		mListView = (ListView) rootView.findViewById(R.id.list_match_summary);

		// Add a placeholder header so the list scrolls under the HeaderView
		View placeHolderView = inflater.inflate(
				R.layout.view_header_placeholder, mListView, false);
		// The placeholder becomes list position 0, so data rows start at position 1, which
		// adjustScroll depends on.
		mListView.addHeaderView(placeHolderView);

		// Notify parent activity that view layout completed
		if (mActivity instanceof IAttachedFragmentDelegate)
		{
			((IAttachedFragmentDelegate) mActivity).fragmentAttachedHandler(this);
		}

		Log.e("START", "ONCREATEVIEWEND");
		return rootView;
	}


	
	@Override
	public void onStart() {

		super.onStart();
		
		Log.e("test summary", "onStart called");

		// Looked up in the activity's layout rather than this fragment's view;
		// networkHelperCallback checks it for null before hiding it.
		mProgressIndicator = (LinearLayout) mActivity
				.findViewById(R.id.summary_progress_indicator);

		// Listener and adapter are bound on every start, after onCreateView has created mListView.
		mListView.setOnScrollListener(this);
		mListView.setAdapter(mAdapter);

		//--------------------------Recobrando datos desde local
		if(hasSavedInstance && list!= null)
		{
			// Clearing first means the rows are rebuilt from list, not appended to rows already
			// held by the adapter.
			mAdapter.mData.clear();
			
			for (int i = 0; i < list.size(); i++)
			{
				mAdapter.addItem(list.get(i));
			}
			// Notify the adapter that the data has changed so it can update the
			// views
			mAdapter.notifyDataSetChanged();
			mProgressIndicator.setVisibility(View.GONE);
		}
		
		Log.e("START", "SUMMARY START END");

	}

	@Override
	public void loadIsVisible() {
		Log.e("test summary", "LoadIsVisible called");
		// Every visibility notice starts a new request; nothing here skips it when data is already
		// loaded.
		callService();
	}

	public void callService()
	{

		// Key is the service id plus "_" plus the match id; the URL is the service URL, "?", the
		// match id, "," and the trimmed summary profile, e.g. id "123" and profile " full " give
		// "...?123,full".
		mNetworkHelper.getServiceData(mActivity.getBaseContext().
				getString(R.string.service_match_summary_id) + "_"
				+ mMatchId,
				mActivity.getBaseContext().
				getString(R.string.service_match_summary_url) + "?" + mMatchId +
				"," + ((SoccerAppApplication) mActivity.getApplication()).
				getSummaryProfile().trim(), this.mMatchSummaryJsonAdapter);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
		// A failed result changes nothing: the old rows, list and progress indicator stay as they
		// were.
		if (result.getmResult())
		{

			// Unchecked cast; the result object is taken to be the list built by
			// MatchSummaryJsonAdapter, and it replaces the retained list.
			list = (ArrayList<MatchSummaryMetric>) result
					.getmResultObject();
			// Clear then add, so repeated callbacks replace the rows instead of duplicating them.
			mAdapter.mData.clear();
			for (int i = 0; i < list.size(); i++)
			{
				mAdapter.addItem(list.get(i));
			}
			// Notify the adapter that the data has changed so it can update the
			// views
			mAdapter.notifyDataSetChanged();

			if (mProgressIndicator != null) {
				mProgressIndicator.setVisibility(View.GONE);
			}

		}
	}

	private class MatchSummaryAdapter extends BaseAdapter {
		/**
		 * Raw list that holds only MatchSummaryMetric items, which getItem and getView cast back.
		 */
		private ArrayList mData = new ArrayList();

		private LayoutInflater mInflater;

		private Context mContext;

		public MatchSummaryAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final MatchSummaryMetric item) {
			mData.add(item);
		}

		@Override
		public int getItemViewType(int position)
		{
			// Every row reports type 0, so any recycled row view can be reused at any position.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public MatchSummaryMetric getItem(int position) {
			return (MatchSummaryMetric) mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they change whenever the data is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			MatchSummaryMetric item = (MatchSummaryMetric) mData.get(position);

			// Values are turned into text here so the possession branch can append "%" before
			// display.
			String strLocalValue = item.getLocalValue() + "";
			String strVisitValue = item.getVisitValue() + "";

			// A new row is inflated only when there is no view to recycle; its child views are
			// cached in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.match_detail_summary_item, parent, false);

				holder.metricName = (TextView) convertView
						.findViewById(R.id.txt_match_summary_metric_name);
				holder.localValue = (TextView) convertView
						.findViewById(R.id.txt_match_summary_local_value);
				holder.visitValue = (TextView) convertView
						.findViewById(R.id.txt_match_summary_visit_value);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.match_summary_image);
				holder.imageContainer = (LinearLayout) convertView
						.findViewById(R.id.match_summary_image_container);
				holder.matchGraph = (View) convertView
						.findViewById(R.id.match_graph);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The ball possession row swaps the icon for a MetricGraph background drawn from the
			// two values; e.g. local 58 and visit 42 are shown as "58%" and "42%".
			if (item.getName().compareTo(
					MatchDetailSummaryFragment.this.getResources().getString(
							R.string.ball_possession)) == 0) {

				// INVISIBLE rather than GONE keeps the row's layout the same size as other rows.
				holder.imageView.setVisibility(View.INVISIBLE);
				holder.imageContainer.setVisibility(View.INVISIBLE);
				holder.matchGraph.setVisibility(View.VISIBLE);
				MetricGraph auxGraph = new MetricGraph();
				auxGraph.setValue1(item.getLocalValue());
				auxGraph.setValue2(item.getVisitValue());
				auxGraph.setColorRed(MatchDetailSummaryFragment.this
						.getResources().getColor(R.color.red));
				auxGraph.setColorGreen(MatchDetailSummaryFragment.this
						.getResources().getColor(R.color.green));
				holder.matchGraph.setBackground(auxGraph);

				strLocalValue += "%";
				strVisitValue += "%";

			} else {
				// Visibility is reset explicitly because a recycled view may come from a
				// possession row.
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageContainer.setVisibility(View.VISIBLE);
				holder.matchGraph.setVisibility(View.INVISIBLE);

				// An icon id of 0 means the name matched no known incident type, so the launcher
				// icon is shown.
				holder.imageView
						.setImageResource(item.getIconResourceId() != 0 ? item
								.getIconResourceId()
								: R.drawable.ic_launcher);
			}
			// Only possession gets a different display label from a string resource; other names
			// are shown as received.
			holder.metricName
					.setText((item.getName()
							.compareTo(
									mContext.getResources().getString(
											R.string.ball_possession)) == 0 ? (mContext
							.getResources().getString(
									R.string.posesion_balon)) : item.getName()));

			holder.localValue.setText(strLocalValue);
			holder.visitValue.setText(strVisitValue);
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so recycled rows skip repeated findViewById calls.
	 */
	public static class ViewHolder {
		public TextView metricName;
		public TextView localValue;
		public TextView visitValue;
		public ImageView imageView;
		public LinearLayout imageContainer;
		public View matchGraph;
	}

	/**
	 * Inner, non-static class, so every metric is created through an enclosing fragment instance,
	 * as the JSON adapter does.
	 */
	public class MatchSummaryMetric {

		private String name;

		private int localValue;

		private int visitValue;

		private int iconResourceId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLocalValue() {
			return localValue;
		}

		public void setLocalValue(int localValue) {
			this.localValue = localValue;
		}

		public int getVisitValue() {
			return visitValue;
		}

		public void setVisitValue(int visitValue) {
			this.visitValue = visitValue;
		}

		public int getIconResourceId() {
			return iconResourceId;
		}

		public void setIconResourceId(int iconResourceId) {
			this.iconResourceId = iconResourceId;
		}

		public MatchSummaryMetric(String name, int localValue, int visitValue) {
			super();
			this.name = name;
			this.localValue = localValue;
			this.visitValue = visitValue;
			// The icon is resolved once here; a later setName does not update it.
			this.iconResourceId = getIconResourceIdForName(name);
		}

		/**
		 * Case-insensitive compare against each incident type's string, first match winning; both
		 * shot-on-goal and hit-the-post share one icon, and an unknown or null name gives 0.
		 */
		private int getIconResourceIdForName(String name) {

			int resourceId = 0;

			if (IncidentTypes.CAMBIO.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.changes;

			else if (IncidentTypes.OFFSIDE.getmStringValue().equalsIgnoreCase(
					name))
				resourceId = R.drawable.offside;

			else if (IncidentTypes.DISPARO_Y_AFUERA.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.total_shots;

			else if (IncidentTypes.DISPARO_AL_ARCO.getmStringValue()
					.equalsIgnoreCase(name)
					||
					IncidentTypes.DISPARO_AL_PALO.getmStringValue()
							.equalsIgnoreCase(name))
				resourceId = R.drawable.shots_on_goal;

			else if (IncidentTypes.TARJETA_AMARILLA.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.yellow_card;

			else if (IncidentTypes.TARJETA_ROJA.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.red_card;

			else if (IncidentTypes.QUITE.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.take_away;

			else if (IncidentTypes.PASE_CORRECTO.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.correct_pass;

			else if (IncidentTypes.PASE_INCORRECTO.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.incorrect_pass;

			else if (IncidentTypes.DESPEJE.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.despeje;
			
			else if (IncidentTypes.SAQUE_DE_BANDA.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.out_of_fiel;
			
			else if (IncidentTypes.TIRO_LIBRE.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.free_kick;
			
			else if (IncidentTypes.TIRO_DE_ESQUINA.getmStringValue()
					.equalsIgnoreCase(name))
				resourceId = R.drawable.corner;

			return resourceId;

		}
	}

	/**
	 * Parser passed to NetworkHelper with each request; it turns the response text into the metric
	 * list that networkHelperCallback reads.
	 */
	public class MatchSummaryJsonAdapter implements INetworkHelperAdapter {
		@Override
		public Object convertFromString(String source)
		{

			ArrayList<MatchSummaryMetric> list = new ArrayList<MatchSummaryMetric>();
			JsonParser parser = new JsonParser();
			// Expects an object with a "Statistics" array of objects; e.g.
			// {"Statistics":[{"StatisticName":"x","StatisticLocalValue":5,"StatisticVisitValue":3}]}
			// yields one metric, and a missing key or non-object element throws.
			JsonObject returnObject = (JsonObject) parser.parse(source);
			JsonArray statisticsList = returnObject.get("Statistics")
					.getAsJsonArray();

			for (int i = 0; i < statisticsList.size(); i++) {

				JsonObject element = (JsonObject) statisticsList.get(i);
				String name = element.get("StatisticName").getAsString();
				int localValue = element.get("StatisticLocalValue")
						.getAsInt();
				int visitValue = element.get("StatisticVisitValue").getAsInt();
				MatchSummaryMetric metric = new MatchSummaryMetric(name,
						localValue, visitValue);
				list.add(metric);
			}

			return list;

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Forwards scroll events only when the base class's mScrollTabHolder has been set, adding
		// this tab's position.
		if (mScrollTabHolder != null) {
			mScrollTabHolder.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount, mPosition);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {

		// If the header is already fully collapsed and the list is scrolled past the placeholder,
		// leave it; otherwise put the first data row scrollHeight pixels from the top.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		mListView.setSelectionFromTop(1, scrollHeight);
	}

}
