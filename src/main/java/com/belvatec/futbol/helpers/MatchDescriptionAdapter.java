/*
 * Turns one match's JSON text into a Game with its two Teams, and turns a Game back into JSON with
 * the same keys. convertFromString reads each key with Gson and passes it to a Game setter,
 * parsing dates and times through UtilHelper. convertFromGameToJson writes the stored values back,
 * so its output can be fed to convertFromString again. The Context is only handed to the Teams.
 */
package com.belvatec.futbol.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.controler.MatchDashboardFragment;
import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.model.Team;

public class MatchDescriptionAdapter implements INetworkHelperAdapter{

    /**
     * Passed to each Team built in convertFromString.
     */
    Context mContext = null;

    public MatchDescriptionAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public Object convertFromString(String str) {

        JsonParser parser = new JsonParser();
        // The cast throws ClassCastException unless the top level of the text is a JSON object.
        JsonObject gameObject = (JsonObject) parser.parse(str);

        // Every key is read with get(...) followed by a getAs call, so a missing key makes get
        // return null and the next call throws NullPointerException. Each key read here must be
        // present in the text.
        Team localTeam = new Team(mContext, gameObject.get("GameLocalTeamId").getAsInt(), gameObject.get("GameLocalTeamName").getAsString());
        Team visitTeam = new Team(mContext, gameObject.get("GameVisitTeamId").getAsInt(), gameObject.get("GameVisitTeamName").getAsString());
        Log.e("MARCOS: GAME OBJ:", gameObject.toString());
        Game mGame = new Game(gameObject.get("GameId").getAsInt(), localTeam, visitTeam);
        mGame.setGameDayName(gameObject.get("GameDayName").getAsString());
        mGame.setGameDateName(gameObject.get("GameDateName").getAsString());
        // GameTime feeds time, UTC date-time, the raw string (what convertFromGameToJson writes
        // back as GameTime) and, with GameDate, the game's date-time.
        mGame.setGameDate(UtilHelper.convertStringToDate(gameObject.get("GameDate").getAsString()));
        mGame.setGameTime(UtilHelper.convertStringToTime(gameObject.get("GameTime").getAsString()));
        mGame.setGameDateTimeUTC(UtilHelper.convertStringISOToDateTime(gameObject.get("GameTime").getAsString()));
        mGame.setGameDateTimeUTCStr(gameObject.get("GameTime").getAsString());
        mGame.setGameDateTime(UtilHelper.mergeDates(mGame.getGameDate(), mGame.getGameDateTimeUTC()));
        mGame.setGameTimeCounter(gameObject.get("GameTimeCounter").getAsString());
        mGame.setGameRoundId(gameObject.get("RoundId").getAsInt());
        mGame.setGameRoundName(gameObject.get("RoundName").getAsString());
        mGame.setChampionship(gameObject.get("LevelName").getAsString());
        mGame.setStadium(gameObject.get("GameStadiumName").getAsString());
        // Key spellings such as "Gols" must match the JSON exactly; convertFromGameToJson writes
        // the same strings.
        mGame.setLocalTeamGoals(gameObject.get("GameLocalTeamGols").getAsInt());
        mGame.setVisitTeamGoals(gameObject.get("GameVisitTeamGols").getAsInt());
        mGame.setLocalTeamPKGoals(gameObject.get("GameLocalTeamPenaltyGols").getAsInt());
        mGame.setVisitTeamPKGoals(gameObject.get("GameVisitTeamPenaltyGols").getAsInt());
        mGame.setWeatherTemperature(gameObject.get("GameWeatherTemperature").getAsInt());
        mGame.setWeatherMainDescription(gameObject.get("GameWeatherMainDescription").getAsString());
        mGame.setWeatherIconUrl(gameObject.get("GameWeatherIconURL").getAsString());
        mGame.setGameSummaryAvailable(gameObject.get("GameSummaryAvailable").getAsBoolean());
        mGame.setGameTimelineAvailable(gameObject.get("GameTimelineAvailable").getAsBoolean());
        mGame.setGameLineupsAvailable(gameObject.get("GameLineupsAvailable").getAsBoolean());
        mGame.setGameInProgress(gameObject.get("GameInProgress").getAsBoolean());
        mGame.setGameTimeUndefined(gameObject.get("GameTimeUndefined").getAsBoolean());

        // An empty or blank GameState leaves the status unset. Otherwise the trimmed text must
        // equal a MATCH_STATUS constant name exactly, or valueOf throws IllegalArgumentException.
        if (gameObject.get("GameState").getAsString().trim().length() > 0){
            mGame.setGameStatus(MatchDashboardFragment.MATCH_STATUS.valueOf(gameObject.get("GameState").getAsString().trim()));
        }
        
        return mGame;
    }

    public String convertFromGameToJson(Game object) {
        // Only values stored on the Game are written. The parsed time and date-time values are
        // left out because convertFromString rebuilds them from GameDate and GameTime.
        JsonObject result = new JsonObject();

        result.addProperty("GameLocalTeamId", object.getLocalTeam().getId());
        result.addProperty("GameLocalTeamName", object.getLocalTeam().getName());
        result.addProperty("GameVisitTeamId", object.getVisitTeam().getId());
        result.addProperty("GameVisitTeamName", object.getVisitTeam().getName());
        result.addProperty("GameId", object.getId());
        result.addProperty("GameDayName", object.getGameDayName());
        result.addProperty("GameDateName", object.getGameDateName());
        // For this output to parse again, the string produced here must be in a form that
        // convertStringToDate accepts.
        result.addProperty("GameDate", UtilHelper.convertDatetoStringDateFormat(object.getGameDate()));
        // The raw GameTime text saved during parsing is written back unchanged, so the time keeps
        // its original form through a round trip.
        result.addProperty("GameTime", object.getGameDateTimeUTCStr());
        result.addProperty("GameTimeCounter", object.getGameTimeCounter());
        result.addProperty("RoundId", object.getGameRoundId());
        result.addProperty("RoundName", object.getGameRoundName());
        result.addProperty("GameStadiumName", object.getStadium());
        result.addProperty("GameLocalTeamGols", object.getLocalTeamGoals());
        result.addProperty("GameVisitTeamGols", object.getVisitTeamGoals());
        result.addProperty("GameVisitTeamPenaltyGols", object.getVisitTeamPKGoals());
        result.addProperty("GameLocalTeamPenaltyGols", object.getLocalTeamPKGoals());
        result.addProperty("GameWeatherTemperature", object.getWeatherTemperature());
        result.addProperty("GameWeatherMainDescription", object.getWeatherMainDescription());
        result.addProperty("GameWeatherIconURL", object.getWeatherIconUrl());
        result.addProperty("LevelName", object.getChampionship());
        result.addProperty("GameSummaryAvailable", object.isGameSummaryAvailable());
        result.addProperty("GameTimelineAvailable", object.isGameTimelineAvailable());
        result.addProperty("GameLineupsAvailable", object.isGameLineupsAvailable());
        result.addProperty("GameInProgress", object.isGameInProgress());
        // A null status is written as "", which convertFromString skips, so a null status stays
        // unset after a round trip.
        result.addProperty("GameState", object.getGameStatus() != null? object.getGameStatus().name():"");
        result.addProperty("GameTimeUndefined", object.getGameTimeUndefined());

        return result.toString();
    }
}
