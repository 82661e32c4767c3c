/*
 * Holds the strings TRCKNO and WERKS in package-private fields. It has an empty constructor and a
 * two-argument constructor that stores both values unchanged.
 */
package ggf.android.tmr.wagon.model;

public class Truck {
    String TRCKNO;
    String WERKS;

    public Truck() {
    }

    public Truck(String TRCKNO, String WERKS) {
        this.TRCKNO = TRCKNO;
        this.WERKS = WERKS;
    }

    public String getTRCKNO() {
        return TRCKNO;
    }

    public void setTRCKNO(String TRCKNO) {
        this.TRCKNO = TRCKNO;
    }

    public String getWERKS() {
        return WERKS;
    }

    public void setWERKS(String WERKS) {
        this.WERKS = WERKS;
    }
}
