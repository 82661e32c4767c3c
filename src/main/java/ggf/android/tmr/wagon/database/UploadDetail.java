/*
 * Carries fourteen String values in a mutable object with a getter and setter per field and no
 * logic. Several lower-case names, such as feedsht, ration, jalur, pen and qtypln, also appear in
 * upper case on DistribusiPlan or DistribusiActual. This class itself does not copy values to or
 * from those types.
 */
package ggf.android.tmr.wagon.database;

/**
 * Fields have package access, so classes in the same package can bypass the setters. Instances are
 * mutable and unsynchronized, so sharing one across threads needs coordination outside this class.
 */
public class UploadDetail {

    String plnarea;
    String caldt;
    String feedsht;
    String prdcd;
    String prdxf0;
    String ration;
    String jalur;
    String pen;
    /**
     * Every field, including qtypln through diff, is a String. Any arithmetic on these values
     * needs parsing by the caller, which must also handle null and text that is not a number.
     */
    String qtypln;
    String midload;
    String qtyload;
    String actual;
    String unload;
    String diff;

    /**
     * All fourteen fields start null.
     */
    public UploadDetail() {
    }

    /**
     * With fourteen String parameters taken by position, the order must match the declaration
     * exactly, from plnarea to diff. For example, passing midload and qtyload reversed compiles
     * and stores each value in the other's field.
     */
    public UploadDetail(String plnarea, String caldt, String feedsht, String prdcd, String prdxf0, String ration, String jalur, String pen,String qtypln, String midload, String qtyload, String actual,String unload, String diff) {
        this.plnarea = plnarea;
        this.caldt = caldt;
        this.feedsht = feedsht;
        this.prdcd = prdcd;
        this.prdxf0 = prdxf0;
        this.ration = ration;
        this.jalur = jalur;
        this.pen = pen;
        this.qtypln = qtypln;
        this.midload = midload;
        this.qtyload = qtyload;
        this.actual = actual;
        this.unload = unload;
        this.diff = diff;
    }

    public String getPlnarea() {
        return plnarea;
    }

    public void setPlnarea(String plnarea) {
        this.plnarea = plnarea;
    }

    public String getCaldt() {
        return caldt;
    }

    public void setCaldt(String caldt) {
        this.caldt = caldt;
    }

    public String getFeedsht() {
        return feedsht;
    }

    public void setFeedsht(String feedsht) {
        this.feedsht = feedsht;
    }

    public String getPrdcd() {
        return prdcd;
    }

    public void setPrdcd(String prdcd) {
        this.prdcd = prdcd;
    }

    public String getPrdxf0() {
        return prdxf0;
    }

    public void setPrdxf0(String prdxf0) {
        this.prdxf0 = prdxf0;
    }

    public String getRation() {
        return ration;
    }

    public void setRation(String ration) {
        this.ration = ration;
    }

    public String getJalur() {
        return jalur;
    }

    public void setJalur(String jalur) {
        this.jalur = jalur;
    }

    public String getPen() {
        return pen;
    }

    public void setPen(String pen) {
        this.pen = pen;
    }
    public String getQtypln() {
        return qtypln;
    }

    public void setQtypln(String qtypln) {
        this.qtypln = qtypln;
    }

    public String getMidload() {
        return midload;
    }

    public void setMidload(String midload) {
        this.midload = midload;
    }

    public String getQtyload() {
        return qtyload;
    }

    public void setQtyload(String qtyload) {
        this.qtyload = qtyload;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getUnload() {
        return unload;
    }

    public void setUnload(String unload) {
        this.unload = unload;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }
}
