package com.valvorix.engage.quickmobil.roomdatabase.entity;

/**
 * Class representing one common code (relation, city, state, country, guardian type), stored in
 * the common_code table and filled by Gson from DATA.LST_CMN_COCD
 */
public class CommonCode {

    /**
     * Column _id. Null until the row is stored, so the insert lets SQLite pick the id.
     */
    private Integer id;

    private String type;

    private String code;

    private String desc;

    private long modTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }
}
