/*
 * Calls NetworkHelper.mergeJsonArray directly, with null context and listener, matching items on
 * their GameId. Old items keep their order, a new item with a matching id replaces the old one in
 * place, and unmatched new items are appended; an id of another JSON type, such as "1" against 1,
 * counts as unmatched.
 */
package com.belvatec.futbol.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NetworkHelperMergeTest {

    private final NetworkHelper helper = new NetworkHelper(null, null);
    private final String[] ids = {"GameId"};

    private static JsonArray array(String json) {
        return new JsonParser().parse(json).getAsJsonArray();
    }

    @Test
    public void mergeKeepsOldOrderReplacesMatchesAndAppendsNewItems() {
        String merged = helper.mergeJsonArray(
                array("[{\"GameId\":1,\"v\":\"a\"},{\"GameId\":2,\"v\":\"old\"}]"),
                array("[{\"GameId\":3},{\"GameId\":2,\"v\":\"new\"}]"), ids);
        assertEquals(array("[{\"GameId\":1,\"v\":\"a\"},{\"GameId\":2,\"v\":\"new\"},{\"GameId\":3}]"), array(merged));
    }

    @Test
    public void mergeMatchesIdsByJsonValueSoAStringIdIsANewItem() {
        String merged = helper.mergeJsonArray(array("[{\"GameId\":1}]"), array("[{\"GameId\":\"1\"}]"), ids);
        assertEquals(array("[{\"GameId\":1},{\"GameId\":\"1\"}]"), array(merged));
    }
}
