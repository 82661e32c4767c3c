/*
 * Holds ten String values with one getter and setter each, and no checks, conversion or defaults
 * beyond null. It repeats the seven fields of RealisasiDetail and adds POSNR, OPRID and DVRID. The
 * added fields sit right after FEEDSHT in both the field list and the constructor.
 */
package ggf.android.tmr.wagon.database;

public class RealisasiDetailUpload {
    
    String FEEDSHT;
    String POSNR;
    String OPRID;
    String DVRID;
    String INGRE;
    String QTYPLN;
    String TIMBANG1;
    String QTYRLS;
    String QTYCUM;
    String DATE;


    /**
     * Every field, including POSNR, OPRID and DVRID, starts null.
     */
    public RealisasiDetailUpload() {
    }

    /**
     * The ten String parameters are taken by position. An argument list copied from
     * RealisasiDetail must insert POSNR, OPRID and DVRID after FEEDSHT. Leaving them out fails to
     * compile, since only the empty and ten-argument constructors exist. Placing them elsewhere
     * compiles and shifts every later value into the wrong field.
     */
    public RealisasiDetailUpload(String FEEDSHT,String POSNR, String OPRID, String DVRID,  String INGRE, String QTYPLN, String TIMBANG1, String QTYRLS, String QTYCUM, String DATE) {
        this.FEEDSHT = FEEDSHT;
        this.POSNR = POSNR;
        this.OPRID = OPRID;
        this.DVRID = DVRID;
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

    public String getPOSNR() {
        return POSNR;
    }

    public void setPOSNR(String POSNR) {
        this.POSNR = POSNR;
    }

    public String getOPRID() {
        return OPRID;
    }

    public void setOPRID(String OPRID) {
        this.OPRID = OPRID;
    }

    public String getDVRID() {
        return DVRID;
    }

    public void setDVRID(String DVRID) {
        this.DVRID = DVRID;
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
