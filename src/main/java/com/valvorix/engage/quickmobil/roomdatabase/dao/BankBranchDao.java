/*
 * Declares the bank branch operations that BankBranchDaoImpl carries out with SQL against the
 * bank_branch table.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;

import java.util.List;

public interface BankBranchDao {

    public void insertAll(List<BankBranch> bankBranches);

    public long getLastModTime();

    public List<String> getBranchLocations();

    public List<BankBranch> getAll();

    public void deleteByBranchIds(List<String> branchIds);
}
