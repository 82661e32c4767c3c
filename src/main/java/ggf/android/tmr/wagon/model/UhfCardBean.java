/*
 * Holds the strings epc and tvepc plus a boolean istagged flag in a mutable holder. The getter for
 * the flag is named isIstagged, following the JavaBean pattern for boolean properties.
 */
package ggf.android.tmr.wagon.model;

public class UhfCardBean {
    private String epc;
    private String tvepc;
    /**
     * Defaults to false when the empty constructor is used.
     */
    private boolean istagged;

    public UhfCardBean() {
    }

    public UhfCardBean(String epc, String tvepc, boolean istagged) {
        this.epc = epc;
        this.tvepc = tvepc;
        this.istagged = istagged;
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

    public boolean isIstagged() {
        return istagged;
    }

    public void setIstagged(boolean istagged) {
        this.istagged = istagged;
    }
}
