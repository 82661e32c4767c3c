/*
 * Carries nine private string fields, reachable only through the getters and setters or the
 * nine-argument constructor. Every value, including DATEUPD and UNLOADDAT, is kept as a String, so
 * any formatting or parsing happens in the code that fills or reads it. Nothing here checks,
 * converts or defaults a value.
 */
package ggf.android.tmr.wagon.model;

public class RealisasiHeader {
    private String FEEDSHT;
    private String OPRID_SUPP;
    private String OPRID_TMR;
    private String DATEUPD;
    private String COMPLT;
    private String TRCKNO;
    private String OPRID_DVR;
    private String UNLOADDAT;
    private String DVRID;

    /**
     * Leaves every field null until its matching setter is called.
     */
    public RealisasiHeader() {
    }

    /**
     * The arguments must come in exactly the order of the field list. All nine parameters are
     * Strings, so swapping two of them, for example OPRID_SUPP and OPRID_TMR, still compiles and
     * stores each value in the wrong field.
     */
    public RealisasiHeader(String FEEDSHT, String OPRID_SUPP, String OPRID_TMR, String DATEUPD, String COMPLT, String TRCKNO, String OPRID_DVR, String UNLOADDAT, String DVRID) {
        this.FEEDSHT = FEEDSHT;
        this.OPRID_SUPP = OPRID_SUPP;
        this.OPRID_TMR = OPRID_TMR;
        this.DATEUPD = DATEUPD;
        this.COMPLT = COMPLT;
        this.TRCKNO = TRCKNO;
        this.OPRID_DVR = OPRID_DVR;
        this.UNLOADDAT = UNLOADDAT;
        this.DVRID = DVRID;
    }

    public String getFEEDSHT() {
        return FEEDSHT;
    }

    public void setFEEDSHT(String FEEDSHT) {
        this.FEEDSHT = FEEDSHT;
    }

    public String getOPRID_SUPP() {
        return OPRID_SUPP;
    }

    public void setOPRID_SUPP(String OPRID_SUPP) {
        this.OPRID_SUPP = OPRID_SUPP;
    }

    public String getOPRID_TMR() {
        return OPRID_TMR;
    }

    public void setOPRID_TMR(String OPRID_TMR) {
        this.OPRID_TMR = OPRID_TMR;
    }

    public String getDATEUPD() {
        return DATEUPD;
    }

    public void setDATEUPD(String DATEUPD) {
        this.DATEUPD = DATEUPD;
    }

    public String getCOMPLT() {
        return COMPLT;
    }

    public void setCOMPLT(String COMPLT) {
        this.COMPLT = COMPLT;
    }

    public String getTRCKNO() {
        return TRCKNO;
    }

    public void setTRCKNO(String TRCKNO) {
        this.TRCKNO = TRCKNO;
    }

    public String getOPRID_DVR() {
        return OPRID_DVR;
    }

    public void setOPRID_DVR(String OPRID_DVR) {
        this.OPRID_DVR = OPRID_DVR;
    }

    public String getUNLOADDAT() {
        return UNLOADDAT;
    }

    public void setUNLOADDAT(String UNLOADDAT) {
        this.UNLOADDAT = UNLOADDAT;
    }

    public String getDVRID() {
        return DVRID;
    }

    public void setDVRID(String DVRID) {
        this.DVRID = DVRID;
    }
}
