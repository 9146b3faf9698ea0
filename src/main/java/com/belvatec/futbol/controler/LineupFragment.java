/*
 * Shows one team's lineup for a match as a tab, with starters in one grid and the rest in another.
 * Arguments packed by newInstance are read in onCreate, and loadIsVisible calls callService until
 * one answer succeeds. NetworkHelper fetches the lineup, LineupFragmentNetworkAdapter turns the
 * JSON into LineupItem objects, and networkHelperCallback stores them in mData before LoadPlayers
 * and LoadSubPlayers build a LineupAdapter per grid. onStart and onStop switch isRequestCanceled,
 * so answers that arrive while the fragment is stopped are dropped. Scroll positions are passed to
 * mScrollTabHolder with the tab position, and adjustScroll moves this tab's scroll view to match
 * the shared header.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.view.gxuGridView;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.gxuScrollViewClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a MatchDetailActivity, because onStart casts to it, and it must
 * implement INetworkErrorDelegate, because onAttach casts to that.
 */
public class LineupFragment extends GxuBaseFragment implements gxuScrollViewClass.OnScrollChangedListener, NetworkHelper.NetworkHelperListener {
    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same strings or
     * onCreate reads nothing.
     */
    public static String ARG_POSITION = "position";
    public static String ARGS_LINEUP_MATCHID = "lineupMartchId";
    public static String ARGS_LINEUP_TEAMID = "lineupTeamId";
    public static String ARGS_LINEUP_TEAMBADGE = "lineupTeamBadge";
    public static String ARGS_LINEUP_TEAMISLOCAL = "lineupTeamIsLocal";
    private INetworkErrorDelegate mNetworkErrorDelegate;
    /**
     * Tab index, sent with every scroll event so the holder knows which tab moved.
     */
    private int mPosition;
    /**
     * Set by the first successful answer; after that loadIsVisible stops requesting, and later
     * failures go to networkErrorHandler instead of noDataHandler.
     */
    private Boolean mFirstUICalled = false;
    public String mTeamId;
    public String mMatchId;
    public String mTeamBadge;
    LineupAdapter lineupAdapter;
    gxuGridView lineupGrid;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so building the grids before any answer gives two empty grids.
     */
    private List<LineupItem> mData=new ArrayList<LineupItem>();
    private Context mContext;
    private LinearLayout mRootView;
    private gxuScrollViewClass mScrollview;
    public Boolean mTeamIsLocal;
    /**
     * True when onCreate received saved state; onStart then builds the grids from mData at once
     * instead of waiting for the network.
     */
    private boolean hasSavedInstance;
    LineupAdapter subsAdapter;
    gxuGridView subsGrid;
    private LinearLayout mProgressSpinner;
    /**
     * Set in onStop and cleared in onStart; while set, networkHelperCallback ignores results.
     */
    private boolean isRequestCanceled=false;
    /**
     * True when the application's own team id equals mTeamId; only then do grid cells open the
     * player screen.
     */
    private boolean isAppsTeam;

    public LineupFragment() {
    }

    /**
     * teamIsLocal and teamId must be non-null, since both are turned into strings for the log
     * before anything is stored.
     */
    public static LineupFragment newInstance(String matchId, String teamId, String teamBadge, Boolean teamIsLocal, int position) {
        LineupFragment f = new LineupFragment();
        Bundle b = new Bundle();
        Log.e("LINEUPFRAGMENT", "TEAMISLOCAL "+teamIsLocal.toString()+" And TeamID "+teamId.toString());
        b.putString(ARGS_LINEUP_MATCHID, matchId);
        b.putString(ARGS_LINEUP_TEAMID, teamId);
        b.putString(ARGS_LINEUP_TEAMBADGE,teamBadge);
        b.putBoolean(ARGS_LINEUP_TEAMISLOCAL, teamIsLocal);
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        Log.e("LINEUPFRAGMENTEND", "TEAMISLOCAL "+teamIsLocal.toString()+" And TeamID "+teamId.toString());
        return f;
    }
    @Override
    public void loadIsVisible() {
        Log.e("test lineup", "loadIsVisible called");
        if(!mFirstUICalled){
            callService();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Log.e("test lineup", "instance does not exists");
        } else {
            hasSavedInstance = true;
            Log.e("test lineup", "instance exists");
        }

        // getArguments() must be non-null, so the fragment has to be created through newInstance;
        // if no match id is stored, the team fields keep their defaults.
        mPosition = getArguments().getInt(ARG_POSITION);
        if(getArguments().getString(ARGS_LINEUP_MATCHID)!=null) {
            mMatchId = getArguments().getString(ARGS_LINEUP_MATCHID);
            mTeamId = getArguments().getString(ARGS_LINEUP_TEAMID);
            mTeamBadge = getArguments().getString(ARGS_LINEUP_TEAMBADGE);
            mTeamIsLocal = getArguments().getBoolean(ARGS_LINEUP_TEAMISLOCAL);
        }
        // This base context is shared by the resources, NetworkHelper, both adapters' inflaters
        // and the player Intent.
        mContext=getActivity().getBaseContext();

    }
    public void onAttach(Activity activity) {
        // The container activity must implement the network error delegate;
        // otherwise the cast throws an exception
        super.onAttach(activity);
        mNetworkErrorDelegate = (INetworkErrorDelegate) activity;
    }
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // Keeps this tab aligned with the shared header, e.g. headerHeight 400 and
        // scrollHeight 300 give scrollY 100.
        mScrollview.setScrollY(headerHeight - scrollHeight);

    }

    @Override
    public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt) {
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, l, t, oldl, oldt, mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = (LinearLayout) mInflater.inflate(R.layout.lineup_fragment, container, false);
        subsGrid = (gxuGridView) mRootView.findViewById(R.id.lineup_sub_grid);
        lineupGrid = (gxuGridView) mRootView.findViewById(R.id.lineup_tit_grid);

        mScrollview = (gxuScrollViewClass) mRootView.findViewById(R.id.lineup_scroll_view);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Answers are taken again from this start on.
        isRequestCanceled=false;
        if(!((MatchDetailActivity)getActivity()).getmRestarting()) { // skip setup while the activity is restarting
            Log.e("test lineup", "onStart called");

            // The spinner is shown on every start and hidden only once the grids are built, so it
            // stays visible after a failed request.
            mProgressSpinner = (LinearLayout) mRootView.findViewById(R.id.timeline_progress);
            mProgressSpinner.setVisibility(View.VISIBLE);
            mScrollview.setOnScrollChangedListener(this);
            subsGrid.setExpanded(true);
            lineupGrid.setExpanded(true);
            gxuImageView teamBadgeView = (gxuImageView) mRootView.findViewById(R.id.lienup_team_badge);
            teamBadgeView.setImage(mTeamBadge);
            // A local team hides the left line beside the badge and a visiting team hides the
            // right one; mTeamIsLocal is unboxed here, so it must be set.
            if (mTeamIsLocal) {
                LinearLayout bar = (LinearLayout) mRootView.findViewById(R.id.lienup_team_badge_left_line);
                bar.setVisibility(View.INVISIBLE);
            } else {
                LinearLayout bar = (LinearLayout) mRootView.findViewById(R.id.lienup_team_badge_right_line);
                bar.setVisibility(View.INVISIBLE);
            }
            //Player details open only for the app's own team
            isAppsTeam=((SoccerAppApplication) getActivity().getApplication()).getmTeamId().equals(mTeamId);
            // Both listeners read playerId from the ViewHolder tag that getView refreshes on each
            // bind, so a recycled cell opens the player it currently shows.
            if (isAppsTeam)
            {
                lineupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                      {
                                                          goToPlayerDetail(((LineupFragment.ViewHolder) view.getTag()).playerId);
                                                      }
                                                  }
                );

                subsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                    {
                                                        goToPlayerDetail(((LineupFragment.ViewHolder) view.getTag()).playerId);
                                                    }
                                                }
                );
            }


            // With saved state the grids are rebuilt from whatever mData holds and the spinner is
            // hidden without a request.
            if (hasSavedInstance) {
                LoadPlayers();
                LoadSubPlayers();
                mProgressSpinner.setVisibility(View.GONE);
            }

        }



    }
    @Override
    public void onStop(){
        super.onStop();
        // Results that arrive after this are dropped by networkHelperCallback until onStart
        // clears the flag.
        isRequestCanceled=true;

    }
    /**
     * The URL is the service URL plus "?matchId,teamId", e.g. match 12 and team 5 give "...?12,5";
     * the first argument joins the service id, match and team with "_" (id_12_5), and the result
     * comes back through networkHelperCallback as the list built by LineupFragmentNetworkAdapter.
     */
    public void callService()
    {
        Resources res=mContext.getResources();
        NetworkHelper networkHelper=new NetworkHelper(mContext,this);
        String reqUrl=res.getString(R.string.service_match_lineup_url)+"?"+mMatchId+","+mTeamId;
        networkHelper.getServiceData(res.getString(R.string.service_match_lineup_id)+"_"+mMatchId+"_"+mTeamId,reqUrl,new LineupFragment.LineupFragmentNetworkAdapter());
    }
    /**
     * Opens PlayerActivity with the player id under the "PLAYERID" extra.
     */
    private void goToPlayerDetail(String playerId)
    {
        Intent i=new Intent(mContext,PlayerActivity.class);
        i.putExtra("PLAYERID", playerId);
        startActivity(i);
    }
    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        if (!isRequestCanceled)
        {
        if (result.getmResult())
        {
            mFirstUICalled=true;
            // Unchecked cast that depends on convertFromString returning a List of LineupItem.
            mData=(List<LineupItem>) result.getmResultObject();
            LoadPlayers();
            LoadSubPlayers();
            mProgressSpinner.setVisibility(View.GONE);
        }
        else {
            if (!mFirstUICalled) mNetworkErrorDelegate.noDataHandler(result.getmError());
            else mNetworkErrorDelegate.networkErrorHandler(result.getmError());        }
        }
    }
    /**
     * Expects the answer to be a JSON array of player objects and keeps their order.
     */
    public class LineupFragmentNetworkAdapter implements INetworkHelperAdapter {

        @Override
        public Object convertFromString(String str)
        {
            JsonParser parser=new JsonParser();
            JsonElement rootElement=parser.parse(str);
            JsonArray lineupArray=rootElement.getAsJsonArray();
            List<LineupItem> lineupItems=new ArrayList<LineupItem>();
            for (int l=0;l<lineupArray.size();l++)
            {
                JsonObject playerObject=(JsonObject) lineupArray.get(l);
                // toString() gives JSON text, so surrounding quotes are stripped, e.g. "\"10\""
                // becomes 10; quotes inside a value are removed too, a JSON null becomes the text
                // "null", and a missing key throws NullPointerException.
                String playerId=playerObject.get("PlayerId").toString().replace("\"", "").trim();
                String playerFullName=playerObject.get("PlayerFullName").toString().replace("\"", "").trim();
                String playerImageUrl=playerObject.get("PlayerImageUrl").toString().replace("\"", "").trim();
                String gameTeamPlayerRole=playerObject.get("GameTeamPlayerRole").toString().replace("\"", "").trim();
                // parseBoolean is true only for "true" in any case, so a value such as 1 reads as
                // false.
                Boolean gameTeamPlayerStarting=Boolean.parseBoolean(playerObject.get("GameTeamPlayerStarting").toString().replace("\"", "").trim());
                Boolean gameTeamPlayerIsCaptain=Boolean.parseBoolean(playerObject.get("GameTeamPlayerIsCaptain").toString().replace("\"", "").trim());
                String gameTeamPlayerShirtNumber=playerObject.get("GameTeamPlayerShirtNumber").toString().replace("\"", "").trim();
                LineupItem lineupItem =new  LineupItem(playerId,playerFullName,playerImageUrl,gameTeamPlayerRole,gameTeamPlayerStarting,gameTeamPlayerIsCaptain,gameTeamPlayerShirtNumber);
                lineupItems.add(lineupItem);
            }
            return lineupItems;
        }


    }
    /**
     * Holds one parsed player, filled once through the constructor; the fields have getters only.
     */
    public class LineupItem
    {
        public LineupItem(String playerId,String playerFullName,String playerImageUrl,String gameTeamPlayerRole,Boolean gameTeamPlayerStarting,Boolean gameTeamPlayerIsCaptain,String gameTeamPlayerShirtNumber)
        {
            this.mPlayerId=playerId;
            this.mPlayerFullName=playerFullName;
            this.mPlayerImageUrl=playerImageUrl;
            this.mGameTeamPlayerRole=gameTeamPlayerRole;
            this.mGameTeamPlayerStarting=gameTeamPlayerStarting;
            this.mGameTeamPlayerIsCaptain=gameTeamPlayerIsCaptain;
            this.mGameTeamPlayerShirtNumber=gameTeamPlayerShirtNumber;
        }
        private String mPlayerId;
        private String mPlayerFullName;
        private String mPlayerImageUrl;
        private String mGameTeamPlayerRole;
        private Boolean mGameTeamPlayerStarting;
        private Boolean mGameTeamPlayerIsCaptain;
        private String mGameTeamPlayerShirtNumber;

        public String getmPlayerId() {
            return mPlayerId;
        }
        public String getmPlayerFullName() {
            return mPlayerFullName;
        }
        public String getmPlayerImageUrl() {
            return mPlayerImageUrl;
        }
        public String getmGameTeamPlayerRole() {
            return mGameTeamPlayerRole;
        }
        public Boolean getmGameTeamPlayerStarting()
        {
            return mGameTeamPlayerStarting;
        }
        public Boolean getmGameTeamPlayerIsCaptain()
        {
            return mGameTeamPlayerIsCaptain;
        }
        public String getmGameTeamPlayerShirtNumber()
        {
            return mGameTeamPlayerShirtNumber;
        }
    }

    /**
     * Stored as the tag of each inflated cell so recycled cells skip the findViewById lookups;
     * playerId is what the click listeners read.
     */
    public class ViewHolder {
        public String playerId;
        public TextView playerName;
        public gxuImageView playerImage;
        public LinearLayout containerPlayer;
        public TextView playerNumber;
    }
    public void LoadPlayers()
    {
        LineupItem dt=null;
        // A new adapter is built on every call, so calling this again replaces the grid contents
        // instead of adding to them.
        lineupAdapter= new LineupAdapter(mContext);

        //Adds the starting players
        for(int i=0;i<mData.size();i++)
        {
            LineupItem p=mData.get(i);
            if (!p.getmGameTeamPlayerRole().toLowerCase().trim().equalsIgnoreCase("dt"))
            {
                if (p.getmGameTeamPlayerStarting()){
                    lineupAdapter.addItem(p);
                }
            }
            else dt=p;
        }
        //Adds the "dt" entry last
        if (dt!=null) lineupAdapter.addItem(dt);
        lineupAdapter.setSubs(false);
        // The match id must parse as an int, or NumberFormatException is thrown; the application
        // maps it to a color resource for starter cells.
        lineupAdapter.setMatchColor(getResources().getColor(((SoccerAppApplication) getActivity().getApplication()).getColorForGame(Integer.parseInt(mMatchId))));
        lineupGrid.setAdapter(lineupAdapter);

    }
    public void LoadSubPlayers()
    {
        subsAdapter= new LineupAdapter(mContext);
        for(int i=0;i<mData.size();i++)
        {
            Log.e("LineUPGridLoad", "Player ITeration " + mData.get(i).getmPlayerId() + "team ID "+mTeamId);

            LineupItem p=mData.get(i);
            if (!(p.getmGameTeamPlayerRole().toLowerCase().trim().equalsIgnoreCase("dt")))
            {
                if (!p.getmGameTeamPlayerStarting()){
                    Log.e("LineUPGridLoad", "is sub " + mTeamId);

                    subsAdapter.addItem(p);
                }
            }
        }
        subsAdapter.setSubs(true);
        subsGrid.setAdapter(subsAdapter);
    }
    /**
     * One class serves both grids; isSubs picks starter cells (110dp, match color) or substitute
     * cells (85dp, lineup_subs color).
     */
    private class LineupAdapter extends BaseAdapter {
        boolean isSubs;
        private final Context mContext;
        private LayoutInflater mInflater;
        private int widthInPx;
        private int heightInPx;
        /**
         * Raw list that holds only LineupItem objects, read back with a cast in getItem and
         * getView.
         */
        private ArrayList adapterData = new ArrayList();
        private int matchColor;

        public LineupAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        public void setMatchColor(int matchColor) {
            this.matchColor = matchColor;
        }
        public void setSubs(boolean subs) {
            isSubs = subs;
        }
        public void addItem(LineupItem item)
        {
            this.adapterData.add(item);
        }

        @Override
        public int getItemViewType(int position) {
            //all the items have the same View Type
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            Log.e("LineUPGridLoad","GET COUNT "+mData.size());
            return this.adapterData.size();
        }

        @Override
        public LineupItem getItem(int position) {
            return (LineupItem)this.adapterData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int currColor;
            if (!isSubs){
                Log.e("LINEUPSUBS","ISSUBS");
                currColor= matchColor;
                widthInPx=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, mContext.getResources().getDisplayMetrics()));
                heightInPx=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, mContext.getResources().getDisplayMetrics()));
            }
            else {
                Log.e("LINEUPSUBS","NotSubs");

                currColor=getResources().getColor(R.color.lineup_subs);
                widthInPx=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, mContext.getResources().getDisplayMetrics()));
                heightInPx=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,85, mContext.getResources().getDisplayMetrics()));
            }
            Log.e("LineUPGridLoad", "GridLoad Position " + position + " TeamId" + mTeamId);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(widthInPx, heightInPx);
            ViewHolder holder;
            LineupItem currItem=(LineupItem) this.adapterData.get(position);
            // Layout params are applied only when a new cell is inflated; a recycled cell keeps
            // the size it was made with, which matches because each adapter keeps one mode.
            if (convertView==null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.linear_layout_roster_item, parent, false);
                convertView.setLayoutParams(p);
                holder.playerName =(TextView) convertView.findViewById(R.id.roster_player_name);
                holder.playerNumber=(TextView)convertView.findViewById(R.id.roster_player_number);
                holder.playerImage=(gxuImageView)convertView.findViewById(R.id.roster_player_image);
                holder.containerPlayer=(LinearLayout) convertView.findViewById(R.id.roster_player_content);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder) convertView.getTag();
            }
            holder.playerName.setText(currItem.getmPlayerFullName());
            holder.playerNumber.setText(currItem.getmGameTeamPlayerShirtNumber());
            holder.containerPlayer.setBackgroundColor(currColor);
            holder.playerId=currItem.getmPlayerId();
            // With no image URL, a bundled drawable is chosen from position + 1, wrapping back to
            // 1 beyond the range, not by modulo: starters use lineup_starting_1 to 10, e.g.
            // position 10 gives 11 and then 1; substitutes use lineup_sub_1 to 6, e.g. position 6
            // gives 7 and then 1; the "dt" role always gets lineup_dt.
            if (currItem.getmPlayerImageUrl().isEmpty()) {
                // Fall back to a bundled placeholder drawable chosen by position
                String resourceStr="";
                int resourceI;
                if (isSubs)
                {
                    resourceI=position+1;
                    if (resourceI>6) resourceI=1;
                    resourceStr="lineup_sub_"+resourceI;
                }
                else {
                    resourceI=position+1;
                    if (resourceI>10) resourceI=1;
                    resourceStr="lineup_starting_"+resourceI;
                }
                if (currItem.getmGameTeamPlayerRole().toLowerCase().trim().equalsIgnoreCase("dt"))
                    resourceStr="lineup_dt";
                // getIdentifier looks the drawable up by name in this app's package and returns 0
                // when no such name exists.
                holder.playerImage.setImage(getResources().getIdentifier(resourceStr, "drawable",mInflater.getContext().getPackageName()));

            }
            else
            {
                // A non-empty URL is passed to the image view as-is.
                holder.playerImage.setImage(currItem.getmPlayerImageUrl());
            }
            return convertView;
        }
    }
}
