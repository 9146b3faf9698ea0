/*
 * Shows a standings table for the league and competition ids held by the application. onCreateView
 * finds the matching competition in the application's list to set the title and the points colour.
 * onStart asks NetworkHelper for the data each time the fragment starts. networkHelperCallback
 * swaps the progress view for a list filled by StandingsScreenAdapter, or hands the error to the
 * hosting activity, which must implement INetworkErrorDelegate.
 */
package com.belvatec.futbol.controler;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.gxuImageView;

import java.util.List;

/**
 * Full standings table of the application's current league and competition, shown over the
 * dashboard; it asks the standings service as StandingsFullActivity does. Its close button removes
 * it.
 */
public class StandingsScreenFragment extends Fragment implements NetworkHelper.NetworkHelperListener {

    private LinearLayout mProgressContainer;
    private ListView mListView;
    /**
     * Colour resource id of the matched competition; stays 0 when no competition matched.
     */
    private int mTournamentColor = 0;

    public StandingsScreenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standings_screen, container, false);
        mProgressContainer = (LinearLayout) rootView.findViewById(R.id.standings_screen_progress);
        mListView = (ListView) rootView.findViewById(R.id.standings_screen_list);
        rootView.findViewById(R.id.standings_screen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this fragment; no back-stack entry is added, so Back does not bring
                // it back.
                getFragmentManager().beginTransaction().remove(StandingsScreenFragment.this).commit();
            }
        });

        SoccerAppApplication application = (SoccerAppApplication) getActivity().getApplication();
        List<TournamentLeague> championships = application.getListOfChampionships();
        if (championships != null) {
            for (TournamentLeague row : championships) {
                // The application stores ids as text, so numeric ids are compared in string form,
                // 3 as "3". Every row is checked, so when several match, the last one sets the
                // title and colour; when none match, the layout's title and colour 0 remain.
                if (String.valueOf(row.getLeagueId()).equals(application.getmChampionship())
                        && String.valueOf(row.getTornamentId()).equals(application.getmTournament())) {
                    mTournamentColor = row.getColorResId();
                    ((TextView) rootView.findViewById(R.id.standings_screen_title)).setText(row.getTornamentName());
                }
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the table.
        loadStandings();
    }

    /**
     * Same url and service id as StandingsFullActivity.LoadStandings, e.g. url?3,7,42 and
     * standingsId_3_7_42.
     */
    private void loadStandings() {
        SoccerAppApplication application = (SoccerAppApplication) getActivity().getApplication();
        // The progress view shows and the list hides until the callback decides which one to show.
        mProgressContainer.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        String leagueId = application.getmChampionship();
        String competitionId = application.getmTournament();
        String url = getString(R.string.service_standingsfull_url) + "?"
                + leagueId + "," + competitionId + "," + application.getmTeamId();
        String id = getString(R.string.service_standingsfull_id) + "_"
                + leagueId + "_" + competitionId + "_" + application.getmTeamId();

        // This fragment receives the result through networkHelperCallback.
        NetworkHelper helper = new NetworkHelper(getActivity().getBaseContext(), this);
        helper.getServiceData(id, url, new StandingsFullNetworkAdapter());
    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // The answer may come after the fragment was closed.
        if (getActivity() == null) return;
        mProgressContainer.setVisibility(View.GONE);
        // On success, the result object is cast to a list of StandingsFullItem and a new adapter
        // replaces the old one. On failure, the error goes to the activity, and that cast throws
        // if the activity is not an INetworkErrorDelegate.
        if (result.getmResult()) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(new StandingsScreenAdapter(getActivity().getLayoutInflater(),
                    (List<StandingsFullItem>) result.getmResultObject()));
        } else {
            ((INetworkErrorDelegate) getActivity()).networkErrorHandler(result.getmError());
        }
    }

    /**
     * Row views are looked up once per inflated row and kept in its tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolderStandings {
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
     * Rows filled as StandingsFullActivity.StandingsFullAdapter fills them.
     */
    private class StandingsScreenAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<StandingsFullItem> mData;

        public StandingsScreenAdapter(LayoutInflater inflater, List<StandingsFullItem> data) {
            mInflater = inflater;
            mData = data;
        }

        @Override
        public int getCount() {
            // The list given to the constructor must not be null; its size is the row count.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StandingsFullItem item = mData.get(position);
            ViewHolderStandings holder;
            // A row is inflated only when there is none to recycle; otherwise its holder comes
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolderStandings();
                convertView = mInflater.inflate(R.layout.standingsfull_item, parent, false);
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

            SoccerAppApplication application = (SoccerAppApplication) getActivity().getApplication();
            // Team ids match ignoring case. The own team shows the nickname in bold on a
            // highlighted background. Other rows reset name, typeface and background, because a
            // recycled row may still carry the highlight.
            if (item.getmTeamId().equalsIgnoreCase(application.getmTeamId())) {
                holder.teamName.setText(R.string.current_team_nickname);
                holder.teamName.setTypeface(null, Typeface.BOLD);
                holder.background.setBackgroundColor(getResources().getColor(R.color.gray_scale_palette_6));
            } else {
                holder.teamName.setText(item.getmTeamName());
                holder.teamName.setTypeface(null, Typeface.NORMAL);
                holder.background.setBackgroundColor(getResources().getColor(R.color.lineup_transparent));
            }
            holder.teamPosition.setText(item.getmTeamPosition());
            // The badge image comes from the url that UtilHelper builds for the team id.
            holder.teamBadge.setImage(UtilHelper.obtainTeamBadgeUrl(getActivity().getBaseContext(), item.getmTeamId()));
            holder.teamPoints.setText(item.getmTeamPoints());
            holder.gamesPlayed.setText(item.getmTeamPJ());
            holder.gamesWon.setText(item.getmTeamPG());
            holder.gamesLost.setText(item.getmTeamPP());
            holder.gamesTied.setText(item.getmTeamPE());
            holder.goalsScored.setText(item.getmTeamGF());
            holder.goalsReceived.setText(item.getmTeamGC());
            holder.goalDifference.setText(item.getmTeamGD());
            // Only a matched competition tints the points; the colour is the same for every row,
            // so recycled rows never show a stale one.
            if (mTournamentColor != 0) {
                holder.teamPoints.setTextColor(getResources().getColor(mTournamentColor));
            }
            return convertView;
        }
    }
}
