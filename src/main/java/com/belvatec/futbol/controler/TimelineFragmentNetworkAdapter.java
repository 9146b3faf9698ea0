/*
 * Turns a JSON array of match incidents into a List of IncidentItem, one per element, in array
 * order.
 */
package com.belvatec.futbol.controler;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.model.IncidentTypes;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragmentNetworkAdapter implements INetworkHelperAdapter {

	public Object convertFromString(String stringToConvert) {
		
		Log.e("TIMELINENETWORKADAPTER", "CONVERTFROMSTRING START");
		
		
		JsonParser parser = new JsonParser();
		JsonElement rootElement = parser.parse(stringToConvert); 
		// Object data expected is an Array (incidents)
		JsonArray array = rootElement.getAsJsonArray();
		List<IncidentItem> list = new ArrayList<IncidentItem>();
		for (int i = 0; i < array.size(); i++) {
			
			JsonObject child = (JsonObject) array.get(i);
			
			//converting incident type so its not necessary to use strings in the code 
			IncidentTypes type = IncidentTypes.newInstance(Integer.parseInt(child.get("IncidentTypeId").toString().replace("\"", "").trim()));

			int teamId = Integer.parseInt(child.get("IncidentTeamId").toString().replace("\"", "").trim());
			// parseBoolean returns true only for the text true in any letter case; any other value
			// gives false.
			Boolean teamIsLocal = Boolean.parseBoolean(child.get("IncidentTeamIsLocal").toString().replace("\"", "").trim());
			
			//Trim and concatenate first and last name for each player replacing " and deleting spaces
			String playerName = child.get("IncidentPlayerFirstName").toString().replace("\"", "").trim()
					+" "+
					child.get("IncidentPlayerLastName").toString().replace("\"", "").trim();
			int minute = Integer.parseInt(child.get("IncidentMinute").toString().replace("\"", "").trim());
			// The first and last names of the player coming in and the player going out are joined
			// the same way; if both parts are empty the result is a single space.
			String inPlayerName = child.get("IncidentInPlayerFirstName").toString().replace("\"", "").trim()
					+" "+
					child.get("IncidentInPlayerLastName").toString().replace("\"", "").trim();
			String outPlayerName = child.get("IncidentOutPlayerFirstName").toString().replace("\"", "").trim()
					+" "+
					child.get("IncidentOutPlayerLastName").toString().replace("\"", "").trim();
	
			IncidentItem incident = new IncidentItem(type, teamId, teamIsLocal, playerName, minute, inPlayerName, outPlayerName);
			list.add(incident);

		}
		Log.e("TIMELINENETWORKADAPTER", "CONVERTFROMSTRING END");
		return list;
	}

}
