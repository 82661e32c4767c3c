/*
 * Keeps an int ID and seven String values in a mutable object with plain accessors, no validation
 * and no derived values. The two filled constructors differ only in whether ID is passed first.
 * The one without ID leaves it at 0, as does the empty constructor.
 */
package ggf.android.tmr.wagon.database;

public class DistribusiPlan {

    int ID;
    String FEEDSHT;
    String PLNAREA;
    String RATION;
    String JALUR;
    String PEN;
    /**
     * QTY_PLN is stored as text, so any caller needing arithmetic on it must parse it and handle
     * null or non-numeric content itself.
     */
    String QTY_PLN;
    String SATUS;

    /**
     * ID is 0 and every String field is null until set.
     */
    public DistribusiPlan() {
    }

    /**
     * ID comes first, then the seven Strings in declaration order. Because all seven are String, a
     * misordered call still compiles.
     */
    public DistribusiPlan(int ID, String FEEDSHT, String PLNAREA, String RATION, String JALUR, String PEN, String QTY_PLN, String SATUS) {
        this.ID = ID;
        this.FEEDSHT = FEEDSHT;
        this.PLNAREA = PLNAREA;
        this.RATION = RATION;
        this.JALUR = JALUR;
        this.PEN = PEN;
        this.QTY_PLN = QTY_PLN;
        this.SATUS = SATUS;
    }

    /**
     * Takes the same seven values without ID, which keeps its default of 0.
     */
    public DistribusiPlan(String FEEDSHT, String PLNAREA, String RATION, String JALUR, String PEN, String QTY_PLN, String SATUS) {
        this.FEEDSHT = FEEDSHT;
        this.PLNAREA = PLNAREA;
        this.RATION = RATION;
        this.JALUR = JALUR;
        this.PEN = PEN;
        this.QTY_PLN = QTY_PLN;
        this.SATUS = SATUS;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getFEEDSHT() {
        return FEEDSHT;
    }

    public void setFEEDSHT(String FEEDSHT) {
        this.FEEDSHT = FEEDSHT;
    }

    public String getPLNAREA() {
        return PLNAREA;
    }

    public void setPLNAREA(String PLNAREA) {
        this.PLNAREA = PLNAREA;
    }

    public String getRATION() {
        return RATION;
    }

    public void setRATION(String RATION) {
        this.RATION = RATION;
    }

    public String getJALUR() {
        return JALUR;
    }

    public void setJALUR(String JALUR) {
        this.JALUR = JALUR;
    }

    public String getPEN() {
        return PEN;
    }

    public void setPEN(String PEN) {
        this.PEN = PEN;
    }

    public String getQTY_PLN() {
        return QTY_PLN;
    }

    public void setQTY_PLN(String QTY_PLN) {
        this.QTY_PLN = QTY_PLN;
    }

    public String getSATUS() {
        return SATUS;
    }

    public void setSATUS(String SATUS) {
        this.SATUS = SATUS;
    }


}
