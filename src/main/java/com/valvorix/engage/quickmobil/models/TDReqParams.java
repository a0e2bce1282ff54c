/*
 * Collects twenty-five String values through setters into one plain object, with toString dumping
 * them in a fixed order. The names fall into groups: seven leading values (TD_TYP, DUR,
 * DBT_AC_IDX, AMT, TD_BRCH_ID, PL_MAT, RMKS), IS_NM with eight NM_ values, IS_NM_MNR with seven
 * GD_ values, and STEP. Nothing ties the groups together or checks them, so whatever combination a
 * caller sets is what the object holds, and every unset value stays null.
 */
package com.valvorix.engage.quickmobil.models;

public class TDReqParams {
    /**
     * All values, including AMT and the two IS_ values, are Strings, so number formats and any
     * yes/no convention are left to whoever fills and reads them.
     */
    private String AMT;
    private String DBT_AC_IDX;
    private String DUR;
    /**
     * The GD_ and NM_ groups share the suffixes NAME, ADR, CTY_CD, ST_CD, ZIP and CTRY_CD, so they
     * line up field for field on those six; only NM_ has DOB and RLT_CD, and only GD_ has TYP_CD.
     */
    private String GD_ADR;
    private String GD_CTRY_CD;
    private String GD_CTY_CD;
    private String GD_NAME;
    private String GD_ST_CD;
    private String GD_TYP_CD;
    private String GD_ZIP;
    /**
     * IS_NM and IS_NM_MNR are independent of the NM_ and GD_ values: setting either one neither
     * clears nor requires any other field.
     */
    private String IS_NM;
    private String IS_NM_MNR;
    private String NM_ADR;
    private String NM_CTRY_CD;
    private String NM_CTY_CD;
    private String NM_DOB;
    private String NM_NAME;
    private String NM_RLT_CD;
    private String NM_ST_CD;
    private String NM_ZIP;
    private String PL_MAT;
    private String RMKS;
    private String STEP;
    private String TD_BRCH_ID;
    private String TD_TYP;

    /**
     * Accessors run in the same order as the toString output, which differs from the alphabetical
     * field declarations above.
     */
    public String getTD_TYP() {
        return this.TD_TYP;
    }

    public void setTD_TYP(String value) {
        this.TD_TYP = value;
    }

    public String getDUR() {
        return this.DUR;
    }

    public void setDUR(String value) {
        this.DUR = value;
    }

    public String getDBT_AC_IDX() {
        return this.DBT_AC_IDX;
    }

    public void setDBT_AC_IDX(String value) {
        this.DBT_AC_IDX = value;
    }

    public String getAMT() {
        return this.AMT;
    }

    public void setAMT(String value) {
        this.AMT = value;
    }

    public String getTD_BRCH_ID() {
        return this.TD_BRCH_ID;
    }

    public void setTD_BRCH_ID(String value) {
        this.TD_BRCH_ID = value;
    }

    public String getPL_MAT() {
        return this.PL_MAT;
    }

    public void setPL_MAT(String value) {
        this.PL_MAT = value;
    }

    public String getRMKS() {
        return this.RMKS;
    }

    public void setRMKS(String value) {
        this.RMKS = value;
    }

    /**
     * From here the accessors cover IS_NM and the NM_ fields; each setter overwrites the previous
     * value with no check, null included.
     */
    public String getIS_NM() {
        return this.IS_NM;
    }

    public void setIS_NM(String value) {
        this.IS_NM = value;
    }

    public String getNM_NAME() {
        return this.NM_NAME;
    }

    public void setNM_NAME(String value) {
        this.NM_NAME = value;
    }

    public String getNM_RLT_CD() {
        return this.NM_RLT_CD;
    }

    public void setNM_RLT_CD(String value) {
        this.NM_RLT_CD = value;
    }

    public String getNM_ADR() {
        return this.NM_ADR;
    }

    public void setNM_ADR(String value) {
        this.NM_ADR = value;
    }

    public String getNM_CTY_CD() {
        return this.NM_CTY_CD;
    }

    public void setNM_CTY_CD(String value) {
        this.NM_CTY_CD = value;
    }

    public String getNM_ST_CD() {
        return this.NM_ST_CD;
    }

    public void setNM_ST_CD(String value) {
        this.NM_ST_CD = value;
    }

    public String getNM_ZIP() {
        return this.NM_ZIP;
    }

    public void setNM_ZIP(String value) {
        this.NM_ZIP = value;
    }

    public String getNM_CTRY_CD() {
        return this.NM_CTRY_CD;
    }

    public void setNM_CTRY_CD(String value) {
        this.NM_CTRY_CD = value;
    }

    public String getNM_DOB() {
        return this.NM_DOB;
    }

    public void setNM_DOB(String value) {
        this.NM_DOB = value;
    }

    /**
     * IS_NM_MNR sits between the NM_ and GD_ accessors, matching its place in toString.
     */
    public String getIS_NM_MNR() {
        return this.IS_NM_MNR;
    }

    public void setIS_NM_MNR(String value) {
        this.IS_NM_MNR = value;
    }

    public String getGD_NAME() {
        return this.GD_NAME;
    }

    public void setGD_NAME(String value) {
        this.GD_NAME = value;
    }

    public String getGD_TYP_CD() {
        return this.GD_TYP_CD;
    }

    public void setGD_TYP_CD(String value) {
        this.GD_TYP_CD = value;
    }

    public String getGD_ADR() {
        return this.GD_ADR;
    }

    public void setGD_ADR(String value) {
        this.GD_ADR = value;
    }

    public String getGD_CTY_CD() {
        return this.GD_CTY_CD;
    }

    public void setGD_CTY_CD(String value) {
        this.GD_CTY_CD = value;
    }

    public String getGD_ST_CD() {
        return this.GD_ST_CD;
    }

    public void setGD_ST_CD(String value) {
        this.GD_ST_CD = value;
    }

    public String getGD_ZIP() {
        return this.GD_ZIP;
    }

    public void setGD_ZIP(String value) {
        this.GD_ZIP = value;
    }

    public String getGD_CTRY_CD() {
        return this.GD_CTRY_CD;
    }

    public void setGD_CTRY_CD(String value) {
        this.GD_CTRY_CD = value;
    }

    /**
     * STEP is stored as given; nothing in this class reads or advances it.
     */
    public String getSTEP() {
        return this.STEP;
    }

    public void setSTEP(String value) {
        this.STEP = value;
    }

    /**
     * Builds one line with every field in single quotes, from TD_TYP through STEP; unset fields
     * print as the text null, so a fresh object gives TDReqParams{TD_TYP='null', DUR='null' and so
     * on up to STEP='null'}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TDReqParams{TD_TYP='");
        sb.append(this.TD_TYP);
        sb.append('\'');
        sb.append(", DUR='");
        sb.append(this.DUR);
        sb.append('\'');
        sb.append(", DBT_AC_IDX='");
        sb.append(this.DBT_AC_IDX);
        sb.append('\'');
        sb.append(", AMT='");
        sb.append(this.AMT);
        sb.append('\'');
        sb.append(", TD_BRCH_ID='");
        sb.append(this.TD_BRCH_ID);
        sb.append('\'');
        sb.append(", PL_MAT='");
        sb.append(this.PL_MAT);
        sb.append('\'');
        sb.append(", RMKS='");
        sb.append(this.RMKS);
        sb.append('\'');
        // The NM_ block follows IS_NM, and IS_NM_MNR comes just before the GD_ block, so each
        // group prints together.
        sb.append(", IS_NM='");
        sb.append(this.IS_NM);
        sb.append('\'');
        sb.append(", NM_NAME='");
        sb.append(this.NM_NAME);
        sb.append('\'');
        sb.append(", NM_RLT_CD='");
        sb.append(this.NM_RLT_CD);
        sb.append('\'');
        sb.append(", NM_ADR='");
        sb.append(this.NM_ADR);
        sb.append('\'');
        sb.append(", NM_CTY_CD='");
        sb.append(this.NM_CTY_CD);
        sb.append('\'');
        sb.append(", NM_ST_CD='");
        sb.append(this.NM_ST_CD);
        sb.append('\'');
        sb.append(", NM_ZIP='");
        sb.append(this.NM_ZIP);
        sb.append('\'');
        sb.append(", NM_CTRY_CD='");
        sb.append(this.NM_CTRY_CD);
        sb.append('\'');
        sb.append(", NM_DOB='");
        sb.append(this.NM_DOB);
        sb.append('\'');
        sb.append(", IS_NM_MNR='");
        sb.append(this.IS_NM_MNR);
        sb.append('\'');
        sb.append(", GD_NAME='");
        sb.append(this.GD_NAME);
        sb.append('\'');
        sb.append(", GD_TYP_CD='");
        sb.append(this.GD_TYP_CD);
        sb.append('\'');
        sb.append(", GD_ADR='");
        sb.append(this.GD_ADR);
        sb.append('\'');
        sb.append(", GD_CTY_CD='");
        sb.append(this.GD_CTY_CD);
        sb.append('\'');
        sb.append(", GD_ST_CD='");
        sb.append(this.GD_ST_CD);
        sb.append('\'');
        sb.append(", GD_ZIP='");
        sb.append(this.GD_ZIP);
        sb.append('\'');
        sb.append(", GD_CTRY_CD='");
        sb.append(this.GD_CTRY_CD);
        sb.append('\'');
        // STEP closes the output, after all seven GD_ values.
        sb.append(", STEP='");
        sb.append(this.STEP);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
