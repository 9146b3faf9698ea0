/*
 * Renders each Game in mData as one match-result row. A row is inflated from results_match_item
 * only when the ListView has no recycled view, and its child views are cached in a ViewHolder
 * stored as the view's tag. getView shows the app's own team by a nickname string. It fills the
 * day, month, year and hour from the UTC game time, loads both team badges, and shows the score or
 * a dash for future games. It then sets the stage and championship names and a per-game background
 * colour taken from SoccerAppApplication.
 */
package com.belvatec.futbol.controler;

import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.view.gxuImageView;
import com.belvatec.futbol.view.gxuTextView;

import java.util.ArrayList;

public class ResultListCustomAdapter extends DecoratedListAdapter<Game> {

    /**
     * Starts as an empty list. The three-argument constructor replaces it with the caller's own
     * list object, so changes the caller makes to that list show up here.
     */
    private ArrayList<Game> mData = new ArrayList<Game>();
    private LayoutInflater mInflater;
    private ActionBarActivity mActivity;

    public ResultListCustomAdapter(ActionBarActivity activity,LayoutInflater inflater) {
        mInflater = inflater;
        mActivity = activity;
    }
    
    /**
     * The raw ArrayList is stored as given and must hold only Game items, since getItem and
     * getView treat every element as a Game.
     */
    public ResultListCustomAdapter(ActionBarActivity activity,LayoutInflater inflater, ArrayList data) {
        mInflater = inflater;
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * There is a single row layout, so every recycled view can be reused for any position.
     */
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
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids change whenever the list order changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView,ViewGroup parent) 
    {
        ViewHolder holder;
        Game item = mData.get(position);
    	String mLocalTeamName;
        
    	
    	// The team id is kept as a string and parsed on every call; a non-numeric value throws
    	// NumberFormatException.
    	if (item.getLocalTeam().getId() == Integer.parseInt(((SoccerAppApplication) mActivity.getApplication()).getmTeamId()))
    	{
    		mLocalTeamName = mActivity.getString(R.string.current_team_nickname);
    	}
    	else{
    		mLocalTeamName = item.getLocalTeam().getName();
    	}
    	
    	String mVisitTeamName;
    	if (item.getVisitTeam().getId() == Integer.parseInt(((SoccerAppApplication) mActivity.getApplication()).getmTeamId()))
    	{
    		mVisitTeamName = mActivity.getString(R.string.current_team_nickname);
    	}
    	else{
    		mVisitTeamName = item.getVisitTeam().getName();
    	}
    	
        // attachToRoot is false because the ListView attaches the returned row itself.
        if (convertView == null) {

        holder = new ViewHolder();

        convertView = mInflater.inflate(R.layout.results_match_item, parent, false);
        
        holder.setViewComponents(convertView);

        convertView.setTag(holder);
    } else {

        holder = (ViewHolder) convertView.getTag();

    }


        // This future check uses getGameDateTime, while the date texts below use
        // getGameDateTimeUTC.
        boolean gameIsInTheFuture = UtilHelper.isDateInTheFuture(item.getGameDateTime());

        convertView.setVisibility(View.VISIBLE);

        holder.textViewLocalName.setText(mLocalTeamName);
        holder.textViewVisitName.setText(mVisitTeamName);
        holder.textViewDateDay.setText(UtilHelper.getDayNumberFromDate(item.getGameDateTimeUTC()));


        holder.textViewDateMonth.setTextSize(16);
        holder.textViewDateMonth.setText(UtilHelper.getMonthStringFromDate(item.getGameDateTimeUTC()).toUpperCase());
        holder.textViewDateYear.setText(UtilHelper.getYearStringFromDate(item.getGameDateTimeUTC()).toUpperCase());
        // The time text gets an " hrs" suffix appended.
        holder.textViewDateHour.setText(UtilHelper.convertTimeToString(item.getGameDateTimeUTC()) + " hrs");

        String localTeamImageViewUrl =  UtilHelper.obtainTeamBadgeUrl(mActivity, Integer.toString(item.getLocalTeam().getId()));
        holder.imageViewLocalImage.setImage(localTeamImageViewUrl);

        String visitTeamImageViewUrl =  UtilHelper.obtainTeamBadgeUrl(mActivity,Integer.toString( item.getVisitTeam().getId()));
        holder.imageViewVisitImage.setImage(visitTeamImageViewUrl);

        // The ternary yields "-" for a future game, or else the goal count as text; for example, 2
        // goals gives "2".
        holder.textViewLocalScore.setText(gameIsInTheFuture?"-":""+item.getLocalTeamGoals());
        holder.textViewVisitScore.setText(gameIsInTheFuture?"-":""+item.getVisitTeamGoals());


        // The stage and championship names are padded with one space on each side.
        holder.textViewStageName.setText(" " +item.getGameDateName()+ " ");
        holder.textViewChampionshipName.setText(" "+ ((SoccerAppApplication)mActivity.getApplication()).getChampionshipForGame(item.getId())+ " ");

        // getColorForGame returns a colour resource id, which is resolved to an actual colour
        // through the activity's resources.
        holder.linearLayourGameDateContainer.setBackgroundColor(
                mActivity.getResources().getColor(((SoccerAppApplication)mActivity.getApplication()).getColorForGame(item.getId())));

        return convertView;

    }


    /**
     * The list view is not refreshed here; the caller must call notifyDataSetChanged after adding
     * items.
     */
    public void addItem(Game item) {
        mData.add(item);
    }
    
    /**
     * A new list is assigned instead of clearing the old one, so a list handed to the constructor
     * keeps its items and is no longer shared.
     */
    public void clearData(){
    	mData = new ArrayList<Game>();
    }



/**
 * Holds the row's child views so that findViewById runs only once per inflated row.
 */
public static class ViewHolder {
    public TextView textViewDateDay;
    public TextView textViewDateMonth;
    public TextView textViewDateYear;
    public TextView textViewDateHour;
    public gxuTextView textViewLocalName;
    public gxuTextView textViewVisitName;
    public gxuImageView imageViewLocalImage;
    public gxuImageView imageViewVisitImage;
    public TextView textViewLocalScore;
    public TextView textViewVisitScore;
    public TextView textViewStageName;
    public LinearLayout linearLayourGameDateContainer;
    public TextView textViewChampionshipName;

    /**
     * Every id must exist in results_match_item with the cast type; otherwise the cast fails or
     * getView later works on null.
     */
    public void setViewComponents(View convertView){
        textViewDateDay = (TextView) convertView.findViewById(R.id.result_match_date_day);
        textViewDateHour = (TextView) convertView.findViewById(R.id.result_match_date_hour);
        textViewDateMonth = (TextView) convertView.findViewById(R.id.result_match_date_month);
        textViewDateYear = (TextView) convertView.findViewById(R.id.result_match_date_year);
        imageViewLocalImage = (gxuImageView) convertView.findViewById(R.id.result_match_info_local_image);
        imageViewVisitImage = (gxuImageView) convertView.findViewById(R.id.result_match_info_visit_image);
        textViewLocalName = (gxuTextView) convertView.findViewById(R.id.result_match_info_local_name);
        textViewVisitName = (gxuTextView) convertView.findViewById(R.id.result_match_info_visit_name);
        textViewLocalScore = (TextView) convertView.findViewById(R.id.result_match_info_local_score);
        textViewVisitScore = (TextView) convertView.findViewById(R.id.result_match_info_visit_score);
        textViewStageName = (TextView) convertView.findViewById(R.id.result_match_info_stage_name);
        linearLayourGameDateContainer = (LinearLayout) convertView.findViewById(R.id.result_match_date_container);
        textViewChampionshipName = (TextView) convertView.findViewById(R.id.result_match_info_championship_name);
    }

}

}
