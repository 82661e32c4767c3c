/*
 * Carries nine String values, from FEEDSHT to QtyTMR, in a mutable object with a getter and setter
 * for each and no parsing or checks. It is created either empty or fully filled through the
 * nine-argument constructor. Its values are then read and replaced only as text.
 */
package ggf.android.tmr.wagon.database;

/**
 * Unlike DistribusiActual there is no ID field. The field names mix upper case (FEEDSHT, OPRIDDVR)
 * with mixed case (BeratAwal, SapPLNQTY, QtyTMR), and the accessor names follow the same spelling.
 */
public class DistribusiHeader {

    String FEEDSHT;
    String OPRIDDVR;
    String TRCKNO;
    String DATEUPD;
    String COMPLT;
    String UNLOADDAT;
    String BeratAwal;
    String SapPLNQTY;
    String QtyTMR;

    /**
     * All nine fields start null.
     */
    public DistribusiHeader() {
    }

    /**
     * Arguments are bound by position and all are String, so their order must match the
     * declaration. A swap such as TRCKNO and OPRIDDVR still compiles and silently stores each
     * value in the other's field.
     */
    public DistribusiHeader(String FEEDSHT, String OPRIDDVR, String TRCKNO, String DATEUPD, String COMPLT, String UNLOADDAT,String BeratAwal,String SapPLNQTY,String QtyTMR) {
        this.FEEDSHT = FEEDSHT;
        this.OPRIDDVR = OPRIDDVR;
        this.TRCKNO = TRCKNO;
        this.DATEUPD = DATEUPD;
        this.COMPLT = COMPLT;
        this.UNLOADDAT = UNLOADDAT;
        this.BeratAwal = BeratAwal;
        this.SapPLNQTY = SapPLNQTY;
        this.QtyTMR = QtyTMR;
    }

    public String getFEEDSHT() {
        return FEEDSHT;
    }

    public void setFEEDSHT(String FEEDSHT) {
        this.FEEDSHT = FEEDSHT;
    }

    public String getOPRIDDVR() {
        return OPRIDDVR;
    }

    public void setOPRIDDVR(String OPRIDDVR) {
        this.OPRIDDVR = OPRIDDVR;
    }

    public String getTRCKNO() {
        return TRCKNO;
    }

    public void setTRCKNO(String TRCKNO) {
        this.TRCKNO = TRCKNO;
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

    public String getUNLOADDAT() {
        return UNLOADDAT;
    }

    public void setUNLOADDAT(String UNLOADDAT) {
        this.UNLOADDAT = UNLOADDAT;
    }

    public String getBeratAwal(){ return BeratAwal; }

    public void setBeratAwal(String BeratAwal){ this.BeratAwal = BeratAwal; }

    public String getSapPLNQTY(){ return SapPLNQTY; }

    public void setSapPLNQTY(String SapPLNQTY){ this.SapPLNQTY = SapPLNQTY; }

    public String getQtyTMR(){ return QtyTMR; }

    public void setQtyTMR(String QtyTMR){ this.QtyTMR = QtyTMR; }

}
