/*
 * Enumerates match incident kinds, each pairing a Spanish display label with a numeric id.
 * newInstance maps an id back to its constant by scanning all of them, and toString returns the
 * label, so a constant printed or concatenated shows its label rather than its name. The ids skip
 * numbers (for example 6 and 8 are unused), so an id cannot be turned into a constant through
 * ordinal().
 */
package com.belvatec.futbol.model;

public enum IncidentTypes {
    INICIO_PARTIDO ("Inicio partido", 1),
    FINAL_PARTIDO ("Final partido", 2),
    TARJETA_AMARILLA ("Tarjeta amarilla", 3),
    ROJA_POR_DOBLE_AMARILLA ("Roja por doble amarilla", 4),
    TARJETA_ROJA ("Tarjeta roja", 5),
    CAMBIO ("Cambio", 7),
    GOL_DE_JUGADA ("Gol de jugada", 9),
    GOL_EN_CONTRA ("Gol en contra", 10),
    GOL_DE_CABEZA ("Gol de cabeza", 11),
    GOL_DE_TIRO_LIBRE ("Gol de tiro libre", 12),
    GOL_DE_PENAL ("Gol de penal", 13),
    FIN_DEL_PRIMER_TIEMPO ("Fin del primer tiempo", 17),
    COMIENZO_DEL_SEGUNDO_TIEMPO ("Comienzo del segundo tiempo", 18),
    TIRO_DE_ESQUINA ("Tiro de esquina", 28),
    DESPEJE ("Despeje", 29),
    DESPEJE_A_CORNER ("Despeje a corner", 30),
    PENAL_COMETIDO_POR_FALTA ("Penal cometido por falta", 31),
    PENAL_COMETIDO_POR_MANO ("Penal cometido por mano", 32),
    DISPARO_Y_AFUERA ("Disparo y afuera", 33),
    DISPARO_AL_PALO ("Disparo al palo", 34),
    DISPARO_AL_ARCO ("Disparo al arco", 35),
    FALTA_COMETIDA ("Falta cometida", 36),
    MANO ("Mano", 37),
    ATAJADA ("Atajada", 38),
    ASISTENCIA_DE_GOL ("Asistencia de gol", 39),
    FALTA_RECIBIDA ("Falta recibida", 40),
    FALTA_DE_PENAL_RECIBIDA ("Falta de penal recibida", 41),
    ATAJADA_DE_PENAL ("Atajada de penal", 42),
    PENAL_ATAJADO ("Penal atajado", 43),
    PENAL_DESVIADO ("Penal desviado", 44),
    PENAL_AL_PALO ("Penal al palo", 45),
    SAQUE_DE_BANDA ("Saque de Banda", 46),
    OFFSIDE ("Offside", 47),
    SAQUE_DE_META ("Saque de meta", 48),
    FIN_SEGUNDO_TIEMPO ("Fin segundo tiempo", 49),
    INICIO_ALARGUE_1 ("Inicio alargue 1", 50),
    FIN_ALARGUE_1 ("Fin alargue 1", 51),
    INICIO_ALARGUE_2 ("Inicio alargue 2", 52),
    FIN_ALARGUE_2 ("Fin alargue 2", 53),
    INICIO_DEF_PENALES ("Inicio def. penales", 54),
    GOL_DE_PENAL_EN_DEF_PENALES ("Gol de penal en def. penales", 55),
    PENAL_ATAJADO_EN_DEF_PENALES ("Penal atajado en def. penales", 56),
    PENAL_DESVIADO_EN_DEF_PENALES ("Penal desviado en def. penales", 57),
    ATAJA_EN_DEF_PENALES ("Ataja en def. penales", 58),
    DEF_POR_TRIBUNAL_DE_DISCIPLINA ("Def por tribunal de disciplina", 59),
    GOL_POR_TRIBUNAL_DE_DISCIPLINA ("Gol por tribunal de disciplina", 60),
    PASE_CORRECTO ("Pase correcto", 180),
    PASE_INCORRECTO ("Pase incorrecto", 181),
    QUITE ("Quite", 182),
    PENAL_AL_PALO_EN_DEF_PENALES ("Penal al palo en def. penales", 183),
    SITUACIÓN_DE_PELIGRO ("Situación de peligro", 296),
    TIRO_LIBRE ("Tiro Libre", 354);

    /**
     * Walks every constant in declaration order and returns the first whose id equals the
     * argument, or null when none matches. For example, 7 gives CAMBIO while 6 gives null, so
     * callers must handle a null result.
     */
    public static IncidentTypes newInstance(int id){
        IncidentTypes result = null;
        for (IncidentTypes type : IncidentTypes.class.getEnumConstants()) {
            if (type.getmIntValue() == id) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * Label returned by both toString and getmStringValue.
     */
    private String mStringValue;
    /**
     * Id that newInstance matches against; each constant here has a distinct value, so the first
     * match is also the only one.
     */
    private int mIntValue;

    IncidentTypes(String toString, int value) {
        mStringValue = toString;
        mIntValue = value;
    }

    /**
     * Overridden so string conversion yields the label, e.g. TARJETA_ROJA becomes "Tarjeta roja".
     */
    @Override
    public String toString() {
        return mStringValue;
    }

    public String getmStringValue() {
        return mStringValue;
    }

    public int getmIntValue() {
        return mIntValue;
    }
}
