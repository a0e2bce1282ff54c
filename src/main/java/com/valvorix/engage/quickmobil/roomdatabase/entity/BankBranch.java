package com.valvorix.engage.quickmobil.roomdatabase.entity;

/**
 * Class representing a bank branch, stored in the bank_branch table and filled by Gson from
 * DATA.LST_BRCH
 */
public class BankBranch {

    /**
     * Column _id. Null until the row is stored, so the insert lets SQLite pick the id.
     */
    private Integer id;

    private String branchId;

    private String branchLocation;

    private long modTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchLocation() {
        return branchLocation;
    }

    public void setBranchLocation(String branchLocation) {
        this.branchLocation = branchLocation;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }
}
