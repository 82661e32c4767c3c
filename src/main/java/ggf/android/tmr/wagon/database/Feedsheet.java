/*
 * Groups eight String values, from call_dat to driver, into a mutable object with a getter and
 * setter per field and no other behaviour. Values are kept exactly as given; nothing here
 * converts, trims or checks them. Any interpretation of their content is left to callers.
 */
package ggf.android.tmr.wagon.database;

public class Feedsheet {

    String call_dat;
    String feedsheet;
    String prdcd;
    String ingre;
    String maktx;
    String qtypln;
    String unit;
    String driver;

    /**
     * Every field starts null.
     */
    public Feedsheet() {
    }

    /**
     * Parameters match the field order one to one and are all String. A swapped pair such as prdcd
     * and ingre compiles unnoticed and lands in the wrong fields.
     */
    public Feedsheet(String call_dat, String feedsheet, String prdcd, String ingre, String maktx, String qtypln, String unit, String driver) {
        this.call_dat = call_dat;
        this.feedsheet = feedsheet;
        this.prdcd = prdcd;
        this.ingre = ingre;
        this.maktx = maktx;
        this.qtypln = qtypln;
        this.unit = unit;
        this.driver = driver;
    }

    public String getCall_dat() {
        return call_dat;
    }

    public void setCall_dat(String call_dat) {
        this.call_dat = call_dat;
    }

    public String getFeedsheet() {
        return feedsheet;
    }

    public void setFeedsheet(String feedsheet) {
        this.feedsheet = feedsheet;
    }

    public String getPrdcd() {
        return prdcd;
    }

    public void setPrdcd(String prdcd) {
        this.prdcd = prdcd;
    }

    public String getIngre() {
        return ingre;
    }

    public void setIngre(String ingre) {
        this.ingre = ingre;
    }

    public String getMaktx() {
        return maktx;
    }

    public void setMaktx(String maktx) {
        this.maktx = maktx;
    }

    public String getQtypln() {
        return qtypln;
    }

    public void setQtypln(String qtypln) {
        this.qtypln = qtypln;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

}
