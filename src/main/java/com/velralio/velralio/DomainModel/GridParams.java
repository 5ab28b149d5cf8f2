/*
 * Bundles list query options: sort, create, search, page and several Integer id filters. Every
 * constructor starts page at 1 and create at an empty string unless given, and the Set methods
 * return this so calls chain, as in new GridParams(sort).SetUserID(3).SetSearch(text).
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class GridParams implements Serializable {
    public String create;
    public String sort;
    public String search;
    public Integer page;
    public Integer catalogId;
    public Integer favoriteUserID;
    public Integer userID;
    /**
     * tagId, colorId and collectionId have no setter or constructor here, so they are only set by
     * assigning the fields directly.
     */
    public Integer tagId;
    public Integer colorId;

    public Integer collectionId;

    public GridParams()
    {
        page = 1;
        create = "";
        sort = "";
    }
    public GridParams(String tsort)
    {
        page = 1;
        create = "";
        sort = tsort;
    }
    /**
     * Leaves search and every id filter except catalogId null; sort becomes an empty string.
     */
    public GridParams(Integer cat)
    {
        page = 1;
        create = "";
        sort = "";
        catalogId = cat;
    }

    public GridParams(Integer cat,String tsort)
    {
        page = 1;
        create = "";
        sort = tsort;
        catalogId = cat;
    }

    public GridParams(String tsort, String tCreate)
    {
        page = 1;
        create = tCreate;
        sort = tsort;
    }

    public GridParams(Integer cat, String tCreate, String tsort)
    {
        page = 1;
        create = tCreate;
        sort = tsort;
        catalogId = cat;
    }

    public GridParams SetFavoriteUserID(Integer favoriteUserID)
    {
        this.favoriteUserID = favoriteUserID;
        return this;
    }

    public GridParams SetUserID(Integer userID)
    {
        this.userID = userID;
        return this;
    }

    public GridParams SetSearch(String search)
    {
        this.search = search;
        return this;
    }
    public GridParams SetSort(String sort)
    {
        this.sort = sort;
        return this;
    }

}
