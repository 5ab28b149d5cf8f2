/*
 * Holds a favorite's id and fon id with getters and setters.
 */
package com.velralio.velralio.DomainModel;

public class Favorite {
    private Integer id;
    private Integer fonId;
    public Favorite(Integer _id, Integer _fonid)
    {
        id = _id;
        fonId = _fonid;
    }
    /**
     * Leaves id null, so getId throws NullPointerException until setId is called.
     */
    public Favorite(Integer _fonid)
    {
        fonId = _fonid;
    }
    public long getId() {
        return id;
    }
    public Integer getFonId() {
        return fonId;
    }
    public void setFonId(Integer fonId) {
        this.fonId = fonId;
    }
    public void setId(Integer id) {
        this.id = id;
    }
}
