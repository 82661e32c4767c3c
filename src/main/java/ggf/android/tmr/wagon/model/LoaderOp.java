/*
 * Holds two strings, DVRID and DVRNAME, in package-private fields that other classes in this
 * package can read directly. There is no validation, so either value may be null.
 */
package ggf.android.tmr.wagon.model;

public class LoaderOp {
    String DVRID;
    String DVRNAME;

    public LoaderOp() {
    }

    public LoaderOp(String DVRID, String DVRNAME) {
        this.DVRID = DVRID;
        this.DVRNAME = DVRNAME;
    }

    public String getDVRID() {
        return DVRID;
    }

    public void setDVRID(String DVRID) {
        this.DVRID = DVRID;
    }

    public String getDVRNAME() {
        return DVRNAME;
    }

    public void setDVRNAME(String DVRNAME) {
        this.DVRNAME = DVRNAME;
    }
}
