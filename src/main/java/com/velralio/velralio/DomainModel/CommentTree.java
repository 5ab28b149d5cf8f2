/*
 * Holds a count next to a list of Comment nodes that can nest.
 */
package com.velralio.velralio.DomainModel;

import java.util.List;

public class CommentTree {
    public int count;
    public List<Comment> tree;
}
