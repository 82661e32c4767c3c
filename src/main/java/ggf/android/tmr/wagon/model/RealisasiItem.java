/*
 * Groups five public string columns, ingre, plan, actual, diff and cumm. The only constructor sets
 * all five, and no value is computed or checked here.
 */
package ggf.android.tmr.wagon.model;

public class RealisasiItem {
    public String ingre;
    public String plan;
    public String actual;
    public String diff;
    public String cumm;

    public RealisasiItem(String ingre, String plan, String actual, String diff, String cumm) {
        this.ingre = ingre;
        this.plan = plan;
        this.actual = actual;
        this.diff = diff;
        this.cumm = cumm;
    }

}
