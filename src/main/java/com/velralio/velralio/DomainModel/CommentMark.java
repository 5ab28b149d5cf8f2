/*
 * Pairs a comment id with a short mark.
 */
package com.velralio.velralio.DomainModel;

public class CommentMark {
    public long id;
    public long comment;
    public short mark;
    /**
     * Leaves id at 0; the three-argument form sets it.
     */
    public CommentMark(long _comment, short _mark)
    {
        comment = _comment;
        mark = _mark;
    }
    public CommentMark(long _id, long _comment, short _mark)
    {
        id = _id;
        comment = _comment;
        mark = _mark;
    }
}
