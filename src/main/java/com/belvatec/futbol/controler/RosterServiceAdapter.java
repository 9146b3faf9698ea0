/*
 * Turns the roster service's JSON text into an ArrayList of Player. convertFromString parses the
 * top-level array, re-serializes each element and hands it to personFromJson, which parses it
 * again and copies six fields into a new Player.
 */
package com.belvatec.futbol.controler;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.model.FIELD_POSITION;
import com.belvatec.futbol.model.Player;

import java.util.ArrayList;

public class RosterServiceAdapter implements INetworkHelperAdapter {


    @Override
    public Object convertFromString(String source) {
        ArrayList<Player> listOfPlayers = new ArrayList<Player>();

        Log.e("ROSTER SERVICE ADAPTER", source);
        // convert the string to json
        JsonParser parser = new JsonParser();
        // The casts throw ClassCastException unless the text is an array of objects; an empty
        // array gives an empty list.
        JsonArray rosterList = (JsonArray) parser.parse(source);

        for (int i = 0; i < rosterList.size(); i++) {

            JsonObject item = (JsonObject) rosterList.get(i);
            listOfPlayers.add(personFromJson(item.toString()));

        }

        return listOfPlayers;

    }

    public Player personFromJson(String json) {

        JsonParser parser = new JsonParser();
        JsonObject item = (JsonObject) parser.parse(json);
        Player p = new Player();
        p.setId(item.get("PlayerId").getAsInt());
        p.setFirstName(item.get("PlayerFirstName").getAsString().trim());
        p.setLastName(item.get("PlayerLastName").getAsString().trim());
        // Names, role and shirt number are trimmed, but the image URL is kept as sent. A missing
        // key makes get return null, so the call after it throws.
        p.setPosition(FIELD_POSITION.getEnumForValue(item.get("SquadRole").getAsString().trim()));
        p.setSquadNumber(item.get("SquadShirtNumber").getAsString().trim());
        p.setImageUrl(item.get("PlayerImageUrl").getAsString());

        return p;


    }
}
