/*
 * Declares access to these biller records. It has a varargs insert that, unlike the other inserts
 * here, returns a Long array, plus deletion by ids, a short-name lookup and category-based string
 * lists.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;

import java.util.List;

public interface InstaPayBillerDataDao {

    public Long[] insertAll(InstaPayBillerData... billerData);

    public long getLastModTime();

    public InstaPayBillerData getByShortName(String billerShortName);

    public void deleteByIds(List<String> ids);

    public List<String> getCategories();

    public List<String> getBillerNamesByType(String billerCategory);
}
