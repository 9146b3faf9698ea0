/*
 * Turns a standings JSON array into a List of StandingsFullItem, one per element, in array order.
 */
package com.belvatec.futbol.controler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;

import java.util.ArrayList;
import java.util.List;

public class StandingsFullNetworkAdapter implements INetworkHelperAdapter {

	public Object convertFromString(String stringToConvert) {
		
		JsonParser parser = new JsonParser();
		JsonElement rootElement = parser.parse(stringToConvert); 
		// Object data expected is an Array (standings)
		JsonArray array = rootElement.getAsJsonArray();
		List<StandingsFullItem> list = new ArrayList<StandingsFullItem>();
		for (int i = 0; i < array.size(); i++) {
			
			JsonObject child = (JsonObject) array.get(i);
			
			// Each value is the element's JSON text with all double quotes removed and then
			// trimmed, so "River" becomes River and 15 stays 15. A JSON null gives the text null,
			// and a missing key makes get return null, so toString throws.
			String teamId = child.get("TeamId").toString().replace("\"", "").trim();
			String teamName = child.get("TeamName").toString().replace("\"", "").trim();
			String teamPosition = child.get("CompetitionTeamPosition").toString().replace("\"", "").trim();
			String teamPTS = child.get("CompetitionTeamPoints").toString().replace("\"", "").trim();
			// PG is games won, PE tied, PP lost, GF goals for, GC goals against, PJ played and GD
			// goal difference.
			String teamPG = child.get("CompetitionTeamGamesWon").toString().replace("\"", "").trim();
			String teamPE = child.get("CompetitionTeamGamesTied").toString().replace("\"", "").trim();
			String teamPP = child.get("CompetitionTeamGamesLost").toString().replace("\"", "").trim();
			String teamGF = child.get("CompetitionTeamGols").toString().replace("\"", "").trim();
			String teamGC = child.get("CompetitionTeamGolsAgainst").toString().replace("\"", "").trim();
			String teamPJ = child.get("CompetitionTeamPlayedGames").toString().replace("\"", "").trim();
			String teamGD = child.get("CompetitionTeamGolDifference").toString().replace("\"", "").trim();
					
			StandingsFullItem item = new StandingsFullItem(teamId, teamName, teamPosition, 
					teamPTS, teamPG, teamPE, 
					teamPP, teamGF, teamGC, 
					teamPJ, teamGD);
			
			list.add(item);

		}

		return list;
	}

}
