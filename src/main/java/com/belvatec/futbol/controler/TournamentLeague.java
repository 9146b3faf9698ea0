/*
 * Holds one tab of the standings screen: league id and name, competition id and name (in the
 * tornament fields), and the colour resource id that TournamentAdapter chose.
 */
package com.belvatec.futbol.controler;

public class TournamentLeague {
	
	private int leagueId;
	private int tornamentId;
	private String leagueName;
	private String tornamentName;
	private int colorResId;

	public int getColorResId() {
		return colorResId;
	}
	public void setColorResId(int colorResId) {
		this.colorResId = colorResId;
	}
	
	
	
	public String getLeagueName() {
		return leagueName;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public String getTornamentName() {
		return tornamentName;
	}
	public void setTornamentName(String tornamentName) {
		this.tornamentName = tornamentName;
	}
	
	
	
	public int getLeagueId() {
		return leagueId;
	}
	public void setLeagueId(int leagueId) {
		this.leagueId = leagueId;
	}
	public int getTornamentId() {
		return tornamentId;
	}
	public void setTornamentId(int tornamentId) {
		this.tornamentId = tornamentId;
	}

	
	//Constructor
	public TournamentLeague(int leagueID, int tournamentId, String leagueName, String tournamentName, int colorResId) {
		this.leagueId = leagueID;
		this.tornamentId = tournamentId;
		this.leagueName = leagueName;
		this.tornamentName = tournamentName;
		this.colorResId = colorResId;
	}
	
}
