/*
 * Groups five numbered slots of strings plus a numeric fieldId, where slot n is made of LBL_n,
 * VAL_n and ERR_MSG_n. Each part is read and written only through its own getter and setter, with
 * no indexed access, so code that walks the slots must call each accessor by hand. A BillerData
 * record holds one instance in its billerField and prints it through this class's toString.
 */
package com.valvorix.engage.quickmobil.roomdatabase.entity;

/**
 * class representing the biller specific fields.
 * <p>
 * There can be total 5 fields, each with a label, a value and an error message.
 */
public class BillerFields {

    /**
     * Has its own accessors, but toString leaves it out, so a logged record never shows its
     * fieldId.
     */
    private long fieldId;

    private String LBL_1;
    private String LBL_2;
    private String LBL_3;
    private String LBL_4;
    private String LBL_5;
    /**
     * Any slot part may stay null. Nothing checks that a VAL_n has a matching LBL_n or that all
     * five slots are filled.
     */
    private String VAL_1;
    private String VAL_2;
    private String VAL_3;
    private String VAL_4;
    private String VAL_5;
    /**
     * Text for each slot is stored as given. Nothing here checks a VAL_n against it.
     */
    private String ERR_MSG_1;
    private String ERR_MSG_2;
    private String ERR_MSG_3;
    private String ERR_MSG_4;
    private String ERR_MSG_5;

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getLBL_1() {
        return LBL_1;
    }

    public void setLBL_1(String LBL_1) {
        this.LBL_1 = LBL_1;
    }

    public String getLBL_2() {
        return LBL_2;
    }

    public void setLBL_2(String LBL_2) {
        this.LBL_2 = LBL_2;
    }

    public String getLBL_3() {
        return LBL_3;
    }

    public void setLBL_3(String LBL_3) {
        this.LBL_3 = LBL_3;
    }

    public String getLBL_4() {
        return LBL_4;
    }

    public void setLBL_4(String LBL_4) {
        this.LBL_4 = LBL_4;
    }

    public String getLBL_5() {
        return LBL_5;
    }

    public void setLBL_5(String LBL_5) {
        this.LBL_5 = LBL_5;
    }

    public String getVAL_1() {
        return VAL_1;
    }

    public void setVAL_1(String VAL_1) {
        this.VAL_1 = VAL_1;
    }

    public String getVAL_2() {
        return VAL_2;
    }

    public void setVAL_2(String VAL_2) {
        this.VAL_2 = VAL_2;
    }

    public String getVAL_3() {
        return VAL_3;
    }

    public void setVAL_3(String VAL_3) {
        this.VAL_3 = VAL_3;
    }

    public String getVAL_4() {
        return VAL_4;
    }

    public void setVAL_4(String VAL_4) {
        this.VAL_4 = VAL_4;
    }

    public String getVAL_5() {
        return VAL_5;
    }

    public void setVAL_5(String VAL_5) {
        this.VAL_5 = VAL_5;
    }

    public String getERR_MSG_1() {
        return ERR_MSG_1;
    }

    public void setERR_MSG_1(String ERR_MSG_1) {
        this.ERR_MSG_1 = ERR_MSG_1;
    }

    public String getERR_MSG_2() {
        return ERR_MSG_2;
    }

    public void setERR_MSG_2(String ERR_MSG_2) {
        this.ERR_MSG_2 = ERR_MSG_2;
    }

    public String getERR_MSG_3() {
        return ERR_MSG_3;
    }

    public void setERR_MSG_3(String ERR_MSG_3) {
        this.ERR_MSG_3 = ERR_MSG_3;
    }

    public String getERR_MSG_4() {
        return ERR_MSG_4;
    }

    public void setERR_MSG_4(String ERR_MSG_4) {
        this.ERR_MSG_4 = ERR_MSG_4;
    }

    public String getERR_MSG_5() {
        return ERR_MSG_5;
    }

    public void setERR_MSG_5(String ERR_MSG_5) {
        this.ERR_MSG_5 = ERR_MSG_5;
    }

    /**
     * Prints all labels, then all values, then all error texts, rather than slot by slot. The
     * three parts of slot 1 are therefore spread across the string, and a null part prints as
     * 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "LBL_1='" + LBL_1 + '\'' +
                ", LBL_2='" + LBL_2 + '\'' +
                ", LBL_3='" + LBL_3 + '\'' +
                ", LBL_4='" + LBL_4 + '\'' +
                ", LBL_5='" + LBL_5 + '\'' +
                ", VAL_1='" + VAL_1 + '\'' +
                ", VAL_2='" + VAL_2 + '\'' +
                ", VAL_3='" + VAL_3 + '\'' +
                ", VAL_4='" + VAL_4 + '\'' +
                ", VAL_5='" + VAL_5 + '\'' +
                ", ERR_MSG_1='" + ERR_MSG_1 + '\'' +
                ", ERR_MSG_2='" + ERR_MSG_2 + '\'' +
                ", ERR_MSG_3='" + ERR_MSG_3 + '\'' +
                ", ERR_MSG_4='" + ERR_MSG_4 + '\'' +
                ", ERR_MSG_5='" + ERR_MSG_5 + '\'' +
                '}';
    }
}
