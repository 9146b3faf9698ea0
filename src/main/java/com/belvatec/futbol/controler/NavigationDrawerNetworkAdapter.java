/*
 * Parses a JSON object response, records its StoreUrl on the application object, and returns the
 * Menu array, or an empty array when that key is absent.
 */
package com.belvatec.futbol.controler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;

public class NavigationDrawerNetworkAdapter  implements INetworkHelperAdapter {
    private SoccerAppApplication mApp;

    public NavigationDrawerNetworkAdapter(SoccerAppApplication app) {
        mApp = app;
    }

    @Override
    public Object convertFromString(String string) {

        // Create JsonObject
        JsonParser p = new JsonParser();
        JsonObject obj = p.parse(string).getAsJsonObject();

        // StoreUrl is required: if the key is missing, get returns null and this call throws
        // before the menu is read.
        mApp.setmStoreURL(obj.get("StoreUrl").getAsString());

        // Starting from an empty array means callers never receive null when Menu is missing.
        JsonArray menuArray = new JsonArray();

        if(obj.has("Menu"))
            menuArray = obj.get("Menu").getAsJsonArray();

        return menuArray;
    }
}
