/*
 * Holds one row of a standings table, with every value kept as the text taken from the JSON.
 * Position, points, games won (PG), tied (PE), lost (PP) and played (PJ), goals for (GF), against
 * (GC) and difference (GD) are set once in the constructor and only read afterwards, by
 * StandingsFullAdapter when it fills a row.
 */
package com.belvatec.futbol.controler;

public class StandingsFullItem {
	
	 private String mTeamId;
	 private String mTeamName;
	 private String mTeamPosition;
	 private String mTeamPoints;
	 private String mTeamPG;
	 private String mTeamPE;
	 private String mTeamPP;
	 private String mTeamGF;
	 private String mTeamGC;
	 private String mTeamPJ;
	 private String mTeamGD;
	 
	 
	public StandingsFullItem(String mTeamId, String mTeamName, String mTeamPosition,
			String mTeamPoints, String mTeamPG, String mTeamPE,
			String mTeamPP, String mTeamGF, String mTeamGC,
			String mTeamPJ, String mTeamGD) {
		super();
		this.mTeamId = mTeamId;
		this.mTeamName = mTeamName;
		this.mTeamPosition = mTeamPosition;
		this.mTeamPoints = mTeamPoints;
		this.mTeamPG = mTeamPG;
		this.mTeamPE = mTeamPE;
		this.mTeamPP = mTeamPP;
		this.mTeamGF = mTeamGF;
		this.mTeamGC = mTeamGC;
		this.mTeamPJ = mTeamPJ;
		this.mTeamGD = mTeamGD;
	}
	public String getmTeamId() {
		return mTeamId;
	}
	public String getmTeamName() {
		return mTeamName;
	}
	public String getmTeamPosition() {
		return mTeamPosition;
	}
	public String getmTeamPoints() {
		return mTeamPoints;
	}
	public String getmTeamPG() {
		return mTeamPG;
	}
	public String getmTeamPE() {
		return mTeamPE;
	}
	public String getmTeamPP() {
		return mTeamPP;
	}
	public String getmTeamGF() {
		return mTeamGF;
	}
	public String getmTeamGC() {
		return mTeamGC;
	}
	public String getmTeamPJ() {
		return mTeamPJ;
	}
	public String getmTeamGD() {
		return mTeamGD;
	}

	
}
