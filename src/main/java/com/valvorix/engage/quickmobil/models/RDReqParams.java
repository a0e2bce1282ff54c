/*
 * Collects 23 string parameters for one request, each with a getter and setter that store the
 * value as given, and a toString that lists every field in declaration order. Nothing here
 * validates, converts or links fields, so required combinations and formats are left to the code
 * that fills and sends the object.
 */
package com.valvorix.engage.quickmobil.models;

public class RDReqParams
{

	/**
	 * AMT and DUR are strings, not numbers; nothing here parses, trims or range-checks them, so a
	 * value such as 1,000 or an empty string is kept exactly as set.
	 */
	private String DBT_AC_IDX;
	private String AMT;
	private String RD_BRCH_ID;
	private String DUR;
	/**
	 * IS_NM and IS_NM_MNR are plain strings, not booleans; setting either one does not set, clear
	 * or require any NM_ or GD_ field.
	 */
	private String IS_NM;
	/**
	 * There are eight NM_ fields, NM_NAME through NM_CTRY_CD plus NM_DOB further down; the seven
	 * GD_ fields repeat the suffixes _NAME, _ADR, _CTY_CD, _ST_CD, _ZIP and _CTRY_CD, with
	 * GD_TYP_CD in place of NM_RLT_CD and nothing matching NM_DOB.
	 */
	private String NM_NAME;
	private String NM_RLT_CD;
	private String NM_ADR;
	private String NM_CTY_CD;
	private String NM_ST_CD;
	private String NM_ZIP;
	private String NM_CTRY_CD;
	private String IS_NM_MNR;
	private String NM_DOB;
	private String GD_NAME;
	private String GD_TYP_CD;
	private String GD_ADR;
	private String GD_CTY_CD;
	private String GD_ST_CD;
	private String GD_ZIP;
	private String GD_CTRY_CD;
	private String RMKS;
	/**
	 * STEP is a free string; the class neither checks its value nor changes it between calls.
	 */
	private String STEP;

	/**
	 * Every setter assigns the reference directly, so null is accepted and overwrites any earlier
	 * value.
	 */
	public String getDBT_AC_IDX() {
		return DBT_AC_IDX;
	}

	public void setDBT_AC_IDX(String DBT_AC_IDX) {
		this.DBT_AC_IDX = DBT_AC_IDX;
	}

	public String getAMT() {
		return AMT;
	}

	public void setAMT(String AMT) {
		this.AMT = AMT;
	}

	public String getRD_BRCH_ID() {
		return RD_BRCH_ID;
	}

	public void setRD_BRCH_ID(String RD_BRCH_ID) {
		this.RD_BRCH_ID = RD_BRCH_ID;
	}

	public String getDUR() {
		return DUR;
	}

	public void setDUR(String DUR) {
		this.DUR = DUR;
	}

	public String getIS_NM() {
		return IS_NM;
	}

	public void setIS_NM(String IS_NM) {
		this.IS_NM = IS_NM;
	}

	public String getNM_NAME() {
		return NM_NAME;
	}

	public void setNM_NAME(String NM_NAME) {
		this.NM_NAME = NM_NAME;
	}

	public String getNM_RLT_CD() {
		return NM_RLT_CD;
	}

	public void setNM_RLT_CD(String NM_RLT_CD) {
		this.NM_RLT_CD = NM_RLT_CD;
	}

	public String getNM_ADR() {
		return NM_ADR;
	}

	public void setNM_ADR(String NM_ADR) {
		this.NM_ADR = NM_ADR;
	}

	public String getNM_CTY_CD() {
		return NM_CTY_CD;
	}

	public void setNM_CTY_CD(String NM_CTY_CD) {
		this.NM_CTY_CD = NM_CTY_CD;
	}

	public String getNM_ST_CD() {
		return NM_ST_CD;
	}

	public void setNM_ST_CD(String NM_ST_CD) {
		this.NM_ST_CD = NM_ST_CD;
	}

	public String getNM_ZIP() {
		return NM_ZIP;
	}

	public void setNM_ZIP(String NM_ZIP) {
		this.NM_ZIP = NM_ZIP;
	}

	public String getNM_CTRY_CD() {
		return NM_CTRY_CD;
	}

	public void setNM_CTRY_CD(String NM_CTRY_CD) {
		this.NM_CTRY_CD = NM_CTRY_CD;
	}

	public String getIS_NM_MNR() {
		return IS_NM_MNR;
	}

	public void setIS_NM_MNR(String IS_NM_MNR) {
		this.IS_NM_MNR = IS_NM_MNR;
	}

	public String getNM_DOB() {
		return NM_DOB;
	}

	public void setNM_DOB(String NM_DOB) {
		this.NM_DOB = NM_DOB;
	}

	public String getGD_NAME() {
		return GD_NAME;
	}

	public void setGD_NAME(String GD_NAME) {
		this.GD_NAME = GD_NAME;
	}

	public String getGD_TYP_CD() {
		return GD_TYP_CD;
	}

	public void setGD_TYP_CD(String GD_TYP_CD) {
		this.GD_TYP_CD = GD_TYP_CD;
	}

	public String getGD_ADR() {
		return GD_ADR;
	}

	public void setGD_ADR(String GD_ADR) {
		this.GD_ADR = GD_ADR;
	}

	public String getGD_CTY_CD() {
		return GD_CTY_CD;
	}

	public void setGD_CTY_CD(String GD_CTY_CD) {
		this.GD_CTY_CD = GD_CTY_CD;
	}

	public String getGD_ST_CD() {
		return GD_ST_CD;
	}

	public void setGD_ST_CD(String GD_ST_CD) {
		this.GD_ST_CD = GD_ST_CD;
	}

	public String getGD_ZIP() {
		return GD_ZIP;
	}

	public void setGD_ZIP(String GD_ZIP) {
		this.GD_ZIP = GD_ZIP;
	}

	public String getGD_CTRY_CD() {
		return GD_CTRY_CD;
	}

	public void setGD_CTRY_CD(String GD_CTRY_CD) {
		this.GD_CTRY_CD = GD_CTRY_CD;
	}

	public String getRMKS() {
		return RMKS;
	}

	public void setRMKS(String RMKS) {
		this.RMKS = RMKS;
	}

	public String getSTEP() {
		return STEP;
	}

	public void setSTEP(String STEP) {
		this.STEP = STEP;
	}

	/**
	 * Each value is wrapped in quotes, so a null AMT prints as AMT='null' and an empty one as
	 * AMT=''. The order follows the field declarations, so a new field needs a matching line here
	 * to appear.
	 */
	@Override
	public String toString()
	{
		return "RDReqParams{" +
				"DBT_AC_IDX='" + DBT_AC_IDX + '\'' +
				", AMT='" + AMT + '\'' +
				", RD_BRCH_ID='" + RD_BRCH_ID + '\'' +
				", DUR='" + DUR + '\'' +
				", IS_NM='" + IS_NM + '\'' +
				", NM_NAME='" + NM_NAME + '\'' +
				", NM_RLT_CD='" + NM_RLT_CD + '\'' +
				", NM_ADR='" + NM_ADR + '\'' +
				", NM_CTY_CD='" + NM_CTY_CD + '\'' +
				", NM_ST_CD='" + NM_ST_CD + '\'' +
				", NM_ZIP='" + NM_ZIP + '\'' +
				", NM_CTRY_CD='" + NM_CTRY_CD + '\'' +
				", IS_NM_MNR='" + IS_NM_MNR + '\'' +
				", NM_DOB='" + NM_DOB + '\'' +
				", GD_NAME='" + GD_NAME + '\'' +
				", GD_TYP_CD='" + GD_TYP_CD + '\'' +
				", GD_ADR='" + GD_ADR + '\'' +
				", GD_CTY_CD='" + GD_CTY_CD + '\'' +
				", GD_ST_CD='" + GD_ST_CD + '\'' +
				", GD_ZIP='" + GD_ZIP + '\'' +
				", GD_CTRY_CD='" + GD_CTRY_CD + '\'' +
				", RMKS='" + RMKS + '\'' +
				", STEP='" + STEP + '\'' +
				'}';
	}
}
