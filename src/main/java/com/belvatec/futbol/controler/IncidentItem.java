/*
 * Holds one incident of a match and renders it as a line of text with getMessage. Its fields are
 * set once in the constructor and only read afterwards. The team is given both as an id and as a
 * local-or-visit flag, but only the flag is used for the text.
 */
package com.belvatec.futbol.controler;

import com.belvatec.futbol.model.Game;
import com.belvatec.futbol.model.IncidentTypes;

public class IncidentItem {

    private IncidentTypes mType;
    private int mTeamId ;
    private String mPlayerName;
    private int mMinute;
    private String mInPlayerName;
    private String mOutPlayerName;
    private Boolean mTeamIsLocal;


    public IncidentItem(IncidentTypes type, int teamId, boolean teamIsLocal, String playerName, int minute, String inPlayerName, String outPlayerName){
        this.mType = type;
        this.mTeamId = teamId;
        this.mPlayerName = playerName;
        this.mMinute = minute;
        this.mInPlayerName = inPlayerName;
        this.mOutPlayerName = outPlayerName;
        this.mTeamIsLocal = teamIsLocal;
    }

    public IncidentTypes getmType() {
        return mType;
    }

    public int getmTeamId() {
        return mTeamId;
    }

    public String getmPlayerName() {
        return mPlayerName;
    }

    public int getmMinute() {
        return mMinute;
    }

    public String getmInPlayerName() {
        return mInPlayerName;
    }

    public String getmOutPlayerName() {
        return mOutPlayerName;
    }

    public Boolean getmTeamIsLocal() {
        return mTeamIsLocal;
    }

    /**
     * The game is read only in the default branch, to pick the team name; the other types ignore
     * it.
     */
    public String getMessage(Game aGame){
        String result = "";

        switch(this.mType){

            case FIN_ALARGUE_1:
            case FIN_ALARGUE_2:
            case INICIO_ALARGUE_1:
            case INICIO_ALARGUE_2:
            case INICIO_DEF_PENALES:
            case INICIO_PARTIDO:
            case COMIENZO_DEL_SEGUNDO_TIEMPO:
            case FIN_DEL_PRIMER_TIEMPO:
            case FIN_SEGUNDO_TIEMPO:
            case FINAL_PARTIDO:
                // These types show only the minute and the type text; for example, minute 45 gives
                // 45' followed by the type's string value.
                result = this.mMinute + "' " + this.mType.getmStringValue();
            break;

            case CAMBIO:
                // Both player names are trimmed, so neither may be null for this type.
                result = this.mMinute + "' " + this.mType.getmStringValue() + " entra " + this.getmInPlayerName().trim() + " sale " + this.getmOutPlayerName().trim();
            break;

            default:
                // Covers every other type: when mTeamIsLocal is true the local team's name is
                // taken from the game, otherwise the visit team's name.
                result = this.mMinute + "' " + this.mType.getmStringValue() + " - " + this.getmPlayerName() + " -  " + ( (this.mTeamIsLocal) ? aGame.getLocalTeam().getName() : aGame.getVisitTeam().getName());
            break;

        }


        return  result;
    }
}
