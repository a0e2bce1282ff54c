/*
 * Holds a DebitListData array and three String arrays, BLK_TYPE, PMT_BLK_RSNS and TMP_BLK_RSNS,
 * each with a getter and setter that pass the array reference through.
 */
package com.valvorix.engage.quickmobil.models;

import java.util.Arrays;

public class MyCardsData
{
	/**
	 * Brackets after each name declare ordinary arrays, the same types the accessors use.
	 */
	private DebitListData  DBT_LST[];

	private String BLK_TYPE[];

	private String PMT_BLK_RSNS[];

	private String TMP_BLK_RSNS[];

	public DebitListData[] getDBT_LST()
	{
		return DBT_LST;
	}

	public void setDBT_LST(DebitListData[] DBT_LST)
	{
		this.DBT_LST = DBT_LST;
	}

	public String[] getBLK_TYPE()
	{
		return BLK_TYPE;
	}

	public void setBLK_TYPE(String[] BLK_TYPE)
	{
		this.BLK_TYPE = BLK_TYPE;
	}

	public String[] getPMT_BLK_RSNS()
	{
		return PMT_BLK_RSNS;
	}

	public void setPMT_BLK_RSNS(String[] PMT_BLK_RSNS)
	{
		this.PMT_BLK_RSNS = PMT_BLK_RSNS;
	}

	public String[] getTMP_BLK_RSNS()
	{
		return TMP_BLK_RSNS;
	}

	public void setTMP_BLK_RSNS(String[] TMP_BLK_RSNS)
	{
		this.TMP_BLK_RSNS = TMP_BLK_RSNS;
	}

	/**
	 * Arrays.toString prints null for a missing array and [] for an empty one.
	 */
	@Override
	public String toString()
	{
		return "MyCardsData{" +
				"DBT_LST=" + Arrays.toString(DBT_LST) +
				", BLK_TYPE=" + Arrays.toString(BLK_TYPE) +
				", PMT_BLK_RSNS=" + Arrays.toString(PMT_BLK_RSNS) +
				", TMP_BLK_RSNS=" + Arrays.toString(TMP_BLK_RSNS) +
				'}';
	}
}
