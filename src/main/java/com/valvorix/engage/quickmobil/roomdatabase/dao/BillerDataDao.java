/*
 * Declares access to BillerData records: a varargs insert, deletion by a list of ids, and lookups
 * that return one record or one category string. It also declares queries that return string lists
 * narrowed by category and then by sub-category, plus a long from getLastModTime.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;

import java.util.List;

public interface BillerDataDao {

    public void insertAll(BillerData... billerData);

    public long getLastModTime();

    public BillerData getByShortName(String billerShortName);

    public String getCategoryById(String billerId);

    public BillerData getByCode(String billerCode);

    public void deleteByIds(List<String> ids);

    public List<BillerData> getAll();

    public List<String> getCategories();

    public List<String> getSubCategories(String billerCategory);

    public List<String> getBillerNamesByTypeAndCode(String billerCategory, String billerSubCategory);
}
