/*
 * Round-trip tests of the JSON conversions. A player read by RosterServiceAdapter must come back
 * unchanged after toJson. Push-config channels from ConfigNetworkAdapter must survive conversion
 * to a string and back, including the missing and textual current values. FIELD_POSITION must
 * match Spanish labels in any case, with a fallback for unknown ones.
 */
package com.belvatec.futbol.controler;

import com.belvatec.futbol.model.FIELD_POSITION;
import com.belvatec.futbol.model.Player;
import com.parse.ParseReset;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @After
    public void resetParse() {
        // Parse state is reset after each test so no test sees another's setup.
        ParseReset.reset();
    }

    @Test
    public void playerJsonIsReadBackByTheRosterAdapter() {
        RosterServiceAdapter adapter = new RosterServiceAdapter();
        // The served values carry spaces (" Juan ", "8 ") and a Spanish position label. The
        // assertions below expect them trimmed and mapped to MIDFIELDER after going through toJson
        // and back.
        Player player = adapter.personFromJson("{\"PlayerId\":7,\"PlayerFirstName\":\" Juan \",\"PlayerLastName\":\"Pérez\","
                + "\"SquadRole\":\"Volante\",\"SquadShirtNumber\":\"8 \",\"PlayerImageUrl\":\"http://x/7.png\"}");
        Player back = adapter.personFromJson(player.toJson());
        assertEquals(7, back.getId());
        assertEquals("Juan", back.getFirstName());
        assertEquals("Pérez", back.getLastName());
        assertEquals(FIELD_POSITION.MIDFIELDER, back.getPosition());
        assertEquals("8", back.getSquadNumber());
        assertEquals("http://x/7.png", back.getImageUrl());
    }

    @Test
    public void configChannelsSurviveARoundTripAndAMissingCurrentValueIsDefault() {
        ConfigNetworkAdapter adapter = new ConfigNetworkAdapter();
        // The key ChannelDefaulValue is spelled the way the adapter reads it. Channel 1 has no
        // ChannelCurrentValue and must come out as DEFAULT, while channel 2's text "TRUE" must map
        // to TRUE.
        String served = "[{\"ChannelId\":1,\"ChannelName\":\" Goles \",\"ChannelDescription\":\"Cada gol\",\"ChannelDefaulValue\":true},"
                + "{\"ChannelId\":2,\"ChannelName\":\"Noticias\",\"ChannelDescription\":\"Novedades\",\"ChannelDefaulValue\":false,\"ChannelCurrentValue\":\"TRUE\"}]";
        ArrayList<ConfigNetworkAdapter.ConfigData> channels = (ArrayList<ConfigNetworkAdapter.ConfigData>) adapter.convertFromString(served);

        assertEquals("Goles", channels.get(0).name);
        assertEquals(ConfigNetworkAdapter.PUSH_CONFIG_VALUES.DEFAULT, channels.get(0).currentValue);
        assertEquals(ConfigNetworkAdapter.PUSH_CONFIG_VALUES.TRUE, channels.get(1).currentValue);

        String stored = adapter.convertToString(channels);
        // Parsed JSON trees are compared, so key order and whitespace do not matter. The check is
        // that a stored string converts to the same JSON a second time.
        assertEquals(new JsonParser().parse(stored), new JsonParser().parse(adapter.convertToString(adapter.convertFromString(stored))));
        ArrayList<ConfigNetworkAdapter.ConfigData> back = (ArrayList<ConfigNetworkAdapter.ConfigData>) adapter.convertFromString(stored);
        assertEquals(2, back.get(1).id);
        assertTrue(back.get(0).defaultValue);
    }

    @Test
    public void fieldPositionMatchesSpanishLabelsIgnoringCaseAndFallsBackToCoach() {
        // Matching ignores case ("arquero", "DELANTERO"), and an unknown label such as "Utilero"
        // falls back to COACH.
        assertEquals(FIELD_POSITION.GOALKEEPER, FIELD_POSITION.getEnumForValue("arquero"));
        assertEquals(FIELD_POSITION.FORWARD, FIELD_POSITION.getEnumForValue("DELANTERO"));
        assertEquals(FIELD_POSITION.COACH, FIELD_POSITION.getEnumForValue("Utilero"));
    }
}
