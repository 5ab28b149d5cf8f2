/*
 * Holds one download: its id, fon id and file path, with getters and setters.
 */
package com.velralio.velralio.DomainModel;

public class Download {
    private Integer id;
    private Integer fonId;
    private String path;
    public Download(Integer _id, Integer _fonid, String _path)
    {
        id = _id;
        fonId = _fonid;
        path = _path;
    }
    /**
     * Unboxes id and widens it to long, so a null id throws NullPointerException here.
     */
    public long getId() {
        return id;
    }
    public String getPath() {
        return path;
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
    public void setPath(String path) {
        this.path = path;
    }
}
