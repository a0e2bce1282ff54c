/*
 * Pairs an ACC_NO string with a MICR_NO string; both are stored as given and printed by toString,
 * with a null value shown as 'null'.
 */
package com.valvorix.engage.quickmobil.models;

public class MICRDetailsData
{
	private String ACC_NO;

	private String MICR_NO;

	public String getACC_NO() {
		return ACC_NO;
	}

	public void setACC_NO(String ACC_NO) {
		this.ACC_NO = ACC_NO;
	}

	public String getMICR_NO() {
		return MICR_NO;
	}

	public void setMICR_NO(String MICR_NO) {
		this.MICR_NO = MICR_NO;
	}

	@Override
	public String toString() {
		return "MICRDetailsData{" +
				"ACC_NO='" + ACC_NO + '\'' +
				", MICR_NO='" + MICR_NO + '\'' +
				'}';
	}
}
