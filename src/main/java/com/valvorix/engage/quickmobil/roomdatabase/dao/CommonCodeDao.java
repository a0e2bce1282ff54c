/*
 * Declares the common_code operations that CommonCodeDaoImpl runs. The four getByType variants
 * each take one type string, and in that implementation all of them run the same query.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;

import java.util.List;

public interface CommonCodeDao {

    public void insertAll(List<CommonCode> commonCodes);

    public long getLastModTime();

    public List<CommonCode> getByType(String type);

    public List<CommonCode> getByTypeAll(String type);

    public List<CommonCode> getByTypeList(String type);

    public List<CommonCode> getByTypeItems(String type);

    public void deleteByTypes(List<String> types);
}
