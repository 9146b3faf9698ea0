/*
 * Data holder for one match: teams, score, stage and round, weather, availability flags and
 * several date fields. The constructor sets only id and the two teams; every other field keeps its
 * Java default (0, false or null) until a setter runs. The three ...AsString getters read
 * gameDateTimeUTC in the device's default zone and return an empty string while it is null.
 * getGameDateTime falls back to gameTime when no combined date-time has been set.
 */
package com.belvatec.futbol.model;

import android.util.Log;

import com.belvatec.futbol.controler.MatchDashboardFragment;
import com.belvatec.futbol.helpers.UtilHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Game {

    private int id;
    /**
     * UtilHelper.getGameTitleEvent reads both team names, so both teams must be non-null there.
     */
    private Team localTeam;
    private Team visitTeam;
    private String stadium;
    private int localTeamGoals;
    private int visitTeamGoals;
    private int localTeamPKGoals;
    private int visitTeamPKGoals;
    private String gameStageName;
    private int gameStageId;
    private String gameDayName;
    private Date gameDate;
    private Date gameTime;
    private int gameRoundId;
    private String gameRoundName;
    /**
     * Set through setGameDateTime, or filled from gameTime by the getter while still null.
     */
    private Date gameDateTime;
    private int weatherTemperature;
    private String weatherMainDescription;
    private String weatherIconUrl;
    /**
     * UtilHelper.getGameDescriptionEvent puts this text first in the calendar event description
     * and the championship last.
     */
    private String gameDateName;
    private String LeagueID;
    private String Championship;
    /**
     * These flags default to false, so a game reports no summary, timeline, lineups or progress
     * until a setter says otherwise.
     */
    private boolean GameSummaryAvailable;
    private boolean GameTimelineAvailable;
    private boolean GameLineupsAvailable;
    private boolean GameInProgress;
    private MatchDashboardFragment.MATCH_STATUS gameStatus;
    private Date gameDateTimeUTC; //Date And Time In UTC Timezone
    /**
     * Kept apart from gameDateTimeUTC: nothing here converts between them, so setting one leaves
     * the other unchanged.
     */
    private String gameDateTimeUTCStr;
    private String gameTimeCounter;
    /**
     * A Boolean object, so it starts as null rather than false; unboxing getGameTimeUndefined()
     * into a boolean throws NullPointerException until the setter has run.
     */
    private Boolean gameTimeUndefined;

    public Game(int aId, Team aLocalTeam, Team aVisitTeam) {
        id = aId;
        localTeam = aLocalTeam;
        visitTeam = aVisitTeam;
    }

    public void setGameDateTime(Date aGameDateTime) {
        gameDateTime = aGameDateTime;
    }

    public Date getGameDateTimeUTC() {
        return gameDateTimeUTC;
    }

    public void setGameDateTimeUTC(Date aGameDateTimeUTC) {
        gameDateTimeUTC = aGameDateTimeUTC;
    }


    public void setGameStatus(MatchDashboardFragment.MATCH_STATUS aGameStatus) {
        gameStatus = aGameStatus;
    }
    public MatchDashboardFragment.MATCH_STATUS getGameStatus() {
        return gameStatus;
    }

    public String getGameTimeCounter() {
        return gameTimeCounter;
    }

    public void setGameTimeCounter(String aGameTimeCounter) {
        gameTimeCounter = aGameTimeCounter;
    }

    /**
     * Once gameTime is copied, the copy stays: a later setGameTime does not change this result
     * unless setGameDateTime is also called. If gameTime is null too, nothing is stored and the
     * next call tries again.
     */
    public Date getGameDateTime() {
        if (gameDateTime == null)
            gameDateTime = gameTime;

        return gameDateTime;
    }

    public Date getGameTime() {
        return gameTime;
    }

    /**
     * Day and month are not zero-padded, but hour and minute are: 18:07 on 5 Aug 2015 gives
     * "5/8/2015 | 18:07 hrs". The Calendar uses the device's default zone, so the text shows the
     * local time of the stored instant.
     */
    public String getGameDateTimeAsString()
    {
        String result = "";

        if (gameDateTimeUTC != null)
        {
            Calendar yearDtCal = GregorianCalendar.getInstance();

            Log.e("TIMEISSUE","OFFSET"+yearDtCal.getTimeZone().getRawOffset());
            yearDtCal.setTime(gameDateTimeUTC);

            result = result + yearDtCal.get(Calendar.DAY_OF_MONTH);
            result = result + "/";
            // Calendar.MONTH counts from 0, so August is 7 and is shown as 8.
            result = result + (yearDtCal.get(Calendar.MONTH) + 1);
            result = result + "/";
            result = result + yearDtCal.get(Calendar.YEAR);
            result = result + " | ";
            result = result + String.format("%02d:%02d",yearDtCal.get(Calendar.HOUR_OF_DAY),(yearDtCal.get(Calendar.MINUTE)));
            result = result + " hrs";
        }
        return result;
    }

    /**
     * The same day/month/year text as getGameDateTimeAsString without the time, e.g. "5/8/2015".
     */
    public String getGameDateAsString()
    {
        String result = "";

        if (gameDateTimeUTC != null)
        {
            Calendar yearDtCal = GregorianCalendar.getInstance();

            yearDtCal.setTime(gameDateTimeUTC);

            result = result + yearDtCal.get(Calendar.DAY_OF_MONTH);
            result = result + "/";
            result = result + (yearDtCal.get(Calendar.MONTH) + 1);
            result = result + "/";
            result = result + yearDtCal.get(Calendar.YEAR);
        }
        return result;
    }

    /**
     * Delegates to UtilHelper.convertTimeToString, giving zero-padded "HH:mm" such as "18:07" with
     * no " hrs" suffix.
     */
    public String getGameTimeAsString()
    {
        String result = "";

        if (gameDateTimeUTC != null)
        {
            result = UtilHelper.convertTimeToString(gameDateTimeUTC);
        }
        return result;
    }




    public void setGameTime(Date aGameTime) {
        gameTime = aGameTime;
    }


    public String getGameDateName() {
        return gameDateName;
    }

    public void setGameDateName(String aGameDateName) {
        gameDateName = aGameDateName;
    }

    public int getId() {
        return id;
    }

    /**
     * Overwrites the id given to the constructor.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Team getLocalTeam() {
        return localTeam;
    }

    public void setLocalTeam(Team aLocalTeam) {
        this.localTeam = aLocalTeam;
    }

    public Team getVisitTeam() {
        return visitTeam;
    }

    public void setVisitTeam(Team aVisitTeam) {
        visitTeam = aVisitTeam;
    }

    public String getStadium() {
        return stadium;
    }

    public void setStadium(String stadium) {
        this.stadium = stadium;
    }

    public int getLocalTeamGoals() {
        return localTeamGoals;
    }

    public void setLocalTeamGoals(int localTeamGoals) {
        this.localTeamGoals = localTeamGoals;
    }

    public int getVisitTeamGoals() {
        return visitTeamGoals;
    }

    public void setVisitTeamGoals(int visitTeamGoals) {
        this.visitTeamGoals = visitTeamGoals;
    }

    public int getLocalTeamPKGoals() {
        return localTeamPKGoals;
    }

    public void setLocalTeamPKGoals(int localTeamPKGoals) {
        this.localTeamPKGoals = localTeamPKGoals;
    }

    public int getVisitTeamPKGoals() {
        return visitTeamPKGoals;
    }

    public void setVisitTeamPKGoals(int visitTeamPKGoals) {
        this.visitTeamPKGoals = visitTeamPKGoals;
    }

    public String getGameStageName() {
        return gameStageName;
    }

    public void setGameStageName(String aGameStageName) {
        this.gameStageName = aGameStageName;
    }

    public int getGameStageId() {
        return gameStageId;
    }

    public void setGameStageId(int gameStageId) {
        this.gameStageId = gameStageId;
    }

    public String getGameDayName() {
        return gameDayName;
    }

    public void setGameDayName(String aGameDayName) {
        this.gameDayName = aGameDayName;
    }

    public Date getGameDate() {
        return gameDate;
    }

    public void setGameDate(Date aGameDate) {
        this.gameDate = aGameDate;
    }


    public int getGameRoundId() { return gameRoundId; }

    public void setGameRoundId(int gameRoundId) { this.gameRoundId = gameRoundId; }

    public String getGameRoundName() { return gameRoundName; }

    public void setGameRoundName(String gameRoundName) { this.gameRoundName = gameRoundName; }

    public int getWeatherTemperature() {
        return weatherTemperature;
    }

    public void setWeatherTemperature(int weatherTemperature) {
        this.weatherTemperature = weatherTemperature;
    }

    public String getWeatherMainDescription() {
        return weatherMainDescription;
    }

    public void setWeatherMainDescription(String weatherMainDescription) {
        this.weatherMainDescription = weatherMainDescription;
    }

    public String getWeatherIconUrl() {
        return weatherIconUrl;
    }

    public void setWeatherIconUrl(String weatherIconUrl) {
        this.weatherIconUrl = weatherIconUrl;
    }

    public String getLeagueID() {
        return LeagueID;
    }

    public void setLeagueID(String leagueID) {
        LeagueID = leagueID;
    }

    public String getChampionship() {
        return Championship;
    }

    public void setChampionship(String championship) {
        Championship = championship;
    }

    public boolean isGameSummaryAvailable() {
        return GameSummaryAvailable;
    }

    public void setGameSummaryAvailable(boolean gameSummaryAvailable) {
        GameSummaryAvailable = gameSummaryAvailable;
    }

    public boolean isGameTimelineAvailable() {
        return GameTimelineAvailable;
    }

    public void setGameTimelineAvailable(boolean gameTimelineAvailable) {
        GameTimelineAvailable = gameTimelineAvailable;
    }

    public boolean isGameLineupsAvailable() {
        return GameLineupsAvailable;
    }

    public void setGameLineupsAvailable(boolean gameLineupsAvailable) {
        GameLineupsAvailable = gameLineupsAvailable;
    }

    public boolean isGameInProgress() {
        return GameInProgress;
    }

    public void setGameInProgress(boolean gameInProgress) {
        GameInProgress = gameInProgress;
    }

    public String getGameDateTimeUTCStr() {
        return gameDateTimeUTCStr;
    }

    public void setGameDateTimeUTCStr(String gameDateTimeUTCStr) {
        this.gameDateTimeUTCStr = gameDateTimeUTCStr;
    }

    public Boolean getGameTimeUndefined() {
        return gameTimeUndefined;
    }

    public void setGameTimeUndefined(Boolean gameTimeUndefined) {
        this.gameTimeUndefined = gameTimeUndefined;
    }
}
