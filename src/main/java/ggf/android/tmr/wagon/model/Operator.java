/*
 * Holds two strings, OPRID and OPRNAME, in package-private fields that other classes in this
 * package can read directly. There is no validation, so either value may be null.
 */
package ggf.android.tmr.wagon.model;

public class Operator {
    String OPRID;
    String OPRNAME;

    public Operator() {
    }

    public Operator(String OPRID, String OPRNAME) {
        this.OPRID = OPRID;
        this.OPRNAME = OPRNAME;
    }

    public String getOPRID() {
        return OPRID;
    }

    public void setOPRID(String OPRID) {
        this.OPRID = OPRID;
    }

    public String getOPRNAME() {
        return OPRNAME;
    }

    public void setOPRNAME(String OPRNAME) {
        this.OPRNAME = OPRNAME;
    }
}
