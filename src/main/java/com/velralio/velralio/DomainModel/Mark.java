/*
 * Holds a mark for a fon id, with getters and setters.
 */
package com.velralio.velralio.DomainModel;

public class Mark {
    private long id;
    private long fonId;
    private short mark;

    /**
     * Leaves id at 0; the three-argument form sets it.
     */
    public Mark(long _fonid, short _mark)
    {
        fonId = _fonid;
        mark = _mark;
    }
    public Mark(long _id, long _fonid, short _mark)
    {
        id = _id;
        fonId = _fonid;
        mark = _mark;
    }
    public long getId() {
        return id;
    }
    public long getFonId() {
        return fonId;
    }
    public void setFonId(long fonId) {
        this.fonId = fonId;
    }
    public void setId(long id) {
        this.id = id;
    }
    /**
     * Widens the stored short to long, so a mark of 5 comes back as 5L, while setMark still takes
     * a short.
     */
    public long getMark() {
        return mark;
    }
    public void setMark(short mark) {
        this.mark = mark;
    }
}
