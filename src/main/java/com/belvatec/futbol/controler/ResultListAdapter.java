/*
 * Converts a service response into a list of Game objects. Each element of the top-level "GameSDT"
 * array is turned back into a string and parsed by MatchDescriptionAdapter. If the key is missing,
 * the result is an empty list. An exception during conversion is logged, and the games built
 * before it are still returned.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.MatchDescriptionAdapter;
import com.belvatec.futbol.model.Game;

import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter implements INetworkHelperAdapter {
	
	Context mContext;
	
	public ResultListAdapter(Context context){
		mContext = context;
	}
	
	public Object convertFromString(String jsonString){
    	Log.d("test", "result:" + jsonString);
    	
    	final String GameElementKey = "GameSDT";
    	
    	List<Game> listOfGames = new ArrayList<Game>();
    	Game mGame;
    	MatchDescriptionAdapter gameAdapter = new MatchDescriptionAdapter(mContext);
    	
        JsonParser jsonParser = new JsonParser();
        // Parsing happens outside the try, so a parse exception here goes to the caller instead of
        // being logged.
        JsonElement gameElement = jsonParser.parse(jsonString);
        try {
	        JsonObject gameObject = gameElement.getAsJsonObject();
	        if(gameObject.has(GameElementKey)){
	        	
		        JsonArray gameList = gameObject.getAsJsonArray(GameElementKey);
		        for (int i = 0, size = gameList.size(); i < size; i++){
		            // Each element is re-serialized because MatchDescriptionAdapter takes a JSON
		            // string, not a Gson element.
		            mGame = (Game) gameAdapter.convertFromString(gameList.get(i).toString());
		            listOfGames.add(mGame);
		        }
	        }
        }catch (Exception e){
        	Log.e("soccerapp", e.getMessage());
        }
        
		return listOfGames;
	}
}
