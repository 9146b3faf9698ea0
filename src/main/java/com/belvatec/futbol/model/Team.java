package com.belvatec.futbol.model;

import android.content.Context;

/**
 * A team of a game: its id and the name the service sends. Callers show the own team by
 * R.string.current_team_nickname themselves, so the name is kept as sent (it is written back
 * to the stored game JSON).
 */
public class Team {

    private int id;
    private String name;

    public Team(Context context, int aId, String aName) {
        id = aId;
        name = aName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
