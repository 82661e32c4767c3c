/*
 * Holds seven String values, FEEDSHT through DATE, with a getter and setter for each and no logic.
 * The field set is that of RealisasiDetailUpload without POSNR, OPRID and DVRID. Nothing in this
 * class converts between the two types.
 */
package ggf.android.tmr.wagon.database;

public class RealisasiDetail {
    
    String FEEDSHT;
    String INGRE;
    String QTYPLN;
    String TIMBANG1;
    String QTYRLS;
    String QTYCUM;
    String DATE;


    /**
     * Leaves every field null.
     */
    public RealisasiDetail() {
    }

    /**
     * All seven arguments are String and taken by position. Their order must be FEEDSHT, INGRE,
     * QTYPLN, TIMBANG1, QTYRLS, QTYCUM, DATE, or values land in the wrong fields without a compile
     * error.
     */
    public RealisasiDetail(String FEEDSHT, String INGRE, String QTYPLN, String TIMBANG1, String QTYRLS, String QTYCUM, String DATE) {
        this.FEEDSHT = FEEDSHT;
        this.INGRE = INGRE;
        this.QTYPLN = QTYPLN;
        this.TIMBANG1 = TIMBANG1;
        this.QTYRLS = QTYRLS;
        this.QTYCUM = QTYCUM;
        this.DATE = DATE;
    }


    public String getFEEDSHT() {
        return FEEDSHT;
    }

    public void setFEEDSHT(String FEEDSHT) {
        this.FEEDSHT = FEEDSHT;
    }

    public String getINGRE() {
        return INGRE;
    }

    public void setINGRE(String INGRE) {
        this.INGRE = INGRE;
    }

    public String getQTYPLN() {
        return QTYPLN;
    }

    public void setQTYPLN(String QTYPLN) {
        this.QTYPLN = QTYPLN;
    }


    public String getTIMBANG1() {
        return TIMBANG1;
    }

    public void setTIMBANG1(String TIMBANG1) {
        this.TIMBANG1 = TIMBANG1;
    }

    public String getQTYRLS() {
        return QTYRLS;
    }

    public void setQTYRLS(String QTYRLS) {
        this.QTYRLS = QTYRLS;
    }

    public String getQTYCUM() {
        return QTYCUM;
    }

    public void setQTYCUM(String QTYCUM) {
        this.QTYCUM = QTYCUM;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

}
