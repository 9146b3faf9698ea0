/*
 * Feeds a list view with one row per past game, seen from the side of the team id given to the
 * constructor. Each row shows the opponent's name (or a nickname string), the game date, a score
 * with that team's goals first, and the opponent's badge. Games come from a list passed to the
 * constructor or one at a time through addItem. getView reads them by position and reuses rows
 * through a holder kept in the view's tag.
 */
package com.belvatec.futbol.controler;

import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.gxuTextView;

import java.util.ArrayList;

public class PreviousGamesCustomAdapter extends BaseAdapter {

    private ArrayList mData = new ArrayList();
    private LayoutInflater mInflater;
    private ActionBarActivity mActivity;
    /**
     * Team whose goals are shown first. The two-argument constructor leaves it at 0, so each game
     * then takes the visiting-team branch of getView unless its local team has id 0.
     */
    private int mTeamId;

    public PreviousGamesCustomAdapter(ActionBarActivity activity, LayoutInflater inflater) {
        mInflater = inflater;
        this.mActivity = activity;
    }

    public PreviousGamesCustomAdapter(ActionBarActivity activity, LayoutInflater inflater, ArrayList previousGames,int mTeamId) {
        this.mInflater=inflater;
        this.mActivity=activity;
        // The caller's list is kept by reference, so later addItem calls also grow that same list.
        mData=previousGames;
        this.mTeamId = mTeamId;

    }

    public void addItem(final Game item) {
        mData.add(item);

    }

    /**
     * Only one row layout exists, so every recycled view getView receives was inflated from
     * previous_game_item and carries a ViewHolder tag.
     */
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
        return mData.size();
    }

    @Override
    public Game getItem(int position) {
        return (Game) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the game.
        return position;
    }

    /**
     * Este método retorna la vista para el item de acuerdo a la posición
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("test","getView in adapter called.");
        Game game=(Game) mData.get(position);
        int teamScore;
        int otherTeamScore;
        String otherTeamName;
        int otherTeamId;

        // If the local team is the tracked team, its goals come first: local id 7 with mTeamId 7
        // and a 2-1 result shows "2-1" against the visitor. Otherwise the visitor is taken as the
        // tracked team and the local team as the opponent.
        if(game.getLocalTeam().getId()==mTeamId)
        {

            teamScore=game.getLocalTeamGoals();
            otherTeamScore=game.getVisitTeamGoals();
            // The application's team id is held as a string and parsed on every call. An opponent
            // matching it is shown by the nickname string instead of its name.
            if(game.getVisitTeam().getId()==Integer.parseInt(((SoccerAppApplication)mActivity.getApplication()).getmTeamId())){
                otherTeamName=mActivity.getString(R.string.current_team_nickname);

            }else{
                otherTeamName=game.getVisitTeam().getName();

            }
            otherTeamId= game.getVisitTeam().getId();
        }
        else
        {
            teamScore=game.getVisitTeamGoals();
            otherTeamScore=game.getLocalTeamGoals();
            if(game.getLocalTeam().getId()==Integer.parseInt(((SoccerAppApplication)mActivity.getApplication()).getmTeamId())){
                otherTeamName=mActivity.getString(R.string.current_team_nickname);

            }else{
                otherTeamName=game.getLocalTeam().getName();

            }
            otherTeamId= game.getLocalTeam().getId();
        }
        Log.e("PREVIOUSGAMESCUSTOMADAPTER","OTHERTEAMNAME"+otherTeamName);
        ViewHolder viewHolder;

        // Inflation and view lookups happen only when no recycled row is passed in.
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.previous_game_item, parent, false);

            viewHolder.textViewTeamName=(gxuTextView)convertView.findViewById(R.id.previous_game_item_team_name);
            viewHolder.textViewDate=(TextView) convertView.findViewById(R.id.previous_game_item_date);
            viewHolder.textViewScore=(TextView)convertView.findViewById(R.id.previous_game_item_result);
            viewHolder.imageViewTeamImage=(gxuImageView)convertView.findViewById(R.id.previous_game_item_team_image);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);
        viewHolder.textViewTeamName.setText(otherTeamName);
        viewHolder.textViewDate.setText(UtilHelper.converDateToStringUIFormat(game.getGameDate()));
        viewHolder.textViewScore.setText(Integer.toString(teamScore) + "-" + Integer.toString(otherTeamScore));
        // The badge URL is built from the opponent's id, the same team named in the row.
        String url=UtilHelper.obtainTeamBadgeUrl(this.mActivity,Integer.toString(otherTeamId));
        viewHolder.imageViewTeamImage.setImage(url);
        return convertView;
    }

    public static class ViewHolder{
        public TextView textViewDate;
        public TextView textViewScore;
        public gxuTextView textViewTeamName;
        public gxuImageView imageViewTeamImage;
    }

}
