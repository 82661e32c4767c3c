/*
 * Pairs two strings, epc and tvepc, in a plain mutable holder. The constructor and setters store
 * their arguments unchanged, so null or empty values pass through without checks.
 */
package ggf.android.tmr.wagon.model;

public class LocationBean {
    private String epc;
    private String tvepc;

    public LocationBean() {
    }

    public LocationBean(String epc, String tvepc) {
        this.epc = epc;
        this.tvepc = tvepc;
    }

    public String getTvepc() {
        return tvepc;
    }

    public String getEpc() {
        return epc;
    }

    public void setTvepc(String tvepc) {
        this.tvepc = tvepc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }
}
