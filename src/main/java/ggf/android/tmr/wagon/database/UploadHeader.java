/*
 * Bundles eight String values in a mutable object with plain accessors and no validation. Unlike
 * DistribusiHeader it has no field for COMPLT. Its accessor names are lower case after the get or
 * set prefix, such as getQtysap and setBeratawal.
 */
package ggf.android.tmr.wagon.database;

public class UploadHeader {

    String feedsht;
    String oprid;
    String trckno;
    String dateupd;
    String unloaddat;
    String beratawal;
    String qtysap;
    String qtytmr;

    /**
     * All eight fields start null.
     */
    public UploadHeader() {
    }

    /**
     * The eight String parameters bind by position in declaration order, feedsht through qtytmr. A
     * misordered call compiles and stores values in the wrong fields.
     */
    public UploadHeader(String feedsht, String oprid, String trckno, String dateupd, String unloaddat, String beratawal, String qtysap, String qtytmr) {
        this.feedsht = feedsht;
        this.oprid = oprid;
        this.trckno = trckno;
        this.dateupd = dateupd;
        this.unloaddat = unloaddat;
        this.beratawal = beratawal;
        this.qtysap = qtysap;
        this.qtytmr = qtytmr;
    }

    public String getFeedsht() {
        return feedsht;
    }

    public void setFeedsht(String feedsht) {
        this.feedsht = feedsht;
    }

    public String getOprid() {
        return oprid;
    }

    public void setOprid(String oprid) {
        this.oprid = oprid;
    }

    public String getTrckno() {
        return trckno;
    }

    public void setTrckno(String trckno) {
        this.trckno = trckno;
    }

    public String getDateupd() {
        return dateupd;
    }

    public void setDateupd(String dateupd) {
        this.dateupd = dateupd;
    }

    public String getUnloaddat() {
        return unloaddat;
    }

    public void setUnloaddat(String unloaddat) {
        this.unloaddat = unloaddat;
    }
    public String getBeratawal() {
        return beratawal;
    }

    public void setBeratawal(String beratawal) {
        this.beratawal = beratawal;
    }
    public String getQtysap() {
        return qtysap;
    }

    public void setQtysap(String qtysap) {
        this.qtysap = qtysap;
    }
    public String getQtytmr() {
        return qtytmr;
    }

    public void setQtytmr(String qtytmr) {
        this.qtytmr = qtytmr;
    }



}
