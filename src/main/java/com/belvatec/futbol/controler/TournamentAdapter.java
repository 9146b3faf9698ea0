/*
 * Turns the tournament tabs JSON array into an ArrayList of TournamentLeague, one per element, in
 * array order.
 */
package com.belvatec.futbol.controler;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;

import java.util.ArrayList;

public class TournamentAdapter implements INetworkHelperAdapter {

	private SoccerAppApplication mApplication;

	public TournamentAdapter(SoccerAppApplication application) {
		mApplication = application;
	}
	
	public Object convertFromString(String stringToConvert) {
		//Log the received JSON
		Log.e("TournamentAdapter - Torunament Json", stringToConvert);

		ArrayList<TournamentLeague> listOfLeguesTornaments = new ArrayList<TournamentLeague>();

		JsonParser parser = new JsonParser();
		JsonElement tabsDashboardResponse = parser.parse(stringToConvert); 	
		JsonArray tabsDashboardArray = tabsDashboardResponse.getAsJsonArray();
			
			
			for (int i = 0; i < tabsDashboardArray.size(); i++) {
				
				JsonObject item = (JsonObject) tabsDashboardArray.get(i);
				
				// getAsInt and getAsString throw when a key is missing or its value cannot be read
				// as that type.
				int leagueId = item.get("Leagueid").getAsInt();
				int colorResId = getTournamentColor(item.get("CompetitionColor").getAsString());
				int competitionId =  item.get("CompetitionId").getAsInt();
				String leagueName =  item.get("LeagueName").getAsString(); 
				String competitionName =  item.get("CompetitionName").getAsString(); 
				
				// The competition id and name fill the tournament fields of TournamentLeague; that
				// name is what the standings screen shows as the tab title.
				TournamentLeague leageObject = new TournamentLeague(leagueId, competitionId, leagueName, competitionName, colorResId);
				
				listOfLeguesTornaments.add(leageObject);
				
			}
					
		return listOfLeguesTornaments;
	}
	
	/**
	 * Maps a colour key to an index into the application's championship colour array, ignoring
	 * letter case. For example, Color3 becomes color3 and picks index 2. Any key other than color1
	 * to color4 picks index 4, so the array is read at an index from 0 to 4.
	 */
	private int getTournamentColor(String colorIndexStr) {
		
		int colorResIndex;
		
		switch (colorIndexStr.toLowerCase()) {
		case "color1":
			colorResIndex = 0;
			break;
		case "color2":
			colorResIndex = 1;
			break;
		case "color3":
			colorResIndex = 2;
			break;
		case "color4":
			colorResIndex = 3;
			break;
		default:
			colorResIndex = 4;
			break;

		}
		
		return mApplication.getmChampionshipColors()[colorResIndex];
	}

}
