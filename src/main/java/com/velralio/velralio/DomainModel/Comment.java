/*
 * Comment node with nested child comments; each constructor fills only some fields.
 */
package com.velralio.velralio.DomainModel;

import java.sql.Date;
import java.util.List;

public class Comment {
    public int id;
    public int fon_id;
    public Integer parent_id;
    public String comment;
    public User created_by;
    public List<Comment> child;
    public Integer votings;
    public Date created_on;

    /**
     * Sets only id and votings; fon_id stays 0 and the object fields stay null.
     */
    public Comment(int _id, Integer _votings)
    {
        id = _id;
        votings = _votings;
    }

    public Comment(int _fon_id, Integer _parent_id, String _comment)
    {
        fon_id = _fon_id;
        parent_id = _parent_id;
        comment = _comment;
    }
}
