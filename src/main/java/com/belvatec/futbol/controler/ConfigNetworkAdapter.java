/*
 * Converts between a JSON array of notification channel records and a list of ConfigData, both for
 * the network response and for the copy kept in preferences. convertToString writes each item as
 * an object keyed ChannelName, ChannelDescription, ChannelDefaulValue, ChannelId and
 * ChannelCurrentValue, and convertFromString reads those same keys back, trimming name and
 * description.
 */
package com.belvatec.futbol.controler;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;

import java.util.ArrayList;

public class ConfigNetworkAdapter implements INetworkHelperAdapter {
    /**
     * One channel: a currentValue of TRUE or FALSE is an explicit choice, while DEFAULT lets
     * defaultValue decide whether the channel is on.
     */
    public class ConfigData {
      String name;
      String description;
      boolean defaultValue;
      PUSH_CONFIG_VALUES currentValue;
      int id;
      boolean uiValue;
    }

    public enum PUSH_CONFIG_VALUES {
        TRUE, FALSE, DEFAULT
    };
    
    public String convertToString(Object object) {
        // The argument must be an ArrayList of ConfigData, and each item needs a non-null
        // currentValue because toString is called on it below.
        ArrayList<ConfigData> list = (ArrayList<ConfigNetworkAdapter.ConfigData>) object;
        JsonArray jsonList = new JsonArray();
        for (ConfigData objectListItem : list) {
            JsonObject jsonItem = new JsonObject();
            jsonItem.addProperty("ChannelName", objectListItem.name);
            jsonItem.addProperty("ChannelDescription", objectListItem.description);
            jsonItem.addProperty("ChannelDefaulValue", objectListItem.defaultValue);
            jsonItem.addProperty("ChannelId", objectListItem.id);
            // Stored as the enum name, e.g. "TRUE", which valueOf in convertFromString turns back
            // into the constant.
            jsonItem.addProperty("ChannelCurrentValue", objectListItem.currentValue.toString());
            jsonList.add(jsonItem);
        }        
        return jsonList.toString();
    }
    
    @Override
    public Object convertFromString(String source) {
        Log.e("Configuration", source);
        ArrayList<ConfigData> resultList = new ArrayList<ConfigData>();
        JsonParser parser = new JsonParser();
        JsonElement configElement = parser.parse(source);
        // The source must be a JSON array; "[]" yields an empty list.
        JsonArray listOfChannels = configElement.getAsJsonArray();
        for ( int i = 0; i < listOfChannels.size(); i++ ) {
            ConfigData result = new ConfigData();
            result.id = ((JsonObject)listOfChannels.get(i)).get("ChannelId").getAsInt();
            result.description = ((JsonObject)listOfChannels.get(i)).get("ChannelDescription").getAsString().trim();
            result.name = ((JsonObject)listOfChannels.get(i)).get("ChannelName").getAsString().trim();
            result.defaultValue = ((JsonObject)listOfChannels.get(i)).get("ChannelDefaulValue").getAsBoolean();
            // A record without ChannelCurrentValue becomes DEFAULT; a present value must match an
            // enum name exactly or valueOf throws IllegalArgumentException.
            if ((((JsonObject)listOfChannels.get(i)).get("ChannelCurrentValue")) != null) {
                result.currentValue = PUSH_CONFIG_VALUES.valueOf(((JsonObject)listOfChannels.get(i)).get("ChannelCurrentValue").getAsString());
            } else {
                result.currentValue = PUSH_CONFIG_VALUES.DEFAULT;
            }
            resultList.add(result);
        }
        return resultList;
    }

}
