/*
 * Pairs each position with a Spanish label. getEnumForValue matches labels ignoring case, so
 * "volante" gives MIDFIELDER, and returns COACH for any text it does not recognise.
 */
package com.belvatec.futbol.model;

import android.util.Log;

public enum FIELD_POSITION {

    GOALKEEPER("Arquero"),
    DEFENDER("Defensor"),
    MIDFIELDER("Volante"),
    FORWARD("Delantero"),
    COACH("Cuerpo Tecnico");

    private final String value;

    private FIELD_POSITION(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static FIELD_POSITION getEnumForValue(String value) {

        Log.e("ENUM","SSSS"+value+"SSSS");
        for(FIELD_POSITION v : values())
            if( v.getValue().toLowerCase().equals(value.toLowerCase()) ) return v;
        return COACH;
    }
}
