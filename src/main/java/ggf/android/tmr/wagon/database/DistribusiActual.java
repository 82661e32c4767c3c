/*
 * Holds an int ID and nine String values in a mutable object, with one getter and one setter per
 * field and no logic of its own. Callers build it empty, with all nine String values, or with
 * those values plus ID, and then read or change fields through the accessors. Nothing here parses,
 * trims, checks or derives any value.
 */
package ggf.android.tmr.wagon.database;

/**
 * Fields have package access, so other classes in ggf.android.tmr.wagon.database can read and
 * write them directly without going through the setters. No equals or hashCode is defined, so two
 * instances holding the same values are still unequal under equals.
 */
public class DistribusiActual {
    int ID;
    String FEEDSHT;
    String JALUR;
    String QTYPLN;
    String MIDPLN;
    String ACTUAL;
    String DROPBEF;
    String STATUS;
    String UNLOADDAT;
    String DIFF;

    /**
     * ID stays 0 and every getter returns null until the matching setter runs.
     */
    public DistribusiActual() {
    }

    /**
     * ID is not taken here and keeps its default of 0. All nine parameters are String, so the
     * compiler cannot catch arguments given in the wrong order. They must follow FEEDSHT, JALUR,
     * QTYPLN, MIDPLN, ACTUAL, DROPBEF, STATUS, UNLOADDAT, DIFF.
     */
    public DistribusiActual(String FEEDSHT, String JALUR, String QTYPLN, String MIDPLN, String ACTUAL, String DROPBEF,String STATUS, String UNLOADDAT, String DIFF) {
        this.FEEDSHT = FEEDSHT;
        this.JALUR = JALUR;
        this.QTYPLN = QTYPLN;
        this.MIDPLN = MIDPLN;
        this.ACTUAL = ACTUAL;
        this.DROPBEF = DROPBEF;
        this.STATUS = STATUS;
        this.UNLOADDAT = UNLOADDAT;
        this.DIFF = DIFF;
    }

    public DistribusiActual(int ID,String FEEDSHT, String JALUR, String QTYPLN, String MIDPLN, String ACTUAL, String DROPBEF,String STATUS, String UNLOADDAT, String DIFF) {
        this.ID = ID;
        this.FEEDSHT = FEEDSHT;
        this.JALUR = JALUR;
        this.QTYPLN = QTYPLN;
        this.MIDPLN = MIDPLN;
        this.ACTUAL = ACTUAL;
        this.DROPBEF = DROPBEF;
        this.STATUS = STATUS;
        this.UNLOADDAT = UNLOADDAT;
        this.DIFF = DIFF;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getFEEDSHT() {
        return FEEDSHT;
    }

    public void setFEEDSHT(String FEEDSHT) {
        this.FEEDSHT = FEEDSHT;
    }

    public String getJALUR() {
        return JALUR;
    }

    public void setJALUR(String JALUR) {
        this.JALUR = JALUR;
    }

    public String getQTYPLN() {
        return QTYPLN;
    }

    public void setQTYPLN(String QTYPLN) {
        this.QTYPLN = QTYPLN;
    }

    public String getMIDPLN() {
        return MIDPLN;
    }

    public void setMIDPLN(String MIDPLN) {
        this.MIDPLN = MIDPLN;
    }

    public String getACTUAL() {
        return ACTUAL;
    }

    public void setACTUAL(String ACTUAL) {
        this.ACTUAL = ACTUAL;
    }

    public String getDROPBEF() {
        return DROPBEF;
    }

    public void setDROPBEF(String DROPBEF) {
        this.DROPBEF = DROPBEF;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getUNLOADDAT() {
        return UNLOADDAT;
    }

    public void setUNLOADDAT(String UNLOADDAT) {
        this.UNLOADDAT = UNLOADDAT;
    }

    public String getDIFF() {
        return DIFF;
    }

    public void setDIFF(String DIFF) {
        this.DIFF = DIFF;
    }
}
